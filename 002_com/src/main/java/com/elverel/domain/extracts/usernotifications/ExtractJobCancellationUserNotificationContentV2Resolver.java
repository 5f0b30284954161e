/*
 * Turns a stored "ExtractCreationCanceledV2" notification into resolved content for display.
 * getAggregatedContent logs the request, then three helpers copy selected instant, string and
 * entity fields from the notification's content into one shared immutable map, converting instants
 * to Date. When the subject is a published connection or a revision of one, extra connection
 * fields are copied, the stored "publishedConnection" entity is reported instead of the subject,
 * and the stored connection URL becomes the partial URL. For any other subject, the subject itself
 * is reported and the URL is null.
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

/**
 * Registered as a Spring bean, so it can be picked up as an IUserNotificationContentResolver and
 * matched to notifications through getNotificationTypes.
 */
@Component
public class ExtractJobCancellationUserNotificationContentV2Resolver implements IUserNotificationContentResolver {
    private final Logger m_logger;
    private final IUserService m_userService;
    private final ISiteService m_siteService;


    /**
     * Spring supplies both services through this constructor; the logger is created per concrete
     * class so log lines carry this class name.
     */
    @Autowired
    public ExtractJobCancellationUserNotificationContentV2Resolver(final IUserService userService,
                                                                   final ISiteService siteService) {
        this.m_logger = LoggerFactory.getLogger(this.getClass());
        this.m_userService = userService;
        this.m_siteService = siteService;
    }

    @Override
    public Set<String> getNotificationTypes() {
        // The single notification type this resolver answers for; other types never reach
        // getAggregatedContent here.
        return ImmutableSet.of("ExtractCreationCanceledV2");
    }

    @Override
    @StructuredLogging(value = "getAggregatedContent")
    public UserNotificationResolvedContent getAggregatedContent(final IAuthenticatedUser user,
                                                                final UserNotificationHistoryEntry historyEntry) {
        final UserNotification notification = historyEntry.getUserNotification();

        // Records who asked and which notification and subject are being resolved before any field
        // is read, so a failure in the helpers below can be matched to this line.
        m_logger.info("{}={} {}={} {}={} {}={} {}={}",
                LogVocabulary.UserId, user.getUserId(),
                LogVocabulary.SiteId, user.getSiteId(),
                LogVocabulary.NotificationId, notification.getLuid(),
                LogVocabulary.SubjectType, notification.getSubject().getType().getName(),
                LogVocabulary.SubjectId, notification.getSubject().getId());

        // Shared by the three helpers below, which write disjoint keys; Guava's
        // ImmutableMap.Builder.build throws IllegalArgumentException on a duplicate key, so a key
        // added by two helpers would make every call fail.
        final ImmutableMap.Builder<String, Object> fieldBuilder = ImmutableMap.builder();

        // Put instant fields
        addInstantFields(notification, fieldBuilder);

        // Put string fields
        addStringFields(notification, fieldBuilder);

        // Put entity fields and return if we found a published connection as the entity
        final TableauEntity publishedConnection = addTableauEntityFields(notification, fieldBuilder);
        // For example, a PUBLISHED_CONNECTION_REVISION subject whose content holds a
        // "publishedConnection" entity reports that entity's type and id; a workbook subject gets
        // null back from the helper and reports its own type and id.
        final TableauEntity entity = publishedConnection != null ? publishedConnection : notification.getSubject();
        // The partial URL is computed separately from the field map and may be null.
        return new UserNotificationResolvedContent(getPartialUrl(user, notification),
                                                   entity.getType(),
                                                   entity.getId(),
                                                   fieldBuilder.build());
    }

    /**
     * Copies each of the two known instant keys only when present, converting it with Date.from,
     * which throws IllegalArgumentException for an instant outside the range Date can hold.
     */
    private void addInstantFields(final UserNotification notification,
                                  final ImmutableMap.Builder<String, Object> fieldBuilder) {
        final Map<String, Instant> instantFields = notification.getContent().getInstantFields();
        final Instant jobCreationTime = instantFields.get("jobCreationTime");
        if (jobCreationTime != null) {
            fieldBuilder.put("jobCreationTime", Date.from(jobCreationTime));
        }

        // The duration is stored as an Instant, so it is converted to a Date the same way as the
        // creation time rather than to a length of time.
        final Instant jobDurationTime = instantFields.get("jobDuration");
        if (jobDurationTime != null) {
            fieldBuilder.put("jobDuration", Date.from(jobDurationTime));
        }
    }

    /**
     * Copies the three common string keys when present, then the connection-only keys when the
     * subject is a published connection or a revision of one; a key whose value is absent is left
     * out of the map rather than mapped to null.
     */
    private void addStringFields(final UserNotification notification,
                                 final ImmutableMap.Builder<String, Object> fieldBuilder) {
        final Map<String, String> stringFields = notification.getContent().getStringFields();
        final String projectName = stringFields.get("projectName");
        if (projectName != null) {
            fieldBuilder.put("projectName", projectName);
        }

        final String cancelReason = stringFields.get("cancelReason");
        if (cancelReason != null) {
            fieldBuilder.put("cancelReason", cancelReason);
        }

        final String adminIdentifier = stringFields.get("adminIdentifier");
        if (adminIdentifier != null) {
            fieldBuilder.put("adminIdentifier", adminIdentifier);
        }

        // Put published connection fields if we are a connection
        if (notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
            notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION)) {

            // Each of these keys is looked up and copied on its own, so a notification missing one
            // of them still yields the others.
            final Set<String> stringFieldKeys = ImmutableSet.of("publishedConnectionName", "publishedConnectionSiteName",
                    "extractOperationType");
            stringFieldKeys.stream()
                    .forEach(s -> {
                        String curr = stringFields.get(s);
                        if (curr != null) {
                            fieldBuilder.put(s, curr);
                        }
                    });
        }
    }

    /**
     * Returns the stored "publishedConnection" entity for connection subjects and null for all
     * others; the caller uses that null to fall back to the subject.
     */
    private TableauEntity addTableauEntityFields(final UserNotification notification,
                                                 final ImmutableMap.Builder<String, Object> fieldBuilder) {
        TableauEntity publishedConnection = null;
        final Map<String, TableauEntity> entityFields = notification.getContent().getTableauEntityFields();
        if (notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
            notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION)) {
            publishedConnection = entityFields.get("publishedConnection");
            // The id is stored as text via String.valueOf, so the map holds "42" rather than the
            // number 42 for an entity id of 42.
            fieldBuilder.put("publishedConnectionId", String.valueOf(publishedConnection.getId()));
        }
        return publishedConnection;
    }

    /**
     * Reads the URL stored under "publishedConnectionUrl" for connection subjects and returns null
     * for other subjects or when the key is absent.
     */
    private String getPartialUrl(final IAuthenticatedUser user, final UserNotification notification) {
        try {
            String url = null;
            if (notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
                notification.getSubject().getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION)) {
                final Map<String, String> stringFields = notification.getContent().getStringFields();
                url = stringFields.get("publishedConnectionUrl");
            }
            return url;
        } catch (Exception e) {
            // swallow any errors; the notification is shown without a URL.
            m_logger.info("{}={} {}={} {}={} {}={} {}={} {}={} {}=",
                    LogVocabulary.Message, "Unable to get URL.",
                    LogVocabulary.UserId, user.getUserId(),
                    LogVocabulary.SiteId, user.getSiteId(),
                    LogVocabulary.NotificationId, notification.getLuid(),
                    LogVocabulary.SubjectType, notification.getSubject().getType().getName(),
                    LogVocabulary.SubjectId, notification.getSubject().getId(),
                    LogVocabulary.Exception, e);
        }
        // Reached only after an exception was caught and logged, so the caller gets the same null
        // it would get for a subject without a URL.
        return null;
    }
}
