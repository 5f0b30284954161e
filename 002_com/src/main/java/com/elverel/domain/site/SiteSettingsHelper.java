/*
 * Normalizes incoming site parameters and copies them onto a Site entity, for both site creation
 * (no existing site) and site update. The two sanitize methods fill defaults for a new site from
 * server config and the admin service, and reconcile licensing tier capacities with the user
 * quota. The two setter methods then write those values onto the Site, with many fields gated by
 * feature flags, per-site feature activations or the "saas.enabled" config value. Several settings
 * are forced off unless the site's user visibility is FULL, so visibility has to be applied before
 * them. Some writes have side effects: queueing a version cleanup job, resuming flow tasks,
 * auditing, migrating refresh schedules and starting an extract encryption change through a
 * cross-site query.
 */
package com.elverel.domain.site;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISelfServiceSchedulesSiteMigrationService;
import com.elverel.domain.content.extracts.ISiteExtractEncryptionService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.tags.exceptions.errorcodes.TagErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.licensing.LicensingRoleType;
import com.elverel.domain.revisions.workers.DeleteVersionsOverLimitWorker;
import com.elverel.domain.site.audit.ISiteAuditingService;
import com.elverel.domain.site.entity.Site;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.site.exceptions.InvalidUserQuotaSiteCapacityCombinationException;
import com.elverel.domain.site.settings.ISiteSetting;
import com.elverel.domain.site.settings.SiteSettingFactory;
import com.elverel.domain.site.util.SiteCapacities;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Site admin settings helper class to be included as part of the SiteService class.
 * The methods in this class take parameters like SiteParams objects, massage the settings, validate them and return either
 * a Site object or a SiteParams object.
 */
@Component
class SiteSettingsHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SiteSettingsHelper.class);
    /**
     * Feature flag name that controls whether named sharing can be written in
     * setSiteAdminSettings.
     */
    private static final String NAMED_SHARING_FEATURE_FLAG = "NamedSharing";
    /**
     * Upper bound for a site's tag limit; both setters accept only values from 1 to this number
     * and throw InvalidParameterException otherwise.
     */
    private static final int MAX_TAGGING_LIMIT = 200;
    /**
     * Decimal megabyte (10^6 bytes), used only to build the default personal space quota.
     */
    private static final int MEGABYTE_TO_BYTE = 1000000;
    /**
     * 2048 * 1000000 = 2,048,000,000 is computed in int arithmetic and then widened to long, so
     * the product must stay below Integer.MAX_VALUE (2,147,483,647) or it wraps before widening.
     */
    private static final long DEFAULT_PERSONAL_SPACE_STORAGE_QUOTA_IN_BYTES =
            2048 * MEGABYTE_TO_BYTE; // 2gb

    /**
     * Source of config booleans and strings, and the argument to every FeatureFlags check; its
     * "saas.enabled" value decides the hosted versus on-premise branches throughout.
     */
    private final IAppConfig m_app;
    private final IAdminService m_adminService;
    private final ISiteAuditingService m_auditService;
    /**
     * Used only to read a site's current extract encryption mode before it is overwritten.
     */
    private final ISiteService m_siteService;
    private final ISiteExtractEncryptionService m_siteExtractEncryptionService;
    private final IFlowService m_flowService;
    private final IBackgroundJobService m_backgroundJobService;
    private final ILicensingRoleService m_licensingRoleService;
    /**
     * Answers feature activation checks, either server-wide (name only) or for one site (name plus
     * site id or luid).
     */
    private final IFeatureActivationService m_featureActivationService;
    private final ISelfServiceSchedulesSiteMigrationService m_selfServiceSchedulesSiteMigrationService;
    /**
     * Runs the extract encryption change handler for an existing site inside a cross-site query.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    SiteSettingsHelper(final IAppConfig app,
                       final IAdminService adminService,
                       final ISiteService siteService,
                       final ISiteExtractEncryptionService siteExtractEncryptionService,
                       final IFlowService flowService,
                       final IBackgroundJobService backgroundJobService,
                       final ILicensingRoleService licensingRoleService,
                       final IFeatureActivationService featureActivationService,
                       final ISelfServiceSchedulesSiteMigrationService selfServiceSchedulesSiteMigrationService,
                       final ISiteAuditingService auditService,
                       final ICrossSiteQueryHandler crossSiteQueryHandler) {
        this.m_app = app;
        this.m_adminService = adminService;
        this.m_siteService = siteService;
        this.m_siteExtractEncryptionService = siteExtractEncryptionService;
        this.m_flowService = flowService;
        this.m_backgroundJobService = backgroundJobService;
        this.m_licensingRoleService = licensingRoleService;
        this.m_featureActivationService = featureActivationService;
        this.m_selfServiceSchedulesSiteMigrationService = selfServiceSchedulesSiteMigrationService;
        this.m_crossSiteQueryHandler = crossSiteQueryHandler;
        this.m_auditService = auditService;
    }

    /**
     * Sanitises given site params and fills missing attributes.
     *
     * @param siteParams
     *         site params to sanitise
     * @param oldSite
     *         old site
     *
     * @return sanitised site parameters
     */
    SiteParams sanitizeSiteParams(final SiteParams siteParams, final Site oldSite) {
        // A null oldSite marks creation; defaults for guest access, run now, flow scheduling and
        // cataloging are filled only then, so on update a null stays null and setSiteProperties
        // skips run now, flow scheduling and cataloging, keeping the stored values.
        final boolean newSite = (oldSite == null);
        // A null site name fails here with NullPointerException from trim.
        final String sanitizedSiteName = getSanitizedSiteName(siteParams.getSiteName());
        final String sanitizedUrlNamespace = SiteService.getSanitizedUrlNamespace(siteParams.getUrlNamespace());

        Boolean isGuestEnabled = siteParams.isGuestAccessEnabled();

        // Guest access falls back to the server-wide guest setting only for a new site; on update
        // a null reaches setSiteProperties, which writes false for it.
        if (newSite && siteParams.isGuestAccessEnabled() == null) {
            isGuestEnabled = m_adminService.isGuestEnabledOnServer();
        }

        Boolean isRunNowEnabled = siteParams.isRunNowEnabled();
        if (newSite && isRunNowEnabled == null) {
            isRunNowEnabled = m_adminService.isRunNowEnabledOnServer();
        }

        Boolean isSchedulingFlowsEnabled = siteParams.isSchedulingFlowsEnabled();

        // If new site and they didn't specify scheduling for flows, use the configured default
        if (newSite && isSchedulingFlowsEnabled == null) {
            // Config default for flow scheduling on new sites; the value is logged at debug level
            // so the chosen default can be traced.
            isSchedulingFlowsEnabled = m_app.getBool("vizportal.flows.flow_site_setting_default");
            LOGGER.debug("No site setting passed for 'Scheduling Flows Enabled', using default: [{}].",
                    isSchedulingFlowsEnabled);
        }

        // Tier capacities start null and are replaced only when license quotas apply; these
        // locals, not the caller's tier values, are what the builder receives.
        Integer tierInteractorCapacity = null;
        Integer tierBasicUserCapacity = null;
        Integer tierAuthorCapacity = null;
        // The user quota keeps the caller's value unless the SiteCapacities result below replaces
        // it.
        Integer userQuota = siteParams.getUserQuota();

        final boolean isOnline = isOnline();
        // Quotas apply on hosted servers or when the "SiteQuota" flag is set;
        // massageLicenseQuotaValuesForSite may throw when a user quota is combined with explicit
        // tiers.
        if (shouldSetLicenseQuotasForSite()) {
            // It should be passed in from frontend when it's hosted site
            // double check it if it's on-premise site and feature flag is on
            final SiteCapacities siteCapacities = massageLicenseQuotaValuesForSite(siteParams);
            tierAuthorCapacity = siteCapacities.getTierCreatorCapacity();
            tierInteractorCapacity = siteCapacities.getTierExplorerCapacity();
            tierBasicUserCapacity = siteCapacities.getTierViewerCapacity();
            userQuota = siteCapacities.getUserQuota();
        }

        Boolean identityBasedActivationEnabled = null;
        // Identity-based activation is passed through only on hosted servers; on-premise it is
        // forced to null, so setSiteProperties leaves the stored value alone.
        if (isOnline) {
            identityBasedActivationEnabled = siteParams.isIdentityBasedActivationEnabled();
        }
        Boolean isCatalogingEnabled = siteParams.isCatalogingEnabled();
        // Example: on-premise new site gives true; hosted new site gives the
        // "metadata.default_cataloging_enabled_saas_site_setting" property, or false when that
        // property is absent.
        if (newSite && isCatalogingEnabled == null) {
            // on-premise sites enable cataloging by default, hosted sites use the configured default
            isCatalogingEnabled = !isOnline ||
                    m_app.getProperty("metadata.default_cataloging_enabled_saas_site_setting", Boolean.class).orElse(false);
            LOGGER.debug("No site setting passed for Data Catalog; using default value {}.", isCatalogingEnabled);
        }

        // Starts from a copy of the incoming params and overrides only the fields computed above,
        // so every other field passes through unchanged.
        return new SiteParams.SiteParametersBuilder()
                .fromSiteParams(siteParams)
                .withSiteName(sanitizedSiteName)
                .withUrlNamespace(sanitizedUrlNamespace)
                .withGuestAccessEnabled(isGuestEnabled)
                .withSchedulingFlowsEnabled(isSchedulingFlowsEnabled)
                .withUserQuota(userQuota)
                .withTierInteractorCapacity(tierInteractorCapacity)
                .withTierBasicUserCapacity(tierBasicUserCapacity)
                .withTierAuthorCapacity(tierAuthorCapacity)
                .withIdentityBasedActivationEnabled(identityBasedActivationEnabled)
                .withCatalogingEnabled(isCatalogingEnabled)
                .withRunNowEnabled(isRunNowEnabled)
                .build();
    }
    
    /**
     * Fills defaults on the given object in place and returns that same object; null input returns
     * null. The isCatalogingEnabled argument is primitive, so getDerivedPermissionsValue always
     * receives a non-null cataloging value from here.
     */
    SiteAdminSiteParams sanitizeSiteAdminParams(SiteAdminSiteParams siteAdminSiteParams, Site oldSite, boolean isCatalogingEnabled) {
        if (siteAdminSiteParams == null) {
            return siteAdminSiteParams;
        }

        boolean isNewSite = (oldSite == null);
        // Hosted sites may get derived permissions forced on when cataloging is being turned on;
        // see getDerivedPermissionsValue for the case order.
        Boolean isDerivedPermissionsEnabled = getDerivedPermissionsValue(isCatalogingEnabled, oldSite, siteAdminSiteParams.isDerivedPermissionsEnabled());

        // When not given, subscriptions follow the server-wide subscriptions setting
        Boolean isSubscriptionsEnabled = siteAdminSiteParams.isSubscriptionsEnabled();
        if (isSubscriptionsEnabled == null) {
            // Unlike the three settings below, this default applies to existing sites too, so
            // after this method subscriptions are never null.
            isSubscriptionsEnabled = m_app.getBool("subscriptions.enabled");
        }

        Boolean isSubscribeOthersEnabled = siteAdminSiteParams.isSubscribeOthersEnabled();
        // Subscribe-others, attachments and data alerts default to true only for new sites; on
        // update a null is written back and handled by the setters.
        if ((isNewSite) && (isSubscribeOthersEnabled == null)) {
            isSubscribeOthersEnabled = true;
        }

        Boolean allowSubscriptionAttachments = siteAdminSiteParams.allowSubscriptionAttachments();
        if (isNewSite && allowSubscriptionAttachments == null) {
            allowSubscriptionAttachments = true;
        }

        Boolean isDataAlertsEnabled = siteAdminSiteParams.isDataAlertsEnabled();
        if (isNewSite && siteAdminSiteParams.isDataAlertsEnabled() == null) {
            isDataAlertsEnabled = true;
        }

        // All five values are written back, including nulls left for existing sites, so
        // setSiteAdminSettings sees exactly these values.
        siteAdminSiteParams.setDataAlertsEnabled(isDataAlertsEnabled);
        siteAdminSiteParams.setSubscriptionsEnabled(isSubscriptionsEnabled);
        siteAdminSiteParams.setSubscribeOthersEnabled(isSubscribeOthersEnabled);
        siteAdminSiteParams.setAllowSubscriptionAttachments(allowSubscriptionAttachments);
        siteAdminSiteParams.setIsDerivedPermissionEnabled(isDerivedPermissionsEnabled);

        return siteAdminSiteParams;
    }

    /**
     * Applies admin settings to the given site and returns it; null params leave the site
     * untouched. Visibility is set early because named sharing, viz recommendation usernames,
     * request access, data alerts and public collections all check it. Values already written stay
     * on the site if a later step throws.
     */
    Site setSiteAdminSettings(Site site, SiteAdminSiteParams siteParams, boolean isNewSite, IAuthenticatedUser user) {

        if (siteParams == null) {
            return site;
        }
        // A null refresh token flag leaves the setting as it is.
        if (siteParams.isRefreshTokenEnabled() != null) {
            // Maps the Boolean onto the integer refresh token setting: true gives ON_BY_DEFAULT
            // and false gives OFF.
            int refreshTokenSetting = (siteParams.isRefreshTokenEnabled()).booleanValue() ?
                    ISite.RefreshTokenSetting.ON_BY_DEFAULT.getValue() :
                    ISite.RefreshTokenSetting.OFF.getValue();
            site.setRefreshTokenSetting(refreshTokenSetting);
        }

        // The old notification flag is written only while "usernotifications.enabled" is false;
        // otherwise the incoming value is ignored.
        if (!m_app.getBool("usernotifications.enabled")) {
            site.setNotificationEnabled(siteParams.isNotificationEnabled());
        } else {
            LOGGER.debug("Ignoring update of notificationEnabled as old notification settings are deprecated.");
        }

        // Visibility comes from the params only when the "UserVisibility" flag is set and a value
        // is given; otherwise a new site gets FULL and an existing site keeps its stored
        // visibility.
        if (FeatureFlags.isFeatureFlagSet(m_app, "UserVisibility") &&
                siteParams.getUserVisibility() != null) {
            site.setUserVisibility(siteParams.getUserVisibility());
        } else if (isNewSite) {
            site.setUserVisibility(UserVisibility.FULL);
        }

        if (FeatureFlags.isFeatureFlagSet(m_app, "VizRecommendationsEnabled")) {
            LOGGER.debug("Setting isVizRecommendationsEnabled to {} for site with id {}.", siteParams.isVizRecommendationsEnabled(), site.getId());
            site.setVizRecommendationsEnabled(siteParams.isVizRecommendationsEnabled());

            LOGGER.debug("Setting isVizRecUsernameVisibilityEnabled to {} for site with id {}.", siteParams.isVizRecUsernameVisibilityEnabled(), site.getId());
            // Example: a request for true on a site whose visibility is not FULL stores false, and
            // the reason is logged at debug level.
            boolean isVizRecUsernameVisibilityEnabled = (siteParams.isVizRecUsernameVisibilityEnabled()
                    && site.getUserVisibility() == UserVisibility.FULL);
            if (site.getUserVisibility() != UserVisibility.FULL) {
                LOGGER.debug("Setting isVizRecUsernameVisibilityEnabled is disabled when UserVisibility is {}",
                        site.getUserVisibility().toString());
            }

            site.setVizRecUsernameVisibilityEnabled(isVizRecUsernameVisibilityEnabled);
        }

        // The support user setting is written only on hosted servers with the "AddSupportUser"
        // flag set.
        if (FeatureFlags.isFeatureFlagSet(m_app, "AddSupportUser") &&
                isOnline()) {
            LOGGER.debug(String.format("Setting isAddSupportUserEnabled to [%b] for site with id [%d].",
                    siteParams.isAddSupportUserEnabled(), site.getId()));
            site.setSupportAccessEnabled(siteParams.isAddSupportUserEnabled());
        }

        // For this group of Boolean settings, null means keep the current value.
        if (siteParams.isRemoteQueryingEnabled() != null) {
            site.setAllowLiveQuerySync(siteParams.isRemoteQueryingEnabled());
        }
        if (siteParams.isSheetImageEnabled() != null) {
            site.setSheetImageEnabled(siteParams.isSheetImageEnabled());
        }

        if (siteParams.isSiteInviteEmailEnabled() != null) {
            site.setSiteInviteEmailEnabled(siteParams.isSiteInviteEmailEnabled());
        }
        if (siteParams.isMobileBiometricsEnabled() != null) {
            site.setMobileBiometricsEnabled(siteParams.isMobileBiometricsEnabled());
        }
        if(siteParams.isCatalogObfuscationEnabled() != null) {
            site.setCatalogObfuscationEnabled(siteParams.isCatalogObfuscationEnabled());
        }

        if(siteParams.isFlowAutoSaveEnabled() != null) {
            site.setFlowAutoSaveEnabled(siteParams.isFlowAutoSaveEnabled());
        }

        if (siteParams.isEinsteinInFlowEnabled() != null) {
            site.setEinsteinInFlowEnabled(siteParams.isEinsteinInFlowEnabled());
        }

        // An explicit ask data mode wins; a new site without one gets the configured default, and
        // an existing site without one keeps its value.
        if (siteParams.getAskDataMode() != null) {
            site.setAskDataMode(siteParams.getAskDataMode());
        } else if (isNewSite) {
            // New sites without an ask data mode get the configured default;
            // updates without one keep the existing value
            site.setAskDataMode(getDefaultAskDataMode());
        }

        // Within the throttle feature, the new-site check runs after the param check, so a new
        // site always ends with throttle notifications off even when true was requested.
        if (m_app.getBool("backgrounder.throttle.execution_time")) {
            if (siteParams.isNotifySiteAdminsOnThrottleEnabled() != null) {
                site.setNotifySiteAdminsOnThrottle(siteParams.isNotifySiteAdminsOnThrottleEnabled());
            }
            if (isNewSite) {
                // New sites always start with throttle notifications off
                site.setNotifySiteAdminsOnThrottle(false);
            }
        }

        // Delegates to setExtractEncryptionMode, which for existing sites also starts the
        // encryption change handling.
        if (siteParams.getExtractEncryptionMode() != null) {
            setExtractEncryptionMode(site, siteParams.getExtractEncryptionMode(), isNewSite, user);
        }

        // The start page URI is taken only when the site is created, and only when it is
        // non-empty.
        if (isNewSite && !Strings.isNullOrEmpty(siteParams.getSiteStartPageUri())) {
            site.setStartPageUri(siteParams.getSiteStartPageUri());
        }

        // && binds tighter than ||, so a site without an id (new) checks the server-wide
        // activation and a site with an id checks its own activation.
        boolean isPersonalSpaceFFEnabled = site.getId() == null && m_featureActivationService.isFeatureActive("PersonalSpace") ||
                site.getId() != null && m_featureActivationService.isFeatureActive("PersonalSpace", site.getId());
        if (isPersonalSpaceFFEnabled) {
            // With personal space active, the requested flag is written as given, and a null quota
            // is written as null.
            site.setPersonalSpaceEnabled(siteParams.isPersonalSpaceEnabled());

            Long storageQuota = siteParams.getPersonalSpaceStorageQuota();
            if(storageQuota != null) {
                // Non-positive quotas fall back to the default
                storageQuota = storageQuota > 0 ? storageQuota : DEFAULT_PERSONAL_SPACE_STORAGE_QUOTA_IN_BYTES;
            }

            site.setPersonalSpaceStorageQuota(storageQuota);

            LOGGER.debug("Setting personalSpaceEnabled to {} for site with id {}.", siteParams.isPersonalSpaceEnabled(), site.getId());
        } else if (isNewSite) {
            // New sites get personal space enabled with the default quota
            site.setPersonalSpaceEnabled(true);
            site.setPersonalSpaceStorageQuota(DEFAULT_PERSONAL_SPACE_STORAGE_QUOTA_IN_BYTES);
        }

        if (FeatureFlags.isFeatureFlagSet(m_app, NAMED_SHARING_FEATURE_FLAG)) {
            // Named sharing can be on only when requested and visibility is FULL; otherwise false
            // is stored.
            boolean isNamedSharingEnabled = (siteParams.isNamedSharingEnabled() &&
                    site.getUserVisibility() == UserVisibility.FULL);
            site.setNamedSharingEnabled(isNamedSharingEnabled);
            if (site.getUserVisibility() != UserVisibility.FULL) {
                LOGGER.debug("Setting isNamedSharingEnabled is disabled when UserVisibility is {}",
                        site.getUserVisibility().toString());
            }
        }

        // Written from getAlternativeFederationEnabled, unlike setSiteProperties, which uses
        // getAlternativeFederationEngineEnabled and skips null.
        if (m_app.getBool("features.AlternativeFederationEngineUserInterface")) {
            site.setAlternativeFederationEngineEnabled(siteParams.getAlternativeFederationEnabled());
        }
        
        // Carries the value computed by sanitizeSiteAdminParams; null leaves the stored setting
        // unchanged.
        final Boolean isDerivedPermissionsEnabled = siteParams.isDerivedPermissionsEnabled();
        if (isDerivedPermissionsEnabled != null) {
            site.setDerivedPermissionsEnabled(isDerivedPermissionsEnabled);
        }

        if (FeatureFlags.isFeatureFlagSet(m_app, "RequestAccess")) {
            // Request access maps to ON only when requested and visibility is FULL; every other
            // case stores OFF.
            boolean requestAccessSetting = (siteParams.isRequestAccessEnabled()
                    && site.getUserVisibility() == UserVisibility.FULL);
            if (requestAccessSetting) {
                site.setRequestAccess(RequestAccess.ON);
            } else {
                site.setRequestAccess(RequestAccess.OFF);
            }
            if (site.getUserVisibility() != UserVisibility.FULL) {
                LOGGER.debug("Setting isRequestAccessEnabled is disabled when UserVisibility is {}",
                        site.getUserVisibility().toString());
            }
        }

        // Subscription settings are written only when subscriptions are enabled server-wide; the
        // returned site is the same instance.
        site = setSubscriptionSiteSettings(site, siteParams, isNewSite);

        if (siteParams.isDataAlertsEnabled() != null) {
            // Requested data alerts are kept only when visibility is FULL; a null request leaves
            // the stored value.
            boolean isDataAlertsEnabled = (siteParams.isDataAlertsEnabled()) && ((site.getUserVisibility() == UserVisibility.FULL));
            site.setDataAlertsEnabled(isDataAlertsEnabled);

            if (site.getUserVisibility() != UserVisibility.FULL) {
                LOGGER.debug("Setting isDataAlertEnabled is disabled when UserVisibility is {}",
                        site.getUserVisibility().toString());
            }
        }

        final Boolean isWebExtractionEnabled = siteParams.isWebExtractionEnabled();
        // With "ExtractMoveToTheWeb" set, a non-null request is stored as 1 or 0 and null keeps
        // the value; without the flag, web extraction is always forced to 0.
        if (FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb")) {
            if (isWebExtractionEnabled != null) {
                site.setWebExtractionEnabled(isWebExtractionEnabled ? 1 : 0);
            }
        } else {
            site.setWebExtractionEnabled(0);
        }

        final Boolean isRunNowEnabled = siteParams.isRunNowEnabled();
        // With "EnableRunNow" set, a null request takes the server-wide value, also on updates;
        // without the flag run now is always forced on.
        if (FeatureFlags.isFeatureFlagSet(m_app, "EnableRunNow")) {
            if (isRunNowEnabled != null) {
                site.setRunNowEnabled(isRunNowEnabled);
            } else {
                site.setRunNowEnabled(m_adminService.isRunNowEnabledOnServer());
            }
        } else {
            site.setRunNowEnabled(true);
        }

        // Public collections are handled only when "CollectionsPermissions" is inactive for the
        // site, the "DeployCollections" flag is set and "EnableCollectionFeatures" is active for
        // the site.
        if (!m_featureActivationService.isFeatureActive("CollectionsPermissions", site.getLuid()) &&
            FeatureFlags.isFeatureFlagSet(m_app, "DeployCollections") &&
            m_featureActivationService.isFeatureActive("EnableCollectionFeatures", site.getLuid())) {
            boolean isPublicCollectionsEnabled = siteParams.isPublicCollectionsEnabled();
            boolean currentSetting = site.isPublicCollectionsEnabled();
            boolean newSetting = isPublicCollectionsEnabled && (site.getUserVisibility() == UserVisibility.FULL);

            // Audit the change only if the setting has changed, otherwise ignore
            if (newSetting != currentSetting) {
                site.setPublicCollectionsEnabled(newSetting);      
                m_auditService.auditUpdatePublicCollectionSiteSetting(user.getUserId(), site.getId(), Boolean.toString(newSetting), Boolean.toString(currentSetting));
            }           

            if (site.getUserVisibility() != UserVisibility.FULL) {
                LOGGER.debug("Setting isPublicCollectionsEnabled is disabled when UserVisibility is {}",
                        site.getUserVisibility().toString());
            }
        }

        if (m_featureActivationService.isFeatureActive("MetricsSiteSetting", site.getLuid())) {
            // We only update the site's metrics content type setting if an update was explicitly provided
            final Boolean metricsEnabled = siteParams.isMetricsContentTypeEnabled();
            if (metricsEnabled != null) {
                site.setMetricsContentTypeEnabled(metricsEnabled);
            }
        }

        final Boolean isWebZoneContentEnabled = siteParams.isWebZoneContentEnabled();
        if (isWebZoneContentEnabled != null) {
            site.setWebZoneContentEnabled(isWebZoneContentEnabled);
        }

        if (siteParams.getTagLimit() != null) {
            // Example: 0 or 201 throws TAG_LIMIT_NOT_WITHIN_RANGE, while 1 and 200 are stored.
            if (siteParams.getTagLimit() <= 0 ||
                    siteParams.getTagLimit() > MAX_TAGGING_LIMIT) {
                throw new InvalidParameterException(TagErrorCode.TAG_LIMIT_NOT_WITHIN_RANGE,
                        "Tag limit must be between 1 and " + MAX_TAGGING_LIMIT);
            } else {
                site.setTagLimit(siteParams.getTagLimit());
            }
        }

        // These settings are validated and adjusted against the site
        // after the preceding params have been applied
        final List<ISiteSetting> siteSettingList = SiteSettingFactory.getSiteSettings(siteParams);
        for (final ISiteSetting siteSetting : siteSettingList) {
            siteSetting.validateAndSanitize(site, !isNewSite);
            siteSetting.saveSetting(site);
        }

        if (siteParams.getMaterializedViewsMode() != null) {
            // The mode's integer value is narrowed to short when stored.
            site.setMaterializedViewsMode((short)siteParams.getMaterializedViewsMode().getValue());
        }

        if (m_featureActivationService.isFeatureActive("ExplainDataSiteControl", site.getLuid())) {
            if (siteParams.isExplainDataEnabled() != null) {
                site.setExplainDataEnabled(siteParams.isExplainDataEnabled());
            }
        }

        // Linked task and flow parameter settings each apply their own new-site defaults and
        // override rules.
        setLinkedTaskSettings(site, siteParams, isNewSite);
        setFlowParametersSettings(site, siteParams, isNewSite);
        
        // Flow output subscription settings are read only when the group is present in the params.
        if (m_featureActivationService.isFeatureActive("FlowOutputSubscriptionsV1Enabled", site.getLuid())) {
            if (siteParams.getFlowOutputSubscriptionSettings() != null) {
                setFlowOutputSubscriptionSettings(site, siteParams);
            }
        }

        if (m_featureActivationService.isFeatureActive("DQWSubscriptionEmails", site.getLuid())) {
            if (siteParams.isDqwSubscriptionsEnabled() != null) {
                // Reads cataloging from the site, so it reflects any earlier setSiteProperties
                // call. All three must be true; subscriptions must already be filled by
                // sanitizeSiteAdminParams, because a null Boolean here throws on unboxing.
                site.setDqwSubscriptionsEnabled(site.isCatalogingEnabled()
                        && siteParams.isSubscriptionsEnabled()
                        && siteParams.isDqwSubscriptionsEnabled());
            }
        }
        
        // Admin insights frequency is applied last.
        setAdminInsightsSettings(site, siteParams);
        return site;
    }

    /**
     * Inactive for the site means nothing changes. A new site gets both flags true on hosted
     * servers, or the server-wide values on-premise. An existing site changes only the flags that
     * are given.
     */
    private void setLinkedTaskSettings(Site site, SiteAdminSiteParams siteParams, boolean isNewSite) {
        if (m_featureActivationService.isFeatureActive("LinkedTaskSchedulingEnabled", site.getLuid())) {
            if (isNewSite) {
                if (isOnline()) {
                    site.setLinkedTaskSchedulingEnabled(true);
                    site.setLinkedTaskRunNowEnabled(true);
                } else {
                    site.setLinkedTaskSchedulingEnabled(m_adminService.isLinkedTaskSchedulingEnabledOnServer());
                    site.setLinkedTaskRunNowEnabled(m_adminService.isLinkedTaskRunNowEnabledOnServer());
                }
            } else {
                // existing sites should use existing settings if not explicitly overridden
                if (siteParams.isLinkedTaskRunNowEnabled() != null) {
                    site.setLinkedTaskRunNowEnabled(siteParams.isLinkedTaskRunNowEnabled());
                }
                if (siteParams.isLinkedTaskSchedulingEnabled() != null) {
                    // Example: scheduling false with run now true stores run now false, because
                    // this check runs after the run now param was applied.
                    site.setLinkedTaskSchedulingEnabled(siteParams.isLinkedTaskSchedulingEnabled());
                    // Run Now requires scheduling to be enabled
                    if (!site.isLinkedTaskSchedulingEnabled()) {
                        site.setLinkedTaskRunNowEnabled(false);
                    }
                }
            }
        }
    }

    @SuppressWarnings("PMD.NcssCount")
    Site setSiteProperties(IAuthenticatedUser user,
                           Site site,
                           SiteParams siteParams,
                           boolean isNewSite,
                           Boolean isDerivedPermissionEnabled) {
        // Metrics level is stored as 100 when metrics are enabled and 0 otherwise.
        final int metricsLevel = siteParams.isMetricsEnabled() ? 100 : 0;
        site.setMetricsLevel(metricsLevel);
        site.setIsCacheWarmupEnabled(siteParams.isCacheWarmupEnabled());
        // Name, namespace, quotas, authoring, guest access and invite email are written on every
        // call, so the params must carry the full intended values and not only changes.
        site.setName(siteParams.getSiteName());
        site.setUrlNamespace(siteParams.getUrlNamespace());

        // Site admins adding users maps to CONTENT_AND_USERS; otherwise CONTENT_ONLY.
        if (siteParams.siteAdminsCanAddUsers()) {
            site.setContentAdminMode(ISite.ContentAdminMode.CONTENT_AND_USERS.getValue());
        } else {
            site.setContentAdminMode(ISite.ContentAdminMode.CONTENT_ONLY.getValue());
        }

        site.setUserQuota(siteParams.getUserQuota());
        site.setStorageQuota(siteParams.getStorageQuota());

        // The stored flag is the inverse of the requested web authoring setting.
        site.setAuthoringDisabled(!siteParams.isWebAuthoringEnabled());
        site.setWebEditingEnabled(siteParams.isWebEditingEnabled());

        // Null guest access is stored as false.
        site.setGuestAccessEnabled(Boolean.TRUE.equals(siteParams.isGuestAccessEnabled()));
        site.setSiteInviteEmailEnabled(siteParams.isSiteInviteEmailEnabled());

        if (siteParams.isSchedulingFlowsEnabled() != null) {
            // Resume suspended flow tasks when scheduling flows is turned back on for an existing site
            if (!isNewSite && m_app.getBool("features.MaestroServerV1")
                    && m_app.getBool("features.autoSuspendFlowTasks")
                    && !site.isFlowsEnabled() && siteParams.isSchedulingFlowsEnabled()) {
                m_flowService.resumeFlowTasksForSite(user);

            }
            site.setFlowsEnabled(siteParams.isSchedulingFlowsEnabled());
        }

        site.setVersionHistoryEnabled(siteParams.isVersionHistoryEnabled());
        // The version limit is only looked at when version history is on; otherwise the stored
        // limit is left untouched.
        if (site.getVersionHistoryEnabled()) {
            final Integer limit = siteParams.getContentVersionLimit();
            final Integer siteId = site.getId();
            final boolean isExistingSite = siteId != null;
            // The decrease is checked against the stored limit before it is overwritten. Example:
            // stored 10, new 5 queues the cleanup job for this site id, then stores 5.
            if (isExistingSite && siteVersionLimitHasDecreased(site, limit)) {
                m_backgroundJobService.queueJob(DeleteVersionsOverLimitWorker.jobParams(siteId));
            }
            site.setContentVersionLimit(siteParams.getContentVersionLimit());
        }

        site.setCustomReplyToEmail(siteParams.getCustomReplyToEmail());
        site.setCustomEmailFooter(siteParams.getCustomEmailFooter());

        // Tiers are written only when they pass the completeness rules in
        // shouldSetLicenseQuotasForSite(SiteParams).
        if (shouldSetLicenseQuotasForSite(siteParams)) {
            site.setTierAuthorCapacity(siteParams.getTierAuthorCapacity());
            site.setTierInteractorCapacity(siteParams.getTierInteractorCapacity());
            site.setTierBasicUserCapacity(siteParams.getTierBasicUserCapacity());
        }

        if (siteParams.getExtractEncryptionMode() != null) {
            setExtractEncryptionMode(site, siteParams.getExtractEncryptionMode(), isNewSite, user);
        }

        if(siteParams.getAlternativeFederationEngineEnabled() != null) {
            site.setAlternativeFederationEngineEnabled(siteParams.getAlternativeFederationEngineEnabled());
        }

        // A new site is marked active and given a random UUID luid; this must come before the
        // per-site activation checks below, which look up by luid.
        if (isNewSite) {
            site.setStatus(ISite.Status.active);
            site.setLuid(UUID.randomUUID().toString());
        }

        if (siteParams.isIdentityBasedActivationEnabled() != null) {
            site.setIBAEnabled(siteParams.isIdentityBasedActivationEnabled());
        }

        if (siteParams.isCatalogingEnabled() != null) {
            site.setCatalogingEnabled(siteParams.isCatalogingEnabled());
        }

        // This value comes from the caller separately from siteParams; null leaves the stored
        // setting.
        if (isDerivedPermissionEnabled != null) {
            LOGGER.info("Setting site admin setting isDerivedPermissionsEnabled to {} in setSiteProperties", isDerivedPermissionEnabled);
            site.setDerivedPermissionsEnabled(isDerivedPermissionEnabled);
        }

        if (siteParams.isRunNowEnabled() != null) {
            site.setRunNowEnabled(siteParams.isRunNowEnabled());
        }

        if (m_featureActivationService.isFeatureActive("MetricsSiteSetting", site.getLuid())) {
            // We only update the site's metrics content type setting if an update was explicitly provided
            final Boolean metricsEnabled = siteParams.isMetricsContentTypeEnabled();
            if (metricsEnabled != null) {
                site.setMetricsContentTypeEnabled(metricsEnabled);
            }
        }

        final Boolean isWebZoneContentEnabled = siteParams.isWebZoneContentEnabled();
        if (isWebZoneContentEnabled != null) {
            site.setWebZoneContentEnabled(isWebZoneContentEnabled);
        }

        if (siteParams.getTagLimit() != null) {
            if (siteParams.getTagLimit() <= 0 ||
                    siteParams.getTagLimit() > MAX_TAGGING_LIMIT) {
                throw new InvalidParameterException(TagErrorCode.TAG_LIMIT_NOT_WITHIN_RANGE,
                        "Tag limit must be between 1 and " + MAX_TAGGING_LIMIT);
            } else {
                site.setTagLimit(siteParams.getTagLimit());
            }
        }

        // Self-service schedule handling depends on hosting mode and may migrate schedules for an
        // existing site.
        setSelfServiceScheduleForRefreshEnabledSetting(user, site, siteParams.isSelfServiceScheduleForRefreshEnabled(),
                isNewSite);

        setAutoSuspendRefreshSettings(site, siteParams);

        return site;
    }

    @VisibleForTesting
    Boolean getDerivedPermissionsValue(final Boolean catalogingEnabled, final Site oldSite, final Boolean derivedPermissionsEnabledParam) {
        final boolean isNewSite = (oldSite == null);
        final boolean isOnline = isOnline();

        if (isOnline && isCatalogingBeingEnabled(oldSite, catalogingEnabled)
                && !isDerivedPermissionsBeingDisabled(oldSite, derivedPermissionsEnabledParam)) {
            LOGGER.info("Automatically turning on derived permissions for Online site (id={}).",
                    isNewSite ? "new-site" : oldSite.getId().toString());
            return true;
        }

        if (derivedPermissionsEnabledParam == null && isNewSite) {
            final boolean defaultValue = !isOnline && m_adminService.isCatalogingEnabledOnServer();
            LOGGER.info("No site setting passed for derived metadata permissions; defaulting to {}", defaultValue);
            return defaultValue;
        }

        return derivedPermissionsEnabledParam;
    }

    private boolean isCatalogingBeingEnabled(final Site oldSite, final Boolean newCatalogingEnabled) {
        // True for a new site or one with cataloging off, when the new value is explicitly true;
        // null counts as not enabling.
        return (oldSite == null || !oldSite.isCatalogingEnabled()) && newCatalogingEnabled != null && newCatalogingEnabled;
    }

    private boolean isDerivedPermissionsBeingDisabled(final Site oldSite, final Boolean derivedPermissionsEnabledParam) {
        // True only when the existing site has derived permissions on and the request is
        // explicitly false.
        return oldSite != null && oldSite.isDerivedPermissionsEnabled()
                && derivedPermissionsEnabledParam != null && !derivedPermissionsEnabledParam;
    }

    private String getSanitizedSiteName(String rawSiteName) {
        // Strip leading and trailing whitespace from the site name.
        return rawSiteName.trim();
    }

    /**
     * Hosted servers need all three tiers non-null; with "SiteQuota" set, all set or all null also
     * passes. Example: author 5 with the other two null fails both checks, so no tiers are
     * written.
     */
    private boolean shouldSetLicenseQuotasForSite(final SiteParams siteParams) {
        return (isOnline() && allTierCapacitiesAreSet(siteParams)) ||
                (FeatureFlags.isFeatureFlagSet(m_app, "SiteQuota")
                        && allTierCapacitiesAreNullOrSet(siteParams));
    }

    /**
     * Checking server config to determine if we should allow updating tier capacity or not
     *
     * @return true if we should allow updating tier capacity
     */
    private boolean shouldSetLicenseQuotasForSite() {
        // Used by sanitizeSiteParams to decide whether to run the quota reconciliation at all.
        return isOnline() || FeatureFlags.isFeatureFlagSet(m_app, "SiteQuota");
    }

    /**
     * @param siteParams site parameters
     * @param licensingRole role to check site params against
     * @return true if we should set tier capacity to server limit
     */
    private boolean shouldTierBeSetToServerLimit(final SiteParams siteParams, final LicensingRoleType licensingRole) {
        // Stays null for any role other than the three listed, which makes the result false.
        Integer userProvidedTierCapacity = null;

        final boolean hasCoreLicense = m_licensingRoleService.hasCoreLicense();
        // With a core license, the comparison target is the unlimited constant instead of the
        // server's role capacity.
        final Integer maxAllowedTierCapacity = hasCoreLicense ?
                SiteCapacities.UNLIMITED_TIER_CAPACITY :
                m_licensingRoleService.getServerLicenseCapacityForRole(licensingRole);

        switch (licensingRole) {
            case CREATOR:
                userProvidedTierCapacity = siteParams.getTierAuthorCapacity();
                break;
            case EXPLORER:
                userProvidedTierCapacity = siteParams.getTierInteractorCapacity();
                break;
            case VIEWER:
                userProvidedTierCapacity = siteParams.getTierBasicUserCapacity();
                break;
            default:
        }

        final boolean roleRequireLicense = userProvidedTierCapacity != null;
        // A tier asks for the server limit when it is -1 or equals the maximum. Example: server
        // capacity 50 and a request of 50 gives true, while 49 gives false.
        final boolean serverLimitRequested = roleRequireLicense &&
                (userProvidedTierCapacity == -1 || userProvidedTierCapacity.equals(maxAllowedTierCapacity));
        final boolean shouldTierCapacityBeSetToServerLimit = roleRequireLicense && serverLimitRequested;

        LOGGER.debug(((shouldTierCapacityBeSetToServerLimit) ? "Set" : " Does not set") + " tier capacity to server limit. " +
                        "Has core license '{}', Max allowed tier capacity '{}', Licensing role type '{}', " +
                        "server limit requested '{}', role requires license '{}'", hasCoreLicense, maxAllowedTierCapacity, licensingRole.getName(),
                serverLimitRequested, roleRequireLicense);
        return shouldTierCapacityBeSetToServerLimit;
    }

    private boolean shouldSetAllTiersToServerLimit(final SiteParams siteParams) {
        // Short-circuits, so later roles are not queried once one tier asks for a specific value.
        return shouldTierBeSetToServerLimit(siteParams, LicensingRoleType.CREATOR)
                && shouldTierBeSetToServerLimit(siteParams, LicensingRoleType.EXPLORER)
                && shouldTierBeSetToServerLimit(siteParams, LicensingRoleType.VIEWER);
    }

    private boolean anyTierCapacityIsSet(final SiteParams siteParams) {
        // "Set" means not -1 here; the values are unboxed for the comparison, so callers must
        // first ensure that all three are non-null, as massageLicenseQuotaValuesForSite does.
        return Stream.of(
                        siteParams.getTierAuthorCapacity(),
                        siteParams.getTierInteractorCapacity(),
                        siteParams.getTierBasicUserCapacity())
                .anyMatch(x -> x != -1);
    }

    private SiteCapacities massageLicenseQuotaValuesForSite(final SiteParams siteParams) {
        // Only on-premise with "SiteQuota" set is reconciled; any other mode copies the params
        // into SiteCapacities unchanged.
        if (!isOnline() && FeatureFlags.isFeatureFlagSet(m_app, "SiteQuota")) {
            if (!allTierCapacitiesAreSet(siteParams)) {
                return new SiteCapacities(siteParams);
            } else {
                // Example: tiers 10, -1, -1 with user quota 100 throws; tiers -1, -1, -1 with user
                // quota 100 does not throw, because no tier is set.
                if (anyTierCapacityIsSet(siteParams) && siteParams.getUserQuota() != null) {
                    throw new InvalidUserQuotaSiteCapacityCombinationException(
                            SiteErrorCode.SITE_INVALID_USER_QUOTA_SITE_CAPACITY_COMBINATION_ON_PREMISE,
                            "User quota and tier capacities should not be specified at the same time",
                            siteParams.getUserQuota(),
                            siteParams.getTierAuthorCapacity(),
                            siteParams.getTierInteractorCapacity(),
                            siteParams.getTierBasicUserCapacity());
                } else {
                    SiteCapacities siteCapacities = new SiteCapacities(siteParams, true);
                    int maxCreatorCapacity =
                            m_licensingRoleService.getServerLicenseCapacityForRole(LicensingRoleType.CREATOR);
                    int maxExplorerCapacity =
                            m_licensingRoleService.getServerLicenseCapacityForRole(LicensingRoleType.EXPLORER);
                    int maxViewerCapacity =
                            m_licensingRoleService.getServerLicenseCapacityForRole(LicensingRoleType.VIEWER);
                    boolean hasCoreLicense = m_licensingRoleService.hasCoreLicense();
                    // Each tier asking for the limit gets the server capacity; explorer uses the
                    // unlimited constant instead when a core license exists.
                    if (shouldTierBeSetToServerLimit(siteParams, LicensingRoleType.CREATOR)) {
                        siteCapacities.setTierCreatorCapacity(maxCreatorCapacity);
                    }
                    if (shouldTierBeSetToServerLimit(siteParams, LicensingRoleType.EXPLORER)) {
                        siteCapacities.setTierExplorerCapacity(hasCoreLicense ? SiteCapacities.UNLIMITED_TIER_CAPACITY
                                : maxExplorerCapacity);
                    }
                    if (shouldTierBeSetToServerLimit(siteParams, LicensingRoleType.VIEWER)) {
                        siteCapacities.setTierViewerCapacity(maxViewerCapacity);
                    }
                    // When every tier asks for the server limit, only the user quota is kept
                    if (shouldSetAllTiersToServerLimit(siteParams)) {
                        // Example: tiers -1, -1, -1 and user quota 100 end as SiteCapacities built
                        // from the quota of 100 alone, replacing the per-tier values set above.
                        siteCapacities = new SiteCapacities(siteParams.getUserQuota(), true);
                    }
                    return siteCapacities;
                }
            }
        } else {
            return new SiteCapacities(siteParams);
        }
    }

    private AskDataMode getDefaultAskDataMode() {
        // Reads the new-site default mode from config on each call.
        return AskDataMode.fromString(m_app.getString("nlp.defaultNewSiteAskDataMode"));
    }

    private void setAutoSuspendRefreshSettings(Site site, SiteParams siteParams) {
        // Without the "ExtractRefreshPause" flag, neither auto-suspend value is written; with it,
        // nulls keep the stored values.
        if (FeatureFlags.isFeatureFlagSet(m_app, "ExtractRefreshPause")) {
            if (siteParams.isAutoSuspendRefreshEnabled() != null) {
                site.setAutoSuspendRefreshEnabled(siteParams.isAutoSuspendRefreshEnabled());
            }
            final Integer window = siteParams.getAutoSuspendRefreshInactivityWindow();
            if (window != null) {
                site.setAutoSuspendRefreshInactivityWindow(window);
            }
        }
    }

    private boolean siteVersionLimitHasDecreased(final Site site, final Integer updatedLimit) {
        // Example: stored null with a new limit of 5 gives true; stored 10 with new 10 gives
        // false; a null new limit always gives false.
        final Integer currentLimit = site.getContentVersionLimit();
        // A missing current limit counts as a decrease whenever a new limit is given
        return (updatedLimit != null && (currentLimit == null || currentLimit > updatedLimit));
    }

    private boolean allTierCapacitiesAreSet(final SiteParams params) {
        // True only when all three tier capacities are non-null, with -1 counting as set.
        return params.getTierAuthorCapacity() != null
                && params.getTierInteractorCapacity() != null
                && params.getTierBasicUserCapacity() != null;
    }

    private boolean allTierCapacitiesAreNullOrSet(final SiteParams params) {
        // Rejects partial input such as author set with the other two null.
        return allTierCapacitiesAreSet(params)
                || (params.getTierAuthorCapacity() == null
                && params.getTierInteractorCapacity() == null
                && params.getTierBasicUserCapacity() == null);
    }

    private Site setSubscriptionSiteSettings(Site site, SiteAdminSiteParams siteParams, Boolean isNewSite) {
        final boolean serverSubscriptionsEnabled = m_app.getBool("subscriptions.enabled");
        // With subscriptions disabled server-wide, none of the three subscription values is
        // written.
        if (serverSubscriptionsEnabled) {
            site.setSubscriptionsEnabled(siteParams.isSubscriptionsEnabled());

            Boolean isSubscribeOthersEnabled = siteParams.isSubscribeOthersEnabled();
            if (siteParams.isSubscribeOthersEnabled() == null) {
                // A missing value becomes true for a new site and keeps the stored value for an
                // existing one.
                isSubscribeOthersEnabled = isNewSite || site.getSubscribeOthersEnabled();
            }
            site.setSubscribeOthersEnabled(isSubscribeOthersEnabled);

            Boolean allowSubscriptionAttachments = siteParams.allowSubscriptionAttachments();
            if (allowSubscriptionAttachments == null) {
                // Same rule as subscribe-others: true for new sites, and the stored value
                // otherwise.
                allowSubscriptionAttachments = isNewSite || site.getAllowSubscriptionAttachments();
            }
            site.setAllowSubscriptionAttachments(allowSubscriptionAttachments);
        }
        return site;
    }

    private void setExtractEncryptionMode(final Site site, final ExtractEncryptionMode mode,
                                          final boolean isNewSite, final IAuthenticatedUser user) {
        ExtractEncryptionMode oldMode = null;
        // The old mode is read before it is overwritten, so the change handler receives both the
        // old and the new mode.
        if (!isNewSite) {
            oldMode = m_siteService.getExtractEncryptionModeLocked(site.getId(), true);
        }
        site.setExtractEncryptionMode(mode.getValue());
        if (!isNewSite) {
            // Existing sites apply the encryption mode change right away
            final ExtractEncryptionMode finalOldMode = oldMode;
            m_crossSiteQueryHandler.makeCrossSiteQuery("Server admins update other site settings", () -> {
                    m_siteExtractEncryptionService.onSiteEncryptionModeChange(
                            site.getId(), finalOldMode, mode, user);

                });
        }
    }

    private void setSelfServiceScheduleForRefreshEnabledSetting(IAuthenticatedUser user, Site site, boolean newValue,
                                                                boolean isNewSite) {
        // Hosted: only a new site is written, from the server-wide activation; the requested value
        // is ignored.
        if (isOnline()) {
            // Online sites take the setting from the feature flag
            if (isNewSite) {
                site.setSelfServiceScheduleForRefreshEnabled(
                        m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh"));
            }
            return;
        }

        // on prem
        if (m_featureActivationService.isFeatureActive(
                "SelfServiceSchedulesForRefresh", site.getLuid())
        ) {
            // on prem with new FF enabled
            if (isNewSite) {
                site.setSelfServiceScheduleForRefreshEnabled(newValue);
                return;
            }
            final Integer siteId = site.getId();
            final boolean currentValue = site.isSelfServiceScheduleForRefreshEnabled();
            // Double-brace init creates an anonymous ArrayList subclass holding the single EXTRACT
            // action type passed to the migration.
            final ArrayList<Integer> scheduleActionTypes = new ArrayList<Integer>() {{
                add(ISchedule.ScheduledAction.EXTRACT.getValue());
            }};

            // An unchanged value does nothing; turning it on delegates to the migration service
            // and does not set the site flag here; turning it off writes false directly.
            if (currentValue == newValue) {
                // nothing changed
            } else if (newValue) {
                // disabled -> enabled
                m_selfServiceSchedulesSiteMigrationService.migrateToSelfServiceSchedules(
                        user, Lists.newArrayList(siteId), scheduleActionTypes);
                LOGGER.info("Updated SelfServiceScheduleForRefreshEnabled to {} for site {}", true, site.getLuid());
            } else {
                // enabled -> disabled
                site.setSelfServiceScheduleForRefreshEnabled(false);
                LOGGER.info("Updated SelfServiceScheduleForRefreshEnabled to {} for site {}", false, site.getLuid());
            }
        } else {
            // all other cases, just set to false
            site.setSelfServiceScheduleForRefreshEnabled(false);
            LOGGER.info("Updated SelfServiceScheduleForRefreshEnabled to {} for site {}", false, site.getLuid());
        }
    }
    
    private void setFlowOutputSubscriptionSettings(Site site, SiteAdminSiteParams siteParams) {
        // Null keeps the stored enabled flag.
        if(siteParams.isFlowOutputSubscriptionsEnabled() != null) {
            site.setFlowOutputSubscriptionsEnabled(siteParams.isFlowOutputSubscriptionsEnabled());
        }
        //if subscriptions are enabled, set other flags if they're on the updated entity
        if(Boolean.TRUE.equals(siteParams.isFlowOutputSubscriptionsEnabled())
                && siteParams.isFlowOutputSubscriptionsDataInEmailBodyEnabled() != null) {
            
            site.setFlowOutputSubscriptionsDataInEmailBodyEnabled(
                    siteParams.isFlowOutputSubscriptionsDataInEmailBodyEnabled());
        }
        if(Boolean.TRUE.equals(siteParams.isFlowOutputSubscriptionsEnabled())
                && siteParams.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled() != null) {
            site.setFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(
                    siteParams.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled());
        }
    }

    private void setFlowParametersSettings(Site site, SiteAdminSiteParams siteParams, boolean isNewSite) {
        // A new site gets enabled with any-type off on hosted servers, or the server-wide values
        // on-premise; an existing site changes only when a value is given and flow parameters are
        // on server-wide.
        if (m_featureActivationService.isFeatureActive("FlowParametersEnabled", site.getLuid())) {
            if (isNewSite) {
                if (isOnline()) {
                    site.setFlowParametersEnabled(true);
                    site.setFlowParametersAnyTypeEnabled(false);
                } else {
                    site.setFlowParametersEnabled(m_adminService.isFlowParametersEnabledOnServer());
                    site.setFlowParametersAnyTypeEnabled(m_adminService.isFlowParametersAnyTypeEnabledOnServer());
                }
            } else if (siteParams.isFlowParametersEnabled() != null
                    && m_adminService.isFlowParametersEnabledOnServer()) {
                // changes only apply when flow parameters are enabled on the server
                site.setFlowParametersEnabled(siteParams.isFlowParametersEnabled());
                
                // Any type parameters are only allowed while flow parameters are enabled
                if (siteParams.isFlowParametersEnabled()) {
                    if (siteParams.isFlowParametersAnyTypeEnabled() != null
                            && m_adminService.isFlowParametersAnyTypeEnabledOnServer()) {
                        site.setFlowParametersAnyTypeEnabled(siteParams.isFlowParametersAnyTypeEnabled());
                    }
                } else {
                    site.setFlowParametersAnyTypeEnabled(false);
                }
            }
        }
    }

    private void setAdminInsightsSettings(Site site, SiteAdminSiteParams siteParams) {
        /* How frequently the Admin Insights job is run for the site */
        if (m_featureActivationService.isFeatureActive("AdminInsightsPublishFrequency")
            && (siteParams.getAdminInsightsPublishFrequency() != null)) {
            site.setAdminInsightsPublishFrequency(
                    AdminInsightsPublishFrequency.fromId(siteParams.getAdminInsightsPublishFrequency()));
        }
        
    }

    private boolean isOnline() {
        // Reads "saas.enabled" from config on every call rather than caching it; true selects the
        // hosted branches.
        return m_app.getBool("saas.enabled");
    }

}
