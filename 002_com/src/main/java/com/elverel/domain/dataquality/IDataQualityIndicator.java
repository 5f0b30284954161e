package com.elverel.domain.dataquality;

import com.elverel.domain.content.ContentType;

import java.util.Date;
import java.util.Optional;

/**
 * Read-only view of one indicator row. Identity is the numeric ID or the LUID, and the row is
 * scoped by site, content type and content ID.
 */
public interface IDataQualityIndicator {
    /**
     * Information about the data quality indicator category the indicator belongs to.
     * Currently only two indicator categories are supported: certification and warning.
     */
    enum IndicatorCategory {
        QUALITY_CERTIFICATION,
        QUALITY_WARNING;
    }

    /**
     * Extensible set of types of indicators that may be applied to the contents. The base types of indicators that can be applied
     * to the content are {@link IDataQualityIndicator.IndicatorCategory#QUALITY_CERTIFICATION} (used to indicate that this content item has been certified) and
     * {@link IDataQualityIndicator.IndicatorCategory#QUALITY_WARNING} (used to indicate some warning about the content item).
     *
     * <p>
     * IMPORTANT: Don't allow database to return enum values other than those defined below!
     */
    enum IndicatorName {
        /**
         * Each name maps to exactly one category. CERTIFIED is the only certification; every other
         * name is a warning. The boolean marks names that are internal only.
         */
        CERTIFIED(IndicatorCategory.QUALITY_CERTIFICATION, false),
        WARNING(IndicatorCategory.QUALITY_WARNING, false),
        DEPRECATED(IndicatorCategory.QUALITY_WARNING, false),
        STALE(IndicatorCategory.QUALITY_WARNING, false),
        MAINTENANCE(IndicatorCategory.QUALITY_WARNING, false),
        SENSITIVE_DATA(IndicatorCategory.QUALITY_WARNING, false),
        /**
         * The two failure names are the only internal-only entries. They belong to system-level
         * indicators, which have no user ID.
         */
        EXTRACT_REFRESH_FAILURE(IndicatorCategory.QUALITY_WARNING, true),
        FLOW_RUN_FAILURE(IndicatorCategory.QUALITY_WARNING, true),
        ;

        IndicatorName(final IndicatorCategory indicatorCategory, final boolean isInternalOnly) {
            m_indicatorCategory = indicatorCategory;
            m_isInternalOnly = isInternalOnly;
        }

        public boolean isInternalOnly() { return m_isInternalOnly; }

        public IndicatorCategory getIndicatorCategory() {
            return m_indicatorCategory;
        }

        /**
         * Converting IndicatorName enum to a string
         */
        public static String toString(final IndicatorName indicatorName) {
            // Returns the constant's name, e.g. STALE gives "STALE", which fromString accepts
            // back. A null argument throws NullPointerException.
            return indicatorName.toString();
        }

        /**
         * Parses an indicator name case-insensitively; returns null for null or unknown names.
         */
        public static IndicatorName fromString(final String indicatorName) {
            try {
                // Uppercasing lets "stale" or "Stale" resolve to STALE. Catching
                // NullPointerException is what turns a null input into a null result instead of a
                // throw.
                return valueOf(indicatorName.toUpperCase());
            } catch (IllegalArgumentException | NullPointerException e) {
                return null;
            }
        }

        private final boolean m_isInternalOnly;
        private final IndicatorCategory m_indicatorCategory;
    }

    /**
     * Id of a data quality indicator.
     */
    long getId();

    /**
     * LUID of a data quality indicator.
     */
    String getLuid();

    /**
     * ID of the site the indicator has been put for.
     */
    int getSiteId();

    /**
     * ID of the content item the indicator has been put for.
     */
    int getContentId();

    /**
     * Type of the content the data quality indicator is applied to.
     */
    ContentType getContentType();

    /**
     * Message displayed to the user with the indicator (usually the warning shown for the content item). For indicators that don't
     * have explicit messages this field should be NULL in the database.
     */
    String getMessage();

    /**
     * ID of the user that put the indicator for this content item; NULL means the indicator was put by
     * the core system (system-level indicators like FLOW_RUN_FAILURE and EXTRACT_REFRESH_FAILURE).
     */
    Optional<Integer> getUserId();

    /**
     * This is the display name of the user that applied the data quality indicator. If user has not been set (i.e. creator was the system) the
     * null value is returned.
     */
    String getUserDisplayName();

    /**
     * Name of the data quality indicator.
     */
    IndicatorName getIndicatorName();

    /**
     * Checks to see if the indicator is currently active.
     */
    boolean getIsActive();

    /**
     * Retrieve when this indicator was created.
     */
    Date getCreatedAt();

    /**
     * Retrieve when this indicator was updated.
     */
    Date getUpdatedAt();

    /**
     * Retrieve if this indicator is flagged a severe.
     */
    boolean getIsSevere();
}
