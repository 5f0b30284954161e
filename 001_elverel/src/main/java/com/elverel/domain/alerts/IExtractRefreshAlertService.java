/*
 * Declares the service contract for extract and flow alerts: updating the search-index alert
 * status of data sources and workbooks, reading alerts for data sources, workbooks, users and
 * single content items, and deleting or reaping alert events. Read methods take ids, a viewer id
 * or an authenticated user, often an Integer limit, and a Locale or LocaleCode, and return
 * AlertData or a map from id to alert. The nested AlertDependenceType classifies an alert by
 * whether it names a data source, and maps between lower-case names and constants.
 */
package com.elverel.domain.alerts;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface IExtractRefreshAlertService {

    void updateDatasourceSolrIndexAlertStatusForVizqlSession(Integer datasourceId, boolean indexDatasource);

    void updateDatasourceSolrIndexRefreshAlertStatus(Collection<Integer> datasourceIds);

    void updateWorkbookSolrIndexFailedAlertStatus(Integer workbookId);

    void updateWorkbookSolrIndexRefreshAlertStatus(Collection<Integer> workbookIds);

    AlertData.Alert getNonLocalizedAlertForDatasource(IAuthenticatedUser user, Integer id);

    Map<Integer, AlertData.Alert> getAlertsForDatasources( IAuthenticatedUser user, Collection<Integer> ids);

    Map<Integer, AlertData.Alert> getAlertsForWorkbooks( IAuthenticatedUser user, Collection<Integer> ids);

    AlertData getExtractEventAlertsForWorkbook( int id, int viewerId, Integer limit, Locale locale);

    AlertData getExtractEventAlertsForUser( int userId, Integer limit, Locale locale);

    AlertData getExtractEventAlertsForDatasources(IAuthenticatedUser user, Collection<Integer> ids, Integer limit, Locale locale);

    AlertData getAlertForWorkbook(IAuthenticatedUser user, int workbookId, Locale locale);

    AlertData getAlertForContentItem(IAuthenticatedUser user, int contentId, ContentType contentType, AlertType alertType);

    AlertData getAlertForDatasource(IAuthenticatedUser user, int datasourceId, Locale locale);

    void reapEvents();

    AlertData getAlertsForWorkbook( int workbookId, int viewerId, Integer limit, LocaleCode locale);

    AlertData getAlertsForWorkbooksWithoutLimit( IAuthenticatedUser user, Collection<Integer> ids, LocaleCode locale);

    AlertData getAlertsForUser( int userId, Integer limit, LocaleCode locale, HashSet<Integer> excluded);

    AlertData getAlertsForUser(int userId, Integer limit, LocaleCode locale);

    AlertData getAlertsForDatasources( IAuthenticatedUser user, Collection<Integer> ids, Integer limit, LocaleCode locale);

    void deleteFailedTaskEvents(IAuthenticatedUser user, int scheduleId);

    void deleteFailedEvent(Integer targetId, ITask.TargetType targetType);

    void deleteTaskEvents(int taskId);

    public enum AlertDependenceType {
        INDEPENDENT("independent"),
        DEPENDENT("dependent"),
        NONE("none");

        /**
         * The lower-case name that toString returns and that STRING_TO_ENUM is keyed by; it is set
         * once, in the constructor.
         */
        private String m_name;
        /**
         * Built from INDEPENDENT and DEPENDENT only, so NONE is never in the searchable list;
         * searchableAlertTypes returns this same list instance on every call.
         */
        private static final List<String> SEARCHABLE_ALERT_TYPES = Lists.newArrayList(
                INDEPENDENT.toString(), DEPENDENT.toString());

        private final static Map<String, AlertDependenceType> STRING_TO_ENUM = Maps.newHashMap();
        static {
            // Enum static initializers run after every constant is constructed, so each m_name is
            // already set here; the three names differ, so no entry overwrites another.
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
         * An exact, case-sensitive lookup: "dependent" gives DEPENDENT, while "DEPENDENT", an
         * unknown name or null gives null rather than throwing.
         */
        public static AlertDependenceType fromString(final String type) {
            return STRING_TO_ENUM.get(type);
        }

        /**
         * @return a list of the AlertType names that we can search for by default.
         */
        public static List<String> searchableAlertTypes() {
            return SEARCHABLE_ALERT_TYPES;
        }

        public static String distinctAlertType() {
            return INDEPENDENT.toString();
        }

        /**
         * For example, an alert whose datasourceId is 12 gives DEPENDENT, one with a null
         * datasourceId gives INDEPENDENT, and a null alert gives NONE.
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
         * Never returns DEPENDENT: any non-null alert counts as INDEPENDENT, whatever its fields
         * hold.
         */
        public static AlertDependenceType getAlertTypeForDatasourceAlert(final AlertData.Alert alert) {
            if (alert == null) {
                return NONE;
            }
            return INDEPENDENT;
        }
    }
}
