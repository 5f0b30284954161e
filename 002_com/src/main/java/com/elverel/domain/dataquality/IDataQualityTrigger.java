package com.elverel.domain.dataquality;

import com.elverel.domain.content.ContentType;

import java.util.Date;
import java.util.Optional;
import java.util.Set;

/**
 * This is the representation of the backing store db connection layer trait.
 * There is a SQL table that this represents when it is stored persistently in the SQL db.
 * That table can have zero or more rows and when we issue insert or updates we
 * take this type and update the db to reflect type.  If we ask the db for rows
 * then we will get row(s) from that table of this type.
 *
 */
public interface IDataQualityTrigger {
    /**
     * Each trigger type lists the content types it may be put on. EXTRACT_REFRESH applies only to
     * data sources, and FLOW_RUN applies only to flows.
     */
    enum DataQualityTriggerType {
        /**
         *  Indicator for a warning that extract refresh failed. Internal, underlying indicator names to this trigger type are marked as internal only
         *  and won't show up in the API.
         */
        EXTRACT_REFRESH(Set.of(ContentType.DATASOURCE)),

        /**
         * Indicator for a warning that flow run failed. Internal, underlying indicator names to this trigger type are marked as internal only
         * and won't show up in the API.
         */
        FLOW_RUN(Set.of(ContentType.FLOW));

        DataQualityTriggerType(final Set<ContentType> applicableContentTypes) {
            m_applicableContentTypes = applicableContentTypes;
        }

        /**
         * The set comes from Set.of, so it is immutable. Callers can test membership but cannot
         * widen the applicable content types.
         */
        public Set<ContentType> getApplicableContentTypes() { return m_applicableContentTypes; }

        /**
         * Converting DataQualityTriggerType enum to a string
         */
        public static String toString(final DataQualityTriggerType triggerType) {
            // Returns the constant's name, e.g. FLOW_RUN gives "FLOW_RUN", which fromString
            // accepts back. A null argument throws NullPointerException.
            return triggerType.toString();
        }

        /**
         * Parses a trigger type case-insensitively; returns null for null or unknown types.
         */
        public static DataQualityTriggerType fromString(final String triggerType) {
            try {
                // Uppercasing lets "flow_run" resolve to FLOW_RUN. Catching NullPointerException
                // makes a null input return null instead of throwing, which matches
                // IndicatorName.fromString.
                return valueOf(triggerType.toUpperCase());
            } catch (IllegalArgumentException | NullPointerException e) {
                return null;
            }
        }

        private final Set<ContentType> m_applicableContentTypes;
    }

    /**
     * The db wrapper trait is managed by the backing store as a LONG value id
     * so the id is required for a db wrapper trait to be considered valid.
     *
     * If there is no db id, the trigger was not found.
     */
    long getId();

    /**
     * The db wrapper trait is managed by the backing store as a java.util.UUID string of 36 characters
     * so the luid is required for a db wrapper trait to be considered valid.
     *
     * If luid is null, the indicator has not been assigned an LUID.
     */
    String getLuid();

    /**
     * FK for the site the trigger is put for.
     */
    int getSiteId();

    /**
     * FK for the content item the data quality trigger has been put for.
     */
    int getContentId();

    /**
     * Type of the content the trigger was put for. Defined by ContentType type of contentId.
     */
    ContentType getContentType();

    /**
     * Message the UI displays to the user about the trigger
     */
    String getMessage();

    /**
     * ID of the user that put the indicator for this content item.
     */
    Optional<Integer> getUserId();

    /**
     * This is the display name of the user that applied the data quality trigger. If user has not been set (i.e. creator was the system) the
     * null value is returned.
     */
    String getUserDisplayName();

    /**
     * Trigger defining the data quality indicator that this indicator is tied to.
     */
    DataQualityTriggerType getTriggerType();

    /**
     * True if the data quality indicator still exists. Should only matter for the db version of the indicator.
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
