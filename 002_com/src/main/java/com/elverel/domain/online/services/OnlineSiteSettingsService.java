/*
 * Assembles the settings metadata a site shows about its online subscription. getMetadata fetches
 * the site's online metadata once and returns an empty default if that fails. Otherwise each
 * private helper derives one field from that metadata, from feature flags for the site's LUID, or
 * from the current UTC time. Expiry warnings are computed only for site administrators viewing
 * their own site. They use a day threshold that configuration and a per-user treatment can
 * override.
 */
package com.elverel.domain.online.services;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.online.sitemetadata.IOnlineSiteMetadata;
import com.elverel.domain.online.sitemetadata.IOnlineSiteMetadataService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Provides Online site settings metadata built from the site's Online metadata and feature flags.
 */
@Component("VizPortalOnlineSiteSettingsService")
@ConditionalOnAppConfiguration(key = "saas.enabled")
public class OnlineSiteSettingsService implements IOnlineSiteSettingsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OnlineSiteSettingsService.class);

    private final IFeatureActivationService m_featureActivationService;
    private final IOnlineSiteMetadataService m_onlineSiteMetadataService;
    private final IOnlineFeatureService m_onlineFeatureService;
    private final IAppConfig m_app;

    private static final String BUY_LICENSES_FEATURE_FLAG = "BuyLicenses";
    private static final String EXPIRATION_DAY_THRESHOLD = "SiteExpirationDaysThreshold";
    private static final String SUBSCRIBE_NOW_FEATURE_FLAG = "SubscribeNow";
    private static final String INLINE_BANNER_FEATURE_FLAG = "InlineBanner";
    private static final int DEFAULT_EXPIRATION_DAY_THRESHOLD = 14;

    public OnlineSiteSettingsService(IFeatureActivationService featureActivationService,
            IOnlineSiteMetadataService onlineSiteMetadataService, IOnlineFeatureService onlineFeatureService,
            IAppConfig app) {
        m_featureActivationService = featureActivationService;
        m_onlineSiteMetadataService = onlineSiteMetadataService;
        m_onlineFeatureService = onlineFeatureService;
        m_app = app;
    }

    @Override
    public OnlineSiteSettingsMetadata getMetadata(final IAuthenticatedUser user, final ISite site) {
        Optional<IOnlineSiteMetadata> metadata = Optional.empty();
        // Any runtime failure of the lookup is logged and turned into the empty default rather
        // than an error for the caller. This includes the NullPointerException that Optional.of
        // throws on a null result.
        try {
            metadata = Optional.of(m_onlineSiteMetadataService.getMetadata(site.getLuid(), site.getUrlNamespace()));
        } catch (RuntimeException e) {
            LOGGER.error("Error occurred while querying Zeus.", e);
        }

        if (metadata.isEmpty()) {
            return new OnlineSiteSettingsMetadata();
        }

        return new OnlineSiteSettingsMetadata(
                getSiteUuid(metadata.get()),
                getSiteTypeName(metadata.get()),
                isAdminInsightsEnabled(metadata.get()),
                isBuyLicensesEnabled(site.getLuid(), metadata.get()),
                getExpirationDate(metadata.get()),
                isSiteExpiring(metadata.get(), user, site),
                getSiteExpiringDays(metadata.get(), user, site),
                isSubscribeNowEnabled(site.getLuid()),
                isInlineBannerEnabled(site.getLuid()));
    }

    private UUID getSiteUuid(IOnlineSiteMetadata metadata) {
        return metadata.getUuid();
    }

    private String getSiteTypeName(IOnlineSiteMetadata metadata) {
        return metadata.getSiteTypeName();
    }

    private boolean isAdminInsightsEnabled(IOnlineSiteMetadata metadata) {
        return !metadata.isTrial() && !metadata.isBeta();
    }

    /**
     * Returns true only when the BuyLicenses flag is on for the site, with false as the fallback
     * when the flag is unknown, and the site is neither trial nor beta.
     */
    private boolean isBuyLicensesEnabled(String siteLuid, IOnlineSiteMetadata metadata) {
        if (m_featureActivationService.isFeatureActive(BUY_LICENSES_FEATURE_FLAG, siteLuid, false)) {
            return !metadata.isTrial() && !metadata.isBeta();
        }
        return false;
    }

    private OffsetDateTime getExpirationDate(IOnlineSiteMetadata metadata) {
        String dateTime = metadata.getServiceDatetimeStop();

        // Expects ISO-8601 text with an offset. A null or malformed value makes parse throw, which
        // is logged at debug level and yields null, so the callers below treat the site as having
        // no expiry.
        try {
            return OffsetDateTime.parse(dateTime);
        } catch (Exception e) {
            LOGGER.debug("Unable to parse datetime from OnlineSiteMetadata object");
            LOGGER.debug(e.getMessage());
        }
        return null;
    }

    private boolean isSiteExpiring(IOnlineSiteMetadata metadata, IAuthenticatedUser user, ISite site) {
        OffsetDateTime expirationDate = getExpirationDate(metadata);

        if (expirationDate == null) {
            return false;
        }

        int expirationThreshold = getDefaultExpirationThreshold(user, site);

        // Users from another site, and users without the site administrator role, never see the
        // warning, even when the site is about to expire.
        if (user.getSiteId() != site.getId() || !user.getUser().getSiteRole().isSiteAdmin()) {
            return false;
        }

        // Returns true when the expiry falls before now plus the threshold. With a threshold of
        // 14, an expiry 10 days away gives true and one 20 days away gives false. An expiry
        // already past also gives true.
        return OffsetDateTime.now(ZoneId.of("Z")).plusDays(expirationThreshold).isAfter(expirationDate);
    }

    private int getSiteExpiringDays(IOnlineSiteMetadata metadata, IAuthenticatedUser user, ISite site) {
        OffsetDateTime expirationDate = getExpirationDate(metadata);

        if (expirationDate == null) {
            return 0;
        }

        // DAYS.between counts only whole days and truncates. So 3 days and 20 hours gives 3, and
        // an expiry 1.5 days in the past gives -1.
        int expireDays = (int) ChronoUnit.DAYS.between(OffsetDateTime.now(ZoneId.of("Z")), expirationDate);

        // This is the same visibility rule as isSiteExpiring: only a site administrator on their
        // own site can get a value other than 0.
        if (user.getSiteId() != site.getId() || !user.getUser().getSiteRole().isSiteAdmin()) {
            return 0;
        }

        return expireDays;
    }

    private int getDefaultExpirationThreshold(IAuthenticatedUser user, ISite site) {
        // Takes the configured default threshold, or 14 when the property is unset. That value
        // becomes the fallback for the per-user, per-site SiteExpirationDaysThreshold treatment
        // when the treatment has no value of its own.
        int defaultConfigValue = m_app
                .getProperty("vizportal.default_expiration_day_threshold", Integer.class)
                .orElse(DEFAULT_EXPIRATION_DAY_THRESHOLD);
        return m_onlineFeatureService.getTreatmentIntWithDefault(
                EXPIRATION_DAY_THRESHOLD,
                user.getUser().getLuid(),
                site.getLuid(),
                defaultConfigValue);
    }

    private boolean isSubscribeNowEnabled(String siteLuid) {
        return m_featureActivationService.isFeatureActive(SUBSCRIBE_NOW_FEATURE_FLAG, siteLuid, false);
    }

    private boolean isInlineBannerEnabled(String siteLuid) {
        return m_featureActivationService.isFeatureActive(INLINE_BANNER_FEATURE_FLAG, siteLuid, false);
    }
}
