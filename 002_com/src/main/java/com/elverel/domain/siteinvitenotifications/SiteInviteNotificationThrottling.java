package com.elverel.domain.siteinvitenotifications;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.site.ISite;
import com.elverel.tokenbucket.ITokenBucket;
import com.elverel.tokenbucket.ITokenBucketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Site Invite Notification Throttling.
 *
 */
@Component
public class SiteInviteNotificationThrottling {
    /**
     * Fallback multiplier, used when the config entry is missing, not positive, or cannot be read.
     */
    @VisibleForTesting
    final static int DEFAULT_QUOTA_FOR_SITE_INVITE_THROTTLING_RATIO = 2;
    @VisibleForTesting
    final static String CONFIG_SITE_INVITE_QUOTA_MULTIPLIER = "notifications.siteInvite.throttling.quotaMultiplier";
    @VisibleForTesting
    final static String BUCKET_SITE_INVITE_THROTTLE_METRIC = "api.method.sendemailnotifications";
    private final ITokenBucketFactory m_tokenBucket;
    private final int m_siteQuotaToThrottleLimitMultiplier;

    private final Logger m_logger = LoggerFactory.getLogger(SiteInviteNotificationThrottling.class);

    @Autowired
    public SiteInviteNotificationThrottling(ITokenBucketFactory tokenBucketFactory, IAppConfig appConfig) {
        m_tokenBucket = tokenBucketFactory;
        m_siteQuotaToThrottleLimitMultiplier = getThrottleMultiplier(appConfig);
        m_logger.debug("Initialized quota multiplier to {}", m_siteQuotaToThrottleLimitMultiplier);
    }

    /**
     * Retrieve the numeric multiplier used for site invite throttling.
     * Any exception encountered will result in a warning and return the default value.
     */
    private int getThrottleMultiplier(final IAppConfig appConfig) {
        try {
            final Integer throttleMultiplier = appConfig.getInt(CONFIG_SITE_INVITE_QUOTA_MULTIPLIER);
            // A null or non-positive value falls back to the default, so the multiplier is always
            // at least 1 and the limit is never zero or negative for a positive quota.
            if (throttleMultiplier == null || throttleMultiplier <= 0) {
                return DEFAULT_QUOTA_FOR_SITE_INVITE_THROTTLING_RATIO;
            }

            return throttleMultiplier;
        } catch (RuntimeException e) {
            m_logger.warn("Failed to read configuration entry " + CONFIG_SITE_INVITE_QUOTA_MULTIPLIER, e);
            return DEFAULT_QUOTA_FOR_SITE_INVITE_THROTTLING_RATIO;
        }
    }

    /**
     * return true if site invite notification may not be sent.
     *
     * @param site {@link ISite} Site object with user quota info.
     *
     * @return true if throttling limit is reached
     */
    public boolean isThrottlingLimitReached(final ISite site) {
        // A site without a user quota is never throttled, and no bucket token is consumed.
        if (site.getUserQuota() == null) {
            // If no site quota is defined, there is no throttling
            m_logger.debug("Site {} has no user quota: no throttling", site.getId());
            return false;
        }

        // Fails open: if the bucket cannot be read or updated, the email is allowed rather than
        // blocked.
        try {
            return !consumeOneTokenAndUpdateTokenBucketCapacity(site);
        } catch (RuntimeException e) {
            m_logger.warn("Failed to process bucket for site {}: no throttling", site.getId(), e);
            return false;
        }
    }

    /**
     * Consume One token if capacity is available and update the token capacity for the site
     *
     * @param site {@link ISite} site object
     *
     * @return true if token was consumed
     */
    private boolean consumeOneTokenAndUpdateTokenBucketCapacity(final ISite site) {
        // One bucket per site id under a shared metric name, so every invite on a site draws from
        // the same count.
        final ITokenBucket bucket = m_tokenBucket.bucket(BUCKET_SITE_INVITE_THROTTLE_METRIC, site.getId());
        // The limit is recomputed from the current quota on every call. For example, a quota of 50
        // with the default multiplier of 2 gives a limit of 100 invite emails.
        final int throttleLimit = site.getUserQuota().intValue() * m_siteQuotaToThrottleLimitMultiplier;
        if (bucket.consumeOneTokenIfAvailable(throttleLimit)) {
            m_logger.debug(
                "Site Invite throttling quota of {} for the site {} is not exceeded, notification email will be sent",
                bucket.getCapacity(), site.getId());
            return true;

        }
        m_logger.warn(
            "Site Invite throttling quota of {} is exceeded for the site {}, notification email will not be sent",
            bucket.getCapacity(), site.getId());
        return false;

    }
}
