/*
 * Assembles and saves a user's notification-enabled settings by bridging web-client view models to
 * the settings administration and metadata services. Saving turns each incoming bucket, channel
 * and enabled row into a params object, collects them into a set, and passes them in one
 * transaction to the administration service for a layer and an optional site and user scope.
 * Reading first resolves the current values per bucket and channel, then derives from them the
 * lowercased bucket ids to show. Those ids filter the bucket metadata, which is laid out under
 * groups, next to the enabled channels. Groups, buckets and channels are each sorted by their UI
 * order, and their labels are localized for the requested language.
 */
package com.elverel.api.shared.impl;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.api.shared.viewmodels.usernotifications.NotificationEnabledSettingsViewModel;
import com.elverel.api.shared.viewmodels.usernotifications.SettingsViewModel;
import com.elverel.api.webclient.viewmodels.UserNotificationSettingViewModel;
import com.elverel.api.webclient.viewmodels.usernotifications.ChannelViewModel;
import com.elverel.api.webclient.viewmodels.usernotifications.NotificationBucketViewModel;
import com.elverel.api.webclient.viewmodels.usernotifications.NotificationGroupViewModel;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.services.settings.Constants;
import com.elverel.domain.usernotifications.services.settings.INotificationSettingsAdministrationService;
import com.elverel.domain.usernotifications.services.settings.NotificationEnabledValueResolver;
import com.elverel.domain.usernotifications.services.settings.NotificationSettingsAdministrationService;
import com.elverel.domain.usernotifications.services.settings.NotificationSettingsUpdateResult;
import com.elverel.domain.usernotifications.services.settings.UserNotificationSettingsParams;
import com.elverel.domain.usernotifications.services.settings.metadata.IMetadataService;
import com.elverel.domain.usernotifications.services.settings.metadata.NotificationBucketMeta;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.utils.logging.StructuredLogging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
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
 * Holds only the three services given to the constructor; the methods keep no other state between
 * calls.
 */
@Component
public class UserNotificationSettingsApiHelper {
    
    /**
     * Used only by getSettingValues, which logs one info line per resolved setting.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    
    private IMetadataService m_metadataService;

    private INotificationSettingsAdministrationService m_administrationService;

    private ILocalizedStrings m_localizedStrings;

    @Autowired
    public UserNotificationSettingsApiHelper(
            IMetadataService metadataService,
            INotificationSettingsAdministrationService administrationService, 
            ILocalizedStrings localizedStrings) {
        this.m_metadataService = metadataService;
        this.m_administrationService = administrationService;
        this.m_localizedStrings = localizedStrings;
    }
    
    /** 
     * Saves user notification enabled settings.
     * 
     * Converts userNotificationSettingListModel to UserNotificationSettingsParams 
     * and passes them to the administration service for the given layer.
     * 
     * @param userNotificationSettingListModel
     * @param user
     * @param layer
     * @param siteId
     * @param userId
     * @param languageCode
     * @return the results of the update
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @VisibleForTesting
    public List<NotificationSettingsUpdateResult> saveSettings(List<com.elverel.api.webclient.viewmodels.UserNotificationSettingViewModel> userNotificationSettingListModel, 
            IAuthenticatedUser user, Constants.Layer layer, Integer siteId, Integer userId, LanguageCode languageCode) {
        // Convert userNotificationSettingListModel to UserNotificationSettingsParams
        Set<UserNotificationSettingsParams> userNotificationSettingsParams = constructUNSettingsParams(userNotificationSettingListModel, siteId, userId);
        
        // A null siteId or userId becomes Optional.empty, so callers with plain nullable Integers
        // reach the same service entry points as the Optional-based read path; rollbackFor
        // Exception makes checked exceptions roll back too, and REQUIRED joins any transaction
        // already open in the caller.
        return m_administrationService.updateNotificationEnabledSettings(user, layer, Optional.ofNullable(siteId), Optional.ofNullable(userId), userNotificationSettingsParams, languageCode);

    }

    /**
     * Convert/model userNotificationSettingListModel to UserNotificationSettingsParams. 
     * 
     * @param userNotificationSettingListModel
     * @param siteId
     * @param userId
     * @return the set of converted params
     */
    @StructuredLogging("constructUNSettingsParams")
    @VisibleForTesting
    private Set<UserNotificationSettingsParams> constructUNSettingsParams(List<com.elverel.api.webclient.viewmodels.UserNotificationSettingViewModel> userNotificationSettingListModel, 
            Integer siteId, Integer userId) {        
        // A HashSet keeps no order from the incoming list, and rows that are equal under the
        // params class's equals collapse into one entry; an empty list yields an empty set.
        Set<UserNotificationSettingsParams> userNotificationSettingsParamsSet = new HashSet<>();
        
        // A null list throws NullPointerException here, before the administration service is
        // reached.
        for (com.elverel.api.webclient.viewmodels.UserNotificationSettingViewModel userNotificationSetting: userNotificationSettingListModel) {
            UserNotificationSettingsParams userNotificationSettingsParams 
                = new UserNotificationSettingsParams(userNotificationSetting.getNotificationBucket(), 
                    userNotificationSetting.getChannel(), 
                    userNotificationSetting.isEnabled());
            userNotificationSettingsParamsSet.add(userNotificationSettingsParams);
        }
        return userNotificationSettingsParamsSet;
        
    }

    /**
     * Settings are fetched first because the bucket filter for the group layout is derived from
     * them, so only buckets with at least one resolved setting appear; channels are fetched
     * independently of both.
     */
    @StructuredLogging("getNotificationEnabledSettings")
    public NotificationEnabledSettingsViewModel getNotificationEnabledSettings(IAuthenticatedUser authenticatedUser,
                                                                               Constants.Layer layer,
                                                                               Optional<Integer> siteId,
                                                                               Optional<Integer> userId,
                                                                               LanguageCode languageCode)
    {
        List<SettingsViewModel> settingViewModels = getSettingValues(authenticatedUser, layer, siteId, userId);

        return new NotificationEnabledSettingsViewModel(
                    settingViewModels,
                    getChannels(siteId, userId, languageCode),
                    getBucketsOrganizedByGroups(languageCode, getBucketsToShow(settingViewModels)));
    }

    /**
     * Lowercasing makes the later match against metadata ids case-insensitive, e.g. settings for
     * "Mentions", "MENTIONS" and "Likes" give {"mentions", "likes"}; a setting with a null bucket
     * name would throw NullPointerException.
     */
    @VisibleForTesting
    protected Set<String> getBucketsToShow(List<SettingsViewModel> bucketsAndChannels)
    {
        return bucketsAndChannels.stream()
                .map(b -> b.getNotificationBucket().toLowerCase())
                .collect(Collectors.toSet());
    }

    /**
     * Produces one view model per resolved result, in the order the administration service returns
     * them, without merging or filtering.
     */
    @StructuredLogging("getSettingValues")
    @VisibleForTesting
    private List<SettingsViewModel> getSettingValues(IAuthenticatedUser authenticatedUser, 
                                                     Constants.Layer layer,
                                                     Optional<Integer> siteId, 
                                                     Optional<Integer> userId) {

        List<NotificationSettingsAdministrationService.NotificationEnabledResolvedResult> settings =
                m_administrationService.getNotificationEnabledSettings(authenticatedUser, layer, siteId, userId);

        List<SettingsViewModel> checkboxes = new ArrayList<>();

        for (NotificationSettingsAdministrationService.NotificationEnabledResolvedResult setting : settings)
        {
            NotificationEnabledValueResolver.ResolverResult settingValue = setting.getResolvedSetting();

            // The hint starts as null and is filled in only below for overridden values, so
            // non-overridden rows carry no hint.
            SettingsViewModel checkbox = new SettingsViewModel(
                    setting.getChannel(),
                    setting.getNotificationBucket(),
                    settingValue.getValue(),
                    settingValue.isOverridden(),
                    null);

            if (settingValue.isOverridden())
            {
                // A value can be overridden while the overriding layer is absent; the hint then
                // reads "Overridden by unknown", otherwise it uses the layer's toString, e.g.
                // "Overridden by " plus that text.
                String overridingLayerString = settingValue.getOverridingLayer()
                        .isPresent() ?  settingValue.getOverridingLayer().get().toString() : "unknown";

                checkbox.setHint("Overridden by " + overridingLayerString);

                // The overridden branch logs twelve arguments for twelve placeholders, adding the
                // overridden flag and layer to the eight logged in the else branch.
                m_logger.info("{}={} {}={} {}={} {}={} {}={} {}={}",
                        LogVocabulary.Message, "Notification setting found",
                        LogVocabulary.NotificationType, setting.getNotificationBucket(),
                        LogVocabulary.Channel, setting.getChannel(),
                        LogVocabulary.SettingValue, settingValue.getValue(),
                        LogVocabulary.SettingOverridden, settingValue.isOverridden(),
                        LogVocabulary.SettingOverridingLayer, overridingLayerString);
            }
            else
            {
                m_logger.info("{}={} {}={} {}={} {}={}",
                        LogVocabulary.Message, "Notification setting found",
                        LogVocabulary.NotificationType, setting.getNotificationBucket(),
                        LogVocabulary.Channel, setting.getChannel(),
                        LogVocabulary.SettingValue, settingValue.getValue());
            }

            checkboxes.add(checkbox);
        }

        return checkboxes;
    }

    /**
     * Channel ids come straight from the service; only the label is localized, and the third
     * view-model argument is left null.
     */
    @StructuredLogging("getChannels")
    @VisibleForTesting
    public List<ChannelViewModel> getChannels(Optional<Integer> siteId, Optional<Integer> userId, LanguageCode languageCode) {
        // Sorting is ascending by UI order; since sorting a list stream is stable, channels with
        // equal order keep the service's order.
        List<ChannelViewModel> channelViews = m_administrationService.getEnabledChannels(siteId, userId)
                                                                     .stream()
                                                                     .sorted(Comparator.comparingInt(o -> o.getUI().getOrder()))
                                                                     .map(c -> new ChannelViewModel(
                                                                             c.getId(),
                                                                             m_localizedStrings.get(c.getUI().getLabel(), languageCode),
                                                                             null)
                                                                     )
                                                                     .collect(Collectors.toList());

        return channelViews;
    }

    @StructuredLogging("getBucketsOrganizedByGroups")
    @VisibleForTesting
    private List<NotificationGroupViewModel> getBucketsOrganizedByGroups(LanguageCode languageCode, Set<String> bucketsToInclude) {

        // Keys are the bucket's group value, matched later against group ids exactly, while bucket
        // ids are matched case-insensitively against the filter set; a bucket whose group is null
        // makes groupingBy throw NullPointerException.
        Map<String, List<NotificationBucketMeta>> bucketsSplitByGroup =
                m_metadataService.getNotificationBucketMeta()
                        .stream()
                        .filter(b -> bucketsToInclude.contains(b.getId().toLowerCase()))
                        .collect(Collectors.groupingBy(NotificationBucketMeta::getGroup));

        // Every group in the metadata is emitted, even one left with no buckets after filtering,
        // because getOrDefault supplies an empty list. Buckets whose group id matches no group
        // metadata are dropped. Groups are sorted by their own UI order and buckets by theirs
        // within each group, e.g. orders 2, 1 give the order-1 bucket first.
        List<NotificationGroupViewModel> groupViews = m_metadataService.getGroupMeta()
                                                                       .stream()
                                                                       .sorted(Comparator.comparingInt(o -> o.getUI().getOrder()))
                                                                       .map(g -> new NotificationGroupViewModel(
                                                                               g.getId(),
                                                                               m_localizedStrings.get(g.getUI().getLabel(), languageCode),
                                                                               null,
                                                                               bucketsSplitByGroup.getOrDefault(g.getId(), Collections.emptyList())
                                                                                       .stream()
                                                                                       .sorted(Comparator.comparingInt(o -> o.getUI().getOrder()))
                                                                                       .map(b -> new NotificationBucketViewModel(
                                                                                               b.getId(),
                                                                                               m_localizedStrings.get(b.getUI().getLabel(), languageCode),
                                                                                               null))
                                                                                       .collect(Collectors.toList())))
                                                                       .collect(Collectors.toList());

        return groupViews;
    }
}
