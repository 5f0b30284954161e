package com.elverel.domain.alerts;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface IAlertService {
    void updateDatasourceSolrIndexRefreshAlertStatus(IPendingItemsTracker pendingItemsTracker, Integer datasourceId);

    void updateWorkbookSolrIndexRefreshAlertStatus(IPendingItemsTracker pendingItemsTracker, Integer workbookId);

    AlertData.Alert getNonLocalizedAlertForDatasource(Integer datasourceId);

    Map<Integer, AlertData.Alert> getAlertsForDatasources(Collection<Integer> datasourceIds);

    boolean hasAlertForWorkbook(Integer workbookId);

    Map<Integer, AlertData.Alert> getAlertsForWorkbooks(Collection<Integer> workbookIds);

    AlertData getExtractRefreshAlertsForWorkbook(
            int siteId, int workbookId, Integer userId, Locale locale);

    AlertData getExtractRefreshAlertsForUser(
            int siteId, Integer userId, Locale locale);

    AlertData getExtractRefreshAlertsForDatasources(
            Collection<Integer> datasourceIds, Integer userId, Locale locale);

    AlertData getAlertForWorkbook(IAuthenticatedUser user, int workbookId,
                                                Locale locale);

    AlertData getAlertForDatasource(IAuthenticatedUser user, int datasourceId,
                                                         Locale locale);

    void reapEvents();

    /**
     * toString gives the camel-case name, so REFRESH_EXTRACT becomes "RefreshExtract"; there is no
     * lookup from the string back to the constant.
     */
    public enum AlertType {
        REFRESH_EXTRACT("RefreshExtract"),
        INCREMENT_EXTRACT("IncrementExtract");

        private String m_name;
        AlertType(final String name)
        {
            m_name = name;
        }

        @Override
        public String toString() {
            return m_name;
        }
    }

    public enum AlertDependenceType {
        INDEPENDENT("independent"),
        DEPENDENT("dependent"),
        NONE("none");

        private String m_name;
        /**
         * Holds "independent" and "dependent" but not "none". The constants are fully built before
         * this static field runs, so their names are already set.
         */
        private static final List<String> SEARCHABLE_ALERT_TYPES = Lists.newArrayList(
                INDEPENDENT.toString(), DEPENDENT.toString());

        /**
         * Keyed by the lowercase names, so lookups are case-sensitive.
         */
        private final static Map<String, AlertDependenceType> STRING_TO_ENUM = Maps.newHashMap();
        static {
            for (final AlertDependenceType alertType : AlertDependenceType.values()) {
                STRING_TO_ENUM.put(alertType.m_name, alertType);
            }
        }

        private AlertDependenceType(final String name)
        {
            m_name = name;
        }

        @Override
        public String toString() {
            return m_name;
        }

        /**
         * Returns null for null, differently cased or unknown strings.
         */
        public static AlertDependenceType fromString(final String type) {
            return STRING_TO_ENUM.get(type);
        }

        /**
         * @return a list of the AlertType names that we can search for by default.
         */
        public static List<String> searchableAlertTypes() {
            // Returns the shared mutable list itself, so any change a caller makes is seen by
            // every later caller.
            return SEARCHABLE_ALERT_TYPES;
        }

        public static String distinctAlertType() {
            return INDEPENDENT.toString();
        }

        /**
         * A null alert gives NONE, an alert with a datasource gives DEPENDENT, and any other alert
         * gives INDEPENDENT.
         */
        public static AlertDependenceType getAlertTypeForWorkbookAlert(final AlertData.Alert alert) {
            if (alert == null) {
                return NONE;
            }
            if (alert.datasourceId != null) {
                return DEPENDENT;
            }
            return INDEPENDENT;
        }

        /**
         * Datasource alerts are never DEPENDENT; only null gives NONE.
         */
        public static AlertDependenceType getAlertTypeForDatasourceAlert(final AlertData.Alert alert) {
            if (alert == null) {
                return NONE;
            }
            return INDEPENDENT;
        }
    }

    /**
     * Not com.elverel.domain.admin.ResourceType; this one is keyed by lowercase names such
     * as "workbook".
     */
    public enum ResourceType {
        WORKBOOK("workbook"),
        DATASOURCE("datasource");

        private String m_name;
        private final static Map<String, ResourceType> STRING_TO_ENUM = Maps.newHashMap();
        static {
            for (final ResourceType alertType : ResourceType.values()) {
                STRING_TO_ENUM.put(alertType.m_name, alertType);
            }
        }

        ResourceType(final String name)
        {
            m_name = name;
        }

        @Override
        public String toString() {
            return m_name;
        }

        /**
         * Case-sensitive, so "Workbook", null or unknown strings return null.
         */
        public static ResourceType fromString(final String type) {
            return STRING_TO_ENUM.get(type);
        }
    }
}
