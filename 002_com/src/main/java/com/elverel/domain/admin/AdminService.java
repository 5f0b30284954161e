/*
 * Answers admin queries about worker processes and server-wide settings. The constructor builds
 * one status helper per worker process type, all sharing the same config, identity and discovery
 * dependencies. Status calls look up the helper for a type and combine per-process results into
 * one system status. Settings calls gather global settings, i18n defaults and app-config keys into
 * positional settings objects. The boolean predicates combine deployment mode (the
 * "public.enabled" and "saas.enabled" config keys), feature activation, licensing and global
 * settings.
 */
package com.elverel.domain.admin;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageAndLocale;
import com.elverel.core.util.BooleanUtils;
import com.elverel.domain.backgroundjobs.IActiveDirectorySyncScheduleManager;
import com.elverel.domain.exception.ServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.IAuthenticationType;
import com.elverel.model.workgroup.util.AdminVizEnabler;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AdminService implements IAdminService
{
    /**
     * Filled once in the constructor and never changed afterwards. The status methods find a
     * helper by type, and getAllWorkerProcessInfos walks all values. Because this is a HashMap,
     * the combined process list comes out in hash iteration order, not in the order the entries
     * were put.
     */
    private final Map<IWorkerProcessInfo.Type, WorkerStatusHelper> m_helpers;

    private final IGlobalSettingService m_globalSettingService;
    private final IInternationalizationService m_i18nService;
    private final AdminVizEnabler m_adminVizEnabler;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IActiveDirectorySyncScheduleManager m_activeDirectorySyncScheduleProxy;
    private final ServiceDiscoveryClient m_discoveryClient;
    private final IWorkerIdentityService m_workerIdentityService;
    private final IAppConfig m_appConfig;
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Not final and protected, so a subclass can replace it; every non-Active status and
     * guest-disabled trace goes through it.
     */
    protected Logger m_logger = LoggerFactory.getLogger(AdminService.class);

    /**
     * Field-injected, so it is set only after the constructor returns and must not be used there.
     * Flows, cataloging, extract query configuration and guest licensing read it.
     */
    @Autowired
    private IServerLicenseService m_serverLicenseService;

    /**
     * searchService is not stored; only the search-server helper receives it. The other helpers
     * get just app, workerIdentityService and discoveryClient.
     */
    @Autowired
    public AdminService(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient, ISearchService searchService,
                        IGlobalSettingService globalSettingService, IInternationalizationService i18nService,
                        IActiveDirectorySyncScheduleManager activeDirectorySyncScheduleProxy, AdminVizEnabler adminVizEnabler, IAuthenticationConfigurationService authenticationConfigService,
                        IFeatureActivationService featureActivationService)
    {
        m_appConfig = app;
        m_globalSettingService = globalSettingService;
        m_i18nService = i18nService;
        m_activeDirectorySyncScheduleProxy = activeDirectorySyncScheduleProxy;
        m_adminVizEnabler = adminVizEnabler;
        m_authenticationConfigService = authenticationConfigService;
        m_discoveryClient = discoveryClient;
        m_workerIdentityService = workerIdentityService;
        m_featureActivationService = featureActivationService;

        // Each of the fifteen Type values put below needs an entry here, because
        // getWorkerProcessStatus and getSystemStatus use m_helpers.get(type) and call the result
        // without a null check.
        m_helpers = Maps.newHashMap();
        m_helpers.put(IWorkerProcessInfo.Type.BACKGROUNDER, new BackgrounderWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.CACHESERVER, new CacheServerWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.CLUSTERCONTROLLER, new ClusterControllerWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.DATAENGINE, new DataengineWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.DATASERVER, new DataserverWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.FILESTORE, new FilestoreWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.FLOWPROCESSOR, new FlowprocessorWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.GATEWAY, new GatewayWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.HYPER, new HyperWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.REPOSITORY, new RepositoryWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.VIZPORTAL, new VizportalWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.VIZQLSERVER, new VizqlserverWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        // This is the only helper that takes the search service as well as the three shared
        // dependencies.
        m_helpers.put(IWorkerProcessInfo.Type.SEARCHSERVER, new SearchServiceWorkerStatusHelper(app, workerIdentityService, discoveryClient, searchService));
        m_helpers.put(IWorkerProcessInfo.Type.ZOOKEEPER, new ZookeeperWorkerStatusHelper(app, workerIdentityService, discoveryClient));
        m_helpers.put(IWorkerProcessInfo.Type.METRICS, new MetricsWorkerStatusHelper(app, workerIdentityService, discoveryClient));
    }

    /**
     * Returns a list of all hosts (nodes) that are part of the cluster.
     */
    @Override
    public List<String> getAllHosts()
    {
        // Treats each registered cluster-controller instance as one cluster node and maps its host
        // through getNonLocalName. Nothing removes duplicates, so two controller instances on one
        // host yield that host twice.
        List<String> ccHosts = m_discoveryClient.findInstances(IWorkerProcessInfo.Type.CLUSTERCONTROLLER.serviceName())
                                                .stream()
                                                .map(serviceInstanceInfo -> m_workerIdentityService.getNonLocalName(serviceInstanceInfo.getHost()))
                                                .collect(Collectors.toList());
        // If discovery finds no controller instances, the result is a one-element list built from
        // "localhost" through getNonLocalName. Callers therefore always get at least one host.
        return ccHosts.isEmpty() ? Collections.singletonList(m_workerIdentityService.getNonLocalName("localhost")) : ccHosts;
    }

    /**
     * Get worker process infos for all hosts.
     */
    @Override
    public List<IWorkerProcessInfo> getAllWorkerProcessInfos(IAuthenticatedUser user, boolean skipPermissionCheck) throws PermissionDeniedException
    {
        // With skipPermissionCheck true, the && short-circuits and user is never touched, so user
        // may be null. getSystemStatus relies on this when access came from an allowed IP with no
        // user.
        if (!skipPermissionCheck && !user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Access denied.");
        }

        List<IWorkerProcessInfo> workerProcessInfoList = new ArrayList<>();

        // Concatenates every helper's list; a helper that finds no processes adds nothing.
        for (WorkerStatusHelper helper : m_helpers.values())
        {
            workerProcessInfoList.addAll(helper.getWorkerProcessInfoList());
        }

        return workerProcessInfoList;
    }

    /**
     * Get worker process status for a specific host and port.
     */
    @Override
    public IWorkerProcessStatus getWorkerProcessStatus(IAuthenticatedUser user, String stringType, String host, int port) throws Exception
    {
        // Stricter than getSystemStatus: only system admins pass, and allowed IPs and site admins
        // get no exception.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Access denied.");
        }

        IWorkerProcessInfo.Type type = IWorkerProcessInfo.Type.fromString(stringType);

        // fromString gives null for an unrecognised type name. That becomes an
        // InvalidParameterException before any helper lookup.
        if (type == null)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Invalid process type: " + stringType);
        }

        WorkerStatusHelper helper = m_helpers.get(type);

        // The helper resolves the host and port to a process info first; the status is then asked
        // for that info, not for the raw host and port.
        IWorkerProcessInfo workerProcessInfo = helper.validateAndGetWorkerProcessInfo(host, port);

        IWorkerProcessStatus status = helper.getWorkerProcessStatus(workerProcessInfo);

        // A non-Active status is only logged at info level and is still returned unchanged to the
        // caller.
        if (!status.getStatus().equals(IWorkerProcessStatus.Status.Active))
        {
            m_logger.info(String.format(
                "Worker process type %s at host %s port %s had non Active status %s",
                stringType, host, port, status.getStatus()));
        }

        return status;
    }

    /**
     * Get the status of the whole system.
     */
    @Override
    public ISystemStatus getSystemStatus(IAuthenticatedUser user, boolean allowedIP) throws Exception
    {
        // An allowed IP skips the user check entirely. Otherwise the user must be non-null and a
        // site or system admin. Example: allowedIP false with a site admin passes; allowedIP false
        // with a null user is denied.
        if (!allowedIP && (user == null || (!user.isSiteAdmin() && !user.isSystemAdmin())))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Access denied.");
        }

        List<IWorkerProcessStatus> workerProcessStatusList = new ArrayList<>();

        // Passes true because access was already decided above under a wider rule. The
        // system-admin-only check would reject site admins and throw on a null user.
        for (IWorkerProcessInfo workerProcessInfo : getAllWorkerProcessInfos(user, true))
        {
            // Each info came from one of the map's helpers, so its type is expected to find a
            // helper here. This holds only while each helper reports infos of its own type.
            WorkerStatusHelper helper = m_helpers.get(workerProcessInfo.getType());

            workerProcessStatusList.add(helper.getWorkerProcessStatus(workerProcessInfo));
        }

        // An empty process list still yields Active, because getOverallSystemStatus finds none of
        // its failing statuses.
        IWorkerProcessStatus.Status overallSystemStatus = getOverallSystemStatus(workerProcessStatusList);

        return new SystemStatus(overallSystemStatus, workerProcessStatusList);
    }

    /**
     * @return server settings
     */
    @Override
    public IServerSettings getServerSettings(IAuthenticatedUser user)
        throws PermissionDeniedException, ServerErrorException
    {
        // Only system admins may read these settings; site admins are refused.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Access denied.");
        }

        // Every setting read from globalSettingMap below must be listed here, since the map holds
        // only what this single getSettings call returns.
        List<GlobalSetting.Setting> globalSettingNames = Lists.newArrayList(
            GlobalSetting.Setting.EMBEDDED_CREDENTIALS,
            GlobalSetting.Setting.ALLOW_SCHEDULING,
            GlobalSetting.Setting.REMEMBER_PASSWORDS_FOREVER,
            GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER,
            GlobalSetting.Setting.ENABLE_GUEST,
            GlobalSetting.Setting.START_PAGE_URI,
            GlobalSetting.Setting.ENABLE_REFRESH_TOKENS,
            GlobalSetting.Setting.PERSONAL_SANDBOX_BY_DEFAULT_ENABLED,
            GlobalSetting.Setting.SIGN_IN_NOTE_TEXT,
            GlobalSetting.Setting.SIGN_IN_NOTE_URL,
            GlobalSetting.Setting.RUN_NOW_ENABLED,
            GlobalSetting.Setting.LINKED_TASKS_ENABLED,
            GlobalSetting.Setting.LINKED_TASK_RUN_NOW_ENABLED,
            GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED,
            GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED);

        Map<GlobalSetting.Setting, String> globalSettingMap;
        try
        {
          globalSettingMap = m_globalSettingService.getSettings(
              globalSettingNames);
        }
        catch (NoSuchElementException e)
        {
            // Rewraps the failure as a ServerErrorException with the original message and
            // e.getCause(), so the NoSuchElementException itself is not chained as the cause.
            throw new ServerErrorException(e.getMessage(), e.getCause());
        }

        final boolean embeddedCredentialsEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.EMBEDDED_CREDENTIALS));
        final boolean schedulingEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.ALLOW_SCHEDULING));
        final boolean savedPasswordsEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.REMEMBER_PASSWORDS_FOREVER));
        final boolean savedAccessTokensEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER));
        final boolean guestEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.ENABLE_GUEST));
        final boolean refreshTokenEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.ENABLE_REFRESH_TOKENS));
        // Read through isPersonalSandboxEnabledOnServer rather than from the map. It needs the
        // PersonalSpace feature active plus PERSONAL_SANDBOX_ENABLED, which is not in the fetched
        // list.
        final boolean personalSandboxEnabled = isPersonalSandboxEnabledOnServer();
        final boolean personalSandboxByDefaultEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.PERSONAL_SANDBOX_BY_DEFAULT_ENABLED));
        final boolean runNowEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.RUN_NOW_ENABLED));
        // Text and URL are null whenever the SignInNote flag is off, even if values are stored;
        // the flag is checked separately for each field.
        final String signInNoteText =
            isSignInNoteEnabled() ? globalSettingMap.get(GlobalSetting.Setting.SIGN_IN_NOTE_TEXT) : null;
        final String signInNoteUrl =
            isSignInNoteEnabled() ? globalSettingMap.get(GlobalSetting.Setting.SIGN_IN_NOTE_URL) : null;
        final String defaultStartPage = globalSettingMap.get(GlobalSetting.Setting.START_PAGE_URI);
        // Language and locale come from the i18n service as codes, not from global settings.
        final String defaultLanguage = m_i18nService.getDefaultLanguage().getCode();
        final String defaultLocale = m_i18nService.getDefaultLocale().getCode();
        // Reflects the sync scheduler's own state, not a global setting.
        final boolean scheduledActiveDirectorySyncEnabled = m_activeDirectorySyncScheduleProxy.isEnabled();
        final boolean linkedTaskSchedulingEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.LINKED_TASKS_ENABLED));
        final boolean linkedTaskRunNowEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.LINKED_TASK_RUN_NOW_ENABLED));
        final boolean flowParametersEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED));
        final boolean flowParametersAnyTypeEnabled =
            BooleanUtils.toBool(globalSettingMap.get(GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED));

        // Arguments are positional, and most are booleans, so two swapped booleans would still
        // compile. Keep this order in step with the ServerSettings constructor.
        return new ServerSettings(
          embeddedCredentialsEnabled, schedulingEnabled, savedPasswordsEnabled,
          savedAccessTokensEnabled, guestEnabled, defaultStartPage, defaultLanguage,
          defaultLocale, scheduledActiveDirectorySyncEnabled, refreshTokenEnabled,
          personalSandboxEnabled, personalSandboxByDefaultEnabled, signInNoteText,
          signInNoteUrl, runNowEnabled, linkedTaskSchedulingEnabled, linkedTaskRunNowEnabled,
          flowParametersEnabled, flowParametersAnyTypeEnabled);
    }

    /**
     * @return server settings (safe to return unauthenticated)
     */
    @Override
    public IServerSettingsUnauthenticated getServerSettingsUnauthenticated()
    {
        // No user or permission check: every value here comes from i18n, authentication config,
        // app config or global settings.
        final LanguageAndLocale defaultLanguageAndLocale = m_i18nService.getDefaultLanguageAndLocale();
        final IAuthenticationType authType = m_authenticationConfigService.getAuthType();

        // Uses the full guest rule (the public mode key, or the setting plus licensing), not the
        // raw ENABLE_GUEST setting.
        final boolean guestEnabled = isGuestEnabledOnServer();
        final boolean isSiteSamlEnabled = m_authenticationConfigService.isSiteSAMLEnabled();
        final boolean bridgeEnabled = m_appConfig.getBool("saas.bridge.enabled");
        final boolean isConnectedClientsVisible = m_appConfig.getBool("vizportal.connected_clients_ui.visible");
        final boolean isTableauIdSupported = m_authenticationConfigService.isTableauIdSupported();
        final boolean isEmbeddedVizForSiteSamlSupported = m_appConfig.getBool("vizportal.embedded_viz_site_saml.supported");
        // The SAML entity id is fetched only when site SAML is enabled and is null otherwise.
        final String samlServiceEntityId = isSiteSamlEnabled ? m_authenticationConfigService.getSamlServiceEntityId() : null;
        final boolean hideAdminVizStatsForLoadTimes = m_adminVizEnabler.getHideAdminVizStatsForLoadTimes();
        final boolean hideAdminVizPerformanceOfViews = m_adminVizEnabler.getHideAdminVizPerformanceOfViews();
        // When the flag is on, a missing setting falls back to the default passed to getString.
        // When it is off, the value is null.
        final String signInNoteText = isSignInNoteEnabled() ?
            m_globalSettingService.getString(GlobalSetting.Setting.SIGN_IN_NOTE_TEXT, "") : null;
        final String signInNoteUrl = isSignInNoteEnabled() ?
            m_globalSettingService.getString(GlobalSetting.Setting.SIGN_IN_NOTE_URL, "") : null;
        // Sent alongside text and URL, so a null note together with false means the feature is off
        // rather than empty.
        final boolean signInNoteEnabled = isSignInNoteEnabled();
        final boolean isDesktopSamlDisabled = m_appConfig.getBool("wgserver.authentication.desktop_nosaml");
        final boolean deepLinkingEnabled = m_appConfig.getBool("mobile.deep_linking.on_prem.enabled");

        // Positional arguments in an order unlike getServerSettings; keep them matched to the
        // ServerSettingsUnauthenticated constructor.
        return new ServerSettingsUnauthenticated(
          defaultLanguageAndLocale.getLanguage().getCode(), defaultLanguageAndLocale.getLocale().getCode(),
          guestEnabled, authType, isSiteSamlEnabled, isConnectedClientsVisible, isTableauIdSupported,
          isEmbeddedVizForSiteSamlSupported, samlServiceEntityId, hideAdminVizStatsForLoadTimes,
          hideAdminVizPerformanceOfViews, bridgeEnabled, isDesktopSamlDisabled,
          signInNoteText, signInNoteUrl, signInNoteEnabled, deepLinkingEnabled);
    }

    /**
     * Re-evaluated on every call; getServerSettingsUnauthenticated calls it three times and
     * getServerSettings twice.
     */
    private boolean isSignInNoteEnabled()
    {
        return FeatureFlags.isFeatureFlagSet(m_appConfig, "SignInNote");
    }

    @Override
    public boolean isGuestEnabledOnServer()
    {
        // The "public.enabled" mode turns guest access on regardless of the setting or the
        // license.
        if (m_appConfig.getBool("public.enabled"))
        {
            return true;
        }

        boolean isGuestEnabledGlobalSettingTurnedOn = m_globalSettingService.getBoolean(GlobalSetting.Setting.ENABLE_GUEST);
        // Outside that mode, both the ENABLE_GUEST setting and the license must allow guests.
        // Example: setting true with no guest license gives false.
        if (isGuestEnabledGlobalSettingTurnedOn && isGuestAllowedOnLicensing())
        {
            return true;
        }

        m_logger.trace("Guest access is not enabled on server.");
        return false;
    }

    public boolean isFlowsEnabledOnServer()
    {
        // Flows are always off in the "public.enabled" mode; otherwise the license decides.
        if (m_appConfig.getBool("public.enabled"))
        {
            return false;
        }
        return m_serverLicenseService.hasFlowsEnabled();
    }

    @Override
    public boolean isExtractEncryptionEnabled()
    {
        if (m_appConfig.getBool("public.enabled"))
        {
            return false;
        }
        // Three cases: the public mode gives false; online reads
        // "extract_encryption_in_online.enabled", which is false when absent; any other deployment
        // gives true.
        if (isOnline())
        {
            return m_appConfig.getProperty("extract_encryption_in_online.enabled", Boolean.class).orElse(false);
        }
        else
        {
            return true;
        }
    }

    @Override
    public boolean isPersonalSandboxEnabledOnServer()
    {
      // The PersonalSpace feature must be active before the stored setting counts; otherwise the
      // result is false.
      if(!m_featureActivationService.isFeatureActive("PersonalSpace"))
      {
        return false;
      }
      return m_globalSettingService.getBoolean(GlobalSetting.Setting.PERSONAL_SANDBOX_ENABLED);
    }

    @Override
    public boolean isCatalogingEnabledOnServer()
    {
        return m_serverLicenseService.hasCatalogingEnabled();
    }

    @Override
    public boolean isRunNowEnabledOnServer()
    {
      // The logic is inverted: without the EnableRunNow flag, run-now is always on. Only when the
      // flag is set does RUN_NOW_ENABLED decide.
      if(!FeatureFlags.isFeatureFlagSet(m_appConfig, "EnableRunNow"))
      {
        return true;
      }
      return m_globalSettingService.getBoolean(GlobalSetting.Setting.RUN_NOW_ENABLED);
    }

    @Override
    public boolean isExtractQueryConfigurationFeatureSupported()
    {
        return m_serverLicenseService.hasExtractQueryConfigurationEnabled();
    }

    @Override
    public boolean isLinkedTaskSchedulingEnabledOnServer()
    {
      // The feature must be active. Online deployments then ignore the setting. Example: feature
      // active, "saas.enabled" true, setting false gives true; the same feature with
      // "saas.enabled" false gives false.
      return m_featureActivationService.isFeatureActive("LinkedTaskSchedulingEnabled") &&
             (isOnline() || m_globalSettingService.getBoolean(GlobalSetting.Setting.LINKED_TASKS_ENABLED));
    }

    @Override
    public boolean isLinkedTaskRunNowEnabledOnServer()
    {
      // Shares the LinkedTaskSchedulingEnabled feature with scheduling, so deactivating it turns
      // off both scheduling and run-now.
      return m_featureActivationService.isFeatureActive("LinkedTaskSchedulingEnabled") &&
             (isOnline() || m_globalSettingService.getBoolean(GlobalSetting.Setting.LINKED_TASK_RUN_NOW_ENABLED));
    }

    @Override
    public boolean isFlowParametersEnabledOnServer()
    {
      // Same pattern as linked tasks: the FlowParametersEnabled feature gates the result, and the
      // setting matters only off-line.
      return m_featureActivationService.isFeatureActive("FlowParametersEnabled") &&
             (isOnline() || m_globalSettingService.getBoolean(GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED));
    }

    @Override
    public boolean isFlowParametersAnyTypeEnabledOnServer()
    {
      // Gated by the same FlowParametersEnabled feature as plain flow parameters, with its own
      // setting used only off-line.
      return m_featureActivationService.isFeatureActive("FlowParametersEnabled") &&
             (isOnline() || m_globalSettingService.getBoolean(GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED));
    }

    /**
     * "Online" means the "saas.enabled" config key is true; the linked-task, flow-parameter and
     * extract-encryption rules depend on it.
     */
    private boolean isOnline()
    {
      return m_appConfig.getBool("saas.enabled");
    }

    /*
     * Gives the overall system status based on worker process statuses. It follows
     * the following rules:
     *
     * - If any worker process is down, the system status is down.
     * - Otherwise, if any worker process is unlicensed, then the system status is unlicensed.
     * - Otherwise, if any worker process is busy, then the system status is busy.
     * - If all worker processes are active, then the system status is active.
     *
     * @param workerProcessStatusList list of the worker process statuses to look at
     * @return status of the whole system
     */
    private IWorkerProcessStatus.Status getOverallSystemStatus(List<IWorkerProcessStatus> workerProcessStatusList)
    {
        // Duplicate statuses collapse into the set, so only presence counts, not how many
        // processes share a status. Any status other than Down, Unlicensed or Busy, and an empty
        // list, falls through to Active. Example: [Active, Busy, Unlicensed] gives Unlicensed.
        Set<IWorkerProcessStatus.Status> statuses = Sets.newHashSet();
        for (IWorkerProcessStatus workerProcessStatus : workerProcessStatusList)
        {
            statuses.add(workerProcessStatus.getStatus());
        }

        if (statuses.contains(IWorkerProcessStatus.Status.Down))
        {
            return IWorkerProcessStatus.Status.Down;
        }

        if (statuses.contains(IWorkerProcessStatus.Status.Unlicensed))
        {
            return IWorkerProcessStatus.Status.Unlicensed;
        }

        if (statuses.contains(IWorkerProcessStatus.Status.Busy))
        {
            return IWorkerProcessStatus.Status.Busy;
        }

        return IWorkerProcessStatus.Status.Active;
    }

    /**
     * Only isGuestEnabledOnServer calls this, and only after the ENABLE_GUEST setting is already
     * true.
     */
    private boolean isGuestAllowedOnLicensing()
    {
        return m_serverLicenseService.hasGuestUser();
    }
}
