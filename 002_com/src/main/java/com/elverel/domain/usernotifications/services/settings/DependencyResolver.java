/*
 * Answers gating questions for a notification bucket: whether its feature is enabled, whether a
 * site setting allows it, which preference applies to a channel it does not support, and whether a
 * channel is configured. The constructor turns the injected metas into lookup maps, which are set
 * only there. Bucket metas and their non-null site-setting functions are keyed by lower-cased
 * bucket name, and channel metas are keyed by channel. Lookups lower-case the caller's bucket, and
 * a bucket with no registered meta falls back to the platform default meta. The feature and
 * preference checks turn exceptions from a meta into false or an empty result.
 */
package com.elverel.domain.usernotifications.services.settings;

import com.google.common.collect.ImmutableList;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettings;
import com.elverel.domain.usernotifications.servicehooks.IFeatureFlagChecker;
import com.elverel.domain.usernotifications.services.settings.metadata.INotificationBucketDependencyMeta;
import com.elverel.domain.usernotifications.services.settings.metadata.INotificationChannelDependencyMeta;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * This class allows us to call dependencies for different parameters and ensure validation throughout our dependencies are met.
 * The INotificationBucketDependencyMeta are parsed and allow us to access site-settings or call the IFeatureFlagChecker.
 */
@Component
public final class DependencyResolver implements IDependencyResolver {

    private final IFeatureFlagChecker m_ffChecker;
    private final ISiteService m_siteService;
    private final NotificationSettingsUtil m_notificationSettingsUtil;
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    /**
     * Holds only buckets whose meta returns a non-null site setting. A bucket missing from this
     * map has no site dependency.
     */
    private Map<String, Function<ISiteSettings, Boolean>> m_siteDependencyMetas;
    // The map below collects meta maps registered by the plugins.
    // Note that the matching from the bucketToCheck to the notificationBucket is case-insensitive.
    private Map<String, INotificationBucketDependencyMeta> m_partnerMetas;
    /**
     * Used by getPartnerMeta for any bucket that has no entry in m_partnerMetas.
     */
    private INotificationBucketDependencyMeta m_platformDefaultMeta;
    /**
     * A channel missing from this map counts as configured in isChannelConfigured.
     */
    private Map<Constants.Channel, INotificationChannelDependencyMeta> m_channelDependencyMeta;


    @Autowired
    DependencyResolver(IFeatureFlagChecker ffChecker,
                       ISiteService siteService,
                       NotificationSettingsUtil notificationSettingsUtil,
                       Optional<List<INotificationBucketDependencyMeta>> boundDependencyMetas,
                       @Qualifier("NotificationPlatformDefault") INotificationBucketDependencyMeta platformDefaultMeta,
                       List<INotificationChannelDependencyMeta> channelDependencyMeta) {
        m_ffChecker = ffChecker;
        m_siteService = siteService;
        m_notificationSettingsUtil = notificationSettingsUtil;

        // When no bucket metas are bound, the Optional is empty and an empty list is used instead.
        // Both bucket maps are then empty, and every bucket resolves to the platform default meta.
        List<INotificationBucketDependencyMeta> dependencyMetas = boundDependencyMetas.orElse(ImmutableList.of());
        m_partnerMetas = initPartnerMetas(dependencyMetas);
        m_siteDependencyMetas = initSiteDependencyMetas(dependencyMetas);
        m_platformDefaultMeta = platformDefaultMeta;

        m_channelDependencyMeta = initChannelMetas(channelDependencyMeta);
    }

    /**
     * This method transforms the channel meta for the platform as a dictionary.
     */
    private Map<Constants.Channel, INotificationChannelDependencyMeta> initChannelMetas(List<INotificationChannelDependencyMeta> channelDependencyMeta) {
        List<INotificationChannelDependencyMeta> channelMetas = ImmutableList.copyOf(channelDependencyMeta);

        // Collectors.toMap throws IllegalStateException if two metas report the same channel, so
        // construction fails rather than one meta replacing the other.
        return channelMetas.stream().collect(Collectors.toMap(p -> p.getNotificationChannel(), Function.identity()));
    }

    // This method transforms the partner meta list as a dictionary. the key of the dictionary
    // is the same as the notificationBucket string in lower case.
    private Map<String, INotificationBucketDependencyMeta> initPartnerMetas(List<INotificationBucketDependencyMeta> dependencyMetas) {
        List<INotificationBucketDependencyMeta> partnerMetas = ImmutableList.copyOf(dependencyMetas);

        // Keys are lower-cased, so metas for "Foo" and "FOO" collide. toMap then throws
        // IllegalStateException on the duplicate key and the component is not built.
        return partnerMetas.stream()
                .collect(Collectors.toMap(p -> p.getNotificationBucket().toLowerCase(), Function.identity()));
    }

    // This method transforms the site-setting dependencies of the partner metas as a dictionary. the key of the dictionary
    // is the same as the notificationBucket string in lower case.
    private Map<String, Function<ISiteSettings, Boolean>> initSiteDependencyMetas(List<INotificationBucketDependencyMeta> dependencyMetas) {
        List<INotificationBucketDependencyMeta> siteMetas = ImmutableList.copyOf(dependencyMetas);

        // The null filter is needed because toMap throws NullPointerException on a null value.
        // Keys use the same lower-casing as the partner map, so one key works for both maps.
        return siteMetas.stream()
                .filter(p -> p.siteSetting() != null)
                .collect(Collectors.toMap(p -> p.getNotificationBucket().toLowerCase(), INotificationBucketDependencyMeta::siteSetting));
    }

    public boolean isFeatureEnabled(Map<Constants.Context, String> context, Optional<Integer> siteId, Optional<Integer> userId) {

        // The bucket and its meta are resolved outside the try, so exceptions raised here reach
        // the caller instead of becoming false.
        String notificationBucket = m_notificationSettingsUtil.getNotificationBucket(context);
        INotificationBucketDependencyMeta partnerMeta = getPartnerMeta(notificationBucket);
        try {
            String channelName = context.get(Constants.Context.CHANNEL);
            // Channel.valueOf is case-sensitive and throws IllegalArgumentException for a name
            // that matches no constant. That happens inside the try, so the method returns false.
            // A missing channel entry gives an empty Optional instead.
            Optional<Constants.Channel> channel = channelName == null ? Optional.empty() : Optional.of(Constants.Channel.valueOf(channelName));
            boolean ffValue = partnerMeta.isFeatureEnabled(channel, siteId, userId);
            if (!ffValue) {
                m_logger.info("{}={} {}={}",
                        LogVocabulary.Message, "Feature flag is off for partner",
                        LogVocabulary.NotificationBucket, notificationBucket);
            }
            return ffValue;

        } catch (Exception e) {
            // Five placeholders are filled and the exception is left over as the last argument, so
            // SLF4J logs it as the throwable with its stack trace rather than formatting it into
            // the message.
            m_logger.error("{}={} {}={} {}=",
                    LogVocabulary.Message, "Error when trying to get check feature flag for partner",
                    LogVocabulary.NotificationBucket, notificationBucket,
                    LogVocabulary.Exception, e);
            // Any failure while checking the meta is treated as the feature being off.
            return false;
        }
    }

    /**
     * Only a registered site setting that evaluates to false blocks the bucket. A bucket with no
     * site setting, including one no meta knows, is satisfied. Example: if a bucket's setting
     * function returns false for site 7, the result is false and a debug line is logged; if it
     * returns true, the result is true.
     */
    public boolean isSiteDependencySatisfied(int siteId, Map<Constants.Context, String> context) {

        String notificationBucket = m_notificationSettingsUtil.getNotificationBucket(context);
        // if the entity has a specific site setting key associated with it, use that to check
        Optional<Function<ISiteSettings, Boolean>> siteSetting = getSiteSettingDependencyMeta(notificationBucket);
        if (siteSetting.isPresent()) {
            // The Boolean returned by the setting function is unboxed here, so a null result
            // throws NullPointerException, and nothing in this method catches it.
            boolean siteSettingValue = evalSiteSetting(siteSetting.get(), siteId);
            if (!siteSettingValue) {
                m_logger.debug("{}={} {}={} {}={}",
                        LogVocabulary.Message, "Site-setting disabled",
                        LogVocabulary.SiteId, siteId,
                        LogVocabulary.NotificationBucket, notificationBucket);
                return false;
            } // else fall through
        }

        return true;
    }

    private boolean evalSiteSetting(Function<ISiteSettings, Boolean> siteSetting, int siteId) {
        // The site is fetched by id alone, with no authenticated user, and the setting function
        // then reads that site's settings.
        ISite site = m_siteService.getSite(siteId);
        return siteSetting.apply(site.getSiteSettings());
    }

    @Override
    public Optional<Boolean> getPreferenceForUnsupportedChannel(String notificationBucket, Constants.Channel channel, Optional<Integer> siteId, Optional<Integer> userId) {
        INotificationBucketDependencyMeta partnerMeta = getPartnerMeta(notificationBucket);

        try {
            // An exception from the meta is logged with the bucket, channel and optional ids and
            // becomes an empty Optional, so callers cannot tell a failure from an empty answer.
            return partnerMeta.getPreferenceForUnsupportedChannel(channel, siteId, userId);
        } catch (Exception e) {
            m_logger.error("{}={} {}={} {}={} {}={} {}={} {}=",
                    LogVocabulary.Message, "Error when trying to get unsupported channel setting",
                    LogVocabulary.Channel, channel,
                    LogVocabulary.NotificationBucket, notificationBucket,
                    LogVocabulary.SiteId, siteId.orElse(null),
                    LogVocabulary.UserId, userId.orElse(null),
                    LogVocabulary.Exception, e);
            return Optional.empty();
        }
    }

    private Optional<Function<ISiteSettings, Boolean>> getSiteSettingDependencyMeta(String notificationBucket) {
        // Uses the same lower-casing as the map keys, so the lookup ignores case. A null bucket
        // throws NullPointerException here.
        return Optional.ofNullable(m_siteDependencyMetas.get(notificationBucket.toLowerCase()));

    }

    // The method returns the partner's dependency meta if it exists.
    // Otherwise, it returns the platform default meta.
    private INotificationBucketDependencyMeta getPartnerMeta(String notificationBucket) {
        // Example: if a partner meta is registered for "Alerts", both "alerts" and "ALERTS" find
        // it, while an unregistered bucket gets m_platformDefaultMeta.
        return m_partnerMetas.getOrDefault(notificationBucket.toLowerCase(), m_platformDefaultMeta);
    }


    @Override
    public boolean isChannelConfigured(Optional<Integer> siteId, Optional<Integer> userId, Constants.Channel channel) {
        // A channel with no meta is treated as configured and the method returns true. Otherwise
        // the channel's meta decides, using the optional site and user ids.
        return m_channelDependencyMeta.containsKey(channel) ? m_channelDependencyMeta.get(channel).isChannelConfigured(siteId, userId) : true;
    }
}
