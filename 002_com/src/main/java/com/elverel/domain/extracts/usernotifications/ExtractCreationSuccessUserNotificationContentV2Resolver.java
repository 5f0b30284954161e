/*
 * Turns a stored ExtractCreationSucceededV2 notification into the display parameters, partial URL
 * and target entity. getAggregatedContent first logs the request, then fills one ImmutableMap
 * builder through three helpers in turn: the success time, selected string fields, and the
 * published connection id. Only published connection and published connection revision subjects
 * contribute strings, an id and a URL. For any other subject the map holds at most
 * lastSuccessTime, the URL is null, and the subject itself becomes the returned entity.
 */
package com.elverel.domain.extracts.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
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
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractCreationSuccessUserNotificationContentV2Resolver implements IUserNotificationContentResolver {
    @Autowired
    public ExtractCreationSuccessUserNotificationContentV2Resolver(
        IUserService userService,
        IExtractRefreshAlertService extractRefreshAlertService,
        ISiteService siteService)
    {
        m_userService = userService;
        m_extractRefreshAlertService = extractRefreshAlertService;
        m_siteService = siteService;
    }

    /**
     * Returns an immutable one-element set, so callers cannot add types to it.
     */
    @Override
    public Set<String> getNotificationTypes()
    {
        return ImmutableSet.of("ExtractCreationSucceededV2");
    }

    @StructuredLogging("getAggregatedContent")
    @Override
    public UserNotificationResolvedContent getAggregatedContent(
            IAuthenticatedUser user,
            UserNotificationHistoryEntry historyEntry) {
        UserNotification notification = historyEntry.getUserNotification();

        // The identifying fields are logged before any helper runs, so a later failure can still
        // be traced to this notification and subject.
        m_logger.info("{}={} {}={} {}={} {}={} {}={}",
                LogVocabulary.UserId, user.getUserId(),
                LogVocabulary.SiteId, user.getSiteId(),
                LogVocabulary.NotificationId, notification.getLuid(),
                LogVocabulary.SubjectType, notification.getSubject().getType().getName(),
                LogVocabulary.SubjectId, notification.getSubject().getId()
        );

        // ImmutableMap rejects null values and duplicate keys. Each helper therefore skips absent
        // values, and every key written across the three helpers is distinct.
        ImmutableMap.Builder<String, Object> params = ImmutableMap.builder();
        addInstantFields(notification, params);
        addStringFields(notification, params);
        // This returns the published connection entity for connection subjects and null for
        // others. The three helper calls write disjoint keys, so their order does not change the
        // resulting map.
        TableauEntity associatedEntity = addTableauEntityFields(notification, params);

        String partialUrl = getPartialUrl(user, notification);

        // Subjects other than published connections have no associated entity; the subject is used instead.
        TableauEntity entity = associatedEntity != null ? associatedEntity : notification.getSubject();
        return new UserNotificationResolvedContent(partialUrl,
            entity.getType(), entity.getId(), params.build());
    }

    /**
     * Only lastSuccessTime is read, and other instant fields in the content are ignored. It is
     * stored as a java.util.Date, so readers of the map get a Date, not an Instant.
     */
    private void addInstantFields(UserNotification notification, ImmutableMap.Builder<String, Object> builder)
    {
        Map<String, Instant> timeFields = notification.getContent().getInstantFields();

        Instant lastSuccessTime = timeFields.get("lastSuccessTime");
        if (lastSuccessTime != null)
        {
            builder.put("lastSuccessTime", Date.from(lastSuccessTime));
        }
    }

    private void addStringFields(UserNotification notification, ImmutableMap.Builder<String, Object> builder)
    {
        Map<String, String> stringFields = notification.getContent().getStringFields();
        // Non-connection subjects add no string fields, even if their content carries these keys.
        if (notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION)
            || notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION))
        {
            Set<String> stringFieldKeys =
                    ImmutableSet.of(
                            "publishedConnectionName",
                            "publishedConnectionSiteName",
                            "extractOperationType"
                    );

            // Only keys present in the content are copied. For example, content with
            // publishedConnectionName and extractOperationType but no site name yields two
            // entries.
            stringFieldKeys.stream().forEach(key ->
            {
                String value = stringFields.get(key);
                if (value != null)
                {
                    builder.put(key, value);
                }
            });
        }
    }

    private TableauEntity addTableauEntityFields(UserNotification notification, ImmutableMap.Builder<String, Object> builder)
    {
        Map<String, TableauEntity> tableauEntityFields = notification.getContent().getTableauEntityFields();
        TableauEntity associatedEntity = null;

        if (notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION)
        || notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION))
        {
            // For connection subjects the content must carry a publishedConnection entity, because
            // getId is called on it directly. Its id is stored as a String, so 42 becomes "42".
            associatedEntity = tableauEntityFields.get("publishedConnection");
            builder.put("publishedConnectionId", String.valueOf(associatedEntity.getId()));
        }

        return associatedEntity;
    }

    /**
     * The user argument is used only for logging on failure.
     */
    private String getPartialUrl(
            IAuthenticatedUser user,
            UserNotification notification) {
        try {
            if (notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION)
                    || notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION)) {
                Map<String, String> stringFields = notification.getContent().getStringFields();
                // Returns null when the content has no publishedConnectionUrl, the same result as
                // for non-connection subjects.
                return stringFields.get("publishedConnectionUrl");
            }
            else
            {
                // Set partial URL to null for other subject types
                return null;
            }
        } catch (Exception e) {
            // A failure is logged at info and swallowed, so the content still resolves with a null
            // URL. The format has one fewer placeholder than arguments, so SLF4J treats the
            // trailing exception as the logged throwable.
            m_logger.info("{}={} {}={} {}={} {}={} {}={} {}={} {}=",
                    LogVocabulary.Message, "Unable to get URL.",
                    LogVocabulary.UserId, user.getUserId(),
                    LogVocabulary.SiteId, user.getSiteId(),
                    LogVocabulary.NotificationId, notification.getLuid(),
                    LogVocabulary.SubjectType, notification.getSubject().getType().getName(),
                    LogVocabulary.SubjectId, notification.getSubject().getId(),
                    LogVocabulary.Exception, e
            );
            return null;
        }
    }

    /**
     * The logger is keyed to the runtime class, so a subclass would log under its own name.
     */
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());
    private final IUserService m_userService;
    private final IExtractRefreshAlertService m_extractRefreshAlertService;
    private final ISiteService m_siteService;
}
