package com.elverel.domain.usernotifications.services.settings;

import static java.util.Optional.empty;
import static java.util.Optional.of;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.services.settings.metadata.IMetadataService;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.logging.StructuredLogging;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service that implements settings resolver to retrieve settings.
 */
@Component
public class NotificationSettingsService implements INotificationSettingsService {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    private final NotificationEnabledValueResolver m_notificationEnabledResolver;
    private IMetadataService                       m_metadataService;
    private IAppConfig                             m_appConfig;
    private Map<RecipientType, IFilterFunction>    m_recipientFilters;

    /**
     * Constructor
     *
     * @param notificationEnabledResolver The notification enabled resolver to resolve setting values.
     * @param metadataService The metadata service to get metadata values
     * @param appConfig The application configuration
     */
    @Autowired
    NotificationSettingsService(
            final NotificationEnabledValueResolver notificationEnabledResolver,
            final IMetadataService metadataService,
            final IAppConfig appConfig) {

        m_notificationEnabledResolver = notificationEnabledResolver;
        m_metadataService = metadataService;
        m_appConfig = appConfig;

        // Only INFORMED and TARGETED get real filtering; any other RecipientType passes through
        // noFilter.
        m_recipientFilters = Maps.newHashMap();
        m_recipientFilters.put(RecipientType.INFORMED, this::filterInformedUsers);
        m_recipientFilters.put(RecipientType.TARGETED, this::filterTargetedUsers);
    }


    /**
     * Filters out users with notification disabled
     */
    @Override
    @StructuredLogging(value = "filterOutUsersWithNotificationDisabled")
    @Trace
    @Instrumented(value = "usernotifications.settings.service.filterOutUsersWithNotificationDisabled")
    public Map<RecipientType, Set<Integer>> filterOutUsersWithNotificationDisabled(
            final Constants.Channel ch,
            final String notificationType,
            final int siteId,
            final Map<RecipientType, Set<Integer>> allUserIds) {

        // One entry per input recipient type, including types with no registered filter, so
        // callers get back every key they passed in.
        Map<RecipientType, Set<Integer>> usersWithNotificationEnabled = Maps.newHashMap();
        for (final Map.Entry<RecipientType, Set<Integer>> entry : allUserIds.entrySet()) {
            final RecipientType type = entry.getKey();
            final Set<Integer> userIds = entry.getValue();

            // Types without a registered filter fall back to noFilter and keep all their users.
            // The interface method is named filterInformedUsers, but it dispatches to whichever
            // filter is registered.
            final Set<Integer> usersWithNotificationEnabledForType =
                m_recipientFilters.getOrDefault(type, (u, s, c, t) -> noFilter(u, s, c, t))
                                  .filterInformedUsers(userIds, siteId, ch, notificationType);

            usersWithNotificationEnabled.put(type, usersWithNotificationEnabledForType);
        }

        return usersWithNotificationEnabled;
    }

    /**
     * A pass-through filter used for recipient types without a registered filter.
     */
    @VisibleForTesting
    Set<Integer> noFilter(
            final Set<Integer> userIds,
            final int siteId,
            final Constants.Channel ch,
            final String notificationType) {
        // Logged at info rather than thrown, so an unregistered recipient type never blocks
        // delivery.
        m_logger.info("{}={} {}={}",
                      LogVocabulary.Message, "Unexpected recipient type",
                      "recipient-type", notificationType);

        // Returns the caller's own set instance, so the result map and the input share it.
        return userIds;
    }

    /**
     * Filters out users with notification disabled for informed recipients type.
     */
    @VisibleForTesting
    Set<Integer> filterInformedUsers(
            final Set<Integer> userIds,
            final int siteId,
            final Constants.Channel ch,
            final String notificationType) {
        // TODO: Implement Informed Filter driven by settings
        if (ch == Constants.Channel.IN_APP) {
            // In-app passes every informed user, returning the same set instance that was passed
            // in.
            return userIds;
        }

        // Informed users get no notifications on channels other than in-app.
        return Sets.newHashSet();
    }

    /**
     * Filters out users with notification disabled for Targeted recipients type.
     */
    @VisibleForTesting
    Set<Integer> filterTargetedUsers(
            final Set<Integer> userIds,
            final int siteId,
            final Constants.Channel ch,
            final String notificationType) {
        // We check to see if there is a notification set on USER level explicitly
        // if there is we can just use it
        // if there is not, we need to get the "bucket" for that
        // notification type and prevent sending if the bucket for email if disabled.
        final Set<Integer> usersWithNotificationEnabled = Sets.newHashSet();
        // Each element is unboxed to int, so a null id in the set throws NullPointerException. An
        // empty set makes no resolver calls and returns an empty set.
        for (final int userId : userIds) {
            final NotificationEnabledValueResolver.ResolverResult result =
                m_notificationEnabledResolver.isNotificationEnabled(Constants.Layer.USER, ch, notificationType,
                                                                    of(siteId), of(userId));

            // If another layer overrides the user level setting, no user is notified
            if (result.isOverridden()) {
                m_logger.info(
                    "{}={} {}={} {}={} {}={} {}={}",
                    LogVocabulary.Message, "Setting overridden, skipping.",
                    LogVocabulary.Layer, result.getOverridingLayer(),
                    LogVocabulary.NotificationType, notificationType,
                    LogVocabulary.Channel, ch,
                    LogVocabulary.SiteId, siteId);

                // Returns an empty set for the whole batch, dropping users already added in
                // earlier iterations. The loop stops at the first overridden result.
                return Sets.newHashSet();
            }

            if (result.getValue()) {
                usersWithNotificationEnabled.add(userId);
            }
        }

        return usersWithNotificationEnabled;
    }

    /**
     * Retrieves the setting value for notification enabled test for a given notification type and
     * channel for the given user.
     *
     * @return Whether or not a notification type/channel is enabled for a user
     */
    @Override
    public boolean isNotificationEnabledForUser(
            final Constants.Channel ch,
            final String notificationType,
            final int siteId,
            final int userId) {

        // User layer with both site and user ids, so the resolver can consult the narrower layers.
        final NotificationEnabledValueResolver.ResolverResult result =
            m_notificationEnabledResolver.isNotificationEnabled(
                Constants.Layer.USER,
                ch,
                notificationType,
                of(siteId),
                of(userId));

        return result.getValue();
    }

    /**
     * Retrieves the setting value for notification enabled test for a given notification type and
     * channel for the given site.
     *
     * @return Whether or not a notification type/channel is enabled for a site
     */
    @Override
    public boolean isNotificationEnabledForSite(
            final Constants.Channel ch,
            final String notificationType,
            final int siteId) {

        // Site layer passes no user id.
        final NotificationEnabledValueResolver.ResolverResult result =
            m_notificationEnabledResolver.isNotificationEnabled(
                Constants.Layer.SITE,
                ch,
                notificationType,
                of(siteId),
                empty());

        return result.getValue();
    }

    /**
     * Retrieves the setting value for notification enabled test for a given notification type and
     * channel for the server layer.
     *
     * @return Whether or not a notification type/channel is enabled for a server
     */
    @Override
    public boolean isNotificationEnabledForServer(
            final Constants.Channel ch,
            final String notificationType) {
        final String bucket = m_metadataService.resolveBucketFromNotificationType(notificationType);

        // Email for the ExtractRefresh and PrepFlow buckets is turned off by the
        // backgrounder.notifications_enabled flag before the resolver is consulted. Bucket names
        // are compared case-sensitively, and other channels or buckets are unaffected.
        if (ch == Constants.Channel.EMAIL && (bucket.equals("ExtractRefresh") || bucket.equals("PrepFlow")) &&
            !m_appConfig.getBool("backgrounder.notifications_enabled")) {
            return false;
        }

        final NotificationEnabledValueResolver.ResolverResult result =
            m_notificationEnabledResolver.isNotificationEnabled(
                Constants.Layer.SERVER,
                ch,
                notificationType,
                empty(),
                empty());

        return result.getValue();
    }

    /**
     * Read-only transaction. Because noRollbackFor covers Exception, a thrown exception does not
     * force a rollback.
     */
    @Override
    @Trace
    @Instrumented(value = "usernotifications.settings.service.getEnabledNotificationTypes")
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<RecipientType, Set<String>> getEnabledNotificationTypes(
            final Constants.Channel ch,
            final int siteId,
            final int userId) {
        Map<RecipientType, Set<String>> result = Maps.newHashMap();

        // A bucket enabled for this user contributes all its notification types. Duplicates
        // collapse in the set, so a type in any enabled bucket is included.
        final Set<String> targetedNotificationTypes =
            m_metadataService.getNotificationBucketMeta().stream()
                             .filter(x -> m_notificationEnabledResolver.isNotificationEnabled(
                                 Constants.Layer.USER,
                                 x.getId(),
                                 ch,
                                 of(siteId),
                                 of(userId))
                                 .getValue())
                             .flatMap(x -> x.getNotificationTypes().stream())
                             .collect(Collectors.toSet());

        result.put(RecipientType.TARGETED, targetedNotificationTypes);

        // For informed users, consider all the supported notification types
        final Set<String> informedNotificationTypes =
            m_metadataService.getNotificationBucketMeta().stream()
                             .flatMap(x -> x.getNotificationTypes().stream())
                             .collect(Collectors.toSet());

        result.put(RecipientType.INFORMED, informedNotificationTypes);

        return result;
    }

    @FunctionalInterface
    interface IFilterFunction {
        /**
         * Shared signature for every recipient filter, despite the informed-specific name.
         */
        Set<Integer> filterInformedUsers(
            final Set<Integer> userIds,
            final int siteId,
            final Constants.Channel ch,
            final String notificationType);
    }
}
