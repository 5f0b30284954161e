/*
 * Exposes web-client endpoints that read and change background-job resource governance limits.
 * These are the server-wide defaults kept as global settings and the per-site limits kept as
 * token-bucket configurations in the Allegro service. Every endpoint first checks the caller's
 * admin role and the on-premise governance license, then reads global settings or sends batched
 * requests, keyed by site LUID, through the three Allegro clients built in the constructor. An
 * unset limit is null in view models and DEFAULT_CONFIG_VALUE in storage, and runtime limits are
 * hours in view models but seconds in Allegro. Saving server settings writes the global settings
 * first and then re-applies them to every site whose default-limit flag is set.
 */
package com.elverel.api.webclient.impl.resourcegovernance;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.allegro.api.v1.model.AcquireBatchedConcurrencyConfigs;
import com.elverel.allegro.api.v1.model.AcquireBatchedRateLimitConfigs;
import com.elverel.allegro.api.v1.model.AcquireBatchedRateLimits;
import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.AcquireConcurrencyConfig;
import com.elverel.allegro.api.v1.model.AcquireRateLimit;
import com.elverel.allegro.api.v1.model.AcquireRateLimitConfig;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v1.model.UpdateBatchedConcurrencyConfigs;
import com.elverel.allegro.api.v1.model.UpdateBatchedRateLimitConfigs;
import com.elverel.allegro.api.v2.client.Allegro;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AuthMethodName;
import com.elverel.allegro.api.v2.client.IRateLimitService;
import com.elverel.allegro.api.v2.client.service.IConcurrencyConfigurationService;
import com.elverel.allegro.api.v2.client.service.IRateLimitConfigurationService;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.viewmodels.resourcegovernance.ResourceGovernanceServerSettingsViewModel;
import com.elverel.api.webclient.viewmodels.resourcegovernance.ResourceGovernanceSettingsListViewModel;
import com.elverel.api.webclient.viewmodels.resourcegovernance.ResourceGovernanceSettingsViewModel;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettings;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps no per-request state: the only fields are dependencies and the three Allegro clients,
 * which are assigned only in the constructor and shared by all calls.
 */
@ApiRegistry(teamAlias = "schedules-team")
@WebClientApiMethodCollection
@ConditionalOnAppConfiguration(key = "features.OnPremiseGovernance")
public class WebClientResourceGovernanceAppService {
    private final Logger m_logger = LoggerFactory.getLogger(WebClientResourceGovernanceAppService.class);
    private final IAppConfig m_app;
    private final IServerLicenseService m_serverLicenseService;
    private final IGlobalSettingService m_globalSettingService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IAuthorizationService m_authorizationService;
    private final IServiceDiscovery m_serviceDiscovery;
    private final IGovernanceAdminActionTelemetryReporter m_telemetryReporter;
    /**
     * These three are not final because they are assigned inside the constructor's try block; if
     * discovery or client creation throws, any client not yet assigned stays null.
     */
    private IConcurrencyConfigurationService m_concurrencyConfigurationService;
    private IRateLimitConfigurationService m_rateLimitConfigurationService;
    private IRateLimitService m_rateLimitService;

    /**
     * The only filter field processFiltersForAllegroConfigService accepts, compared ignoring case,
     * so "siteId" also matches.
     */
    private static final String FILTER_REQUEST_SITEID = "SITEID";

    /**
     * Scope name put on every TokenBucketId built here; the scope value is always a site LUID, and
     * responses are grouped back per site by that value.
     */
    private static final String ALLEGRO_SCOPE_NAME = "siteLuid";
    /**
     * Namespace passed to each of the three Allegro clients.
     */
    private static final String ALLEGRO_NAMESPACE = "on_premise";
    /**
     * App config key whose value is handed to each client as its API key.
     */
    private static final String ALLEGRO_API_KEY = "allegro.api_key";

    /**
     * Name looked up in service discovery to find the Allegro host and port.
     */
    private static final String ALLEGRO_SERVICE_IN_TSM = "allegro";
    /**
     * This is an app config key, not a descriptor: buildConfigBucketId resolves it through m_app
     * to get the descriptor name of each site's runtime rate-limit bucket.
     */
    private static final String ALLEGRO_RATE_LIMIT_TOKEN = "backgrounder.consume_governance.tokenId.default";
    /**
     * Sentinel for "no limit". Null limits are written as this value, and this value is read back
     * as null, both in global settings and in Allegro capacities.
     */
    private static final Integer DEFAULT_CONFIG_VALUE = Integer.MAX_VALUE;
    /**
     * Refill minute sent with every rate-limit config update, and the nextResetAt reported when
     * that global setting is unset.
     */
    private static final Integer DEFAULT_REFILL_AT_MINUTE = 0;
    /**
     * Factor between the runtime limit in hours, as used in view models and global settings, and
     * in seconds, as stored as Allegro capacity.
     */
    private static final Integer SECONDS_IN_AN_HOUR = 3600;
    /**
     * Quota reported for a site when Allegro returns no available quota for it.
     */
    private static final Integer UNUSED_QUOTA_AMOUNT = 0;

    /**
     * Per-site accumulator used only while processAllegroResponse merges the three batched Allegro
     * responses, with one instance per site LUID. A null rate limit or quota, or a missing map
     * entry, means that response held nothing for the site.
     */
    private class ResourceGovernanceSettings {
        /**
         * Capacity per queue type, filled from concurrency configs. Only Refresh, Flow and
         * Subscription keys can be put, since getJobQueueTypeFromDescriptor returns no other type.
         */
        Map<BackgroundJobQueueType, Integer> m_concurrencyConfigMap;
        /**
         * Runtime capacity in seconds as stored in Allegro; it is converted to hours only when the
         * view model is built.
         */
        Integer m_rateLimit;
        /**
         * Available quota, narrowed from long with Math.toIntExact.
         */
        Integer m_quotaAmount;

        ResourceGovernanceSettings() {
            this.m_concurrencyConfigMap = new HashMap<>();
            m_rateLimit = null;
            m_quotaAmount = null;
        }
        Map<BackgroundJobQueueType, Integer> getConcurrencyConfigMap() {
            return m_concurrencyConfigMap;
        }
        Integer getRateLimit() {
            return m_rateLimit;
        }
        Integer getQuotaAmount(){
            return m_quotaAmount;
        }
        void setRateLimit(Integer rateLimit) {
            m_rateLimit = rateLimit;
        }
        void setQuotaAmount(Integer quotaAmount) {
            m_quotaAmount = quotaAmount;
        }
    }

    /**
     * Stores the dependencies, then resolves a single Allegro instance and builds the
     * concurrency-config, rate-limit-config and rate-limit clients against the same host, port,
     * namespace and API key. Any exception is only logged, so the bean is still created; clients
     * not yet assigned at that point remain null.
     */
    @Autowired
    public WebClientResourceGovernanceAppService(IAppConfig app,
                                                 IServerLicenseService serverLicenseService,
                                                 IGlobalSettingService globalSettingService,
                                                 ISiteService siteService,
                                                 ISiteSettingsService siteSettingsService,
                                                 IAuthorizationService authorizationService,
                                                 IServiceDiscovery serviceDiscovery,
                                                 IGovernanceAdminActionTelemetryReporter governanceAdminActionTelemetryReporter) {
        m_app = app;
        m_serverLicenseService = serverLicenseService;
        m_globalSettingService = globalSettingService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_authorizationService = authorizationService;
        m_serviceDiscovery = serviceDiscovery;
        m_telemetryReporter = governanceAdminActionTelemetryReporter;

        try {
            IServiceLocation service = m_serviceDiscovery.getSingleInstance(ALLEGRO_SERVICE_IN_TSM);
            String host = service.getHost();
            int port = service.getPort();
            m_logger.info("Located service "+ALLEGRO_SERVICE_IN_TSM+" at: "+host+":"+port);

            m_concurrencyConfigurationService = Allegro.getInSecureConcurrencyConfigurationService(
                    ALLEGRO_NAMESPACE, host, port, m_app.getString(ALLEGRO_API_KEY), AuthMethodName.API_KEY);
            m_rateLimitConfigurationService = Allegro.getInSecureRateLimitConfigurationService(
                    ALLEGRO_NAMESPACE, host, port, m_app.getString(ALLEGRO_API_KEY), AuthMethodName.API_KEY);
            m_rateLimitService = Allegro.getInsecureRateLimitService(
                    ALLEGRO_NAMESPACE, host, port, m_app.getString(ALLEGRO_API_KEY), AuthMethodName.API_KEY);
        } catch(Exception ex) {
            m_logger.error("Something went wrong with Allegro Service discovery: "+ex);
        }
    }

    /**
     * Restricted to system admins. getServerSettings yields null for limits stored as
     * DEFAULT_CONFIG_VALUE or holding no number, and 0 for an unset nextResetAt. The result is a
     * new view model holding those same five values.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getResourceGovernanceServerSettings")
    @ApiRegistry(teamAlias = "schedules-team", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"ResourceGovernance"})
    public ResourceGovernanceServerSettingsViewModel getResourceGovernanceServerSettings(IAuthenticatedUser user) {
        throwIfNotSystemAdminUser(user);
        throwIfResourceGovernanceLicenseNotEnabled();
        ResourceGovernanceServerSettingsViewModel settingsViewModel = getServerSettings();
        return new ResourceGovernanceServerSettingsViewModel(
                settingsViewModel.getExtractsConcurrencyLimit(),
                settingsViewModel.getSubscriptionsConcurrencyLimit(),
                settingsViewModel.getFlowsConcurrencyLimit(),
                settingsViewModel.getRuntimeLimit(),
                settingsViewModel.getNextResetAt()
        );
    }

    /**
     * Declared transactional with rollback on any exception. The order matters: validation turns
     * nulls into DEFAULT_CONFIG_VALUE and rejects negatives before anything is stored. The global
     * settings must also be written before updateSitesOnDefaultConfiguration, because its
     * isDefault path re-reads them through getServerSettings.
     */
    @RemotedMethod
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Instrumented("api.webClient.updateResourceGovernanceServerSettings")
    @ApiRegistry(teamAlias = "schedules-team", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"ResourceGovernance"})
    public void updateResourceGovernanceServerSettings(IAuthenticatedUser user,
                                                       @PayloadParameter(value = "resourceGovernanceServerSettings", required = true) ResourceGovernanceServerSettingsViewModel resourceGovernanceServerSettings)
                                                       throws Exception{
        throwIfNotSystemAdminUser(user);
        throwIfResourceGovernanceLicenseNotEnabled();
        // The parameter is replaced by the validated copy, so later steps never see a null limit;
        // a null runtime limit, for example, arrives as DEFAULT_CONFIG_VALUE.
        resourceGovernanceServerSettings = validateServerSettingsAndThrowIfInvalid(resourceGovernanceServerSettings);
        updateGlobalSettingValues(user, resourceGovernanceServerSettings);
        updateSitesOnDefaultConfiguration(user, resourceGovernanceServerSettings);
    }

    /**
     * Open to system and site admins. The filter decides which sites are read, and site admins are
     * limited further in processFiltersForAllegroConfigService and in the no-filter branch below.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getResourceGovernanceSiteSettings")
    @ApiRegistry(teamAlias = "schedules-team", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"ResourceGovernance"})
    public ResourceGovernanceSettingsListViewModel getResourceGovernanceSiteSettings(IAuthenticatedUser user,
                                                                                     @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                                                                     @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
                                                                                     @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        throwIfNotSystemOrSiteAdminUser(user);
        throwIfResourceGovernanceLicenseNotEnabled();

        List<Integer> userSpecifiedSiteIds;
        // A clause whose operator is null, or an IN clause with null values, raises
        // NullPointerException. Both it and InvalidParameterException are rethrown as one
        // InvalidParameterException with a prefixed message, while PermissionDeniedException
        // passes through unchanged.
        try {
            userSpecifiedSiteIds = processFiltersForAllegroConfigService(user, filterParams);
        } catch (NullPointerException | InvalidParameterException ex) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Failed to parse filters. " + ex.getLocalizedMessage());
        }

        List<String> siteLuids;

        // There are three cases. If the filter gave ids, those sites are resolved with the caller
        // as user and mapped to LUIDs. If there are no ids and the caller is a system admin, every
        // site LUID is listed as the service process user. If there are no ids and the caller is a
        // site admin, the request is denied.
        if (userSpecifiedSiteIds.size() != 0) {
            siteLuids = m_siteService.getSitesByIds(user, userSpecifiedSiteIds)
                    .stream()
                    .map(ISite::getLuid)
                    .collect(Collectors.toList());
        } else if (user.isSystemAdmin()) {
            siteLuids = m_siteService.getAllSiteLuids(m_authorizationService.getAuthenticatedServiceProcessUser())
                    .stream()
                    .map(UUID::toString)
                    .collect(Collectors.toList());
        } else {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only server admins can get information about resource governance configs for all sites.");
        }

        // Each site gets four buckets: three concurrency buckets in configTokenBucketIds (3 sites
        // give 9 ids) and one runtime bucket in rateLimitTokenBucketIds (3 ids). The runtime list
        // serves both the config request and the available-quota request.
        List<TokenBucketId> configTokenBucketIds = new ArrayList<>();
        List<TokenBucketId> rateLimitTokenBucketIds = new ArrayList<>();
        siteLuids.forEach(siteLuid -> {
            configTokenBucketIds.add(buildConfigBucketId(siteLuid, BackgroundJobQueueType.Refresh.getAllegroTokenIdConfig()));
            configTokenBucketIds.add(buildConfigBucketId(siteLuid, BackgroundJobQueueType.Flow.getAllegroTokenIdConfig()));
            configTokenBucketIds.add(buildConfigBucketId(siteLuid, BackgroundJobQueueType.Subscription.getAllegroTokenIdConfig()));
            rateLimitTokenBucketIds.add(buildConfigBucketId(siteLuid, ALLEGRO_RATE_LIMIT_TOKEN));
        });

        List<ResourceGovernanceSettingsViewModel> settings = new ArrayList<>();

        // Each call returns a future that is awaited with get() before the next request is sent.
        // The listed exceptions are logged and leave settings empty, so the endpoint returns an
        // empty list. An InvalidParameterException or ArithmeticException from
        // processAllegroResponse is not caught here.
        try {
            AcquireBatchedConcurrencyConfigs concurrencyConfigs = m_concurrencyConfigurationService.getConcurrencyConfigs(
                    new AcquireBatchedTokenBucketIds(configTokenBucketIds)
            ).get();
            AcquireBatchedRateLimitConfigs rateLimitConfigs = m_rateLimitConfigurationService.getRateLimitConfigs(
                    new AcquireBatchedTokenBucketIds(rateLimitTokenBucketIds)
            ).get();
            AcquireBatchedRateLimits rateLimits = m_rateLimitService.getAvailableRateLimitQuotas(
                    new AcquireBatchedTokenBucketIds(rateLimitTokenBucketIds)
            ).get();

            settings = processAllegroResponse(concurrencyConfigs, rateLimitConfigs, rateLimits);
        } catch (AllegroClientException | InterruptedException | IOException | ExecutionException ex) {
            m_logger.error("Failed to get resource governance data: "+ex);
        }

        // The count is the number of sites found in any response, not the number of sites
        // requested.
        return new ResourceGovernanceSettingsListViewModel(settings.size(), false, settings);
    }

    /**
     * Restricted to system admins. Writes the same limits to every listed site: three concurrency
     * capacities and one runtime rate limit in Allegro, then the site default-limit flag, with
     * telemetry after each write. updateSitesOnDefaultConfiguration also calls it, with isDefault
     * true.
     */
    @RemotedMethod
    @Instrumented("api.webClient.updateResourceGovernanceSiteSettings")
    @ApiRegistry(teamAlias = "schedules-team", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"ResourceGovernance"})
    public void updateResourceGovernanceSiteSettings(IAuthenticatedUser user,
                                                     @PayloadParameter(value = "siteIds", required = true) List<String> siteIds,
                                                     @PayloadParameter(value = "extractsConcurrencyLimit", required = false) Integer extractsConcurrencyLimit,
                                                     @PayloadParameter(value = "subscriptionsConcurrencyLimit", required = false) Integer subscriptionsConcurrencyLimit,
                                                     @PayloadParameter(value = "flowsConcurrencyLimit", required = false) Integer flowsConcurrencyLimit,
                                                     @PayloadParameter(value = "runtimeLimit", required = false) Integer runtimeLimit,
                                                     @PayloadParameter(value = "isDefault", required = true) boolean isDefault)
                                                     throws AllegroClientException {
        throwIfNotSystemAdminUser(user);
        throwIfResourceGovernanceLicenseNotEnabled();

        // Stays SITE_DIRECT unless isDefault switches it to SITE_CASCADING below.
        IGovernanceAdminActionTelemetryReporter.Target target = IGovernanceAdminActionTelemetryReporter.Target.SITE_DIRECT;

        // Counts the requested ids before they are resolved to sites; every telemetry event below
        // reports this count.
        Integer num_sites = siteIds.size();
        if (num_sites == 0) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Parameter siteIds should not be empty when updating resource governance site settings");
        }

        // We need site luids when updating the allegro configs
        List<Integer> siteIdsList = siteIds.stream().map(Integer::parseInt).collect(Collectors.toList());
        // The sites are resolved with the caller as user. siteIdsList, not these LUIDs, is what
        // the site-settings flag update receives later.
        List<String> siteLuids =  m_siteService.getSitesByIds(user, siteIdsList)
                .stream()
                .map(ISite::getLuid)
                .collect(Collectors.toList());

        // If isDefault is true, use default server setting values
        if (isDefault) {
            // Any limits passed in are ignored and replaced by the stored server defaults. Stored
            // sentinels come back from getServerSettings as null and are turned back into
            // DEFAULT_CONFIG_VALUE below.
            ResourceGovernanceServerSettingsViewModel defaultServerSettings = getServerSettings();
            extractsConcurrencyLimit = defaultServerSettings.getExtractsConcurrencyLimit();
            subscriptionsConcurrencyLimit = defaultServerSettings.getSubscriptionsConcurrencyLimit();
            flowsConcurrencyLimit = defaultServerSettings.getFlowsConcurrencyLimit();
            runtimeLimit = defaultServerSettings.getRuntimeLimit();
            target = IGovernanceAdminActionTelemetryReporter.Target.SITE_CASCADING;
        }

        // Each list gets one id per site LUID, so each batched update below applies a single
        // capacity to all listed sites.
        List<TokenBucketId> refreshJobConfigTokenBucketIds = new ArrayList<>();
        List<TokenBucketId> flowJobConfigTokenBucketIds = new ArrayList<>();
        List<TokenBucketId> subscriptionConfigTokenBucketIds = new ArrayList<>();
        List<TokenBucketId> runTimeConfigTokenBucketIds = new ArrayList<>();

        siteLuids.forEach((siteId) -> {
            refreshJobConfigTokenBucketIds.add(buildConfigBucketId(siteId, BackgroundJobQueueType.Refresh.getAllegroTokenIdConfig()));
            flowJobConfigTokenBucketIds.add(buildConfigBucketId(siteId, BackgroundJobQueueType.Flow.getAllegroTokenIdConfig()));
            subscriptionConfigTokenBucketIds.add(buildConfigBucketId(siteId, BackgroundJobQueueType.Subscription.getAllegroTokenIdConfig()));
            runTimeConfigTokenBucketIds.add(buildConfigBucketId(siteId, ALLEGRO_RATE_LIMIT_TOKEN));
        });

        // Unset limits are stored as DEFAULT_CONFIG_VALUE; the runtime limit is converted from hours to seconds
        UpdateBatchedConcurrencyConfigs updateRefreshConcurrencyConfig = new UpdateBatchedConcurrencyConfigs(
                new AcquireBatchedTokenBucketIds(refreshJobConfigTokenBucketIds),
                extractsConcurrencyLimit == null ? DEFAULT_CONFIG_VALUE : extractsConcurrencyLimit
        );

        UpdateBatchedConcurrencyConfigs updateFlowConcurrencyConfig = new UpdateBatchedConcurrencyConfigs(
                new AcquireBatchedTokenBucketIds(flowJobConfigTokenBucketIds),
                flowsConcurrencyLimit == null ? DEFAULT_CONFIG_VALUE : flowsConcurrencyLimit
        );

        UpdateBatchedConcurrencyConfigs updateSubscriptionConcurrencyConfig = new UpdateBatchedConcurrencyConfigs(
                new AcquireBatchedTokenBucketIds(subscriptionConfigTokenBucketIds),
                subscriptionsConcurrencyLimit == null ? DEFAULT_CONFIG_VALUE : subscriptionsConcurrencyLimit
        );

        // Only runtime limits below DEFAULT_CONFIG_VALUE / SECONDS_IN_AN_HOUR (596523 hours, by
        // integer division) are multiplied, which keeps the product within int. So 5 hours becomes
        // 18000 seconds, while null, 596523 or more becomes DEFAULT_CONFIG_VALUE.
        UpdateBatchedRateLimitConfigs updateRateLimitConfig = new UpdateBatchedRateLimitConfigs(
                new AcquireBatchedTokenBucketIds(runTimeConfigTokenBucketIds),
                runtimeLimit != null && runtimeLimit < (DEFAULT_CONFIG_VALUE / SECONDS_IN_AN_HOUR) ? SECONDS_IN_AN_HOUR * runtimeLimit : DEFAULT_CONFIG_VALUE,
                DEFAULT_REFILL_AT_MINUTE
        );

        // The four Allegro updates run in a fixed order, each returning before the next. An
        // AllegroClientException is logged and rethrown, and nothing here reverts the updates
        // already sent before it.
        try {
            m_concurrencyConfigurationService.createOrUpdateConcurrencyConfigs(updateRefreshConcurrencyConfig);
            // Telemetry gets the capacity actually sent, so an unset limit is reported as
            // DEFAULT_CONFIG_VALUE.
            m_telemetryReporter.reportGovernanceAdminAction(
                    IGovernanceAdminActionTelemetryReporter.Action.EDIT,
                    target,
                    GlobalSetting.Setting.BG_GOVERNANCE_EXTRACT_CONCURRENCY_LIMIT,
                    updateRefreshConcurrencyConfig.getCapacity(),
                    num_sites
            );

            m_concurrencyConfigurationService.createOrUpdateConcurrencyConfigs(updateFlowConcurrencyConfig);
            m_telemetryReporter.reportGovernanceAdminAction(
                    IGovernanceAdminActionTelemetryReporter.Action.EDIT,
                    target,
                    GlobalSetting.Setting.BG_GOVERNANCE_FLOWS_CONCURRENCY_LIMIT,
                    updateFlowConcurrencyConfig.getCapacity(),
                    num_sites
            );

            m_concurrencyConfigurationService.createOrUpdateConcurrencyConfigs(updateSubscriptionConcurrencyConfig);
            m_telemetryReporter.reportGovernanceAdminAction(
                    IGovernanceAdminActionTelemetryReporter.Action.EDIT,
                    target,
                    GlobalSetting.Setting.BG_GOVERNANCE_SUBSCRIPTION_CONCURRENCY_LIMIT,
                    updateSubscriptionConcurrencyConfig.getCapacity(),
                    num_sites
            );

            // The runtime config is written before the flag, so the flag changes only after all
            // four Allegro updates have returned.
            m_rateLimitConfigurationService.createOrUpdateRateLimitConfigs(updateRateLimitConfig);
            // The flag records whether these sites follow the server defaults.
            // updateSitesOnDefaultConfiguration selects sites by it, and processAllegroResponse
            // reports it.
            m_siteSettingsService.setBackgrounderGovernanceDefaultLimit(user, siteIdsList, isDefault);
            // The runtime capacity is reported in seconds, not hours; for example, 5 hours is
            // reported as 18000.
            m_telemetryReporter.reportGovernanceAdminAction(
                    IGovernanceAdminActionTelemetryReporter.Action.EDIT,
                    target,
                    GlobalSetting.Setting.BG_GOVERNANCE_RUNTIME_LIMIT,
                    updateRateLimitConfig.getCapacity(),
                    num_sites
            );
        } catch (AllegroClientException ex) {
            m_logger.error("Failed to create or update resource governance configs: "+ex);
            throw ex;
        }
    }

    /**
     * Every endpoint runs this license check after its role check, so a non-admin gets
     * PermissionDeniedException even when the license is off.
     */
    private void throwIfResourceGovernanceLicenseNotEnabled() {
        if (!m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED,
                    "Resource Governance license is not enabled");
        }
    }

    /**
     * Only the site-settings read uses this check; the other endpoints require a system admin.
     */
    private void throwIfNotSystemOrSiteAdminUser(IAuthenticatedUser authenticatedUser) {
        if (!authenticatedUser.isSystemAdmin() && !authenticatedUser.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system or site admin can get or update Resource Governance settings.");
        }
    }

    /**
     * Guards the server-settings read and update and the site-settings update.
     */
    private void throwIfNotSystemAdminUser(IAuthenticatedUser authenticatedUser) {
        if (!authenticatedUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system admin can get or update server Resource Governance settings.");
        }
    }

    /**
     * Returns the site ids named by the filter, or an empty list when there is no filter, which
     * the caller treats as "all sites". Only the first clause is used, because each branch either
     * throws or breaks out of the loop. For example, clauses [siteId eq 7, foo eq 1] give [7] and
     * the second clause is never checked.
     */
    private List<Integer> processFiltersForAllegroConfigService(IAuthenticatedUser authenticatedUser, FilterParams filterParams) {
        List<Integer> userSpecifiedSiteIds = new ArrayList<>();
        if (filterParams != null && filterParams.clauses != null && filterParams.clauses.size() != 0) {
            for (FilterClause filter : filterParams.clauses) {

                // A null field does not equal the constant, so it is rejected here too.
                if(!FILTER_REQUEST_SITEID.equalsIgnoreCase(filter.field)) {
                    throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                            "Filter field is not allowed: " + filter.field);
                }

                // Operators are matched, ignoring case, against the short names of the domain
                // FilterClause.Operator values.
                if (filter.operator.equalsIgnoreCase(com.elverel.domain.FilterClause.Operator.EQUALS.getShortName())) {
                    // A site admin may ask only for the site they are signed in to: a user of site
                    // 7 filtering on 8 is denied. A non-numeric value makes parseInt throw
                    // NumberFormatException.
                    if (!authenticatedUser.isSystemAdmin() && Integer.parseInt(filter.value) != authenticatedUser.getSiteId()) {
                        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                "Non server admins are forbidden to get information about resource governance configs" +
                                        "for other sites.");
                    }
                    userSpecifiedSiteIds.add(Integer.parseInt(filter.value));
                    break;
                } else if (filter.operator.equalsIgnoreCase(com.elverel.domain.FilterClause.Operator.IN.getShortName())) {
                    // IN is for system admins only, even when the list holds only the caller's own
                    // site.
                    if (!authenticatedUser.isSystemAdmin()) {
                        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                "Only server admins can get information about resource governance configs" +
                                        "for multiple sites.");
                    }
                    userSpecifiedSiteIds = filter.values.stream().map(Integer::parseInt).collect(Collectors.toList());
                    break;
                } else {
                    throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                            "Filter operator is not allowed: " + filter.operator);
                }
            }
        }
        return userSpecifiedSiteIds;
    }

    /**
     * The second argument is an app config key, and its configured value becomes the bucket
     * descriptor name. The bucket is scoped by ALLEGRO_SCOPE_NAME to the given site LUID.
     */
    private TokenBucketId buildConfigBucketId(String scopeValue, String allegroTokenIdConfig) {
        return new TokenBucketId(m_app.getString(allegroTokenIdConfig), ALLEGRO_SCOPE_NAME, scopeValue);
    }

    /**
     * Stored DEFAULT_CONFIG_VALUE gives null. An absent setting (a null string, which
     * Integer.valueOf rejects with NumberFormatException) or non-numeric text gives defaultValue.
     * For example, "4" gives 4, "2147483647" gives null and "abc" gives defaultValue; every caller
     * here passes null as the default.
     */
    private Integer getGlobalSettingAndConvertToIntegerWithDefault(GlobalSetting.Setting settingName, Integer defaultValue) {
        String globalSetting = m_globalSettingService.getString(settingName, null);
        try {
            Integer globalVal = Integer.valueOf(globalSetting);
            if (globalVal.equals(DEFAULT_CONFIG_VALUE)) {
                return null;
            }
            return globalVal;
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Maps null to DEFAULT_CONFIG_VALUE and rejects negatives, while zero and positive values pass
     * unchanged. This also covers nextResetAt, so an unset one is stored as DEFAULT_CONFIG_VALUE
     * and later read by getServerSettings as null, then 0.
     */
    private int checkIntegerValueAndThrowIfInvalid(GlobalSetting.Setting settingName, Integer value) {
        if (value == null) {
            return DEFAULT_CONFIG_VALUE;
        }

        if (value < 0) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Invalid value for setting "+settingName.name);
        }
        return value;
    }

    /**
     * Stores the value as text, with null becoming DEFAULT_CONFIG_VALUE, then reports telemetry
     * with target DEFAULT and no site count. Called from updateGlobalSettingValues the value is
     * never null, so unset limits are reported as DEFAULT_CONFIG_VALUE.
     */
    private void updateGlobalSettingValue(IAuthenticatedUser authenticatedUser, GlobalSetting.Setting settingName, Integer value) {
        String valueString = value == null ? String.valueOf(DEFAULT_CONFIG_VALUE) : value.toString();
        m_globalSettingService.setString(authenticatedUser, settingName, valueString);
        m_telemetryReporter.reportGovernanceAdminAction(
                IGovernanceAdminActionTelemetryReporter.Action.EDIT,
                IGovernanceAdminActionTelemetryReporter.Target.DEFAULT,
                settingName,
                value,
                null
        );
    }

    /**
     * Merges the three responses into one ResourceGovernanceSettings per scope value, that is per
     * site LUID, then builds one view model per site. Iteration runs over HashMap keys, so the
     * result order need not match the request order. A site missing from all three responses is
     * left out.
     */
    private List<ResourceGovernanceSettingsViewModel> processAllegroResponse(
            AcquireBatchedConcurrencyConfigs concurrencyConfigs,
            AcquireBatchedRateLimitConfigs rateLimitConfigs,
            AcquireBatchedRateLimits rateLimits) {
        Map<String, ResourceGovernanceSettings> settingMap = new HashMap<>();
        List<ResourceGovernanceSettingsViewModel> response = new ArrayList<>();

        processConcurrencyConfigAllegroResponse(settingMap, concurrencyConfigs);
        processRateLimitConfigAllegroResponse(settingMap, rateLimitConfigs);
        processRateLimitAllegroResponse(settingMap, rateLimits);

        // Each site is looked up again by LUID for its id, name, URL namespace and default-limit
        // flag.
        for (String luid : settingMap.keySet()) {
            ISite site = m_siteService.getSiteByLuid(luid);
            ISiteSettings siteSettings = site.getSiteSettings();
            ResourceGovernanceSettings settings = settingMap.get(luid);
            Map<BackgroundJobQueueType, Integer> allegroConfigMap = settings.getConcurrencyConfigMap();
            Integer extract = allegroConfigMap.get(BackgroundJobQueueType.Refresh);
            Integer subscription = allegroConfigMap.get(BackgroundJobQueueType.Subscription);
            Integer flow = allegroConfigMap.get(BackgroundJobQueueType.Flow);
            Integer rateLimit = settings.getRateLimit();
            Integer quotaAmount = settings.getQuotaAmount();
            // Capacities that are missing or equal to DEFAULT_CONFIG_VALUE become null. Runtime
            // seconds are divided by SECONDS_IN_AN_HOUR with integer division, so 18000 gives 5
            // and 5400 gives 1, and a missing quota gives 0.
            ResourceGovernanceSettingsViewModel resourceGovernanceSettingsViewModel = new ResourceGovernanceSettingsViewModel(
                    String.valueOf(site.getId()),
                    site.getName(),
                    site.getUrlNamespace(),
                    extract == null || extract.equals(DEFAULT_CONFIG_VALUE) ? null : extract,
                    subscription == null || subscription.equals(DEFAULT_CONFIG_VALUE) ? null : subscription,
                    flow == null || flow.equals(DEFAULT_CONFIG_VALUE) ? null : flow,
                    rateLimit == null || rateLimit.equals(DEFAULT_CONFIG_VALUE) ? null :
                            rateLimit == null ? null : (rateLimit/SECONDS_IN_AN_HOUR),
                    quotaAmount == null ? UNUSED_QUOTA_AMOUNT : quotaAmount,
                    siteSettings.isBackgrounderGovernanceDefaultLimitEnabled()
            );
            response.add(resourceGovernanceSettingsViewModel);
        }

        return response;
    }

    /**
     * For each returned config, the descriptor name picks the queue type and the scope value picks
     * the site, whose entry is created on first sight. A null or empty response leaves the map
     * unchanged, and an unknown descriptor aborts with InvalidParameterException.
     */
    private void processConcurrencyConfigAllegroResponse(Map<String, ResourceGovernanceSettings> settings,
                                                         AcquireBatchedConcurrencyConfigs concurrencyConfigs) {
        if (concurrencyConfigs != null && concurrencyConfigs.getConcurrencyConfigs() != null
                && !concurrencyConfigs.getConcurrencyConfigs().isEmpty()) {

            List<AcquireConcurrencyConfig> acquireConcurrencyConfigList = concurrencyConfigs.getConcurrencyConfigs();
            for (AcquireConcurrencyConfig concurrencyConfig : acquireConcurrencyConfigList) {
                TokenBucketId tokenBucketId = concurrencyConfig.getTokenBucketId();
                Integer capacity = concurrencyConfig.getCapacity();
                String descriptorName = tokenBucketId.getTokenBucketDescriptorName();
                String scopeValue = tokenBucketId.getScopeValue();
                ResourceGovernanceSettings currentSetting = settings.get(scopeValue);
                if (currentSetting == null) {
                    currentSetting = new ResourceGovernanceSettings();
                    settings.put(scopeValue, currentSetting);
                }
                Map<BackgroundJobQueueType, Integer> concurrencyConfigMap = currentSetting.getConcurrencyConfigMap();
                concurrencyConfigMap.put(getJobQueueTypeFromDescriptor(descriptorName), capacity);
            }
        }
    }

    /**
     * Stores each runtime config capacity in seconds on its site; a later config for the same site
     * overwrites the earlier one.
     */
    private void processRateLimitConfigAllegroResponse(Map<String, ResourceGovernanceSettings> settings,
                                                         AcquireBatchedRateLimitConfigs rateLimitConfigs) {
        if (rateLimitConfigs != null && rateLimitConfigs.getRateLimitConfigs() != null
                && !rateLimitConfigs.getRateLimitConfigs().isEmpty()) {

            List<AcquireRateLimitConfig> acquireRateLimitConfigList = rateLimitConfigs.getRateLimitConfigs();
            for (AcquireRateLimitConfig rateLimitConfig : acquireRateLimitConfigList) {
                TokenBucketId tokenBucketId = rateLimitConfig.getTokenBucketId();
                String scopeValue = tokenBucketId.getScopeValue();
                ResourceGovernanceSettings currentSetting = settings.get(scopeValue);
                if (currentSetting == null) {
                    currentSetting = new ResourceGovernanceSettings();
                    settings.put(scopeValue, currentSetting);
                }
                currentSetting.setRateLimit(rateLimitConfig.getCapacity());
            }
        }
    }

    /**
     * Stores each site's available quota as an int; Math.toIntExact throws ArithmeticException if
     * the quota is outside int range.
     */
    private void processRateLimitAllegroResponse(Map<String, ResourceGovernanceSettings> settings,
                                                    AcquireBatchedRateLimits rateLimits) {
        if (rateLimits != null && rateLimits.getRateLimit() != null
                && !rateLimits.getRateLimit().isEmpty()) {

            List<AcquireRateLimit> acquireRateLimitList = rateLimits.getRateLimit();
            for (AcquireRateLimit rateLimit : acquireRateLimitList) {
                TokenBucketId tokenBucketId = rateLimit.getTokenBucketId();
                String scopeValue = tokenBucketId.getScopeValue();
                ResourceGovernanceSettings currentSetting = settings.get(scopeValue);
                if (currentSetting == null) {
                    currentSetting = new ResourceGovernanceSettings();
                    settings.put(scopeValue, currentSetting);
                }
                currentSetting.setQuotaAmount(Math.toIntExact(rateLimit.getQuotaAmount()));
            }
        }
    }

    /**
     * Reverses buildConfigBucketId for concurrency buckets by comparing the descriptor name,
     * ignoring case, with the configured descriptor of Refresh, then Flow, then Subscription. The
     * first match wins, so if two types share a configured descriptor, the earlier type is
     * returned.
     */
    private BackgroundJobQueueType getJobQueueTypeFromDescriptor(String descriptorName) {
        if (descriptorName.equalsIgnoreCase(m_app.getString(BackgroundJobQueueType.Refresh.getAllegroTokenIdConfig()))) {
            return BackgroundJobQueueType.Refresh;
        } else if (descriptorName.equalsIgnoreCase(m_app.getString(BackgroundJobQueueType.Flow.getAllegroTokenIdConfig()))) {
            return BackgroundJobQueueType.Flow;
        } else if (descriptorName.equalsIgnoreCase(m_app.getString(BackgroundJobQueueType.Subscription.getAllegroTokenIdConfig()))) {
            return BackgroundJobQueueType.Subscription;
        } else {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Unknown descriptorName: " + descriptorName);
        }
    }

    /**
     * Returns a copy in which every field is non-null. A negative value throws
     * InvalidParameterException naming its setting before anything is written. For example, (4,
     * null, 2, 5, -1) fails on nextResetAt, while (4, null, 2, 5, 0) gives (4,
     * DEFAULT_CONFIG_VALUE, 2, 5, 0).
     */
    private ResourceGovernanceServerSettingsViewModel validateServerSettingsAndThrowIfInvalid(ResourceGovernanceServerSettingsViewModel resourceGovernanceServerSettings) {
        int extractsConcurrencyLimit = checkIntegerValueAndThrowIfInvalid(
                GlobalSetting.Setting.BG_GOVERNANCE_EXTRACT_CONCURRENCY_LIMIT, resourceGovernanceServerSettings.getExtractsConcurrencyLimit());
        int subscriptionsConcurrencyLimit = checkIntegerValueAndThrowIfInvalid(
                GlobalSetting.Setting.BG_GOVERNANCE_SUBSCRIPTION_CONCURRENCY_LIMIT, resourceGovernanceServerSettings.getSubscriptionsConcurrencyLimit());
        int flowConcurrencyLimit = checkIntegerValueAndThrowIfInvalid(
                GlobalSetting.Setting.BG_GOVERNANCE_FLOWS_CONCURRENCY_LIMIT, resourceGovernanceServerSettings.getFlowsConcurrencyLimit());
        int runTimeLimit = checkIntegerValueAndThrowIfInvalid(
                GlobalSetting.Setting.BG_GOVERNANCE_RUNTIME_LIMIT, resourceGovernanceServerSettings.getRuntimeLimit());
        int nextResetAt = checkIntegerValueAndThrowIfInvalid(
                GlobalSetting.Setting.BG_GOVERNANCE_NEXT_RESET_AT, resourceGovernanceServerSettings.getNextResetAt());
        return new ResourceGovernanceServerSettingsViewModel(extractsConcurrencyLimit, subscriptionsConcurrencyLimit,
                flowConcurrencyLimit, runTimeLimit, nextResetAt);
    }

    /**
     * Writes the five settings in a fixed order, with one telemetry event per setting.
     */
    private void updateGlobalSettingValues(IAuthenticatedUser authenticatedUser, ResourceGovernanceServerSettingsViewModel resourceGovernanceServerSettings) {
        updateGlobalSettingValue(authenticatedUser, GlobalSetting.Setting.BG_GOVERNANCE_EXTRACT_CONCURRENCY_LIMIT, resourceGovernanceServerSettings.getExtractsConcurrencyLimit());
        updateGlobalSettingValue(authenticatedUser, GlobalSetting.Setting.BG_GOVERNANCE_SUBSCRIPTION_CONCURRENCY_LIMIT, resourceGovernanceServerSettings.getSubscriptionsConcurrencyLimit());
        updateGlobalSettingValue(authenticatedUser, GlobalSetting.Setting.BG_GOVERNANCE_FLOWS_CONCURRENCY_LIMIT, resourceGovernanceServerSettings.getFlowsConcurrencyLimit());
        updateGlobalSettingValue(authenticatedUser, GlobalSetting.Setting.BG_GOVERNANCE_RUNTIME_LIMIT, resourceGovernanceServerSettings.getRuntimeLimit());
        updateGlobalSettingValue(authenticatedUser, GlobalSetting.Setting.BG_GOVERNANCE_NEXT_RESET_AT, resourceGovernanceServerSettings.getNextResetAt());
    }

    /**
     * Asks getSites for as many sites as getSiteCount reports, keeps those with the default-limit
     * flag set, and pushes the defaults to them with isDefault true. Because isDefault makes the
     * site update re-read global settings, the limits passed here are replaced by what
     * updateGlobalSettingValues just stored. If no site is flagged, Allegro is not called.
     */
    private void updateSitesOnDefaultConfiguration(IAuthenticatedUser authenticatedUser, ResourceGovernanceServerSettingsViewModel resourceGovernanceServerSettings) throws AllegroClientException {
        List<ISite> results = m_siteService.getSites(authenticatedUser, 0, m_siteService.getSiteCount(authenticatedUser));
        List<String> siteIds = new ArrayList<>();
        results.forEach(site -> {
            ISiteSettings siteSettings = site.getSiteSettings();
            if (siteSettings.isBackgrounderGovernanceDefaultLimitEnabled()) {
                siteIds.add(String.valueOf(site.getId()));
            }
        });
        if (!siteIds.isEmpty()) {
            updateResourceGovernanceSiteSettings(authenticatedUser, siteIds, resourceGovernanceServerSettings.getExtractsConcurrencyLimit(),
                    resourceGovernanceServerSettings.getSubscriptionsConcurrencyLimit(), resourceGovernanceServerSettings.getFlowsConcurrencyLimit(),
                    resourceGovernanceServerSettings.getRuntimeLimit(), true);
        }
    }

    /**
     * Limits that are unset, non-numeric or equal to the sentinel come back as null, and
     * nextResetAt falls back to DEFAULT_REFILL_AT_MINUTE. Serves both the server-settings read and
     * the defaults for site updates with isDefault set.
     */
    private ResourceGovernanceServerSettingsViewModel getServerSettings() {
        Integer extractsConcurrencyLimit = getGlobalSettingAndConvertToIntegerWithDefault(
                GlobalSetting.Setting.BG_GOVERNANCE_EXTRACT_CONCURRENCY_LIMIT, null);
        Integer subscriptionsConcurrencyLimit = getGlobalSettingAndConvertToIntegerWithDefault(
                GlobalSetting.Setting.BG_GOVERNANCE_SUBSCRIPTION_CONCURRENCY_LIMIT, null);;
        Integer flowsConcurrencyLimit = getGlobalSettingAndConvertToIntegerWithDefault(
                GlobalSetting.Setting.BG_GOVERNANCE_FLOWS_CONCURRENCY_LIMIT, null);;
        Integer runtimeLimit = getGlobalSettingAndConvertToIntegerWithDefault(
                GlobalSetting.Setting.BG_GOVERNANCE_RUNTIME_LIMIT, null);;
        Integer nextResetAt = getGlobalSettingAndConvertToIntegerWithDefault(
                GlobalSetting.Setting.BG_GOVERNANCE_NEXT_RESET_AT, null);;

        return new ResourceGovernanceServerSettingsViewModel(
                extractsConcurrencyLimit,
                subscriptionsConcurrencyLimit,
                flowsConcurrencyLimit,
                runtimeLimit,
                nextResetAt == null ? DEFAULT_REFILL_AT_MINUTE : nextResetAt
        );
    }
}
