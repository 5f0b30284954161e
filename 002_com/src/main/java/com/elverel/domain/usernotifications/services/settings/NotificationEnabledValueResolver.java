package com.elverel.domain.usernotifications.services.settings;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.newrelic.api.agent.Trace;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.interfaces.settings.ISimpleSettingsService;
import com.elverel.domain.usernotifications.services.settings.Constants.Channel;
import com.elverel.domain.usernotifications.services.settings.Constants.Context;
import com.elverel.domain.usernotifications.services.settings.Constants.Layer;
import com.elverel.domain.usernotifications.services.settings.NotificationEnabledValueResolver.ResolverResult.OverrideReason;
import com.elverel.domain.usernotifications.services.settings.SettingsDefinitions.NotificationEnabledDefaultProvider;
import com.elverel.domain.usernotifications.services.settings.SettingsDefinitions.NotificationEnabledKeyProvider;
import com.elverel.domain.usernotifications.services.settings.SettingsDefinitions.Setting;
import com.elverel.domain.usernotifications.services.settings.metadata.IMetadataService;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class to resolve the value for notification-enabled setting. The service resolves a value by going through 
 * the layers using @see {@link ResolverResult} and returning if the notification should be delivered or not.
 */
@Component
public class NotificationEnabledValueResolver {

    /**
     * Each rule starts at SERVER and ends at the layer being resolved. The last entry is the only
     * layer whose false is not reported as an override.
     */
    static final List<Layer> SERVER_RULE = ImmutableList.of(Layer.SERVER);
    static final List<Layer> USER_RULE = ImmutableList.of(Layer.SERVER, Layer.SITE, Layer.USER);
    static final List<Layer> SITE_RULE = ImmutableList.of(Layer.SERVER, Layer.SITE);

    @Autowired
    public NotificationEnabledValueResolver(NotificationEnabledDefaultProvider<Boolean> notificationEnabledDefaultProvider,
                                            NotificationEnabledKeyProvider notificationEnabledKeyProvider,
                                            ISimpleSettingsService simpleSettingsService,
                                            IDependencyResolver dependencyResolver,
                                            IMetadataService metadataService,
                                            NotificationSettingsUtil settingsUtil)
    {
        this.m_notificationEnabledDefaultProvider = notificationEnabledDefaultProvider;
        this.m_notificationEnabledKeyProvider = notificationEnabledKeyProvider;
        this.m_simpleSettingsService = simpleSettingsService;
        this.m_dependencyResolver = dependencyResolver;
        this.m_metadataService = metadataService;
        this.m_settingsUtil = settingsUtil;
    }

    private final NotificationEnabledDefaultProvider<Boolean> m_notificationEnabledDefaultProvider;
    private final NotificationEnabledKeyProvider m_notificationEnabledKeyProvider;
    private final ISimpleSettingsService m_simpleSettingsService;
    private final IDependencyResolver m_dependencyResolver;
    private final IMetadataService m_metadataService;
    private final NotificationSettingsUtil m_settingsUtil;
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Resolves if a notification type with specific channel is true/false at different layers
     * @param layer - Layer for which ordering rules are used to resolve settings, example if layer == SERVER
     *                then the resolution is based on {SERVER} ordering
     * @param ch - Channel to be used for resolution
     * @param notificationType - Type of notification
     * @param siteId - Optional<siteId> of the site
     * @param userId - Optional<userId> of the user
     * @return - returns ResolverResult for a result
     */
    public ResolverResult isNotificationEnabled(Layer layer,
                                                Channel ch,
                                                String notificationType,
                                                Optional<Integer> siteId,
                                                Optional<Integer> userId)
    {
        // ImmutableMap.of rejects null values, so a null notificationType throws
        // NullPointerException here.
        Map<Context, String> context =
                ImmutableMap.of(Context.CHANNEL, ch.name(), Context.NOTIFICATION_TYPE, notificationType);
        ResolverResult resolvedResult = resolveAcrossLayers(getOrderingRuleFor(layer), siteId, userId, context);
        // Empty ids are logged as null.
        m_logger.debug("{}={}, {}={}, {}={}, {}={}, {}={}, {}={}",
                LogVocabulary.Message, "Resolved notification setting result",
                LogVocabulary.SettingResolvedResult, resolvedResult,
                LogVocabulary.SiteId, siteId.orElse(null),
                LogVocabulary.UserId, userId.orElse(null),
                LogVocabulary.NotificationType, notificationType,
                LogVocabulary.Channel, ch.name());
        return resolvedResult;
    }

    private List<Layer> getOrderingRuleFor(Layer layer) {
        // A null layer throws NullPointerException at this switch, before the default branch is
        // reached.
        switch (layer) {
            case SERVER:
                return SERVER_RULE;
            case SITE:
                return SITE_RULE;
            case USER:
                return USER_RULE;
            default:
                // Any layer other than SERVER, SITE or USER has no ordering rule and is rejected.
                throw new UserNotificationException(String.format("Unknown layer:%s", layer));
        }

    }



    /**
     * Resolves the value for notification_enabled setting for a bucket/channel combination at various layers
     * @param layer - Layer for which ordering rules are used to resolve settings
     * @param notificationBucket - notification bucket
     * @param ch - Channel used to resolve value
     * @param siteId - Optional<siteId> of the site
     * @param userId - Optional<userId> of the user
     * @return - returns ResolverResult for the notification bucket/channel combination
     */
    public ResolverResult isNotificationEnabled(Layer layer,
                                                String notificationBucket,
                                                Channel ch,
                                                Optional<Integer> siteId,
                                                Optional<Integer> userId)
    {
        // ImmutableMap.of rejects null values, so a null notificationBucket throws
        // NullPointerException here.
        Map<Context, String> context =
                ImmutableMap.of(Context.CHANNEL, ch.name(), Context.NOTIFICATION_BUCKET, notificationBucket);
        ResolverResult resolvedResult = resolveAcrossLayers(getOrderingRuleFor(layer), siteId, userId, context);
        m_logger.debug("{}={}, {}={}, {}={}, {}={}, {}={}, {}={}",
                LogVocabulary.Message, "Resolved notification setting result",
                LogVocabulary.SettingResolvedResult, resolvedResult,
                LogVocabulary.SiteId, siteId.orElse(null),
                LogVocabulary.UserId, userId.orElse(null),
                LogVocabulary.NotificationBucket, notificationBucket,
                LogVocabulary.Channel, ch.name());
        return resolvedResult;
    }



    /**
     * Resolve the value across multiple layers using the layer hierarchy
     *
     * @param ruleForOrdering - the order in which the layers should be resolved
     * @param siteId - Optional<siteId> scope
     * @param userId - Optional<userId> scope
     * @param context - context containing notification type/channel pairs
     * @return the result of the resolution
     */
    @Trace
    @Instrumented("usernotifications.settings.resolver.resolveAcrossLayers")
    private ResolverResult resolveAcrossLayers(
            List<Layer> ruleForOrdering,
            Optional<Integer> siteId,
            Optional<Integer> userId,
            Map<Context, String> context)

    {
        // feature-resolution
        if (!m_dependencyResolver.isFeatureEnabled(context, siteId, userId)) {
            return new ResolverResult(false, null, OverrideReason.FEATURE_OFF);
        }

        // channel resolution
        if (!m_dependencyResolver.isChannelConfigured(siteId, userId, this.m_settingsUtil.getChannel(context))) {
            return new ResolverResult(false, null, OverrideReason.CHANNEL_NOT_CONFIGURED);
        }

        // check if the channel is supported for the notification bucket
        if (!isChannelSupportedForNotificationBucket(context)) {
            return new ResolverResult(false, null, OverrideReason.UNSUPPORTED_CHANNEL);
        }

        // walk up the hierarchy, layer by layer
        for (Iterator<Layer> ruleIterator = ruleForOrdering.iterator(); ruleIterator.hasNext(); ) {
            Layer layer = ruleIterator.next();

            if (!areDependenciesSatisfied(layer, context, siteId, userId)) {
                return new ResolverResult(false, layer, OverrideReason.MISC_DEPENDENCIES);
            }

            // A stored value wins over the layer default. Because orElse takes a plain value, the
            // default provider is called on every iteration, even when a stored value exists.
            boolean resolveValue =
                getStoredValueForNotificationEnabled(layer, context, siteId, userId).orElse(
                        getDefaultValueForNotificationEnabled(layer, context));

            if (!resolveValue) {
                // A false at any layer but the last is an override by that broader layer, reported
                // with that layer. A false at the last layer is the scope's own choice, so it is
                // reported as NOT_OVERRIDDEN with no layer. Example with USER_RULE: server false
                // gives (false, SERVER, ADMIN_OVERRIDE); server and site true but user false gives
                // (false, empty, NOT_OVERRIDDEN).
                return ruleIterator.hasNext() ? new ResolverResult(false, layer, OverrideReason.ADMIN_OVERRIDE) : new ResolverResult(false, null, OverrideReason.NOT_OVERRIDDEN);
            }
        }
        // Reached only when every layer in the rule resolved to true.
        return new ResolverResult(true, null, OverrideReason.NOT_OVERRIDDEN);
    }

    private boolean areDependenciesSatisfied(Layer layer, Map<Context, String> context, Optional<Integer> siteId, Optional<Integer> userId) {
        switch (layer) {
            case SITE:
                // SITE is in both SITE_RULE and USER_RULE, so siteId must be present for those
                // rules. This get() runs before the explicit site-id check in
                // getStoredValueForSetting, so an absent siteId fails here with
                // NoSuchElementException.
                return m_dependencyResolver.isSiteDependencySatisfied(siteId.get(), context);
            default:
                return true;
        }

    }

    private boolean isChannelSupportedForNotificationBucket(Map<Context, String> context) {
        return this.m_metadataService.isChannelSupportedForBucket(
                    this.m_settingsUtil.getNotificationBucket(context),
                    this.m_settingsUtil.getChannel(context));

    }


    /**
     * Pull the stored value for isNotificationEnabled setting at the given layer, scope
     *
     * @param layer - layer for which the value should be computed (server/site/user/...)
     * @param context - context containing notification type/channel pairs
     * @param siteId - Optional<siteId> scope
     * @param userId - Optional<userId> scope
     * @return Optional.empty() if the value has not been explicitly persisted/stored, otherwise the stored value
     */
    private Optional<Boolean> getStoredValueForNotificationEnabled(Layer layer,
                                                                   Map<Context, String> context,
                                                                   Optional<Integer> siteId,
                                                                   Optional<Integer> userId)
    {
        String settingKey = generateStorageKeyForSetting(Setting.NOTIFICATION_ENABLED, context);
        Optional<String> storedVal = getStoredValueForSetting(settingKey, layer, siteId, userId);
        // Boolean.valueOf gives true only for "true" in any letter case; any other stored text
        // reads as false.
        return storedVal.map(Boolean::valueOf);
    }


    /**
     * Gets the stored value for the setting at the given layer, scope
     *
     * @param settingKey unique key for the setting
     * @param layer - layer for which the value should be computed (server/site/user/...)
     * @param siteId - Optional<siteId> scope
     * @param userId - Optional<userId> scope
     * @return Optional.empty() if the value has not been explicitly persisted/stored, otherwise the stored value
     */
    private Optional<String> getStoredValueForSetting(String settingKey,
                                                      Layer layer,
                                                      Optional<Integer> siteId,
                                                      Optional<Integer> userId)
    {
        switch (layer) {
            case SERVER:
                return this.m_simpleSettingsService.getForServer(settingKey);
            case SITE:
                if (!siteId.isPresent()) {
                    throw new UserNotificationException("Site-id must be provided")
                            .withTableauErrorSource(TableauErrorSource.Client)
                            .withTableauStatusCode(TableauStatusCode.INVALID_ARGUMENT);
                }
                return this.m_simpleSettingsService.getForSite(settingKey, siteId.get());
            case USER:
                // The user layer is scoped by both ids, so either one missing is rejected as a
                // client error.
                if (!siteId.isPresent() || !userId.isPresent()) {
                    throw new UserNotificationException("Both site-id and user-id must be provided")
                            .withTableauErrorSource(TableauErrorSource.Client)
                            .withTableauStatusCode(TableauStatusCode.INVALID_ARGUMENT);
                }
                return this.m_simpleSettingsService.getForUser(settingKey, siteId.get(), userId.get());
            default:
                // A layer with no storage here has no stored value, so its default alone decides.
                return Optional.empty();
        }
    }

    private String generateStorageKeyForSetting(Setting setting, Map<Context, String> context)
    {
        switch (setting) {
            case NOTIFICATION_ENABLED:
                return this.m_notificationEnabledKeyProvider.getKey(Setting.NOTIFICATION_ENABLED.getUniqueKey(), context);
            default:
                return setting.getUniqueKey();
        }
    }

    /**
     * Calculates the default value for the notification enabled setting for the given layer
     *
     * @param layer - layer for which the value should be computed (server/site/user/...)
     * @param context - context containing notification type/channel pairs
     * @return false if a default value does not exist for the given layer and setting,
     * otherwise the default value
     */
    private boolean getDefaultValueForNotificationEnabled(Layer layer, Map<Context, String> context) {
        // A missing default counts as disabled, so a layer with no stored value and no default
        // stops resolution with false.
        return Optional.ofNullable(m_notificationEnabledDefaultProvider.getDefault(
                Setting.NOTIFICATION_ENABLED.getUniqueKey(), layer, context)).orElse(false);
    }

    /**
     * Represents the result returned back from a resolver
     */
    public static class ResolverResult {
        private final boolean m_value;
        /**
         * Empty unless a layer other than the last turned the setting off, or a layer's
         * dependencies failed.
         */
        private final Optional<Layer> m_overriddenAt;
        private final OverrideReason m_overrideReason;

        public enum OverrideReason {
            NOT_OVERRIDDEN,
            ADMIN_OVERRIDE,
            FEATURE_OFF,
            UNSUPPORTED_CHANNEL,
            CHANNEL_NOT_CONFIGURED,
            MISC_DEPENDENCIES
        }

        ResolverResult(
                boolean value,
                Layer overriddenAt,
                OverrideReason overrideReason)
        {
            this.m_value = value;
            // A null layer is held as an empty Optional, which is what the pre-layer checks and a
            // last-layer false produce.
            this.m_overriddenAt = Optional.ofNullable(overriddenAt);
            this.m_overrideReason = overrideReason;
        }

        public boolean isOverridden() {
            // Every reason other than NOT_OVERRIDDEN counts as overridden, including the feature,
            // channel and dependency checks. In resolveAcrossLayers every such result has value
            // false.
            return (!OverrideReason.NOT_OVERRIDDEN.equals(m_overrideReason));
        }

        public Optional<Layer> getOverridingLayer() {
            return m_overriddenAt;
        }

        public OverrideReason getOverrideReason() {
            return m_overrideReason;
        }

        public boolean getValue() {
            return m_value;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("value", m_value)
                    .add("m_overriddenAt", m_overriddenAt)
                    .add("m_overrideReason", m_overrideReason)
                    .toString();
        }
    }
}
