/*
 * Reads and writes per-channel, per-notification-bucket "enabled" flags at the server, site or
 * user layer. Both public read and write paths first run checkAuth, which throws
 * PermissionDeniedException on refusal. On read, each channel the dependency resolver reports as
 * configured is paired with every bucket from the metadata service, and the value resolved for
 * that layer is attached; alterSettingsPerPreConditions then drops or adjusts entries. On write,
 * each requested setting is resolved again, rejected if overridden, skipped if unchanged, and
 * otherwise stored through the simple settings service under a key from the key provider, with
 * failures returned as localized per-item results. getEnabledChannels applies the same
 * configured-channel test to the channel metadata.
 */
package com.elverel.domain.usernotifications.services.settings;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.audit.ISiteAuditingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.exceptions.UserNotificationSettingOverriddenException;
import com.elverel.domain.usernotifications.interfaces.settings.ISimpleSettingsService;
import com.elverel.domain.usernotifications.services.settings.Constants.Channel;
import com.elverel.domain.usernotifications.services.settings.Constants.Context;
import com.elverel.domain.usernotifications.services.settings.Constants.Layer;
import com.elverel.domain.usernotifications.services.settings.NotificationEnabledValueResolver.ResolverResult;
import com.elverel.domain.usernotifications.services.settings.NotificationEnabledValueResolver.ResolverResult.OverrideReason;
import com.elverel.domain.usernotifications.services.settings.SettingsDefinitions.Setting;
import com.elverel.domain.usernotifications.services.settings.metadata.ChannelMeta;
import com.elverel.domain.usernotifications.services.settings.metadata.IMetadataService;
import com.elverel.domain.usernotifications.services.settings.metadata.NotificationBucketMeta;
import com.elverel.domain.usernotifications.services.shared.exceptions.InvalidNotificationBucketException;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.logging.StructuredLogging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for administrative changes to notification settings.
 */
@Component
public class NotificationSettingsAdministrationService implements INotificationSettingsAdministrationService
{
    /**
     * Serves both the read path and the pre-write check, so the value an update compares against
     * is the same value a read of that layer would show.
     */
    private final NotificationEnabledValueResolver m_notificationEnabledResolver;
    private final IMetadataService m_metadataService;
    private final ISimpleSettingsService m_simpleSettingsService;
    /**
     * Builds the storage key from the setting's unique key plus a channel/bucket context map; see
     * generateStorageKeyForNotificationEnabledSetting.
     */
    private final SettingsDefinitions.NotificationEnabledKeyProvider m_notificationEnabledKeyProvider;
    private final ISiteAuditingService m_auditService;
    private final ISiteService m_siteService;
    /**
     * Decides which channels count as configured for a site/user, and supplies the value to show
     * for a channel whose resolved result is UNSUPPORTED_CHANNEL.
     */
    private final IDependencyResolver m_dependencyResolver;
    /**
     * Turns the message keys below into text in the caller's LanguageCode for per-item failure
     * results.
     */
    private final ILocalizedStrings m_localizedStrings;

    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Localization keys passed to m_localizedStrings.get; the detail keys take format arguments
     * (bucket, and for the overridden case also the channel's fixed name).
     */
    private static final String BAD_REQUEST_KEY = "errors.bad_request.summary";
    private static final String ERROR_INVALID_NOTIFICATION_TYPE_KEY = "errors.unp.detail.invalid_notification_type";
    private static final String ERROR_SETTING_OVERRIDDEN_SUMMARY_KEY = "errors.unp.summary.setting_overridden";
    private static final String ERROR_SETTING_OVERRIDDEN_DETAIL_KEY = "errors.unp.detail.setting_overridden";

    /**
     * All collaborators come in through Spring constructor injection and are held in final fields;
     * the service keeps no other state between calls.
     */
    @Autowired
    public NotificationSettingsAdministrationService(
            NotificationEnabledValueResolver notificationEnabledResolver,
            IMetadataService metadataService,
            ISimpleSettingsService simpleSettingsService,
            SettingsDefinitions.NotificationEnabledKeyProvider notificationEnabledKeyProvider,
            ISiteAuditingService auditService,
            ISiteService siteService,
            IDependencyResolver dependencyResolver,
            ILocalizedStrings localizedStrings)
    {
        m_notificationEnabledResolver = notificationEnabledResolver;
        m_metadataService = metadataService;
        m_simpleSettingsService = simpleSettingsService;
        m_notificationEnabledKeyProvider = notificationEnabledKeyProvider;
        m_auditService = auditService;
        m_siteService = siteService;
        m_dependencyResolver = dependencyResolver;
        m_localizedStrings = localizedStrings;
    }


    /**
     * Get the NotificationEnabled settings for a given context (eg SERVER|SITE|USER)
     */
    @Override
    @StructuredLogging("getNotificationEnabledSettings")
    public List<NotificationEnabledResolvedResult> getNotificationEnabledSettings(final IAuthenticatedUser user,
                                                                                  final Layer layer,
                                                                                  final Optional<Integer> siteId,
                                                                                  final Optional<Integer> userId)
    {
        // Logged before the permission check, so refused requests are logged here too, with empty
        // ids written as null.
        m_logger.info("{}={} {}={} {}={} {}={}", LogVocabulary.Message, "Getting user notification settings",
                    LogVocabulary.Layer, layer.toString(),
                    LogVocabulary.SiteId, siteId.orElse(null),
                    LogVocabulary.UserId, userId.orElse(null));
        // Throws before any lookup, so an unauthorized caller gets no partial list.
        checkAuth(user, layer, siteId, userId);

        List<NotificationEnabledResolvedResult> settings = new ArrayList<>();

        // Result order is channel enum order on the outside and metadata bucket order on the
        // inside; for example, 2 configured channels and 3 buckets give 6 entries before
        // filtering.
        for (Constants.Channel ch : Constants.Channel.values())
        {
            // A channel that is not configured for this site/user adds no entries at all, not even
            // disabled ones.
            if (m_dependencyResolver.isChannelConfigured(siteId, userId, ch))
            {
                for (NotificationBucketMeta bucket : m_metadataService.getNotificationBucketMeta())
                {
                    // The layer is passed through so the value is resolved as seen from that
                    // layer, including any override from elsewhere.
                    settings.add(new NotificationEnabledResolvedResult(ch,
                                                                       bucket.getId(),
                                                                       m_notificationEnabledResolver.isNotificationEnabled(
                                                                               layer, bucket.getId(), ch, siteId, userId)));
                }
            }
        }

        // The raw list can still contain feature-off and unsupported-channel entries; this step
        // removes or rewrites them before returning.
        return alterSettingsPerPreConditions(settings, siteId, userId);
    }

    /**
     * Drops settings whose feature is off. For unsupported channels, shows the dependency resolver's
     * preference instead of the resolved value, and drops the setting when there is no preference.
     */
    private List<NotificationEnabledResolvedResult> alterSettingsPerPreConditions(List<NotificationEnabledResolvedResult> settings,
                                                                                  Optional<Integer> siteId, Optional<Integer> userId)
    {
        // Entries that survive are the same objects as in the input list; an UNSUPPORTED_CHANNEL
        // entry may be changed in place through overwriteResult.
        List<NotificationEnabledResolvedResult> alteredList = new ArrayList<>();
        for (NotificationEnabledResolvedResult setting : settings)
        {
            ResolverResult result = setting.getResolvedSetting();

            // Skip buckets whose feature flag is off
            if (OverrideReason.FEATURE_OFF == result.getOverrideReason())
            {
                m_logger.debug("{}={} {}={} {}={}", LogVocabulary.Message, "Skipping notification buckets with feature flag off.",
                               LogVocabulary.NotificationBucket, setting.getNotificationBucket(),
                               LogVocabulary.Channel, setting.getChannel());
                continue;
            }

            // For an unsupported channel the resolved value is not shown as is; the dependency
            // resolver's preference decides whether the entry appears and with which value.
            if (OverrideReason.UNSUPPORTED_CHANNEL == result.getOverrideReason())
            {
                // The preference depends on bucket, channel and both optional ids, so the same
                // bucket can show differently for different users.
                Optional<Boolean> valueToDisplay = m_dependencyResolver.getPreferenceForUnsupportedChannel(setting.getNotificationBucket(),
                                                                                                           setting.getChannel(),
                                                                                                           siteId, userId);
                // No preference means the entry is left out of the result entirely.
                if (valueToDisplay.isEmpty())
                {
                    continue; // Nothing to display for this bucket
                }
                else if (!valueToDisplay.get() == result.getValue())
                {
                    // Reached only when the preference differs from the resolved value, since
                    // (!pref) == value holds exactly then; e.g. value false and preference true
                    // gives false == false. Only the value changes; the overriding layer and the
                    // UNSUPPORTED_CHANNEL reason are kept, so the entry still reports as
                    // overridden.
                    setting.overwriteResult(new ResolverResult(valueToDisplay.get(), result.getOverridingLayer().orElse(null),
                                                               result.getOverrideReason()));
                    m_logger.debug("{}={} {}={} {}={} {}={} {}={} {}={}", LogVocabulary.Message, "Overwrote setting value for unsupported channel " +
                                                                                                 "to new value",
                                   LogVocabulary.NotificationBucket, setting.getNotificationBucket(),
                                   LogVocabulary.Channel, setting.getChannel(),
                                   LogVocabulary.SiteId, siteId.orElse(null),
                                   LogVocabulary.UserId, userId.orElse(null),
                                   LogVocabulary.SettingValue, setting);
                }
            }
            // Entries with any other override reason, or none, pass through unchanged, as do
            // unsupported entries whose preference already matches.
            alteredList.add(setting);
        }
        return alteredList;
    }

    /**
     * USER layer: a caller may only manage their own settings.
     * SITE layer: system admins, or site admins for their own site only.
     * SERVER layer: system admins only.
     */
    @StructuredLogging("checkAuth")
    private void checkAuth(final IAuthenticatedUser user, final Layer layer, final Optional<Integer> siteId, final Optional<Integer> userId)
    {
        // The caller's own site, user and admin flags, compared below with the requested ids.
        final int callerSiteId = user.getSiteId();
        final int callerUserId = user.getUserId();
        final boolean isSystemAdmin = user.isSystemAdmin();
        final boolean isSiteAdmin = user.isSiteAdmin();

        // USER layer needs both ids present and equal to the caller's; e.g. caller site 5 user 12
        // asking for site 5 user 13 is refused, and an empty userId is refused even for a system
        // admin.
        if (Layer.USER == layer)
        {
            if (!(siteId.isPresent() && userId.isPresent() &&
                  callerSiteId == siteId.get() && callerUserId == userId.get()))
            {
                m_logger.error("{}={} {}={} {}={} {}={} {}={} {}={} {}={}",
                               LogVocabulary.Message, "A user can manage only their personal notification settings.",
                               LogVocabulary.Layer, layer.toString(),
                               LogVocabulary.CallerSiteId, callerSiteId,
                               LogVocabulary.CallerUserId, callerUserId,
                               LogVocabulary.SiteId, siteId.orElse(null),
                               LogVocabulary.UserId, userId.orElse(null),
                               LogVocabulary.Exception, "PermissionDeniedException");
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                    "A user can manage only their personal notification settings.");
            }
        }
        else if (Layer.SITE == layer)
        {
            // First SITE check: a caller with neither admin flag is refused whatever site is asked
            // for.
            if (!(isSiteAdmin || isSystemAdmin))
            {
                m_logger.error("{}={} {}={} {}={} {}={} {}={} {}={}",
                               LogVocabulary.Message, "Only a system or site administrator can manage a site's notification settings",
                               LogVocabulary.Layer, layer.toString(),
                               LogVocabulary.CallerSiteId, callerSiteId,
                               LogVocabulary.CallerUserId, callerUserId,
                               LogVocabulary.SiteId, siteId.orElse(null),
                               LogVocabulary.Exception, "PermissionDeniedException");
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                    "Only a system or site administrator can manage a site's notification settings");

            }

            // A site admin who is not a system admin also needs a present siteId equal to their
            // own; a system admin passes with any siteId or none, which is why the update path
            // checks for a missing site id separately.
            if (!(isSystemAdmin) && !(siteId.isPresent() && callerSiteId == siteId.get()))
            {
                m_logger.error("{}={} {}={} {}={} {}={} {}={} {}={}",
                               LogVocabulary.Message, "A site administrator can manage only their own site's notification settings",
                               LogVocabulary.Layer, layer.toString(),
                               LogVocabulary.CallerSiteId, callerSiteId,
                               LogVocabulary.CallerUserId, callerUserId,
                               LogVocabulary.SiteId, siteId.orElse(null),
                               LogVocabulary.Exception, "PermissionDeniedException");
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                    "A site administrator can manage only their own site's notification settings");
            }
        }
        else if (Layer.SERVER == layer && !isSystemAdmin)
        {
            // Reached only for the SERVER layer when the caller is not a system admin; a system
            // admin falls through and the method returns normally.
            m_logger.error("{}={} {}={} {}={} {}={} {}={}",
                           LogVocabulary.Message, "Only a system administrator can manage server notification settings.",
                           LogVocabulary.Layer, layer.toString(),
                           LogVocabulary.CallerSiteId, callerSiteId,
                           LogVocabulary.CallerUserId, callerUserId,
                           LogVocabulary.Exception, "PermissionDeniedException");
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "Only a system administrator can manage server notification settings.");
        }
    }


    /**
     * Update NotificationEnabled settings for the given context, within a transaction.
     * Returns one result per requested setting.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @StructuredLogging("updateNotificationEnabledSettings")
    public List<NotificationSettingsUpdateResult> updateNotificationEnabledSettings(final IAuthenticatedUser user,
                                                                                    final Layer layer,
                                                                                    final Optional<Integer> siteId,
                                                                                    final Optional<Integer> userId,
                                                                                    final Set<UserNotificationSettingsParams> userNotificationSettingsParams,
                                                                                    LanguageCode languageCode)
    {
        // Permission is checked once for the whole batch, before any setting is read or written.
        checkAuth(user, layer, siteId, userId);
        // A system admin can pass checkAuth for SITE with no siteId, but storing at the site layer
        // needs one, so the batch is refused here. The USER layer needs no such check because
        // checkAuth already required both ids.
        if (layer == Layer.SITE && siteId.isEmpty())
        {
            throw new IllegalArgumentException("A site id is required to update site notification settings.");
        }
        final List<NotificationSettingsUpdateResult> settingsUpdateStatusList = new ArrayList<>();
        // Results follow the Set's iteration order, one per requested setting.
        for (UserNotificationSettingsParams settingParam : userNotificationSettingsParams)
        {
            // Each result starts as success; only the two catch blocks below switch it to failure.
            // Any other exception leaves the method and ends the whole batch rather than becoming
            // a per-item result.
            NotificationSettingsUpdateResult.Builder updateResultBuilder = NotificationSettingsUpdateResult.newBuilder()
                    .withChannel(settingParam.getChannel().getFixedName())
                    .withNotificationType(settingParam.getNotificationBucket())
                    .withEnabled(settingParam.isEnabled())
                    .withSuccess();

            // Per-item failures are caught so the remaining settings in the batch are still
            // processed and written within the same transaction.
            try
            {
                updateSingleSetting(user, layer, siteId, userId, settingParam, languageCode);
            }
            catch (InvalidNotificationBucketException e)
            {
                // Only the invalid-bucket case is logged at error level; the overridden case below
                // is reported to the caller without a log line here.
                m_logger.error("{}={} {}={} {}={} {}={} {}={} {}={} {}=",
                               LogVocabulary.Message, "Ran into InvalidNotificationBucketException while updating NotificationEnabledSettings",
                               LogVocabulary.Layer, layer.toString(),
                               LogVocabulary.CallerSiteId, user.getSiteId(),
                               LogVocabulary.CallerUserId, user.getUserId(),
                               LogVocabulary.SiteId, siteId.orElse(null),
                               LogVocabulary.UserId, userId.orElse(null),
                               LogVocabulary.Exception, e);

                // Summary and detail are looked up in the request's language; the detail takes the
                // requested bucket name as its argument.
                final String summary = m_localizedStrings.get(BAD_REQUEST_KEY, languageCode);
                final String detail = m_localizedStrings.get(ERROR_INVALID_NOTIFICATION_TYPE_KEY, languageCode,
                                                             settingParam.getNotificationBucket());
                updateResultBuilder.withFailure().withErrorSummary(summary).withErrorDetail(detail).withException(e);
            }
            catch (UserNotificationSettingOverriddenException e)
            {
                // The detail names both the bucket and the channel's fixed name, which is also
                // what the result's channel field carries.
                final String summary = m_localizedStrings.get(ERROR_SETTING_OVERRIDDEN_SUMMARY_KEY, languageCode);
                final String detail = m_localizedStrings.get(ERROR_SETTING_OVERRIDDEN_DETAIL_KEY, languageCode,
                                                             settingParam.getNotificationBucket(),
                                                             settingParam.getChannel().getFixedName());
                updateResultBuilder.withFailure().withErrorSummary(summary).withErrorDetail(detail).withException(e);
            }
            // Built after the try/catch so a result is added whether the update succeeded, failed,
            // or was a no-op.
            NotificationSettingsUpdateResult updateResult = updateResultBuilder.build();
            settingsUpdateStatusList.add(updateResult);
        }
        return settingsUpdateStatusList;
    }

    /**
     * Updates a single notification setting.
     *
     * @throws UserNotificationSettingOverriddenException if the current setting is overridden
     */
    private void updateSingleSetting(IAuthenticatedUser user,
                                     Layer layer, Optional<Integer> siteId, Optional<Integer> userId,
                                     UserNotificationSettingsParams settingParam, LanguageCode languageCode)
    {
        final String notificationBucket = settingParam.getNotificationBucket();
        final Channel channel = settingParam.getChannel();
        final boolean enabled = settingParam.isEnabled();
        // The key is computed before any check, so it is also generated, and logged, for requests
        // that end up rejected or skipped.
        final String notificationKey = generateStorageKeyForNotificationEnabledSetting(channel, notificationBucket);

        // Resolving at the target layer tells whether another layer or precondition currently
        // fixes this value.
        final ResolverResult currentSetting = m_notificationEnabledResolver.isNotificationEnabled(layer, notificationBucket,
                                                                                                  channel, siteId, userId);
        // An overridden setting is never written; the thrown exception is caught in
        // updateNotificationEnabledSettings and turned into a failed result with a localized
        // summary and detail.
        if (!isUpdateAllowed(currentSetting))
        {
            final String errorMsg = m_localizedStrings.get(ERROR_SETTING_OVERRIDDEN_SUMMARY_KEY, languageCode);
            throw new UserNotificationSettingOverriddenException(errorMsg)
                    .withTableauErrorSource(TableauErrorSource.Client)
                    .withTableauStatusCode(TableauStatusCode.ABORTED);
        }


        // Shortcut if the value being updated is the same as the existing one but do
        // not WARN or give any indication to the caller.
        if (currentSetting.getValue() == enabled)
        {
            // No write and no audit happen here, yet the caller still gets a success result for
            // this item.
            m_logger.info("{}={} {}={} {}={} {}={}",
                          LogVocabulary.Message, "Updated setting is the same as the current.",
                          LogVocabulary.NotificationBucket, notificationBucket,
                          LogVocabulary.Channel, channel.getFixedName(),
                          LogVocabulary.Layer, layer.toString());
            return;
        }


        // Store the setting at its respective layer
        if (layer == Layer.USER)
        {
            // siteId.get() and userId.get() cannot fail here because checkAuth required both for
            // the USER layer. The value is stored as the text "true" or "false".
            m_simpleSettingsService.setForUser(notificationKey, Boolean.toString(enabled), siteId.get(), userId.get());
        }
        else if (layer == Layer.SITE)
        {
            // siteId is present because updateNotificationEnabledSettings rejects SITE without it;
            // the site layer is the only one that writes an audit entry, recording the caller's
            // user id against the site.
            m_simpleSettingsService.setForSite(notificationKey, Boolean.toString(enabled), siteId.get());
            m_auditService.auditUpdateSite(user.getUserId(), m_siteService.getSite(siteId.get()));
        }
        else if (layer == Layer.SERVER)
        {
            // The server layer takes no ids; one stored value applies server-wide under this key.
            m_simpleSettingsService.setForServer(notificationKey, Boolean.toString(enabled));
        }

        m_logger.info("{}={} {}={} {}={} {}={} {}={} {}={}",
                      LogVocabulary.Message, "Successfully updated user notification settings for ",
                      LogVocabulary.Layer, layer.toString(),
                      LogVocabulary.CallerSiteId, user.getSiteId(),
                      LogVocabulary.CallerUserId, user.getUserId(),
                      LogVocabulary.SiteId, siteId.orElse(null),
                      LogVocabulary.UserId, userId.orElse(null));
    }

    /**
     * Allowed only when the resolver reports no override; an UNSUPPORTED_CHANNEL or other
     * overridden result therefore always rejects the update.
     */
    private boolean isUpdateAllowed(ResolverResult notificationSetting)
    {
        return !notificationSetting.isOverridden();
    }

    /**
     * Returns the list of enabled channels for this site and user.
     */
    @Override
    @StructuredLogging("getEnabledChannels")
    public List<ChannelMeta> getEnabledChannels(Optional<Integer> siteId, Optional<Integer> userId)
    {
        // Applies the same configured-channel test used by getNotificationEnabledSettings, keeping
        // metadata order; this method runs no permission check of its own.
        return m_metadataService.getChannelMeta().stream()
                .filter(channelMeta -> m_dependencyResolver.isChannelConfigured(siteId, userId, channelMeta.getId()))
                .collect(Collectors.toList());
    }

    /**
     * Generate the storage key for given channel and notificationType.
     * @param ch the Channel
     * @param notificationBucket is a string
     * @return the unique storage key for the provided notification setting
     */
    @StructuredLogging("generateStorageKeyForNotificationEnabledSetting")
    private String generateStorageKeyForNotificationEnabledSetting(Channel ch, String notificationBucket)
    {
        // Logged at info level on every call, including every item in an update batch.
        m_logger.info("{}={} {}={} {}={}",
                      LogVocabulary.Message, "Generating key for notification settings",
                      LogVocabulary.Channel, ch,
                      LogVocabulary.NotificationType, notificationBucket);
        // The channel goes in as its enum constant name, not the fixed name used in results;
        // Guava's ImmutableMap.of throws NullPointerException if the bucket is null.
        final Map<Context, String> context = ImmutableMap.of(Context.CHANNEL, ch.name(),
                                                             Context.NOTIFICATION_BUCKET, notificationBucket);
        // One key per channel and bucket pair; the layer is not part of the key and is chosen
        // instead by which setter on the simple settings service is called.
        return m_notificationEnabledKeyProvider.getKey(Setting.NOTIFICATION_ENABLED.getUniqueKey(), context);
    }

    /**
     * Mutable holder pairing a channel and bucket with its resolver result; channel and bucket are
     * fixed after construction, while the result can be replaced.
     */
    public static class NotificationEnabledResolvedResult
    {
        private Channel m_channel;
        private String m_notificationBucket;
        private ResolverResult m_resolved;

        public NotificationEnabledResolvedResult(Channel channel,
                                                 String notificationBucket,
                                                 ResolverResult resolved)
        {
            m_channel = channel;
            m_notificationBucket = notificationBucket;
            m_resolved = resolved;
        }

        /**
         * Used by alterSettingsPerPreConditions to swap in the displayed value for unsupported
         * channels; the entry object itself is kept.
         */
        public void overwriteResult(ResolverResult result)
        {
            m_resolved = result;
        }

        public Channel getChannel()
        {
            return m_channel;
        }

        public String getNotificationBucket()
        {
            return m_notificationBucket;
        }

        public ResolverResult getResolvedSetting()
        {
            return m_resolved;
        }
    }
}
