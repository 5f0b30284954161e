/*
 * Serves the web client's site administration calls: creating sites, listing and paging them,
 * reading and updating site settings for server and site administrators, changing availability and
 * start pages, toggling run-now, counting and purging managed keychains, and managing OAuth
 * clients. Each endpoint turns payload view models into domain parameter objects (SiteParams
 * through constructSiteParams, SiteAdminSiteParams built inline), calls the injected domain
 * services, and rebuilds a view model from what those services return. The only state shared
 * between calls is the constructor-injected services and the online flag read once at
 * construction. Site deletion runs as an async job, and so can the self-service schedules
 * migration; the migration worker is an inner class so it can reach the outer instance's services
 * and logger.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.clientxml.MobileApiVersion;
import com.elverel.api.shared.utils.ConfigOptions;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.ISiteNameSearchService;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.remoting.MobileApiMethod;
import com.elverel.api.webclient.remoting.WebClientSerializer;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.api.webclient.viewmodels.AddOAuthClientResultListViewModel;
import com.elverel.api.webclient.viewmodels.AddOAuthClientResultViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.DetailedSiteListViewModel;
import com.elverel.api.webclient.viewmodels.DetailedSiteViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputSubscriptionSettingsViewModel;
import com.elverel.api.webclient.viewmodels.ManagedKeychainCountViewModel;
import com.elverel.api.webclient.viewmodels.OAuthClientConfigViewModel;
import com.elverel.api.webclient.viewmodels.OAuthClientListViewModel;
import com.elverel.api.webclient.viewmodels.OAuthClientViewModel;
import com.elverel.api.webclient.viewmodels.SiteAdminSettingsViewModel;
import com.elverel.api.webclient.viewmodels.SiteAdminSiteViewModel;
import com.elverel.api.webclient.viewmodels.SiteNameListViewModel;
import com.elverel.api.webclient.viewmodels.SiteNameWithIdListViewModel;
import com.elverel.api.webclient.viewmodels.SiteNameWithIdViewModel;
import com.elverel.api.webclient.viewmodels.SiteNamedSharingSettingsViewModel;
import com.elverel.api.webclient.viewmodels.SitePersonalSpaceSettingsViewModel;
import com.elverel.api.webclient.viewmodels.SiteSettingsViewModel;
import com.elverel.api.webclient.viewmodels.SiteSubscriptionSettingsViewModel;
import com.elverel.api.webclient.viewmodels.commenting.SiteCommentingSettingsViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.WorkbookAccelerationSettingsViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.backgroundjobs.ISelfServiceSchedulesSiteMigrationService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IManagedKeychainService;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.licensing.LicensingRoleType;
import com.elverel.domain.materializedviews.MaterializedViewsSiteSettings;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.oauthconnections.IAddOAuthClientResult;
import com.elverel.domain.oauthconnections.IOAuthClient;
import com.elverel.domain.oauthconnections.IOAuthClientService;
import com.elverel.domain.oauthconnections.IOAuthClientConfig;
import com.elverel.domain.oauthconnections.OAuthClientConfig;
import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.site.AskDataMode;
import com.elverel.domain.site.FlowOutputSubscriptionSettings;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteManagementService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.SiteAdminSiteParams;
import com.elverel.domain.site.SiteParams;
import com.elverel.domain.site.TimeZoneSetting;
import com.elverel.domain.site.UserQuotaMode;
import com.elverel.domain.site.UserVisibility;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "slap")
public class WebClientSiteAppService
{
    /**
     * Constructor injection: each dependency is stored in a final field, and nothing else is
     * computed except the online flag below.
     */
    @Autowired
    public WebClientSiteAppService(IUserService userService,
                                    IAppConfig app,
                                    IAsyncJobService asyncJobService,
                                    IManagedKeychainService managedKeychainService,
                                    ISiteService siteService,
                                    ISiteSettingsService siteSettingsService,
                                    ISiteManagementService siteManagementService,
                                    ISessionService sessionService,
                                    ISiteNameSearchService siteNameSearchService,
                                    IUserManagementService userManagementService,
                                    ISelfServiceSchedulesSiteMigrationService selfServiceSchedulesSiteMigrationService,
                                    IFeatureActivationService featureActivationService,
                                    ILicensingRoleService licensingRoleService,
                                    ICrossSiteQueryHandler crossSiteQueryHandler,
                                    IOAuthClientService oauthClientService,
                                    WebClientSerializer webClientSerializer,
                                    IMaterializedViewService materializedViewService)
    {
        m_userService = userService;
        m_app = app;
        m_asyncJobService = asyncJobService;
        m_managedKeychainService = managedKeychainService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_siteManagementService = siteManagementService;
        m_sessionService = sessionService;
        m_siteNameSearchService = siteNameSearchService;
        m_userManagementService = userManagementService;
        m_selfServiceSchedulesSiteMigrationService = selfServiceSchedulesSiteMigrationService;
        m_featureActivationService = featureActivationService;
        m_licensingRoleService = licensingRoleService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_oauthClientService = oauthClientService;
        m_webClientSerializer = webClientSerializer;
        m_materializedViewService = materializedViewService;

        // Read once here, so a later change to saas.enabled is not seen by this instance; it gates
        // the self-service refresh setting in createSite and support-user deletion in
        // updateSiteSettingsForSiteAdmin.
        m_isOnlineEnvironment = m_app.getBool("saas.enabled");
    }

    /**
     * Builds SiteParams from the basic settings, starts every admin-level setting at a fixed
     * default, and overrides those defaults from siteAdminSettings only when that payload is
     * present. It then creates the site and returns a DetailedSiteViewModel whose user, admin and
     * storage counts are zero because the site is new. When siteAdminSettings is omitted,
     * subscriptionSettings is ignored as well, since the subscription check sits inside the
     * admin-settings branch.
     */
    @ApiRegistry(teamAlias = "serversitemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "Site Management")
    @RemotedMethod
    @Instrumented("api.webClient.createSite")
    public DetailedSiteViewModel createSite(IAuthenticatedUser user,
                                            @PayloadParameter(value = "settings", required = true)
                                                    SiteSettingsViewModel siteSettings,
                                            @PayloadParameter(value = "siteAdminSettings", required = false)
                                                SiteAdminSettingsViewModel siteAdminSettings,
                                            @PayloadParameter(value = "subscriptionSettings", required = false)
                                            SiteSubscriptionSettingsViewModel siteSubscriptionSettings) {
        // Quota, capacity, storage and email-footer normalisation happens here, before any admin
        // setting is looked at, so a bad basic payload fails first.
        SiteParams siteParams = constructSiteParams(siteSettings);

        // Defaults used when siteAdminSettings is null; any value not reassigned in the branch
        // below goes to SiteAdminSiteParams unchanged, and null Boolean fields are passed through
        // as null.
        boolean refreshTokenEnabled = true;
        boolean notificationEnabled = true;
        boolean vizRecommendationsEnabled = true;
        boolean vizRecUsernameVisibilityEnabled = true;
        boolean addSupportUserEnabled = false;
        boolean remoteQueryingEnabled = false;
        boolean sheetImageEnabled = true;
        boolean siteInviteEmailEnabled = true;
        boolean mobileBiometricsEnabled = false;
        boolean personalSpaceEnabledParam = false;
        boolean namedSharingEnabledParam = true;
        ExtractEncryptionMode extractEncryptionMode = null;
        String siteStartPageUri = null;
        boolean isAfeEnabled = true;
        Long personalSpaceStorageQuota = null;
        Boolean isDerivedPermissionsEnabled = null;
        UserVisibility userVisibility = UserVisibility.FULL;
        boolean requestAccessEnabled = true;
        boolean isSubscriptionsEnabled = false;
        Boolean isSubscribeOthersEnabled = null;
        Boolean allowSubscriptionAttachments = null;
        Boolean isCustomScheduleSubscriptionForSiteEnabled = null;
        Boolean isCommentingEnabled = null;
        Boolean isCommentingMentionsEnabled = null;
        Boolean isDataAlertsEnabled = true;
        AskDataMode askDataMode = null;
        Boolean isExplainDataEnabled = true;
        // Comes only from the server feature flag; no payload field changes it in this method.
        Boolean webExtractionEnabled = FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb");
        // Taken from the basic settings rather than the admin settings, so it applies even when
        // siteAdminSettings is omitted.
        Boolean isRunNowEnabled = siteSettings.isRunNowEnabled();
        Boolean isMetricsContentTypeEnabled = true;
        Boolean isWebZoneContentEnabled = true;
        Boolean isNotifySiteAdminsOnThrottleEnabled = false;
        Boolean isCatalogObfuscationEnabled = true;
        Boolean isFlowAutoSaveEnabled = true;
        Boolean isEinsteinInFlowEnabled = true;
        Boolean isLinkedTaskSchedulingEnabled = true;
        Boolean isLinkedTaskRunNowEnabled = true;
        Boolean isFlowOutputSubscriptionsEnabled = true;
        Boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled = true;
        Boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled = false;
        TimeZoneSetting timeZoneSetting = null;
        // Fixed at 50 for new sites; unlike updateSiteSettingsForSiteAdmin, the payload's tag
        // limit is not read here.
        Integer tagLimit = 50;
        boolean isPublicCollectionsEnabled = true;
        // Defaults to the global activation state; in the admin branch it is replaced by the
        // payload value only for non-online installs.
        boolean isSelfServiceScheduleForRefreshEnabled = m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh");
        // Kept when siteAdminSettings is null; otherwise replaced by the mapping of
        // canOwnerAccelerate further down.
        SiteMaterializedViewsMode materialzedViewsMode = SiteMaterializedViewsMode.adaptive_data_acceleration_default;
        Boolean isDqwSubscriptionsEnabled = false;
        Boolean isFlowParametersEnabled = true;
        Boolean isFlowParametersAnyTypeEnabled = false;
        Integer adminInsightsPublishFrequency = null;

        // Every override below reads from siteAdminSettings, except the self-service refresh
        // value, which is read from siteSettings.
        if (siteAdminSettings != null) {
            refreshTokenEnabled = siteAdminSettings.isRefreshTokenEnabled();
            notificationEnabled = siteAdminSettings.isNotificationEnabled();
            vizRecommendationsEnabled = siteAdminSettings.isVizRecommendationsEnabled();
            vizRecUsernameVisibilityEnabled = siteAdminSettings.isVizRecUsernameVisibilityEnabled();
            addSupportUserEnabled = siteAdminSettings.isAddSupportUserEnabled();
            remoteQueryingEnabled = siteAdminSettings.isRemoteQueryingEnabled();
            sheetImageEnabled = siteAdminSettings.isSheetImageEnabled();
            siteInviteEmailEnabled = siteAdminSettings.isSiteInviteEmailEnabled();
            extractEncryptionMode = siteAdminSettings.getExtractEncryptionMode();
            siteStartPageUri = siteAdminSettings.getSiteStartPageUri();
            mobileBiometricsEnabled = siteAdminSettings.isMobileBiometricsEnabled();
            isDataAlertsEnabled = siteAdminSettings.isDataAlertsEnabled();
            isCatalogObfuscationEnabled = siteAdminSettings.isCatalogObfuscationEnabled();
            isFlowAutoSaveEnabled = siteAdminSettings.isFlowAutoSaveEnabled();
            isEinsteinInFlowEnabled = siteAdminSettings.isEinsteinInFlowEnabled();
            isExplainDataEnabled = siteAdminSettings.isExplainDataEnabled();
            isDqwSubscriptionsEnabled = siteAdminSettings.isDqwSubscriptionsEnabled();
            // The storage quota is copied only when the payload marks it as set; otherwise it
            // stays null even if a value is present.
            if (siteAdminSettings.getSitePersonalSpaceSettings() != null) {
                personalSpaceEnabledParam = siteAdminSettings.getSitePersonalSpaceSettings().isPersonalSpaceEnabled();
                if (siteAdminSettings.getSitePersonalSpaceSettings().isPersonalSpaceStorageQuotaSet()) {
                    personalSpaceStorageQuota = siteAdminSettings.getSitePersonalSpaceSettings().getPersonalSpaceStorageQuota();
                }
            }
            if (siteAdminSettings.getSiteNamedSharingSettings() != null) {
                namedSharingEnabledParam = siteAdminSettings.getSiteNamedSharingSettings().isNamedSharingEnabled();
            }
            // With the server setting off, the payload value is ignored and the engine setting
            // stays at its default of true.
            if (m_app.getBool("features.AlternativeFederationEngineUserInterface")) {
                isAfeEnabled = siteAdminSettings.getAlternativeFederationEngineEnabled();
            }
            // A null visibility in the payload keeps FULL rather than storing null.
            if (m_app.getBool("features.UserVisibility")) {
                UserVisibility userVisibilitySetting = siteAdminSettings.getUserVisibility();
                if (userVisibilitySetting != null) {
                    userVisibility = userVisibilitySetting;
                }
            }
            // With the RequestAccess setting off, the value is forced to false, which differs from
            // the true default used when no admin settings are sent at all.
            if (m_app.getBool("features.RequestAccess")) {
                requestAccessEnabled = siteAdminSettings.isRequestAccessEnabled();
            } else {
                requestAccessEnabled = false;
            }
            isDerivedPermissionsEnabled = siteAdminSettings.isDerivedPermissionsEnabled();
            // When server subscriptions are on, a missing subscriptionSettings throws
            // InvalidParameterException before the site is created; when they are off, the
            // payload's subscription values are never read and subscriptions stay disabled.
            boolean serverSubscriptionsEnabled = m_app.getBool("subscriptions.enabled");
            if (serverSubscriptionsEnabled) {
                if (siteSubscriptionSettings == null) {
                    throw new InvalidParameterException(VizportalErrorCode.SITE_SUBSCRIPTION_SETTINGS_MISSING,
                            "subscriptionSettings is required when server subscriptions are enabled.");
                }
                isSubscriptionsEnabled = siteSubscriptionSettings.isSubscriptionsEnabled();
                isSubscribeOthersEnabled = siteSubscriptionSettings.isSubscribeOthersEnabled();
                allowSubscriptionAttachments = siteSubscriptionSettings.getAllowSubscriptionAttachments();
                isCustomScheduleSubscriptionForSiteEnabled = siteSubscriptionSettings.isCustomScheduleSubscriptionForSiteEnabled();
            }
            // Both helpers return the passed-in fallback (null here) when the payload has no
            // commenting block, so commenting stays null rather than false.
            isCommentingEnabled = isCommentingEnabled(siteAdminSettings, isCommentingEnabled);
            isCommentingMentionsEnabled = isCommentingMentionsEnabled(siteAdminSettings, isCommentingMentionsEnabled);
            askDataMode = siteAdminSettings.getAskDataMode();
            // Metrics content type is read from the payload only while MetricsSiteSetting is
            // active globally; otherwise it stays true.
            if (m_featureActivationService.isFeatureActive("MetricsSiteSetting")) {
                isMetricsContentTypeEnabled = siteAdminSettings.isMetricsContentTypeEnabled();
            }
            isWebZoneContentEnabled = siteAdminSettings.isWebZoneContentEnabled();

            // The time zone comes from the pair of client fields, the zone and the use-default
            // flag, combined by TimeZoneSetting.fromClientValues.
            timeZoneSetting = TimeZoneSetting.fromClientValues(
                    siteAdminSettings.getTimeZone(), siteAdminSettings.isUseDefaultTimeZone());

            // Both activation checks use the caller's site id, not the site being created. The
            // payload value is used only when collections are on and CollectionsPermissions is
            // off; otherwise public collections stay true.
            if (m_featureActivationService.isFeatureActive("EnableCollectionFeatures", user.getSiteId()) &&
                    !m_featureActivationService.isFeatureActive("CollectionsPermissions", user.getSiteId())) {
                isPublicCollectionsEnabled = siteAdminSettings.isPublicCollectionsEnabled();
            }
            // Online installs keep the activation default computed above; only other installs take
            // the request's choice.
            if (m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh")
                    && !m_isOnlineEnvironment) {
                isSelfServiceScheduleForRefreshEnabled = siteSettings.isSelfServiceScheduleForRefreshEnabled();
            }
            // Both linked-task values come from the payload only while the feature is active for
            // the caller's site; otherwise both stay true.
            if (m_featureActivationService.isFeatureActive("LinkedTaskSchedulingEnabled", user.getSiteId())) {
                isLinkedTaskSchedulingEnabled = siteAdminSettings.isLinkedTaskSchedulingEnabled();
                isLinkedTaskRunNowEnabled = siteAdminSettings.isLinkedTaskRunNowEnabled();
            }

            // A tri-state toggle: TRUE copies the two delivery options from the payload, FALSE
            // turns the feature off and leaves the options at true/false, and null or a missing
            // block keeps all three defaults.
            if (m_featureActivationService.isFeatureActive("FlowOutputSubscriptionsV1Enabled",
                    user.getSiteId()) && siteAdminSettings.getFlowOutputSubscriptionSettings() != null) {
                FlowOutputSubscriptionSettingsViewModel flowOutputSubscriptionsSettingsViewModel = siteAdminSettings.getFlowOutputSubscriptionSettings();
                if (Boolean.TRUE.equals(flowOutputSubscriptionsSettingsViewModel.isFlowOutputSubscriptionsEnabled())) {
                    isFlowOutputSubscriptionsDataInEmailBodyEnabled =
                            flowOutputSubscriptionsSettingsViewModel.isFlowOutputSubscriptionsDataInEmailBodyEnabled();
                    isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled =
                            flowOutputSubscriptionsSettingsViewModel.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled();
                } else if (Boolean.FALSE.equals(flowOutputSubscriptionsSettingsViewModel.isFlowOutputSubscriptionsEnabled())) {
                    isFlowOutputSubscriptionsEnabled = false;
                }
            }

            // Convert canOwnerAccelerate to enum
            materialzedViewsMode = SiteMaterializedViewsMode.mapFromCanOwnerAccelerate(siteAdminSettings.canOwnerAccelerate());

            // The any-type option is read only when flow parameters end up enabled; for example
            // enabled=false with anyType=true leaves anyType at false, and a null enabled value
            // leaves both defaults.
            if (m_featureActivationService.isFeatureActive("FlowParametersEnabled") && siteAdminSettings.isFlowParametersEnabled() != null) {
                isFlowParametersEnabled = siteAdminSettings.isFlowParametersEnabled();
                if (isFlowParametersEnabled && siteAdminSettings.isFlowParametersAnyTypeEnabled() != null) {
                    isFlowParametersAnyTypeEnabled = siteAdminSettings.isFlowParametersAnyTypeEnabled();
                }
            }
            // With the feature inactive, the publish frequency stays null.
            if (m_featureActivationService.isFeatureActive("AdminInsightsPublishFrequency")) {
                adminInsightsPublishFrequency = siteAdminSettings.getAdminInsightsPublishFrequency();
            }
        }
        // Positional constructor with many adjacent Boolean arguments; the order must match
        // SiteAdminSiteParams exactly, because swapping two of them still compiles.
        SiteAdminSiteParams siteAdminSiteParams = new SiteAdminSiteParams(
                refreshTokenEnabled,
                notificationEnabled,
                vizRecommendationsEnabled,
                vizRecUsernameVisibilityEnabled,
                addSupportUserEnabled,
                remoteQueryingEnabled,
                sheetImageEnabled,
                siteInviteEmailEnabled,
                mobileBiometricsEnabled,
                extractEncryptionMode,
                siteStartPageUri,
                personalSpaceEnabledParam,
                namedSharingEnabledParam,
                isAfeEnabled,
                personalSpaceStorageQuota,
                isDerivedPermissionsEnabled,
                userVisibility,
                requestAccessEnabled,
                isSubscriptionsEnabled,
                isSubscribeOthersEnabled,
                allowSubscriptionAttachments,
                isCustomScheduleSubscriptionForSiteEnabled,
                isDataAlertsEnabled,
                isCommentingEnabled,
                isCommentingMentionsEnabled,
                askDataMode,
                webExtractionEnabled,
                isRunNowEnabled,
                isMetricsContentTypeEnabled,
                isWebZoneContentEnabled,
                isNotifySiteAdminsOnThrottleEnabled,
                isCatalogObfuscationEnabled,
                isFlowAutoSaveEnabled,
                isEinsteinInFlowEnabled,
                timeZoneSetting,
                isPublicCollectionsEnabled,
                tagLimit,
                materialzedViewsMode,
                isExplainDataEnabled,
                isLinkedTaskSchedulingEnabled,
                isLinkedTaskRunNowEnabled,
                new FlowOutputSubscriptionSettings(
                        isFlowOutputSubscriptionsEnabled,
                        isFlowOutputSubscriptionsDataInEmailBodyEnabled,
                        isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled
                ),
                isDqwSubscriptionsEnabled,
                isFlowParametersEnabled,
                isFlowParametersAnyTypeEnabled,
                adminInsightsPublishFrequency
        );

        // The only write in this method; every later call reads back state for the response using
        // the new site's id.
        ISite site = m_siteManagementService.createSite(user, siteParams, siteAdminSiteParams);

        boolean isSchedulingFlowsEnabled = m_siteSettingsService.isSchedulingFlowsEnabled(user, site.getId());
        // Read again because the earlier local of the same name exists only inside the
        // admin-settings branch.
        boolean serverSubscriptionsEnabled = m_app.getBool("subscriptions.enabled");

        SitePersonalSpaceSettingsViewModel personalSpaceSettings = getSitePersonalSpaceSettingsViewModel(user, site.getId());
        SiteNamedSharingSettingsViewModel namedSharingSettings = getSiteNamedSharingSettingsViewModel(user, site.getId());

        boolean isCatalogingOnSiteEnabled = m_siteSettingsService.isCatalogingEnabled(user, site.getId());
        boolean serverAllowSubscriptionAttachments = m_app.getBool("subscriptions.attachments_enabled");
        Integer userQuota = siteSettings.getUserQuota();
        Integer tierCreatorCapacity = siteSettings.getTierCreatorCapacity();
        Integer tierExplorerCapacity = siteSettings.getTierExplorerCapacity();
        Integer tierViewerCapacity = siteSettings.getTierViewerCapacity();

        // Derived from the request's quota and capacity fields rather than from the created site,
        // so the logged mode reflects what was asked for.
        UserQuotaMode userQuotaMode = deriveUserQuotaMode(siteSettings);
        m_logger.info("User Quota Mode is set to {}. It was derived from user quota {}, tier capacities were set to {} creators, {} explorers and {} viewers for site '{}'.",
                userQuotaMode.toString(), userQuota, tierCreatorCapacity, tierExplorerCapacity, tierViewerCapacity, siteSettings.getName());

        // Counts and storage used are zero for a new site; the storage percentage is 0 when a
        // storage quota is on and null otherwise, and no workbook acceleration settings are
        // returned.
        return new DetailedSiteViewModel(site, 0, 0, 0, 0L, site.isStorageQuotaEnabled() ?
            0 : null, serverSubscriptionsEnabled, isSchedulingFlowsEnabled, personalSpaceSettings, namedSharingSettings,
            serverAllowSubscriptionAttachments, isCatalogingOnSiteEnabled, userVisibility,
            requestAccessEnabled, askDataMode, userQuotaMode, 0, 0, 0, isPublicCollectionsEnabled, null);
    }

    /**
     * Sorting only by name or urlName is handled by the search service together with paging; any
     * other sort field makes the method load every visible site and sort and page in memory.
     */
    @ApiRegistry(teamAlias = "serversitemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Site Management")
    @RemotedMethod
    @Instrumented("api.webClient.getSites")
    public DetailedSiteListViewModel getSites(IAuthenticatedUser user,
                                              @PayloadParameter(value = "page", required = false)
                                                      PagingParams pagingParams,
                                              @PayloadParameter(value = "filter", required = false)
                                                      FilterParams filterParams,
                                              @PayloadParameter(value = "order", required = false)
                                                      List<SortOrderClause> sortOrderClauses) {
        if (requiresCustomSortingForSites(sortOrderClauses)) {
            return getSitesWithCustomSorting(user, pagingParams, filterParams, sortOrderClauses);
        } else {
            return getSitesWithoutCustomSorting(user, pagingParams, filterParams, sortOrderClauses);
        }
    }

    @ApiRegistry(teamAlias = "serversitemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Site Management")
    @RemotedMethod
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0, endVersion = MobileApiVersion.V2_0)
    @Instrumented("api.webClient.getSiteNames")
    public SiteNameWithIdListViewModel getSiteNames(IAuthenticatedUser user,
                                                    @PayloadParameter(value = "page", required = false)
                                                            PagingParams pagingParams,
                                                    @PayloadParameter(value = "filter", required = false)
                                                            FilterParams filterParams) {
        // A fixed single sort clause on name; callers of this endpoint cannot choose the order.
        List<SortOrderClause> sortOrderClauses = Lists.newArrayList(new SortOrderClause("name", true));
        PageOfItems<ISiteSearchResult> sitesPage = m_siteService.getSiteNamesForUser(user,
                ObjectMapper.mapFilterParams(filterParams),
                ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                ObjectMapper.mapPagingParams(pagingParams));
        // Each search result on the page is mapped one to one into an id-and-name view model; the
        // total count and more-items flag come straight from the service page.
        List<SiteNameWithIdViewModel> siteNameViewModels = createSiteNameViewModels(sitesPage);
        return new SiteNameWithIdListViewModel(sitesPage.totalCount, sitesPage.moreItems, siteNameViewModels);
    }

    /**
     * Available to mobile clients from V2_0 on, the version where getSiteNames stops.
     */
    @ApiRegistry(teamAlias = "serversitemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Site Management")
    @RemotedMethod
    @MobileApiMethod(startVersion = MobileApiVersion.V2_0)
    @Instrumented("api.webClient.getSiteNamesAcrossAllPods")
    public SiteNameListViewModel getSiteNamesAcrossAllPods(IAuthenticatedUser user,
                                                           @PayloadParameter(value = "page", required = false)
                                                                   PagingParams pagingParams,
                                                           @PayloadParameter(value = "filter", required = false)
                                                                   FilterParams filterParams) {
        // Wrapped in a cross-site query with a reason string, since the search spans sites other
        // than the caller's.
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Getting site names for login is cross-site",
                () -> m_siteNameSearchService.getSiteNamesAcrossAllPods(user, pagingParams, filterParams));
    }

    /**
     * Parses the ids, looks up each site's size, and starts a DeleteSitesWorker, returning the job
     * id at once instead of waiting for the deletion.
     */
    @ApiRegistry(teamAlias = "serversitemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            supports = "Site Management")
    @RemotedMethod
    @Instrumented("api.webClient.deleteSites")
    public ActionIdViewModel deleteSites(IAuthenticatedUser user,
                                  @PayloadParameter(value = "ids", required = true)
                                                  List<String> siteIdsAsStr) {
        // The string ids are parsed to integers before anything is looked up, so the size lookup
        // works on numeric ids while the worker also receives the original strings.
        List<Integer> siteIds = WebClientAppUtils.fromListOfStrings(siteIdsAsStr);
        Map<Integer, Integer> siteSizeMap = m_siteManagementService.getSiteSizes(user, siteIds);

        // Both counters are handed to the worker; this method never reads them again.
        MutableInt sizeOfDeletedSites = new MutableInt(0);
        MutableInt totalSize = new MutableInt(0);
        // Sums every site's size into totalSize, for example sizes {3: 100, 7: 250} give 350.
        siteSizeMap.values().forEach(totalSize::add);

        Integer jobId = null;
        // An IllegalStateException while starting the job is logged and rethrown, so the client
        // gets the error and no job id.
        try {
            jobId = m_asyncJobService.start(user,
                    new DeleteSitesWorker(this, user, sizeOfDeletedSites, siteSizeMap, totalSize, siteIdsAsStr));
        } catch (IllegalStateException e) {
            m_logger.error(e.getMessage());
            throw e;
        }
        return new ActionIdViewModel(jobId);
    }

    /**
     * Converts a long count to Integer; any value outside int range, in either direction, comes
     * back as Integer.MAX_VALUE, for example 3,000,000,000 becomes 2,147,483,647.
     */
    private Integer longToInt(long longVal) {
        try {
            return Math.toIntExact(longVal);
        } catch (ArithmeticException ex) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * For system administrators only; refreshes the site cache and then collects user, admin,
     * licensing and storage figures plus settings for one site into a DetailedSiteViewModel.
     */
    @ApiRegistry(teamAlias = "serversitemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Site Settings Management")
    @RemotedMethod
    @Instrumented("api.webClient.getSiteSettingsForServerAdmin")
    public DetailedSiteViewModel getSiteSettingsForServerAdmin(IAuthenticatedUser user,
                                          @PayloadParameter(value = "id", required = true)
                                                  String siteIdAsStr) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system administrator can query for site information.");
        } else {
            // Parsed only after the permission check, so a non-admin gets
            // PermissionDeniedException even for a malformed id.
            int siteId = UtilMethods.fromString(siteIdAsStr);
            // The cache is refreshed before the reads below so they see the site's latest stored
            // settings.
            refreshSiteForSettingsUpdate(user, siteId);

            ISite site = m_siteService.getSite(user, siteId);
            int usersCount = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserCountForSite(user, siteId, EnumSet.noneOf(UsersFilter.class)));
            Map<Integer, Integer> licensedUserCounts = m_userService.getUserCountByTieredSiteRoleForSites(user, Lists.newArrayList(siteId), EnumSet.noneOf(UsersFilter.class));
            // Unboxed to int, so the map must hold an entry for siteId.
            int licensedUsersCount = licensedUserCounts.get(siteId);
            int adminsCount = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getSiteAdminCount(user, siteId, EnumSet.noneOf(UsersFilter.class)));

            // One service call per licensing role, each clamped by longToInt.
            Integer creatorCount = longToInt(m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.CREATOR));
            Integer explorerCount = longToInt(m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.EXPLORER));
            Integer viewerCount = longToInt(m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.VIEWER));

            long storageUsed = m_siteService.getTotalStorageUsed(user, siteId);

            boolean serverSubscriptionsEnabled = ConfigOptions.isServerSubscriptionSettingsEnabled(m_app);
            boolean isSchedulingFlowsEnabled = m_siteSettingsService.isSchedulingFlowsEnabled(user, siteId);
            SitePersonalSpaceSettingsViewModel personalSpaceSettings = getSitePersonalSpaceSettingsViewModel(user, siteId);
            SiteNamedSharingSettingsViewModel namedSharingSettings = getSiteNamedSharingSettingsViewModel(user, siteId);

            Integer storageQuotaPercentUsed = null;
            // The null and positive checks keep a missing or zero quota from reaching the
            // division, leaving the percentage null.
            if (site.isStorageQuotaEnabled() && (site.getStorageQuota() != null) && (site.getStorageQuota() > 0L)) {
                // Float division truncated toward zero: 250 used of a 1000 quota gives 25, and 999
                // of 1000 gives 99.
                storageQuotaPercentUsed = (int)((float)((storageUsed * 100)) / (float)site.getStorageQuota());
            }

            boolean serverAllowSubscriptionAttachments = m_app.getBool("subscriptions.attachments_enabled");
            boolean isCatalogingEnabled = m_siteSettingsService.isCatalogingEnabled(user, siteId);
            // Visibility is read for the requested siteId, while request access and public
            // collections are read through the caller's context only.
            UserVisibility userVisibility = m_siteSettingsService.getUserVisibility(user, siteId);
            boolean requestAccessEnabled = m_siteSettingsService.isRequestAccessEnabled(user);
            AskDataMode askDataMode = m_siteSettingsService.getAskDataMode(siteId);
            UserQuotaMode userQuotaMode = deriveUserQuotaMode(site);
            boolean publicCollectionsEnabled = m_siteSettingsService.isPublicCollectionsEnabled(user);
            // The site's view-limit acceleration settings are fetched here and copied into the
            // workbook acceleration view model.
            MaterializedViewsSiteSettings materializedViewsSiteSettings = m_materializedViewService.fetchSiteAdminAccelerationSettings(siteId);
            WorkbookAccelerationSettingsViewModel workbookAccelerationSettings = new WorkbookAccelerationSettingsViewModel(
                    materializedViewsSiteSettings.getViewsLimitPerSiteForAccelerationEnabled(),
                    materializedViewsSiteSettings.getViewsLimitPerSiteForAcceleration());

            m_logger.debug("User Quota Mode is currently `{}` for site {}", userQuotaMode.toString(), site.getName());

            return new DetailedSiteViewModel(site, usersCount, licensedUsersCount, adminsCount, storageUsed,
                    storageQuotaPercentUsed, serverSubscriptionsEnabled, isSchedulingFlowsEnabled,
                    personalSpaceSettings, namedSharingSettings, serverAllowSubscriptionAttachments,
                    isCatalogingEnabled, userVisibility, requestAccessEnabled, askDataMode, userQuotaMode,
                    creatorCount, explorerCount, viewerCount, publicCollectionsEnabled, workbookAccelerationSettings);
        }
    }

    /**
     * Open to site and system administrators, but only for the site the caller is signed in to; a
     * system administrator asking about another site is refused here too.
     */
    @ApiRegistry(teamAlias = "serversitemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Site Settings Management")
    @RemotedMethod
    @Instrumented("api.webClient.getSiteSettingsForSiteAdmin")
    public SiteAdminSiteViewModel getSiteSettingsForSiteAdmin(IAuthenticatedUser user,
                                              @PayloadParameter(value = "id", required = true)
                                                      String siteIdAsStr) {
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a site administrator can query for site information.");
        } else {
            int siteId = UtilMethods.fromString(siteIdAsStr);
            // Compares the caller's session site with the requested id.
            if (user.getSiteId() != siteId) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "A site administrator can only query for information on the site they are apart of.");
            } else {
                refreshSiteForSettingsUpdate(user, siteId);
                ISite site = m_siteService.getSite(user, siteId);
                return getSiteAdminSiteViewModel(user, site);
            }
        }
    }

    /**
     * Refreshes the cached site so the reads that follow see its latest stored settings.
     */
    private void refreshSiteForSettingsUpdate(IAuthenticatedUser user, int siteId) {
        m_siteService.refreshCache(user, siteId);
    }

    /**
     * Assembles the site-admin view from the site object plus per-site settings reads; commenting
     * comes from the site itself, while visibility, request access and public collections come
     * from the caller's context.
     */
    private SiteAdminSiteViewModel getSiteAdminSiteViewModel(IAuthenticatedUser user,
                                                             ISite site) {
        int siteId = site.getId();
        SitePersonalSpaceSettingsViewModel sitePersonalSpaceSettings = getSitePersonalSpaceSettingsViewModel(user, siteId);
        SiteNamedSharingSettingsViewModel siteNamedSharingSettings = getSiteNamedSharingSettingsViewModel(user, siteId);
        UserVisibility userVisibility = m_siteSettingsService.getUserVisibility(user);
        AskDataMode askDataMode = m_siteSettingsService.getAskDataMode(siteId);
        boolean requestAccessEnabled = m_siteSettingsService.isRequestAccessEnabled(user);
        SiteCommentingSettingsViewModel commentingSettings =
                new SiteCommentingSettingsViewModel(site.isCommentingEnabled(), site.isCommentingMentionsEnabled());
        boolean serverSubscriptionsEnabled = ConfigOptions.isServerSubscriptionSettingsEnabled(m_app);
        boolean serverAllowSubscriptionAttachments = m_app.getBool(
                "subscriptions.attachments_enabled");
        boolean publicCollectionsEnabled = m_siteSettingsService.isPublicCollectionsEnabled(user);
        FlowOutputSubscriptionSettingsViewModel flowOutputSubscriptionSettings = new FlowOutputSubscriptionSettingsViewModel(
                m_siteSettingsService.isFlowOutputSubscriptionsEnabled(site.getId()),
                m_siteSettingsService.isFlowOutputSubscriptionsDataInEmailBodyEnabled(site.getId()),
                m_siteSettingsService.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(site.getId()));
        MaterializedViewsSiteSettings materializedViewsSiteSettings = m_materializedViewService.fetchSiteAdminAccelerationSettings(siteId);
        WorkbookAccelerationSettingsViewModel workbookAccelerationSettings = new WorkbookAccelerationSettingsViewModel(
                materializedViewsSiteSettings.getViewsLimitPerSiteForAccelerationEnabled(),
                materializedViewsSiteSettings.getViewsLimitPerSiteForAcceleration());

        return new SiteAdminSiteViewModel(site, sitePersonalSpaceSettings,
                siteNamedSharingSettings,
                userVisibility, requestAccessEnabled, commentingSettings,
                serverSubscriptionsEnabled, serverAllowSubscriptionAttachments, askDataMode, publicCollectionsEnabled,
                flowOutputSubscriptionSettings, workbookAccelerationSettings);
    }

    /**
     * Collects every site visible to the user in pages of the configured maximum size, with no
     * sort, advancing startIndex by the number of items actually returned until moreItems is
     * false. For example, with a page size of 1000 and 2500 sites it queries at 0, 1000 and 2000.
     */
    private List<ISiteSearchResult> getAllSites(IAuthenticatedUser user, FilterParams filterParams) {
        List<ISiteSearchResult> siteSearches = new ArrayList<>();
        PagingParams pagingParams = new PagingParams(0, ConfigOptions.getMaxPageSize(m_app));
        PageOfItems<ISiteSearchResult> sitesPage;
        while (true) {
            sitesPage = m_siteService.getSiteNamesForUser(user,
                    ObjectMapper.mapFilterParams(filterParams),
                    null,
                    ObjectMapper.mapPagingParams(pagingParams));
            siteSearches.addAll(sitesPage.itemsInPage);
            if (!sitesPage.moreItems) {
                break;
            }
            pagingParams.startIndex += sitesPage.itemsInPage.size();
        }

        return siteSearches;
    }

    /**
     * Reuses constructSiteParams, so quota and capacity rules match createSite, then returns the
     * full server-admin view through getSiteViewModel.
     */
    @ApiRegistry(teamAlias = "vizportal-frameworks",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "ConfigurationManagement")
    @RemotedMethod
    @Instrumented("api.webClient.updateSiteSettingsForServerAdmin")
    public DetailedSiteViewModel updateSiteSettingsForServerAdmin(IAuthenticatedUser user,
                                                          @PayloadParameter(value = "id", required = true)
                                                                  String siteIdAsStr,
                                                          @PayloadParameter(value = "settings", required = true)
                                                                  SiteSettingsViewModel siteSettings) {
        int siteId = UtilMethods.fromString(siteIdAsStr);
        SiteParams siteParams = constructSiteParams(siteSettings);
        // The site is updated from the rebuilt SiteParams, and the updated site returned by the
        // service is what the response view model is built from.
        ISite site = m_siteManagementService.updateSite(user, siteId, siteParams, false, null);
        return getSiteViewModel(user, site);
    }

    /**
     * Assembles SiteAdminSiteParams from the payload and, for sections the payload omits, from
     * defaults or stored values. It writes acceleration limits, saves the settings, and may start
     * the self-service schedules migration before returning the refreshed site-admin view.
     * Acceleration limits are written before the main settings are saved, so they are already
     * applied if a later step throws.
     */
    @ApiRegistry(teamAlias = "vizportal-frameworks",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "ConfigurationManagement")
    @RemotedMethod
    @Instrumented("api.webClient.updateSiteSettingsForSiteAdmin")
    public SiteAdminSiteViewModel updateSiteSettingsForSiteAdmin(IAuthenticatedUser user,
                                                                    @PayloadParameter(value = "id", required = true)
                                                                          String siteIdAsStr,
                                                                    @PayloadParameter(value = "siteAdminSettings", required = true)
                                                                      SiteAdminSettingsViewModel siteSettings,
                                                                    @PayloadParameter(value = "subscriptionSettings", required = false)
                                                                      SiteSubscriptionSettingsViewModel siteSubscriptionSettings) {
        int siteId = UtilMethods.fromString(siteIdAsStr);
        // When the personal-space block is omitted, the currently stored value is kept rather than
        // a default.
        boolean personalSpaceEnabled = siteSettings.getSitePersonalSpaceSettings() == null
                ? m_siteSettingsService.isPersonalSpaceEnabled(user)
                : siteSettings.getSitePersonalSpaceSettings().isPersonalSpaceEnabled();

        // The storage quota counts as set only when the block exists and marks it as set;
        // otherwise the quota passed on is null.
        boolean isPersonalSpaceStorageQuotaSet = (siteSettings.getSitePersonalSpaceSettings() != null
                && siteSettings.getSitePersonalSpaceSettings().isPersonalSpaceStorageQuotaSet());

        Long personalSpaceStorageQuota = isPersonalSpaceStorageQuotaSet
                ? siteSettings.getSitePersonalSpaceSettings().getPersonalSpaceStorageQuota() : null;

        // With the UserVisibility flag off, FULL is always stored regardless of the payload.
        UserVisibility userVisibility = (FeatureFlags.isFeatureFlagSet(m_app, "UserVisibility"))
                ? siteSettings.getUserVisibility() : UserVisibility.FULL;

        // Enabled only when both the server flag and the payload say so.
        boolean requestAccessEnabled = FeatureFlags.isFeatureFlagSet(m_app, "RequestAccess") &&
                                            siteSettings.isRequestAccessEnabled();

        // An omitted named-sharing block yields false, not the stored value.
        boolean isNamedSharingEnabled =
                (siteSettings.getSiteNamedSharingSettings() != null && siteSettings.getSiteNamedSharingSettings().isNamedSharingEnabled());

        // Same rule as createSite: with server subscriptions on, a missing subscriptionSettings
        // throws before anything is saved, and with them off all subscription values stay false or
        // null.
        boolean serverSubscriptionsEnabled = m_app.getBool("subscriptions.enabled");
        boolean isSubscriptionsEnabled = false;
        Boolean isSubscribeOthersEnabled = null;
        Boolean allowSubscriptionAttachments = null;
        Boolean isCustomScheduleSubscriptionForSiteEnabled = null;
        if (serverSubscriptionsEnabled) {
            if (siteSubscriptionSettings == null) {
                throw new InvalidParameterException(VizportalErrorCode.SITE_SUBSCRIPTION_SETTINGS_MISSING,
                        "subscriptionSettings is required when server subscriptions are enabled.");
            }
            isSubscriptionsEnabled = siteSubscriptionSettings.isSubscriptionsEnabled();
            isSubscribeOthersEnabled = siteSubscriptionSettings.isSubscribeOthersEnabled();
            allowSubscriptionAttachments = siteSubscriptionSettings.getAllowSubscriptionAttachments();
            isCustomScheduleSubscriptionForSiteEnabled = siteSubscriptionSettings.isCustomScheduleSubscriptionForSiteEnabled();
        }

        Boolean isCommentingEnabled = null;
        Boolean isCommentingMentionsEnabled = null;
        // Null unless the payload carries a commenting block, in which case its values are used.
        isCommentingEnabled = isCommentingEnabled(siteSettings, isCommentingEnabled);
        isCommentingMentionsEnabled = isCommentingMentionsEnabled(siteSettings, isCommentingMentionsEnabled);

        AskDataMode askDataMode = siteSettings.getAskDataMode();
        Boolean isMetricsContentTypeEnabled = true;
        // Taken from the payload as is, with no default, unlike the fixed 50 in createSite.
        Integer tagLimit = siteSettings.getTagLimit();
        // Checked against the target siteId, whereas createSite checks the metrics feature
        // globally.
        if (m_featureActivationService.isFeatureActive("MetricsSiteSetting", siteId)) {
            isMetricsContentTypeEnabled = siteSettings.isMetricsContentTypeEnabled();
        }
        Boolean isWebZoneContentEnabled = siteSettings.isWebZoneContentEnabled();

        boolean isPublicCollectionsEnabled = true;
        // Same collections rule as createSite, but evaluated for the target siteId.
        if (m_featureActivationService.isFeatureActive("EnableCollectionFeatures", siteId)) {
            if (!m_featureActivationService.isFeatureActive("CollectionsPermissions", siteId)) {
                isPublicCollectionsEnabled = siteSettings.isPublicCollectionsEnabled();
            }
        }

        // Same tri-state flow-output handling as createSite: TRUE copies both delivery options,
        // FALSE disables the feature, and null or a missing block keeps true/true/false.
        boolean isFlowOutputSubscriptionsEnabled = true;
        boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled = true;
        boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled = false;
        if (m_featureActivationService.isFeatureActive("FlowOutputSubscriptionsV1Enabled", siteId) &&
                siteSettings.getFlowOutputSubscriptionSettings() != null) {
            FlowOutputSubscriptionSettingsViewModel flowOutputSubscriptionsSettingsViewModel = siteSettings.getFlowOutputSubscriptionSettings();
            if (Boolean.TRUE.equals(flowOutputSubscriptionsSettingsViewModel.isFlowOutputSubscriptionsEnabled())) {
                isFlowOutputSubscriptionsDataInEmailBodyEnabled =
                        flowOutputSubscriptionsSettingsViewModel.isFlowOutputSubscriptionsDataInEmailBodyEnabled();
                isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled =
                        flowOutputSubscriptionsSettingsViewModel.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled();
            } else if (Boolean.FALSE.equals(flowOutputSubscriptionsSettingsViewModel.isFlowOutputSubscriptionsEnabled())) {
                isFlowOutputSubscriptionsEnabled = false;
            }
        }

        // Convert canOwnerAccelerate to enum
        SiteMaterializedViewsMode materialzedViewsMode = findMaterializedViewsMode(siteSettings.canOwnerAccelerate());

        // If workbookAccelerationSettings are not null, update limits
        updateSiteAdminAccelerationSettingsIfNeeded(user, siteSettings.getWorkbookAccelerationSettings(), siteId);

        // Bundles the three flow-output values resolved above into one settings object for
        // SiteAdminSiteParams.
        FlowOutputSubscriptionSettings flowOutputSubscriptionSettings = new FlowOutputSubscriptionSettings(
                isFlowOutputSubscriptionsEnabled,
                isFlowOutputSubscriptionsDataInEmailBodyEnabled,
                isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled
        );

        // Positional arguments in the same order as in createSite; most values come straight from
        // the payload.
        SiteAdminSiteParams siteAdminSiteParams = new SiteAdminSiteParams(siteSettings.isRefreshTokenEnabled(),
                siteSettings.isNotificationEnabled(), siteSettings.isVizRecommendationsEnabled(),
                siteSettings.isVizRecUsernameVisibilityEnabled(),
                siteSettings.isAddSupportUserEnabled(), siteSettings.isRemoteQueryingEnabled(),
                siteSettings.isSheetImageEnabled(), siteSettings.isSiteInviteEmailEnabled(),
                siteSettings.isMobileBiometricsEnabled(), siteSettings.getExtractEncryptionMode(),
                siteSettings.getSiteStartPageUri(), personalSpaceEnabled,
                isNamedSharingEnabled, siteSettings.getAlternativeFederationEngineEnabled(), personalSpaceStorageQuota,
                siteSettings.isDerivedPermissionsEnabled(), userVisibility, requestAccessEnabled,
                isSubscriptionsEnabled, isSubscribeOthersEnabled, allowSubscriptionAttachments,
                isCustomScheduleSubscriptionForSiteEnabled, siteSettings.isDataAlertsEnabled(), isCommentingEnabled, isCommentingMentionsEnabled,
                askDataMode, null, siteSettings.isRunNowEnabled(), // webExtractionEnabled not defined here
                isMetricsContentTypeEnabled, isWebZoneContentEnabled, siteSettings.isNotifySiteAdminsOnThrottleEnabled(),
                siteSettings.isCatalogObfuscationEnabled(), siteSettings.isFlowAutoSaveEnabled(),
                siteSettings.isEinsteinInFlowEnabled(),
                TimeZoneSetting.fromClientValues(siteSettings.getTimeZone(), siteSettings.isUseDefaultTimeZone()),
                isPublicCollectionsEnabled, tagLimit, materialzedViewsMode, siteSettings.isExplainDataEnabled(),
                siteSettings.isLinkedTaskSchedulingEnabled(), siteSettings.isLinkedTaskRunNowEnabled(),
                flowOutputSubscriptionSettings,
                siteSettings.isDqwSubscriptionsEnabled(),
                siteSettings.isFlowParametersEnabled(),
                siteSettings.isFlowParametersAnyTypeEnabled(),
                siteSettings.getAdminInsightsPublishFrequency()
        );

        // Support users are deleted only when the AddSupportUser flag is on, the install is
        // online, and the payload turns the support user off; this runs before the settings are
        // saved.
        if (FeatureFlags.isFeatureFlagSet(m_app, "AddSupportUser")) {
            if (m_isOnlineEnvironment) {
                if (!siteSettings.isAddSupportUserEnabled()) {
                    m_userManagementService.deleteSupportUsers(user);
                }
            }
        }

        // The saved site returned here drives the migration check and the response.
        ISite updatedSite = m_siteSettingsService.updateSiteSettingsForSiteAdmin(user, siteId, siteAdminSiteParams);

        // Logs the site's materialized views mode after the save.
        logMaterializedViewModeUpdate(siteId, updatedSite.getMaterializedViewsMode());

        // Migration is triggered only when the saved site does not yet use self-service schedules
        // and the request explicitly enables custom schedule subscriptions; a null value does not
        // trigger it.
        if (!updatedSite.isSelfServiceSchedulesEnabled() &&
                siteAdminSiteParams.isCustomScheduleSubscriptionForSiteEnabled() == Boolean.TRUE) {
            // The four schedule action types handed to the migration, built as an anonymous
            // ArrayList subclass with an instance initializer.
            Collection<Integer> scheduleActionTypes = new ArrayList<Integer>() {
                {
                    add(ScheduleArgs.SUBSCRIPTION_ACTION);
                    add(ScheduleArgs.EXTRACT_REFRESH_ACTION);
                    add(ScheduleArgs.DATASOURCE_REFRESH_ACTION);
                    add(ScheduleArgs.WORKBOOK_PUBLICATION_ACTION);
                }
            };
            // Migrate the site to self service schedules; the V2 path also deletes all current sessions for the site.
            if (m_app.getBool("customSchedulesForSubscriptions.MigrationV2Enabled")) {
                // Starts the migration as an async job, then sets the site's self-service flag and
                // deletes the site's sessions at once without waiting for the job; if the job
                // later fails, the worker sets the flag back to false. Any exception here is
                // logged and swallowed, and the method goes on to return the view.
                m_logger.info("Custom Schedules for subscriptions migration V2 enabled.");
                try {
                    m_asyncJobService.start(user, new SelfServiceSchedulesMigrationAsyncWorker(
                            siteId, user, scheduleActionTypes));
                    m_logger.info(String.format("Setting self_service_schedules_enabled=true for siteId=[%d]", siteId));
                    m_siteSettingsService.setSiteSelfServiceSchedulesFlag(user, siteId, true);
                    m_sessionService.deleteAllSessionsForSite(siteId, true);
                    m_logger.info("Deleted all sessions for site " + siteId + " including server admin");
                } catch (Exception e) {
                    m_logger.error("Exception thrown in custom schedules for subscriptions migration V2: " +  e.getMessage());
               }
            } else {
                // Runs the migration synchronously; a false result makes the endpoint return null
                // and skips the site check and view building below.
                m_logger.info("Custom Schedules for subscriptions migration V2 disabled.");
                boolean result = m_selfServiceSchedulesSiteMigrationService.migrateToSelfServiceSchedules(
                        user, Lists.newArrayList(siteId), scheduleActionTypes);
                if (!result)
                    return null;
            }
        }
        // A site admin whose session site differs from siteId is rejected here, after the save and
        // migration steps above have run.
        if (user.isSiteAdmin() && user.getSiteId() != siteId) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "A site admin can only get information about their current site");
        }

        return getSiteAdminSiteViewModel(user, updatedSite);
    }

    /**
     * Logs the site's materialized views mode together with its site id.
     */
    private void logMaterializedViewModeUpdate(int siteId,
                                               short materializedViewMode) {
        m_logger.info("tableau-materialized-views: site materialized_views_mode is {} for siteId {}",
                materializedViewMode, siteId);
    }

    /**
     * A null settings object leaves the acceleration limits unchanged. A system admin's update is
     * wrapped as a cross-site query because the target site may differ from the login site; for
     * other callers the service is called directly.
     */
    private void updateSiteAdminAccelerationSettingsIfNeeded(IAuthenticatedUser user,
                                                             WorkbookAccelerationSettingsViewModel accelerationSettings,
                                                             int siteId) {
        if (accelerationSettings == null) return;
        Boolean limitEnabled = accelerationSettings.getViewsLimitPerSiteForAccelerationEnabled();
        Integer limit = accelerationSettings.getViewsLimitPerSiteForAcceleration();

        if (user.isSystemAdmin()) {
            // A system admin may be updating a site other than the one they are logged in to.
            m_crossSiteQueryHandler.makeCrossSiteQuery(
                    "The site being updated may be different than the login site - in `Manage All Sites` page",
                    () -> m_materializedViewService.updateSiteAdminAccelerationSettings(siteId,
                            new MaterializedViewsSiteSettings(limitEnabled, limit))
            );
        } else {
            m_materializedViewService.updateSiteAdminAccelerationSettings(siteId,
                    new MaterializedViewsSiteSettings(limitEnabled, limit));
        }
    }

    /**
     * The availability string is parsed once before any site is touched, so an unsupported value
     * fails the whole batch; each id is then handled by the lambda through ForEachTargetById,
     * which produces the batched result.
     */
    @ApiRegistry(teamAlias = "serversitemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Site Settings Management")
    @RemotedMethod
    @Instrumented("api.webClient.updateSiteAvailability")
    public BatchedVoidActionResultViewModel updateSiteAvailability(IAuthenticatedUser user,
                                                              @PayloadParameter(value = "ids", required = true)
                                                                  List<String> siteIds,
                                                              @PayloadParameter(value = "availability", required = true)
                                                                  String availability) {
        ISite.Status status = getWebClientSiteStatus(availability);
        // Reads each site first so a locked site is refused with ForbiddenOperationException
        // instead of being set to active or suspended.
        return ForEachTargetById.execute(id -> {
            // Need to look up the status before changing it to prevent user from unlocking sites
            ISite site = m_siteService.getSite(user, id);
            ISite.Status prevStatus = site.getStatus();
            if (prevStatus == ISite.Status.locked) {
                throw new ForbiddenOperationException(
                        VizportalErrorCode.CANNOT_CHANGE_STATUS_OF_LOCKED_SITE,
                        "Attempted to change the status of a locked site.");
            } else {
                m_siteService.updateSiteAvailability(user, id, status);
            }
        }, siteIds);
    }

    /**
     * Without a siteId the caller's own site gets the new start page; with one, the system-admin
     * variant is called with the parsed id.
     */
    @ApiRegistry(teamAlias = "serversitemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Site Settings Management")
    @RemotedMethod
    @Instrumented("api.webClient.updateSiteStartPage")
    public void updateSiteStartPage(IAuthenticatedUser user,
                                    @PayloadParameter(value = "startPage", required = true)
                                          String startPage,
                                    @PayloadParameter(value = "siteId", required = false)
                                          String siteId) {
        if (siteId == null) {
            m_siteSettingsService.updateSiteDefaultStartPage(user, startPage);
        } else {
            m_siteSettingsService.updateSiteDefaultStartPageSystemAdmin(user, startPage, UtilMethods.fromString(siteId));
        }
    }

    /**
     * True when any of the user quota or the three tier capacities in the request is non-null.
     */
    private boolean isUserSiteQuotaOrCapacitySet(SiteSettingsViewModel siteSettings) {
        return isUserSiteQuotaOrCapacitySet(siteSettings.getUserQuota(),
                siteSettings.getTierCreatorCapacity(),
                siteSettings.getTierExplorerCapacity(),
                siteSettings.getTierViewerCapacity());
    }

    /**
     * True unless all four values are null; for example (null, null, null, 5) gives true.
     */
    private boolean isUserSiteQuotaOrCapacitySet(
                                    Integer userQuota,
                                    Integer tierCreatorCapacity,
                                    Integer tierExplorerCapacity,
                                    Integer tierViewerCapacity) {
        boolean userQuotaAndTierCapacitiesAreNull = Stream.of(userQuota,
                tierCreatorCapacity, tierExplorerCapacity, tierViewerCapacity)
                .allMatch(Objects::isNull);
        return !userQuotaAndTierCapacitiesAreNull;
    }

    /**
     * Like the method above but ignores the user quota, so (100, null, null, null) as quota and
     * tiers gives false here.
     */
    private boolean isSiteCapacitySet(
            Integer tierCreatorCapacity,
            Integer tierExplorerCapacity,
            Integer tierViewerCapacity) {
        boolean siteTierCapacitiesAreNull = Stream.of(
                tierCreatorCapacity, tierExplorerCapacity, tierViewerCapacity)
                .allMatch(Objects::isNull);
        return !siteTierCapacitiesAreNull;
    }

    /**
     * Reads the stored author, interactor and basic-user capacities, which fill the creator,
     * explorer and viewer positions of the shared derivation.
     */
    private UserQuotaMode deriveUserQuotaMode(ISite site) {
        return deriveUserQuotaMode(site.getUserQuota(),
                site.getTierAuthorCapacity(),
                site.getTierInteractorCapacity(),
                site.getTierBasicUserCapacity());
    }

    /**
     * Same derivation as the stored-site variant, fed from the request's creator, explorer and
     * viewer fields.
     */
    private UserQuotaMode deriveUserQuotaMode(SiteSettingsViewModel siteSettings) {
        return deriveUserQuotaMode(siteSettings.getUserQuota(),
                siteSettings.getTierCreatorCapacity(),
                siteSettings.getTierExplorerCapacity(),
                siteSettings.getTierViewerCapacity());

    }

    /**
     * All four null gives SERVER_LIMIT, any tier capacity set gives SITE_TIERED_CAPACITY even when
     * a user quota is also set, and a user quota alone gives SITE_USER_QUOTA; for example quota
     * 100 with no tiers gives SITE_USER_QUOTA.
     */
    private UserQuotaMode deriveUserQuotaMode(Integer userQuota,
                                              Integer tierCreatorCapacity,
                                              Integer tierExplorerCapacity,
                                              Integer tierViewerCapacity) {
        if (!isUserSiteQuotaOrCapacitySet(userQuota,
                tierCreatorCapacity, tierExplorerCapacity, tierViewerCapacity)) {
            return UserQuotaMode.SERVER_LIMIT;
        }
        if (isSiteCapacitySet(
                tierCreatorCapacity, tierExplorerCapacity, tierViewerCapacity)) {
            return UserQuotaMode.SITE_TIERED_CAPACITY;
        } else {
            return UserQuotaMode.SITE_USER_QUOTA;
        }
    }

    /**
     * Maps null to -1 and leaves any other value as is, for example null becomes -1 and 7 stays 7.
     */
    private Integer nullToNegative(Integer input) {
        return Optional.ofNullable(input).orElse(-1);
    }

    /**
     * Converts the basic site settings payload into SiteParams, dropping values whose enabling
     * toggle is off.
     */
    private SiteParams constructSiteParams(SiteSettingsViewModel siteSettings) {
        m_logger.debug(
                "Input site view model parameters for site user quota and role capacity limitations: " +
                        "User quota is '{}', Creators is '{}', Explorers is '{}', Viewers  is '{}'",
                siteSettings.getUserQuota(),
                siteSettings.getTierCreatorCapacity(),
                siteSettings.getTierExplorerCapacity(),
                siteSettings.getTierViewerCapacity());

        // The storage quota is passed only when the toggle is on; otherwise null is sent even if
        // bytes were given.
        Long storageQuotaBytes = siteSettings.isStorageQuotaEnabled() ? siteSettings.getStorageQuotaBytes() : null;
        // The user quota survives only when some quota or capacity is present and site admins can
        // add users; for example quota 50 with that option off becomes null.
        Integer userQuota = (isUserSiteQuotaOrCapacitySet(siteSettings) && siteSettings.isSiteAdminsCanAddUsers()) ?
                siteSettings.getUserQuota() : null;
        // Tier capacities are never null in SiteParams; an absent tier is sent as -1.
        Integer tierViewerCapacity = nullToNegative(siteSettings.getTierViewerCapacity());
        Integer tierExplorerCapacity = nullToNegative(siteSettings.getTierExplorerCapacity());
        Integer tierCreatorCapacity = nullToNegative(siteSettings.getTierCreatorCapacity());
        // The version limit is kept only while version limiting is on.
        Integer contentVersionLimit = siteSettings.isContentVersionLimitEnabled() ? siteSettings.getContentVersionLimit() : null;
        Boolean isGuestAccessEnabled = null;
        Boolean isSchedulingFlowsEnabled = null;
        String customReplyToEmail = null;
        String custoEmailFooter = null;
        // Always null here; createSite passes its start page through SiteAdminSiteParams instead.
        String startPageUri = null;
        // The custom reply-to address is kept only while its toggle is on; the same rule applies
        // to the footer below.
        if (siteSettings.isCustomSubscriptionEmailEnabled()) {
            customReplyToEmail = siteSettings.getCustomSubscriptionEmail();
        }
        if (siteSettings.isCustomSubscriptionFooterEnabled()) {
            custoEmailFooter = siteSettings.getCustomSubscriptionFooter();
        }


        isSchedulingFlowsEnabled = siteSettings.isSchedulingFlowsEnabled();
        isGuestAccessEnabled = siteSettings.isGuestAccessEnabled();

        Boolean isCatalogingEnabled = siteSettings.isCatalogingOnSiteEnabled();
        Boolean isRunNowEnabled = siteSettings.isRunNowEnabled();
        Boolean isWebEditingEnabled = siteSettings.isWebEditingEnabled();

        return new SiteParams.SiteParametersBuilder()
                .withSiteName(siteSettings.getName())
                .withUrlNamespace(siteSettings.getUrlName())
                .withUserQuota(userQuota)
                .withTierAuthorCapacity(tierCreatorCapacity)
                .withTierInteractorCapacity(tierExplorerCapacity)
                .withTierBasicUserCapacity(tierViewerCapacity)
                .withSiteAdminsCanAddUsers(siteSettings.isSiteAdminsCanAddUsers())
                .withStorageQuota(storageQuotaBytes)
                .withMetricsEnabled(siteSettings.isMetricsEnabled())
                .withCacheWarmupEnabled(siteSettings.isCacheWarmupEnabled())
                .withCustomReplyToEmail(customReplyToEmail)
                .withCustomEmailFooter(custoEmailFooter)
                .withWebAuthoringEnabled(siteSettings.isAuthoringEnabled())
                .withWebEditingEnabled(isWebEditingEnabled)
                .withRevisionHistoryEnabled(siteSettings.isVersionHistoryEnabled())
                .withContentVersionLimit(contentVersionLimit)
                .withGuestAccessEnabled(isGuestAccessEnabled)
                .withSchedulingFlowsEnabled(isSchedulingFlowsEnabled)
                .withStartPageUri(startPageUri)
                .withCatalogingEnabled(isCatalogingEnabled)
                .withRunNowEnabled(isRunNowEnabled)
                .withSelfServiceScheduleForRefreshEnabled(siteSettings.isSelfServiceScheduleForRefreshEnabled())
                .withAutoSuspendRefreshEnabled(siteSettings.isAutoSuspendRefreshEnabled())
                .withAutoSuspendRefreshInactivityWindow(siteSettings.getAutoSuspendRefreshInactivityWindow())
                .build();
    }

    /**
     * Null means no change requested and yields null; true maps to owner_allowed and false to
     * admin_restricted.
     */
    private SiteMaterializedViewsMode findMaterializedViewsMode(Boolean canOwnerAccelerate) {
        if (canOwnerAccelerate == null) return null;
        return canOwnerAccelerate ?
                SiteMaterializedViewsMode.adaptive_data_acceleration_owner_allowed :
                SiteMaterializedViewsMode.adaptive_data_acceleration_admin_restricted;
    }

    /**
     * Null or empty clauses need no custom sort; the first clause on a field other than name or
     * urlName (compared case-insensitively) returns true, for example [name, ownerName].
     */
    private boolean requiresCustomSortingForSites(List<SortOrderClause> sortOrderClauses) {
        if (sortOrderClauses == null) {
            return false;
        }

        for (SortOrderClause sortOrderClause : sortOrderClauses) {
            if (!sortOrderClause.field.equalsIgnoreCase("name") &&
                    !sortOrderClause.field.equalsIgnoreCase("urlName")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The search service filters, sorts and pages, and only the sites on the returned page get
     * full view models; the total count and more-items flag come from the service.
     */
    private DetailedSiteListViewModel getSitesWithoutCustomSorting(IAuthenticatedUser user,
                                                                   PagingParams pagingParams,
                                                                   FilterParams filterParams,
                                                                   List<SortOrderClause> sortOrderClauses) {
        PageOfItems<ISiteSearchResult> sitesPage = m_siteService.getSiteNamesForUser(user,
                ObjectMapper.mapFilterParams(filterParams),
                ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                ObjectMapper.mapPagingParams(pagingParams));
        // The ids keep the service's sort order, which getSiteViewModels preserves.
        List<Integer> siteIds = sitesPage.itemsInPage.stream().map(ISiteSearchResult::getId).collect(Collectors.toList());
        List<DetailedSiteViewModel> siteViewModels = getSiteViewModels(user, siteIds);
        return new DetailedSiteListViewModel(sitesPage.totalCount, sitesPage.moreItems, siteViewModels);
    }

    /**
     * Loads every matching site and builds a full view model for each, sorts them in memory with
     * SiteSorter, then slices the requested page, so the cost grows with the total number of sites
     * rather than the page size.
     */
    private DetailedSiteListViewModel getSitesWithCustomSorting(IAuthenticatedUser user,
                                                                PagingParams pagingParams,
                                                                FilterParams filterParams,
                                                                List<SortOrderClause> sortOrderClauses) {
        List<ISiteSearchResult> siteSearches = getAllSites(user, filterParams);
        List<Integer> siteIds = siteSearches.stream().map(ISiteSearchResult::getId).collect(Collectors.toList());
        List<DetailedSiteViewModel> siteViewModels = getSiteViewModels(user, siteIds);

        List<com.elverel.domain.SortOrderClause> domainSortOrderClauses = ObjectMapper.mapSortOrderClauses(sortOrderClauses);
        SiteSorter.sort(siteViewModels, domainSortOrderClauses);

        com.elverel.domain.PagingParams domainPagingParams = ObjectMapper.mapPagingParams(pagingParams);
        int totalCount = siteViewModels.size();
        // For example 25 sites with startIndex 20 and maxItems 10 gives 25 > 30, so moreItems is
        // false.
        boolean moreItems = totalCount > domainPagingParams.startIndex + domainPagingParams.maxItems;

        List<DetailedSiteViewModel> siteViewModelsPage = WebClientAppUtils.getPage(siteViewModels, domainPagingParams);

        // The total count reported is the number of search results, which can exceed the number of
        // view models if some ids had no site.
        return new DetailedSiteListViewModel(siteSearches.size(), moreItems, siteViewModelsPage);
    }

    /**
     * Fetches the sites and the per-site counts and settings in batched calls keyed by site id,
     * then builds view models in the order of sortedSiteIds, skipping ids with no site. When no
     * sites come back it returns an empty list without making the batched count calls.
     */
    private List<DetailedSiteViewModel> getSiteViewModels(IAuthenticatedUser user, List<Integer> sortedSiteIds) {
        List<ISite> sites = m_siteService.getSitesByIds(user, sortedSiteIds);
        List<DetailedSiteViewModel> siteViewModels = new ArrayList<>();

        if (sites != null && sites.size() > 0) {
            Map<Integer, Integer> usersCountMap = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserCountForSites(user, sortedSiteIds, EnumSet.noneOf(UsersFilter.class)));
            Map<Integer, Integer> licensedUserCountsMap = m_userService.getUserCountByTieredSiteRoleForSites(user, sortedSiteIds, EnumSet.noneOf(UsersFilter.class));
            Map<Integer, Integer> adminsCountMap = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getSiteAdminCount(user, sortedSiteIds, EnumSet.noneOf(UsersFilter.class)));
            // Indexes the fetched sites by id so the loop can follow the caller's order rather
            // than the service's.
            Map<Integer, ISite> sitesMap = Maps.newHashMap();

            for (ISite site : sites) {
                sitesMap.put(site.getId(), site);
            }

            // Storage usage is fetched as a cross-site query because the listed sites can be other
            // than the caller's.
            Map<Integer, Long> siteStorageMap =
                m_crossSiteQueryHandler.makeCrossSiteQuery(
                    "Getting site storage usage information for all sites for a server admin.",
                    () -> m_siteService.getTotalStorageUsed(user, new HashSet<>(sortedSiteIds)));

            boolean serverSubscriptionsEnabled = ConfigOptions.isServerSubscriptionSettingsEnabled(m_app);
            Map<Integer, Boolean> isSchedulingFlowsEnabledMap = m_siteSettingsService.isSchedulingFlowsEnabledOnSites(user, sortedSiteIds);
            Map<Integer, Boolean> isPersonalSpaceEnabledMap = m_siteSettingsService.isPersonalSpaceEnabled(user, sortedSiteIds);
            Map<Integer, Long> personalSpaceStorageQuotaMap = m_siteSettingsService.getPersonalSpaceStorageQuotas(user, sortedSiteIds);
            Map<Integer, Boolean> isNamedSharingEnabledMap = m_siteSettingsService.isNamedSharingEnabled(user, sortedSiteIds);
            Map<Integer, Boolean> isCatalogingEnabledMap = m_siteSettingsService.isCatalogingEnabled(user, sortedSiteIds);
            Map<Integer, AskDataMode> askDataModeMap = m_siteSettingsService.getAskDataMode(user, sortedSiteIds);

            for (Integer siteId : sortedSiteIds) {
                ISite site = sitesMap.get(siteId);

                // Ids the site lookup did not return are skipped rather than failing the list.
                if (site == null) {
                    continue;
                }

                Integer usersCount = usersCountMap.get(siteId);
                Integer licensedUsersCount = licensedUserCountsMap.get(siteId);
                Integer adminsCount = adminsCountMap.get(siteId);
                // Unlike the batched maps above, licensing counts cost three service calls per
                // site.
                Integer creatorCount = longToInt(m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.CREATOR));
                Integer explorerCount = longToInt(m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.EXPLORER));
                Integer viewerCount = longToInt(m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.VIEWER));

                Long storageUsed = siteStorageMap.get(siteId);
                Integer storageQuotaPercentUsed = null;

                // Also requires a storage figure for the site, since the batched map may lack one.
                if (site.isStorageQuotaEnabled() && (site.getStorageQuota() != null) && (site.getStorageQuota() > 0L) &&
                        (storageUsed != null)) {
                    storageQuotaPercentUsed = (int)((float)((storageUsed * 100)) / (float)site.getStorageQuota());
                }

                // A missing quota entry means the quota is treated as not set.
                Long personalSpaceStorageQuota = personalSpaceStorageQuotaMap.get(site.getId());
                boolean isPersonalSpaceStorageQuotaSet = personalSpaceStorageQuota != null;
                SitePersonalSpaceSettingsViewModel personalSpaceSettingsViewModel =
                        new SitePersonalSpaceSettingsViewModel(isPersonalSpaceEnabledMap.get(siteId),
                                isPersonalSpaceStorageQuotaSet, personalSpaceStorageQuota);
                SiteNamedSharingSettingsViewModel namedSharingSettings =
                        new SiteNamedSharingSettingsViewModel(isNamedSharingEnabledMap.get(siteId));
                // These values depend only on server config or the caller, yet are read again on
                // each iteration.
                boolean serverAllowSubscriptionAttachments = m_app.getBool("subscriptions.attachments_enabled");
                UserVisibility userVisibility = m_siteSettingsService.getUserVisibility(user);
                AskDataMode askDataMode = askDataModeMap.get(siteId);
                boolean requestAccessEnabled = m_siteSettingsService.isRequestAccessEnabled(user);
                UserQuotaMode userQuotaMode = deriveUserQuotaMode(site);
                boolean publicCollectionsEnabled = m_siteSettingsService.isPublicCollectionsEnabled(user);

                m_logger.debug("User Quota Mode is currently `{}` for site {}", userQuotaMode.toString(), site.getName());

                DetailedSiteViewModel siteViewModel = new DetailedSiteViewModel(site,
                        usersCount, licensedUsersCount, adminsCount, storageUsed, storageQuotaPercentUsed,
                        serverSubscriptionsEnabled, isSchedulingFlowsEnabledMap.get(siteId), personalSpaceSettingsViewModel,
                        namedSharingSettings, serverAllowSubscriptionAttachments, isCatalogingEnabledMap.get(siteId), userVisibility, requestAccessEnabled, askDataMode, userQuotaMode, creatorCount,
                        explorerCount, viewerCount, publicCollectionsEnabled, null);
                siteViewModels.add(siteViewModel);
            }
        }
        return siteViewModels;
    }

    /**
     * Single-site server-admin view used after an update; the user count here includes hidden
     * users, while the admin and licensed counts use no filters.
     */
    private DetailedSiteViewModel getSiteViewModel(IAuthenticatedUser user, ISite site) {
        int siteId = site.getId();
        Integer usersCount = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUserCountForSite(user, siteId, EnumSet.of(UsersFilter.INCLUDE_HIDDEN_USERS)));
        Map<Integer, Integer> licensedUserCounts = m_userService.getUserCountByTieredSiteRoleForSites(user,
                Lists.newArrayList(siteId), EnumSet.noneOf(UsersFilter.class));
        // Unboxed to int, so the map must hold an entry for siteId.
        int licensedUsersCount = licensedUserCounts.get(siteId);
        Integer adminsCount = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getSiteAdminCount(user, siteId, EnumSet.noneOf(UsersFilter.class)));


        Integer creatorCount = longToInt(m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.CREATOR));
        Integer explorerCount = longToInt(m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.EXPLORER));
        Integer viewerCount = longToInt(m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.VIEWER));

        Long storageUsed = m_siteService.getTotalStorageUsed(user, siteId);

        boolean serverSubscriptionsEnabled = ConfigOptions.isServerSubscriptionSettingsEnabled(m_app);
        boolean isSchedulingFlowsEnabled = m_siteSettingsService.isSchedulingFlowsEnabled(user, siteId);
        SitePersonalSpaceSettingsViewModel personalSpaceSettings = getSitePersonalSpaceSettingsViewModel(user, siteId);
        SiteNamedSharingSettingsViewModel namedSharingSettings = getSiteNamedSharingSettingsViewModel(user, siteId);

        Integer storageQuotaPercentUsed = null;
        // Same guarded percentage as the other views, for example 500 used of 2000 gives 25.
        if (site.isStorageQuotaEnabled() && (site.getStorageQuota() != null) && (site.getStorageQuota() > 0L)) {
            storageQuotaPercentUsed = (int)((float)((storageUsed * 100)) / (float)site.getStorageQuota());
        }

        boolean serverAllowSubscriptionAttachments = m_app.getBool("subscriptions.attachments_enabled");
        boolean isCatalogingEnabled = m_siteSettingsService.isCatalogingEnabled(user, siteId);
        UserVisibility userVisibility = m_siteSettingsService.getUserVisibility(user);
        boolean requestAccessEnabled = m_siteSettingsService.isRequestAccessEnabled(user);
        AskDataMode askDataMode = m_siteSettingsService.getAskDataMode(siteId);
        UserQuotaMode userQuotaMode = deriveUserQuotaMode(site);
        boolean publicCollectionsEnabled = m_siteSettingsService.isPublicCollectionsEnabled(user);
        MaterializedViewsSiteSettings materializedViewsSiteSettings = m_materializedViewService.fetchSiteAdminAccelerationSettings(siteId);
        WorkbookAccelerationSettingsViewModel workbookAccelerationSettings = new WorkbookAccelerationSettingsViewModel(
                materializedViewsSiteSettings.getViewsLimitPerSiteForAccelerationEnabled(),
                materializedViewsSiteSettings.getViewsLimitPerSiteForAcceleration());

        m_logger.debug("User Quota Mode is currently `{}` for site {}", userQuotaMode.toString(), site.getName());

        return new DetailedSiteViewModel(site, usersCount, licensedUsersCount, adminsCount, storageUsed,
                storageQuotaPercentUsed, serverSubscriptionsEnabled, isSchedulingFlowsEnabled, personalSpaceSettings,
                namedSharingSettings, serverAllowSubscriptionAttachments, isCatalogingEnabled, userVisibility,
                requestAccessEnabled, askDataMode, userQuotaMode, creatorCount,
                explorerCount, viewerCount, publicCollectionsEnabled, workbookAccelerationSettings);
    }

    /**
     * Reuses the batched per-site lookups with a one-element list; the enabled flag is unboxed, so
     * the map must contain siteId, and a missing quota entry means the quota is not set.
     */
    private SitePersonalSpaceSettingsViewModel getSitePersonalSpaceSettingsViewModel(IAuthenticatedUser user, int siteId) {
        boolean isPersonalSpaceEnabled = m_siteSettingsService.isPersonalSpaceEnabled(user, Lists.newArrayList(siteId)).get(siteId);
        Long personalSpaceStorageQuota = m_siteSettingsService.getPersonalSpaceStorageQuotas(user, Lists.newArrayList(siteId)).get(siteId);
        boolean isPersonalSpaceStorageQuotaSet = personalSpaceStorageQuota != null;
        return new SitePersonalSpaceSettingsViewModel(isPersonalSpaceEnabled, isPersonalSpaceStorageQuotaSet, personalSpaceStorageQuota);
    }

    /**
     * Same one-element batch lookup; the result is unboxed, so the map must contain siteId.
     */
    private SiteNamedSharingSettingsViewModel getSiteNamedSharingSettingsViewModel(IAuthenticatedUser user, int siteId) {
        boolean isNamedSharingEnabled = m_siteSettingsService.isNamedSharingEnabled(user, Lists.newArrayList(siteId)).get(siteId);
        return new SiteNamedSharingSettingsViewModel(isNamedSharingEnabled);
    }

    /**
     * Maps each search result on the page to its id-and-name view model, keeping page order.
     */
    private List<SiteNameWithIdViewModel> createSiteNameViewModels(PageOfItems<ISiteSearchResult> sitesPage) {
        return sitesPage.itemsInPage.stream().map(SiteNameWithIdViewModel::new).collect(Collectors.toList());
    }

    /**
     * Case-insensitive match against the two accepted names, for example Suspended maps to
     * suspended; any other value, including locked, throws InvalidParameterException.
     */
    private ISite.Status getWebClientSiteStatus(String status) {
        if (status.equalsIgnoreCase(ISite.Status.active.toString())) {
            return ISite.Status.active;
        } else if (status.equalsIgnoreCase(ISite.Status.suspended.toString())) {
            return ISite.Status.suspended;
        } else {
            throw new InvalidParameterException(
                    VizportalErrorCode.NOT_A_SUPPORTED_SITE_STATUS, status + " is not an allowed status.");
        }
    }

    /**
     * Returns the payload's mentions value when a commenting block is present, otherwise the
     * fallback passed in.
     */
    private Boolean isCommentingMentionsEnabled(SiteAdminSettingsViewModel siteSettings, Boolean isCommentingMentionsEnabled) {
        SiteCommentingSettingsViewModel siteCommentingSettings = siteSettings.getSiteCommentingSettings();
        if (siteCommentingSettings != null) {
            isCommentingMentionsEnabled = siteCommentingSettings.isCommentingMentionsEnabled();
        }
        return isCommentingMentionsEnabled;
    }

    /**
     * Returns the payload's commenting value when a commenting block is present, otherwise the
     * fallback passed in.
     */
    private Boolean isCommentingEnabled(SiteAdminSettingsViewModel siteSettings, Boolean isCommentingEnabled) {
        SiteCommentingSettingsViewModel siteCommentingSettings = siteSettings.getSiteCommentingSettings();
        if (siteCommentingSettings != null) {
            isCommentingEnabled = siteCommentingSettings.isCommentingEnabled();
        }
        return isCommentingEnabled;
    }

    @RemotedMethod
    @Instrumented("api.webClient.setRunNowForSites")
    @ApiRegistry(teamAlias = "schedules-team",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "BackgroundJob")
    public void setRunNowForSites(IAuthenticatedUser user,
                                  @PayloadParameter(value = "sites", required = true)
                                                  List<String> siteIdsAsStr,
                                  @PayloadParameter(value = "shouldEnable", required = true)
                                                  boolean shouldEnable) {
        // The string ids are parsed to integers and the whole list is updated in one service call.
        List<Integer> sites = WebClientAppUtils.fromListOfStrings(siteIdsAsStr);
        m_siteSettingsService.setRunNowEnabled(user, sites, shouldEnable);
    }

    @RemotedMethod
    @ApiRegistry(teamAlias = "connectivity",
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @Instrumented("api.webClient.getNumManagedKeychainsForSite")
    public ManagedKeychainCountViewModel getNumManagedKeychainsForSite(IAuthenticatedUser user) {
        // Both counts are for the caller's own site, fetched by two separate calls and logged
        // individually.
        int managedKeychainTotalCount = m_managedKeychainService.getManagedKeychainCountBySite(user, user.getSiteId());
        m_logger.info("Total number of managed keychain entries is {}. ", managedKeychainTotalCount);
        int orphanedManagedKeychainCount = m_managedKeychainService.getOrphanedManagedKeychainCountBySite(user,
                user.getSiteId());
        m_logger.info("Number of Orphaned managed keychain entries is {}.", orphanedManagedKeychainCount);
        return new ManagedKeychainCountViewModel(managedKeychainTotalCount, orphanedManagedKeychainCount);
    }

    @RemotedMethod
    @ApiRegistry(teamAlias = "connectivity",
            latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @Instrumented("api.webClient.deleteOrphanedManagedKeychainsForSite")
    public void deleteOrphanedManagedKeychainsForSite(IAuthenticatedUser user) {
        // Purges only the caller's site's orphaned entries; no site id is taken from the payload.
        m_logger.info("Start purging orphaned managed keychain entries for site id: {}", user.getSiteId());
        m_managedKeychainService.purgeOrphanedManagedKeychainsBySite(user, user.getSiteId());
    }

    @RemotedMethod
    @ApiRegistry(teamAlias = "connectivity")
    @Instrumented("api.webClient.getOAuthClients")
    public OAuthClientListViewModel getOAuthClients(IAuthenticatedUser user) {
        // Returns the caller's site's clients, one view model per client in service order.
        List<IOAuthClient> oauthClients = m_oauthClientService.getOAuthClientsForUserSite(user);
        List<OAuthClientViewModel> oauthClientsViewModels = oauthClients.stream().map(x -> new OAuthClientViewModel(x)).collect(Collectors.toList());
        return new OAuthClientListViewModel(oauthClientsViewModels);
    }

    @RemotedMethod
    @ApiRegistry(teamAlias = "connectivity")
    @Instrumented("api.webClient.addOAuthClients")
    public AddOAuthClientResultListViewModel addOAuthClients(IAuthenticatedUser user,
                                                             LocalizationInfo localizationInfo,
                                                             @PayloadParameter(value = "oauthClients", required = true)
                                                                     List<OAuthClientConfigViewModel> oauthClients) {
        // Copies each payload's class, instance URL, client id, secret and redirect URI into a
        // domain config; the localization info is passed through to the service with the list.
        List<IOAuthClientConfig> clients = oauthClients.stream().map(x -> (IOAuthClientConfig) new OAuthClientConfig(x.m_dbClass, x.m_instanceUrl, x.m_clientId, x.m_clientSecret, x.m_redirectUri)).collect(Collectors.toList());
        List<IAddOAuthClientResult> results = m_oauthClientService.addOAuthClients(user, localizationInfo, clients);
        // Each service result is mapped one to one into a result view model, keeping service
        // order.
        List<AddOAuthClientResultViewModel> addOAuthClientsResult = results.stream().map(x -> new AddOAuthClientResultViewModel(x)).collect(Collectors.toList());
        return new AddOAuthClientResultListViewModel(addOAuthClientsResult);
    }

    @RemotedMethod
    @ApiRegistry(teamAlias = "connectivity")
    @Instrumented("api.webClient.deleteOAuthClients")
    public void deleteOAuthClients(IAuthenticatedUser user,
                                   @PayloadParameter(value = "ids", required = true)
                                           List<String> ids) {
        // Ids are parsed one by one; a non-numeric id throws NumberFormatException partway
        // through, after earlier clients in the list have already been removed.
        for (String id: ids) {
            m_oauthClientService.removeOAuthClientById(user, Integer.parseInt(id));
        }
    }

    /**
     * Non-static so it can reach the outer instance's services and logger. On failure it records
     * the error on the job, logs it, sets the site's self-service flag back to false and deletes
     * every session for the site, undoing the flag that updateSiteSettingsForSiteAdmin set when
     * starting the job; the exception is not rethrown.
     */
    final class SelfServiceSchedulesMigrationAsyncWorker implements IAsyncWorker {
        private final Integer m_siteId;
        private final IAuthenticatedUser m_user;
        private final Collection<Integer> m_scheduleActionTypes;

        /**
         * Private constructor; the worker is built only by updateSiteSettingsForSiteAdmin's V2
         * migration path.
         */
        private SelfServiceSchedulesMigrationAsyncWorker(Integer siteId, IAuthenticatedUser user,
                                                         Collection<Integer> scheduleActionTypes) {
            m_siteId = siteId;
            m_user = user;
            m_scheduleActionTypes = scheduleActionTypes;
        }

        @Override
        public void execute(IJobProgressHandler jobProgress) throws Exception {
            try {
                // The migration service's boolean result is ignored here; only an exception leads
                // to the rollback below.
                m_selfServiceSchedulesSiteMigrationService.migrateToSelfServiceSchedules(m_user,
                        Lists.newArrayList(m_siteId), m_scheduleActionTypes);
                jobProgress.addNote("Finished migrating site " + m_siteId + " to self service schedules.");
            } catch (Exception e) {
                jobProgress.addNote("Error migrating site " + m_siteId + " to self service schedules."
                        + e.getLocalizedMessage());
                m_logger.error("Self Service Schedules Site Migration for Site " + m_siteId + " failed.", e);
                jobProgress.setDetailedStatus("Error migrating site " + m_siteId + ". " + e.getLocalizedMessage());
                m_logger.info(String.format("Setting self_service_schedules_enabled=false for siteId=[%d]", m_siteId));
                m_siteSettingsService.setSiteSelfServiceSchedulesFlag(m_user, m_siteId, false);
                m_sessionService.deleteAllSessionsForSite(m_siteId, true);
                m_logger.info("Deleted all sessions for site " + m_siteId + " including server admin");
            }
        }

        @Override
        public IAsyncJob.Type getType() {
            // Identifies the job to the async job service as a self-service schedules site
            // migration.
            return IAsyncJob.Type.SELF_SERVICE_SCHEDULES_SITE_MIGRATION;
        }
    }

    /**
     * Server configuration, read for feature flags and server-wide settings such as subscriptions.
     */
    private final IAppConfig m_app;
    private final IAsyncJobService m_asyncJobService;
    private final IManagedKeychainService m_managedKeychainService;
    private final ISelfServiceSchedulesSiteMigrationService m_selfServiceSchedulesSiteMigrationService;
    private final ISessionService m_sessionService;
    private final ISiteNameSearchService m_siteNameSearchService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    /**
     * Package-private, like the serializer and logger below, unlike the other fields; this
     * instance is passed to DeleteSitesWorker.
     */
    final ISiteManagementService m_siteManagementService;
    private final IUserService m_userService;
    private final IUserManagementService m_userManagementService;
    private final IFeatureActivationService m_featureActivationService;
    private final ILicensingRoleService m_licensingRoleService;
    /**
     * Set once from saas.enabled in the constructor.
     */
    private final boolean m_isOnlineEnvironment;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final IOAuthClientService m_oauthClientService;
    final WebClientSerializer m_webClientSerializer;
    private final IMaterializedViewService m_materializedViewService;

    /**
     * Per-instance and package-private, and also used by the inner migration worker.
     */
    final Logger m_logger = LoggerFactory.getLogger(WebClientSiteAppService.class);
}
