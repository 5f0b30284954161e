/*
 * Turns a stored version 2 extract creation failure notification into the content shown to a user.
 * getAggregatedContent passes one ImmutableMap builder through helpers that copy three time
 * fields, the project and exception strings, and, for published connection and published
 * connection revision subjects only, the connection's name, site name, operation type and id. The
 * resolved content pairs the built map with the connection URL read from the stored strings and
 * with the type and id of either the published connection entity or the notification subject. No
 * integer fields or workbook count are resolved here, and no other service is queried for content.
 */
package com.elverel.domain.extracts.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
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
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractJobFailureUserNotificationContentV2Resolver implements IUserNotificationContentResolver
{
    /**
     * Uses the runtime class, so log lines name the concrete resolver.
     */
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());
    private final IUserService m_userService;
    /**
     * Kept for the resolver's wiring; the URL here comes from stored content, not from the site.
     */
    private final ISiteService m_siteService;

    @Autowired
    public ExtractJobFailureUserNotificationContentV2Resolver(IUserService userService,
                                                              ISiteService siteService)
    {
        m_userService = userService;
        m_siteService = siteService;
    }

    @Override
    public Set<String> getNotificationTypes() {
        // Declares the single notification type this resolver handles.
        return ImmutableSet.of(
            "ExtractCreationFailedV2");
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

        // ImmutableMap rejects duplicate keys at build time, so each helper must write keys the
        // others do not.
        ImmutableMap.Builder<String, Object> fields = ImmutableMap.builder();

        addInstantFields(notification, fields);

        addStringFields(notification, fields);

        // For a published connection or revision subject this also adds publishedConnectionId to
        // the fields.
        TableauEntity tableauEntity = addTableauEntityFields(notification, fields);

        // Only published connection and revision subjects yield an entity. For any other type
        // addTableauEntityFields returns null and the subject is used instead.
        TableauEntity entity = tableauEntity != null ? tableauEntity : notification.getSubject();
        // The partial URL is null for subjects other than published connections and revisions.
        return new UserNotificationResolvedContent(getPartialUrl(user, notification),
            entity.getType(), entity.getId(), fields.build());
    }

    private void addInstantFields(UserNotification notification, ImmutableMap.Builder<String, Object> fields)
    {
        Map<String, Instant> persistenceInstantFields = notification.getContent().getInstantFields();
        Instant instant = persistenceInstantFields.get("lastSuccessTime");

        if (instant != null) {
            // Each stored Instant is handed on as a java.util.Date for the same moment, and each
            // key is skipped when absent.
            fields.put("lastSuccessTime", Date.from(instant));
        }

        instant = persistenceInstantFields.get("jobCreationTime");
        if (instant != null) {
            fields.put("jobCreationTime", Date.from(instant));
        }


        instant = persistenceInstantFields.get("jobDuration");
        if (instant != null) {
            // jobDuration is stored as an Instant and converted the same way as the two
            // timestamps.
            fields.put("jobDuration", Date.from(instant));
        }
    }

    private void addStringFields(UserNotification notification, ImmutableMap.Builder<String, Object> fields)
    {
        Map<String, String> persistentStringFields = notification.getContent().getStringFields();

        // These three strings are copied for every subject type when present.
        String value = persistentStringFields.get("projectName");
        if (value != null) {
            fields.put("projectName", value);
        }

        value = persistentStringFields.get("exceptionMessage");
        if (value != null) {
            fields.put("exceptionMessage", value);
        }


        value = persistentStringFields.get("exceptionClassName");
        if (value != null) {
            fields.put("exceptionClassName", value);
        }

        // The connection-specific strings are dropped for other subject types even when they are
        // stored.
        if (notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
            notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION))
        {
            Set<String> stringFieldKeys = ImmutableSet.of("publishedConnectionName", "publishedConnectionSiteName", "extractOperationType");
            stringFieldKeys.stream().forEach(key -> {
                String stringValue = persistentStringFields.get(key);
                if (stringValue != null) {
                    fields.put(key, stringValue);
                }
            });
        }
    }

    private TableauEntity addTableauEntityFields(UserNotification notification, ImmutableMap.Builder<String, Object> fields)
    {
        TableauEntity tableauEntity = null;
        Map<String, TableauEntity> tableauEntities = notification.getContent().getTableauEntityFields();
        if (notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
            notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION))
        {
            tableauEntity = tableauEntities.get("publishedConnection");
            // The id is stored as a string, for example 42 becomes "42".
            fields.put("publishedConnectionId", String.valueOf(tableauEntity.getId()));
        }

        // Null for any other subject type
        return tableauEntity;
    }

    private String getPartialUrl(IAuthenticatedUser user, UserNotification userNotification)
    {
        try
        {
            // Only published connection and revision subjects have a link here.
            if (userNotification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
                userNotification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION))
            {
                Map<String, String> persistentStringFields = userNotification.getContent().getStringFields();
                // The stored URL is returned as is, and is null when no publishedConnectionUrl was
                // stored.
                return persistentStringFields.get("publishedConnectionUrl");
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
        // Reached for every other subject type and after any caught failure, so callers get null
        // instead of an exception.
        return null;
    }
}
