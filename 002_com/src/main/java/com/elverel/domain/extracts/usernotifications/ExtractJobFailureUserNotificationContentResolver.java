/*
 * Turns a stored extract creation or refresh failure notification into the content shown to a
 * user. getAggregatedContent reads the notification from the history entry and passes one
 * ImmutableMap builder through helpers that copy selected instant, string and integer fields,
 * record the data source or workbook id, and settle the workbook count, which may query the
 * extract refresh alert service. It then builds the map and pairs it with a partial URL made from
 * the site's URL namespace, and with the type and id of the data connection or workbook entity.
 * Each helper writes distinct keys, because the builder rejects duplicate keys when it is built.
 */
package com.elverel.domain.extracts.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.service.IUserNotificationContentResolver;
import com.elverel.domain.usernotifications.service.UserNotificationResolvedContent;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.utils.logging.StructuredLogging;

import java.time.Instant;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractJobFailureUserNotificationContentResolver implements IUserNotificationContentResolver
{
    /**
     * Uses the runtime class, so log lines name the concrete resolver.
     */
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());
    private final IUserService m_userService;
    /**
     * Read only when a data source notification has no stored workbookCount and the impacted
     * workbooks must be counted from its alert.
     */
    private final IExtractRefreshAlertService m_extractRefreshAlertService;
    /**
     * Supplies the site URL namespace that getPartialUrl puts into the link.
     */
    private final ISiteService m_siteService;

    @Autowired
    public ExtractJobFailureUserNotificationContentResolver(IUserService userService,
                                                            IExtractRefreshAlertService extractRefreshAlertService,
                                                            ISiteService siteService)
    {
        m_userService = userService;
        m_extractRefreshAlertService = extractRefreshAlertService;
        m_siteService = siteService;
    }

    /**
     * Declares the three failure notification type names this resolver handles.
     */
    @Override
    public Set<String> getNotificationTypes() {
        return ImmutableSet.of(
            "ExtractCreationFailed",
            "ExtractRefreshFailed",
            "ExtractRefreshSuspended");
    }

    @StructuredLogging("getAggregatedContent")
    @Override
    public UserNotificationResolvedContent getAggregatedContent(IAuthenticatedUser user, UserNotificationHistoryEntry historyEntry)
    {
        UserNotification notification = historyEntry.getUserNotification();
        // Records the user, site, notification and subject ids before any field is resolved, so a
        // later failure can be traced to its notification.
        m_logger.info("{}={} {}={} {}={} {}={} {}={}", LogVocabulary.UserId, user.getUserId(),
            LogVocabulary.SiteId, user.getSiteId(),
            LogVocabulary.NotificationId, notification.getLuid(),
            LogVocabulary.SubjectType, notification.getSubject().getType().getName(),
            LogVocabulary.SubjectId, notification.getSubject().getId());

        // ImmutableMap keeps insertion order, so the order of the helper calls below sets the
        // order of the resolved fields.
        ImmutableMap.Builder<String, Object> fields = ImmutableMap.builder();

        addInstantFields(notification, fields);

        addStringFields(notification, fields);

        addIntFields(notification, fields);

        // Returns the data connection entity for a data source subject or the workbook entity for
        // a workbook subject, and also adds its id to the fields.
        TableauEntity tableauEntity = addTableauEntityFields(notification, fields);

        addWorkbookCount(user, notification, fields);

        // build() runs only after every helper has written its keys. The partial URL is resolved
        // separately and may be null.
        return new UserNotificationResolvedContent(getPartialUrl(user, notification), tableauEntity.getType(), tableauEntity.getId(), fields.build());
    }

    private void addInstantFields(UserNotification notification, ImmutableMap.Builder<String, Object> fields)
    {
        Map<String, Instant> persistenceInstantFields = notification.getContent().getInstantFields();
        Instant instant = persistenceInstantFields.get("lastSuccessTime");

        if (instant != null) {
            // The stored Instant is handed on as a java.util.Date for the same moment.
            fields.put("lastSuccessTime", Date.from(instant));
        }
    }

    private void addStringFields(UserNotification notification, ImmutableMap.Builder<String, Object> fields)
    {
        Map<String, String> persistentStringFields = notification.getContent().getStringFields();
        // Only these two keys are copied; any other stored string field is left out of the
        // content.
        Set<String> stringFieldKeys = ImmutableSet.of("datasourceName", "workbookName");
        stringFieldKeys.stream().forEach(key -> {
            String value = persistentStringFields.get(key);
            if (value != null) {
                fields.put(key, value);
            }
        });
    }

    private void addIntFields(UserNotification notification, ImmutableMap.Builder<String, Object> fields)
    {
        Map<String, Integer> persistentIntFields = notification.getContent().getIntFields();
        // For example, stored values statusCodeId 3 and lookBackDays 7 with no
        // consecutiveFailureCount yield those two entries plus consecutiveFailureCount 1.
        Set<String> fieldsToAdd = ImmutableSet.of(
            "statusCodeId",
            "lookBackDays",
            "failureThreshold",
            "consecutiveFailureCount");
        fieldsToAdd.stream().forEach(key ->
        {
            Integer value = persistentIntFields.get(key);
            if (value != null)
            {
                fields.put(key, value);
            }
        });

        // Default to 1 when the failure count is missing
        if (!persistentIntFields.containsKey("consecutiveFailureCount")) {
            // This runs only when the key is absent, so the loop above has not already put it and
            // the builder gets no duplicate.
            fields.put("consecutiveFailureCount", 1);
        }
    }

    private TableauEntity addTableauEntityFields(UserNotification notification, ImmutableMap.Builder<String, Object> fields)
    {
        TableauEntity tableauEntity = null;
        Map<String, TableauEntity> tableauEntities = notification.getContent().getTableauEntityFields();
        if (notification.getSubject().getType() == TableauEntityType.DATASOURCE)
        {
            tableauEntity = tableauEntities.get("dataConnection");
            // The id is stored as a string, for example 42 becomes "42".
            fields.put("dataConnectionId", String.valueOf(tableauEntity.getId()));
        }
        else if (notification.getSubject().getType() == TableauEntityType.WORKBOOK)
        {
            tableauEntity = tableauEntities.get("workbook");
            fields.put("workbookId", String.valueOf(tableauEntity.getId()));
        }
        // Null for any other subject type
        return tableauEntity;
    }

    // Adds the workbook count and, when a single workbook is impacted, its name
    private void addWorkbookCount(IAuthenticatedUser user, UserNotification notification, ImmutableMap.Builder<String, Object> fields)
    {
        Map<String, Integer> persistenceIntFields = notification.getContent().getIntFields();

        // A stored count wins and no alert lookup is made.
        Integer workbookCount = persistenceIntFields.get("workbookCount");
        if (workbookCount != null)
        {
            fields.put("workbookCount", workbookCount);
            return;
        }

        // Otherwise count the impacted workbooks of the data source's alert
        workbookCount = 1;
        if (notification.getSubject().getType() == TableauEntityType.DATASOURCE)
        {
            int dataSourceId = notification.getSubject().getId();
            // The system user's stored locale string is turned into the Locale passed to the alert
            // lookup.
            String locale = m_userService.getLocaleForSystemUser(user.getUser().getSystemUser().getSystemUserId());
            AlertData alertData = m_extractRefreshAlertService.getAlertForDatasource(user, dataSourceId, new Locale(locale));
            // Only the first alert is read, and it must exist. Two impacted ids such as 7 and 9
            // give a count of 2 and no name. A single id also adds the first entry of
            // impactedWorkbooks as workbookName, unless a workbookName is already stored. Subjects
            // other than data sources keep the count of 1.
            workbookCount = alertData.getAlert(0).impactedWorkbookIds.size();
            if (workbookCount == 1 && notification.getContent().getStringFields().get("workbookName") == null)
            {
                // The workbookName check mirrors addStringFields, which copies the name only when
                // it is stored, so the key is written at most once.
                fields.put("workbookName", alertData.getAlert(0).impactedWorkbooks.get(0));
            }
        }
        fields.put("workbookCount", workbookCount);
    }

    private String getPartialUrl(IAuthenticatedUser user, UserNotification userNotification)
    {
        try
        {
            // The link is built from the entity stored in the content, not from the subject id.
            if (userNotification.getSubject().getType() == TableauEntityType.DATASOURCE)
            {
                Map<String, TableauEntity> tableauEntities = userNotification.getContent().getTableauEntityFields();
                TableauEntity dataSournce = tableauEntities.get("dataConnection");
                // The empty first argument and the site's URL namespace give a site-relative path
                // to the data connection.
                return UrlHelper.getDatasourceUrl("", m_siteService.getSite(user).getUrlNamespace(), dataSournce.getId());
            }
            else if (userNotification.getSubject().getType() == TableauEntityType.WORKBOOK)
            {
                Map<String, TableauEntity> tableauEntities = userNotification.getContent().getTableauEntityFields();
                TableauEntity workbook = tableauEntities.get("workbook");
                return UrlHelper.getWorkbookUrl("", m_siteService.getSite(user).getUrlNamespace(), workbook.getId());
            }
        }
        catch (Exception ex)
        {
            // The exception has no placeholder of its own; as the extra final argument SLF4J logs
            // it as the throwable, with its stack trace.
            m_logger.info("{}={} {}={} {}={} {}={} {}={} {}={} {}=", LogVocabulary.Message, "Unable to get URL.",
                LogVocabulary.UserId, user.getUserId(),
                LogVocabulary.SiteId, user.getSiteId(),
                LogVocabulary.NotificationId, userNotification.getLuid(),
                LogVocabulary.SubjectType, userNotification.getSubject().getType().getName(),
                LogVocabulary.SubjectId, userNotification.getSubject().getId(),
                LogVocabulary.Exception, ex);
        }
        // Reached for subject types other than data source and workbook, and after any caught
        // failure, so callers get null instead of an exception.
        return null;
    }
}
