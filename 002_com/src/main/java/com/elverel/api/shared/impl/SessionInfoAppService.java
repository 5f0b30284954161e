/*
 * Builds the view model a web client loads at session start for one authenticated user.
 * getSessionInfo starts two lookups in parallel on a site-isolating cached thread pool: the user
 * view model, which goes through the cross-site query handler, and the logout-enabled check. It
 * waits for both on a two-count latch and raises a monitoring event if they take longer than a
 * threshold. It then builds the site and server view models in sequence on the request thread and
 * records how long each stage took as monitoring attributes. The worker threads receive the
 * caller's New Relic token and SLF4J MDC context. All helpers read the injected services and the
 * online flag, which is fixed when the object is constructed.
 */
package com.elverel.api.shared.impl;

import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.newrelic.api.agent.NewRelic;
import com.newrelic.api.agent.Token;
import com.newrelic.api.agent.Trace;
import com.sun.jna.Platform;
import com.vallalor.config.IConfigSource;
import com.vallalor.config.scope.ScopeHelper;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.impl.DisplayMode;
import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.api.webclient.util.AnalyticsServiceHelper;
import com.elverel.api.webclient.viewmodels.AuthViewModel;
import com.elverel.api.webclient.viewmodels.CustomLogoViewModel;
import com.elverel.api.webclient.viewmodels.FeatureFlagsViewModel;
import com.elverel.api.webclient.viewmodels.OAuthCredentialTypeInfoViewModel;
import com.elverel.api.webclient.viewmodels.ServerInfoViewModel;
import com.elverel.api.webclient.viewmodels.ServerSiteCapacityInfoViewModel;
import com.elverel.api.webclient.viewmodels.ServerVersionViewModel;
import com.elverel.api.webclient.viewmodels.SessionSiteViewModel;
import com.elverel.api.webclient.viewmodels.SessionUserViewModel;
import com.elverel.api.webclient.viewmodels.SessionViewModel;
import com.elverel.api.webclient.viewmodels.SiteNamedSharingSettingsViewModel;
import com.elverel.api.webclient.viewmodels.TimeZoneViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.WorkbookAccelerationSettingsViewModel;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.controller.UserImageUrlHelper;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.IPersonalSpaceService;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.ISamplesService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.licensing.LicensingRoleType;
import com.elverel.domain.materializedviews.MaterializedViewsSiteSettings;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.online.services.IOnlineSiteSettingsService;
import com.elverel.domain.online.services.OnlineSiteSettingsMetadata;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.site.AskDataMode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteCustomizationService;
import com.elverel.domain.site.ISiteLogo;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.LogoType;
import com.elverel.domain.site.UserVisibility;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserOnboarding;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.DomainFamily;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.IAuthenticationType;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * App service to get data required at session startup
 */
@Component
public class SessionInfoAppService
{
    /**
     * Name of the monitoring event that getSessionInfo raises when the two parallel lookups have
     * not both finished within the alert threshold; the event carries a done flag for each lookup.
     */
    private static final String GET_SESSION_INFO_TIMEOUT_ALERT_NAME = "GetSessionInfo_External_Calls_Timeout";
    /**
     * Number of seconds getSessionInfo waits on the latch before it reports the slow-call event.
     * Crossing it cancels nothing, because the method still blocks on both futures afterwards, so
     * this value controls alerting only and is not a request timeout.
     */
    static public final int GET_SESSION_INFO_ALERT_THRESHOLD_SECONDS = 5;
    /**
     * Key in the slow-call event map for whether the user view model task was done when the
     * threshold passed.
     */
    static public final String MIDS_REQUEST_STATUS_EVENT_NAME = "MIDS_CALL_COMPLETE";
    /**
     * Key in the slow-call event map for whether the logout-enabled task was done when the
     * threshold passed.
     */
    static public final String SSO_REQUEST_STATUS_EVENT_NAME = "SSO_CALL_COMPLETE";

    /**
     * Lower-cased and passed to ServerInfoViewModel as the help edition: "online" when
     * saas.enabled is true, "server" otherwise.
     */
    private enum HELP_EDITION { SERVER, ONLINE }

    private final Logger m_logger = LoggerFactory.getLogger(SessionInfoAppService.class);

    /**
     * Last fallback in getEffectiveStartPage, used when no user preference, site start page or
     * global start page setting gives a usable value.
     */
    private static final String DEFAULT_START_PAGE = "/";

    /**
     * Assigned only in the constructor, like the two fields below, although none of the three is
     * declared final.
     */
    private IAppConfig m_app;
    private IAuthorizationService m_authorizationService;
    private IUserService m_userService;

    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final ITimeZoneService m_timeZoneService;
    private final IAdminService m_adminService;
    private final IServerLicenseService m_serverLicenseService;
    private final IGlobalSettingService m_globalSettingService;
    private final ISystemUserService m_systemUserService;
    private final ISiteCustomizationService m_siteCustomizationService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IAuthenticationService m_authenticationService;
    private final ILicensingRoleService m_licensingRoleService;
    private final IUserManagementService m_userManagementService;
    private final ISamplesService m_samplesService;
    private final IConnectionTypesService m_connectionTypesService;
    private final IOnlineFeatureService m_featuresService;
    private final IFlowService m_flowService;
    private final IFeatureActivationService m_featureActivationService;
    private final IConfigSource m_configSource;
    private final IOnlineSiteSettingsService m_onlineSiteSettingsService;
    private final ISessionService m_sessionService;
    private final IPersonalSpaceService m_personalSpaceService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final IPublishedConnectionService m_publishedConnectionService;

    private final FeatureFlagAppService m_featureFlagAppService;
    private final IMaterializedViewService m_materializedViewService;

    /**
     * Read once from "saas.enabled" at construction. It selects the help edition, is returned as
     * the site capacity check flag, turns off both new backgrounder views, and is passed to the
     * feature flag model.
     */
    private final boolean m_isOnlineEnvironment;

    /**
     * Runs the parallel tasks of getSessionInfo. It is a SiteIsolationExecutor wrapped around an
     * unbounded cached pool, so each task gets an idle thread or a new one and is never queued
     * behind the others.
     */
    private ExecutorService m_cachedThreadPool;

    /**
     * Spring constructor injection. siteContextDecorator is not stored in a field; it is used only
     * to wrap the thread pool so that submitted tasks run with site isolation.
     */
    @Autowired
    SessionInfoAppService(IAppConfig appConfig,
                          IAuthorizationService authorizationService,
                          IUserService userService,
                          IAdminService adminService,
                          IServerLicenseService serverLicenseService,
                          IGlobalSettingService globalSettingService,
                          ISystemUserService systemUserService,
                          ISiteService siteService,
                          ISiteSettingsService siteSettingsService,
                          IAuthenticationService authenticationService,
                          IAuthenticationConfigurationService authenticationConfigService,
                          ITimeZoneService timeZoneService,
                          ILicensingRoleService licensingRoleService,
                          ISiteCustomizationService siteCustomizationService,
                          IUserManagementService userManagementService,
                          ISamplesService samplesService,
                          IConnectionTypesService connectionTypesService,
                          IOnlineFeatureService featuresService,
                          IFlowService flowService,
                          IFeatureActivationService featureActivationService,
                          FeatureFlagAppService featureFlagAppService,
                          IConfigSource configSource,
                          IOnlineSiteSettingsService onlineSiteSettingsService,
                          ISessionService sessionService,
                          IPersonalSpaceService personalSpaceService,
                          ICrossSiteQueryHandler crossSiteQueryHandler,
                          SiteContextDecorator siteContextDecorator,
                          IMaterializedViewService materializedViewService,
                          IPublishedConnectionService publishedConnectionService)
    {
        m_app = appConfig;
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_adminService = adminService;
        m_serverLicenseService = serverLicenseService;
        m_globalSettingService = globalSettingService;
        m_systemUserService = systemUserService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_authenticationService = authenticationService;
        m_authenticationConfigService = authenticationConfigService;
        m_timeZoneService = timeZoneService;
        m_licensingRoleService = licensingRoleService;
        m_siteCustomizationService = siteCustomizationService;
        m_userManagementService = userManagementService;
        m_samplesService = samplesService;
        m_connectionTypesService = connectionTypesService;
        m_featuresService = featuresService;
        m_flowService = flowService;
        // Make new executor service which wraps our normal cachedThreadPool executor with site isolation functionality
        m_cachedThreadPool = new SiteIsolationExecutor(siteContextDecorator, Executors.newCachedThreadPool());
        m_featureActivationService = featureActivationService;
        m_featureFlagAppService = featureFlagAppService;
        m_configSource = configSource;
        m_onlineSiteSettingsService = onlineSiteSettingsService;
        m_sessionService = sessionService;
        m_personalSpaceService = personalSpaceService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_materializedViewService = materializedViewService;
        m_publishedConnectionService = publishedConnectionService;

        // Cached here, so a change to saas.enabled after construction is not seen by this
        // instance.
        m_isOnlineEnvironment = appConfig.getBool("saas.enabled");
    }

    /**
     * Entry point. It throws a server exception with UNAVAILABLE status if the wait is interrupted
     * or if either parallel task fails. Later stages depend on the logout flag from the parallel
     * phase, so they cannot start before both tasks have finished.
     */
    public SessionViewModel getSessionInfo(IAuthenticatedUser user, LocalizationInfo effectiveLocalization)
    {
        // One stopwatch is reused for every stage: recordTimeAndRestartStopwatch resets it each
        // time, so each attribute covers only its own stage.
        Stopwatch segmentTimer = Stopwatch.createStarted();

        // Fetched on the request thread for the site and server view models. The async user task
        // does not use it and fetches its own site by id.
        ISite userSite = m_siteService.getSite(user);
        // Number of tasks run in parallel
        CountDownLatch doneSignal = new CountDownLatch(2);

        // Pass through the New Relic Token of the main transaction processing this request
        // in order to link spans created within the lamba handlers to that transaction
        Token token = NewRelic.getAgent().getTransaction().getToken();

        // The latch was created with a count of 2 to match the two tasks started below. A third
        // task started with it would need a higher count, or await could return before that task
        // finished. The user view model is built through the cross-site query handler, and the
        // token is passed so the async trace is linked to this request.
        Future<SessionUserViewModel> midsTaskResult =
                startActionAndCountDownLatchWhenDone(() -> m_crossSiteQueryHandler.makeCrossSiteQuery(
                        "PRLS TODO: Replace with SingleSiteHandler", () -> getSessionUserViewModel(user, effectiveLocalization, token)), doneSignal);

        // Second latch participant. It links the same token on its worker thread before it asks
        // the authentication service.
        Future<Boolean> isLogoutEnabledTaskResult =
                startActionAndCountDownLatchWhenDone(() -> isLogoutEnabled(user, token), doneSignal);

        // Defaults that are never returned as they are: either both futures are read successfully
        // or an exception leaves the method.
        SessionUserViewModel userViewModel = null;
        boolean isLogoutEnabled = false;

        try
        {
            // Returns true as soon as both tasks count down, or false after 5 seconds. For
            // example, if the user task takes 7 s and the logout task takes 1 s, await returns
            // false at 5 s, the event records false for MIDS and true for SSO, and get then blocks
            // about 2 s more.
            boolean tasksFinishedWithinThreshold = doneSignal.await(GET_SESSION_INFO_ALERT_THRESHOLD_SECONDS, TimeUnit.SECONDS);
            if (!tasksFinishedWithinThreshold) {
                Map<String, Object> serviceCallsStatus = new HashMap<>();
                // isDone is a snapshot taken at this moment; a task may finish right after it is
                // read.
                serviceCallsStatus.put(MIDS_REQUEST_STATUS_EVENT_NAME, midsTaskResult.isDone());
                serviceCallsStatus.put(SSO_REQUEST_STATUS_EVENT_NAME, isLogoutEnabledTaskResult.isDone());
                try {
                    // Any failure while reporting is logged and dropped so that slow-call alerting
                    // can never fail the request itself.
                    Monitoring.addEvent(GET_SESSION_INFO_TIMEOUT_ALERT_NAME, serviceCallsStatus);
                } catch (Exception e) {
                    // Monitoring can have issues reporting, fail silently
                    m_logger.error("Error occurred while trying to report latency", e);
                }
            }

            // get has no timeout and blocks until the task ends. A task's exception surfaces here
            // as ExecutionException. If the user task fails, the logout task's result is never
            // read.
            userViewModel = midsTaskResult.get();
            isLogoutEnabled = isLogoutEnabledTaskResult.get();
        }
        catch (InterruptedException e)
        {
            // An interrupt while waiting on the latch or on either future becomes an UNAVAILABLE
            // server exception that keeps the original exception as its cause.
            throw new TableauServerException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
                    "Thread was interrupted while waiting to get response from external services",
                    new ServerStatusInfo(new TableauErrorCode(2022712358), TableauErrorSource.System,
                            TableauStatusCode.UNAVAILABLE), e);
        }
        catch (ExecutionException e)
        {
            // Logs and rethrows the task's own exception, taken from the ExecutionException, so
            // the real failure is what callers see.
            m_logger.error("Failure while trying to reach external service", e.getCause());
            throw new TableauServerException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
                    "Failure while trying to reach external service.",
                    new ServerStatusInfo(new TableauErrorCode(2022712357), TableauErrorSource.System,
                            TableauStatusCode.UNAVAILABLE), e.getCause());
        }
        finally
        {
            // Expired on every path out of the wait, success or failure, so the token is not held
            // beyond the async phase of this request.
            token.expire();
        }

        // Covers the time from the start of the method, including the site lookup, until both
        // parallel tasks had finished.
        recordTimeAndRestartStopwatch("getSessionInfo_asynctasks_duration", segmentTimer);

        // Needs isLogoutEnabled from the parallel phase, which is why it runs only after the wait.
        SessionSiteViewModel siteViewModel = getSessionSiteViewModel(user, userSite, isLogoutEnabled);
        recordTimeAndRestartStopwatch("getSessionInfo_getSessionSiteViewModel_duration", segmentTimer);

        ServerInfoViewModel serverInfoViewModel = getServerInfoViewModel(user, userSite, effectiveLocalization);
        recordTimeAndRestartStopwatch("getSessionInfo_getServerInfoViewModel_duration", segmentTimer);

        // Each call to getSessionInfo also refreshes the session's access time, so the call has a
        // side effect beyond reading.
        m_sessionService.updateSessionAccessTime(user);
        // True only when config "wgserver.unrestricted_ticket" is false and the user's session is
        // trusted; for example, a trusted session on a server with the flag set to true gives
        // false.
        boolean isRestrictedTrustedTicketSession = (!m_app.getBool("wgserver.unrestricted_ticket")) &&
                                                   user.isTrustedSession();
        recordTimeAndRestartStopwatch("getSessionInfo_sessionUpdates_duration", segmentTimer);

        return new SessionViewModel(userViewModel, siteViewModel, serverInfoViewModel, isRestrictedTrustedTicketSession);
    }

    /**
     * Builds the site part of the session synchronously. Settings are read in two timed groups,
     * one that skips the site settings service and one that uses it, and the results are then
     * passed to the builder.
     */
    @Trace
    private SessionSiteViewModel getSessionSiteViewModel(IAuthenticatedUser user, ISite userSite, boolean isLogoutEnabled)
    {
        Stopwatch timer = Stopwatch.createStarted();

        // Whether non-admin owners may accelerate depends only on the site's materialized views
        // mode.
        Boolean canOwnerAccelerate = SiteMaterializedViewsMode.canNonAdminsAccelerate(userSite.getMaterializedViewsMode());

        // The acceleration limits come from the site-admin settings for the user's site id; both
        // the enabled flag and the limit are passed on.
        MaterializedViewsSiteSettings materializedViewsSiteSettings =
                m_materializedViewService.fetchSiteAdminAccelerationSettings(user.getSiteId());
        WorkbookAccelerationSettingsViewModel workbookAccelerationSettings = new WorkbookAccelerationSettingsViewModel(
                materializedViewsSiteSettings.getViewsLimitPerSiteForAccelerationEnabled(),
                materializedViewsSiteSettings.getViewsLimitPerSiteForAcceleration());

        boolean isVizRecommendationsEnabledForSite = ClientAppUtils.isVizRecommendationsEnabledForUserSite(m_app, m_featuresService, m_siteService, user);

        // Records the first group: acceleration settings and the viz recommendations check.
        recordTimeAndRestartStopwatch("getSessionSiteViewModel_getSettingsNonDb_duration", timer);

        // These four flow and cataloging flags are read per user and site id from the site
        // settings service.
        boolean isFlowsEnabled = m_siteSettingsService.isFlowsEnabled(user, user.getSiteId());
        boolean isEditingFlowsEnabled = m_siteSettingsService.isEditingFlowsEnabled(user, user.getSiteId());
        boolean isSchedulingFlowsEnabled = m_siteSettingsService.isSchedulingFlowsEnabled(user, user.getSiteId());
        boolean isCatalogingEnabled = m_siteSettingsService.isCatalogingEnabled(user, user.getSiteId());

        // One metadata fetch supplies the admin insights, buy licenses, site UUID, type name,
        // expiry, subscribe-now and inline banner values read below.
        OnlineSiteSettingsMetadata metadata = m_onlineSiteSettingsService.getMetadata(user, userSite);

        boolean isAdminInsightsEnabled = metadata.isAdminInsightsEnabled();
        boolean isBuyLicensesEnabled = metadata.isBuyLicensesEnabled();
        // MFA is active only when the "CUS.OnlineMFA" feature is active for the user's site id.
        boolean isMfaEnabled = m_featureActivationService.isFeatureActive("CUS.OnlineMFA", user.getSiteId());
        UUID siteUuid = metadata.getSiteUuid();
        String siteTypeName = metadata.getSiteTypeName();
        boolean isSiteExpiring = metadata.isSiteExpiring();
        int siteExpiringDays = metadata.getSiteExpiryDays();
        boolean isSubscribeNowEnabled = metadata.isSubscribeNowEnabled();
        boolean isInlineBannerEnabled = metadata.isInlineBannerEnabled();

        boolean isRequestAccessEnabled = m_siteSettingsService.isRequestAccessEnabled(user);
        UserVisibility userVisibility = m_siteSettingsService.getUserVisibility(user);
        boolean isWebExtractionEnabled = m_siteSettingsService.isWebExtractionEnabled(user, user.getSiteId());
        boolean isPersonalSpaceOnSiteEnabled = m_siteSettingsService.isPersonalSpaceEnabled(user);
        // This Boolean may be null; the builder call maps null to false.
        Boolean publicCollectionsEnabled = m_siteSettingsService.isPublicCollectionsEnabled(user);
        // Falls back to "DEFAULT" when the feature service has no treatment for this user and
        // site.
        String buyLicenseButtonDisplayType = m_featuresService
                .getTreatmentStringWithDefault("cus.buy-license-style", user.getUser().getLuid(), userSite.getLuid(), "DEFAULT");
        // Sent as the string form of the site's AskDataMode.
        String askDataMode = m_siteSettingsService.getAskDataMode(user.getSiteId()).toString();
        boolean isVirtualConnectionsEnabled = m_publishedConnectionService.isVirtualConnectionsEnabledForSite(user, user.getSiteId());

        // Records the second group, from the flow flags through the virtual connections check.
        recordTimeAndRestartStopwatch("getSessionSiteViewModel_getSettingsDb_duration", timer);

        // The custom logos, site capacity, personal space and named sharing values are computed
        // inside these builder calls, after the last recorded segment, so their time appears in
        // neither attribute. The editing and scheduling flow flags are each set under two property
        // names, and nlpserviceEnabled is always true.
        return new SessionSiteViewModel.Builder(user, userSite)
                .withProperty(SessionSiteViewModel.Properties.adminInsightsEnabled, isAdminInsightsEnabled)
                .withProperty(SessionSiteViewModel.Properties.askDataMode, askDataMode)
                .withProperty(SessionSiteViewModel.Properties.buyLicenseButtonDisplayType, buyLicenseButtonDisplayType)
                .withProperty(SessionSiteViewModel.Properties.buyLicensesEnabled, isBuyLicensesEnabled)
                .withProperty(SessionSiteViewModel.Properties.catalogingOnSiteEnabled, isCatalogingEnabled)
                .withProperty(SessionSiteViewModel.Properties.customCompactLogo, getSiteCustomLogoViewModel(user, LogoType.COMPACT))
                .withProperty(SessionSiteViewModel.Properties.customHeaderLogo, getSiteCustomLogoViewModel(user, LogoType.HEADER))
                .withProperty(SessionSiteViewModel.Properties.canOwnerAccelerate, canOwnerAccelerate)
                .withProperty(SessionSiteViewModel.Properties.editingFlowsEnabled, isEditingFlowsEnabled)
                .withProperty(SessionSiteViewModel.Properties.flowsOnSiteEnabled, isFlowsEnabled)
                .withProperty(SessionSiteViewModel.Properties.isEditingFlowsEnabled, isEditingFlowsEnabled)
                .withProperty(SessionSiteViewModel.Properties.isSchedulingFlowsEnabled, isSchedulingFlowsEnabled)
                .withProperty(SessionSiteViewModel.Properties.isVirtualConnectionsEnabled, isVirtualConnectionsEnabled)
                .withProperty(SessionSiteViewModel.Properties.logoutEnabled, isLogoutEnabled)
                .withProperty(SessionSiteViewModel.Properties.mobileBiometricsEnabled, userSite.isMobileBiometricsEnabled())
                .withProperty(SessionSiteViewModel.Properties.nlpserviceEnabled, true)
                .withProperty(SessionSiteViewModel.Properties.personalSpaceOnSiteEnabled, isPersonalSpaceOnSiteEnabled)
                .withProperty(SessionSiteViewModel.Properties.publicCollectionsEnabled, publicCollectionsEnabled == null ? false : publicCollectionsEnabled)
                .withProperty(SessionSiteViewModel.Properties.requestAccessEnabled, isRequestAccessEnabled)
                .withProperty(SessionSiteViewModel.Properties.schedulingFlowsEnabled, isSchedulingFlowsEnabled)
                .withProperty(SessionSiteViewModel.Properties.serverSiteCapacityInfo, getSiteCapacityInfoViewModel(user))
                .withProperty(SessionSiteViewModel.Properties.showPersonalSpace, shouldShowPersonalSpace(user, userSite))
                .withProperty(SessionSiteViewModel.Properties.siteExpiring, isSiteExpiring)
                .withProperty(SessionSiteViewModel.Properties.siteExpiringDays, siteExpiringDays)
                .withProperty(SessionSiteViewModel.Properties.siteNamedSharingSettings, getSiteNamedSharingInfoViewModel(user))
                .withProperty(SessionSiteViewModel.Properties.siteTypeName, siteTypeName)
                .withProperty(SessionSiteViewModel.Properties.siteUuid, siteUuid)
                .withProperty(SessionSiteViewModel.Properties.userVisibility, userVisibility)
                .withProperty(SessionSiteViewModel.Properties.vizRecommendationsEnabled, isVizRecommendationsEnabledForSite)
                .withProperty(SessionSiteViewModel.Properties.webExtractionEnabled, isWebExtractionEnabled)
                .withProperty(SessionSiteViewModel.Properties.subscribeNowEnabled, isSubscribeNowEnabled)
                .withProperty(SessionSiteViewModel.Properties.mfaEnabled, isMfaEnabled)
                .withProperty(SessionSiteViewModel.Properties.inlineBannerEnabled, isInlineBannerEnabled)
                .withProperty(SessionSiteViewModel.Properties.workbookAccelerationSettings, workbookAccelerationSettings)
                .build();
    }

    /**
     * Collects server-wide settings from config and services. Only three values depend on the
     * user: the feature flag model, the default Ask Data mode (filled only for system admins) and
     * the metric auto-update interval, which is looked up with the user's site and user scope.
     */
    @Trace
    protected ServerInfoViewModel getServerInfoViewModel(IAuthenticatedUser user, ISite userSite, LocalizationInfo localizationInfo)
    {
        IAuthenticationType authType = m_authenticationConfigService.getAuthType();
        // The platform string is "Windows" when JNA reports Windows and "Linux" for any other OS.
        ServerVersionViewModel serverVersionViewModel = new ServerVersionViewModel(
                m_app.getString("version.external"),
                m_app.getString("version.rstr"),
                m_app.getString("version.bitness"),
                Platform.isWindows() ? "Windows" : "Linux",
                AnalyticsServiceHelper.isReleaseStage());

        // The sheet image max age floor and ceiling come from two separate config keys in
        // different namespaces.
        int sheetImageMaxAgeFloor = m_app.getInt("vizqlserver.sheet_image_api.max_age_floor");
        int sheetImageMaxAgeCeiling = m_app.getInt("backgrounder.sheet_image_api.max_age");

        // This timer measures only the feature flag model; the config reads before it are not
        // timed.
        Stopwatch timer = Stopwatch.createStarted();

        FeatureFlagsViewModel featureFlagsViewModel = createFeatureFlagsViewModel(user, userSite);

        recordTimeAndRestartStopwatch("getServerInfoViewModel_createFeatureFlagsViewModel_duration", timer);

        // Display names can be updated only when the authentication domain family is LOCAL.
        boolean updateDisplayNameAllowed = DomainFamily.LOCAL.equals(m_authenticationConfigService.getDomainFamily());
        boolean publishingSamples = m_samplesService.getPublishingState();
        String defaultDomain = m_authenticationConfigService.getDefaultDomainName();
        boolean siteAdminSettingsEnabled = m_app.getBool("siteAdminSettings.enabled");
        String changePasswordUrl = m_app.getString("tsso.changepasswordurl");
        // getProperty returns an Optional, so an unset key becomes "" here, whereas the plain
        // getString reads have no fallback in this method.
        String manageMfaUrl = m_app.getProperty("mfa.manageUrl", String.class)
                .orElse("");
        String logicalServerInstanceId = m_app.getString("saas.logical_server_instance_id");
        String supportHost = m_app.getString("saas.support.host");
        String supportPath = m_app.getString("saas.support.path");
        boolean siteCustomizationEnabled = m_siteCustomizationService.isSiteCustomizationEnabled();
        // Always false.
        boolean tabAdminServiceEnabled = false;
        boolean recommendationsEnabled = m_app.getBool("recommendations.enabled");
        boolean vizRecommendationsEnabled = ClientAppUtils.isVizRecommendationsEnabledForServer(m_app);
        int alertFailureCountThreshold = m_app.getInt("backgrounder.failure_threshold_for_run_prevention");
        int alertLookBackDaysLimit = m_app.getInt("wgserver.alerts.observed_days");
        boolean displaySchedulesInClientTimezone = m_app.getBool("schedules.display_schedules_in_client_timezone");
        boolean displayScheduleDescriptionAsName = m_app.getBool("schedules.display_schedule_description_as_name");
        boolean notificationsEnabledForServer = m_app.getBool("backgrounder.notifications_enabled");
        // The endpoint is sent only when telemetry is allowed; otherwise it is an empty string.
        String analyticsEndpoint = AnalyticsServiceHelper.shouldAllowTelemetry(m_app) ? m_app.getString("saas.analytics.endpoint") : "";
        boolean embeddedCredentialsEnabled = m_globalSettingService.getBoolean(GlobalSetting.Setting.EMBEDDED_CREDENTIALS);

        // This list is empty unless the global setting to remember access tokens is on; see
        // getOAuthCredentialTypes.
        List<OAuthCredentialTypeInfoViewModel> oauthConnectionInfo = getOAuthCredentialTypes();

        int maxDescriptionLength = m_app.getInt("vizportal.max_description_length");
        boolean deleteCommentEnabled = m_app.getBool("vizportal.commenting.delete_enabled");
        // Equals the online flag.
        boolean siteCapacityCheckEnabled = isSiteCapacityCheckEnabled();
        // Always 2; passed on as the supported offline interaction phase.
        final int offlineInteractionSupportedPhase = 2;

        // Admin views stay enabled unless "adminviews.disabled" is explicitly set to true.
        boolean adminViewsDisabled = m_app.getProperty("adminviews.disabled", Boolean.class).orElse(false);

        String podId = m_app.getProperty("pod.id", String.class).orElse("");

        boolean useAlternativeFederationEngine = m_app.getBool("native_api.UseAlternativeFederationEngine");

        boolean isPersonalSandboxEnabledOnServer = m_adminService.isPersonalSandboxEnabledOnServer();
        boolean isPersonalSandboxEnabledByDefaultForFutureSites = m_globalSettingService.getBoolean(GlobalSetting.Setting.PERSONAL_SANDBOX_BY_DEFAULT_ENABLED);

        // Non-admins get "", so the config key read by getDefaultAskDataMode is consulted only for
        // system admins.
        String defaultAskDataMode = user.isSystemAdmin() ? getDefaultAskDataMode() : "";

        // The new backgrounder server/ site views are only enabled outside the online environment.
        boolean newServerBackgrounderViewEnabled = m_app.getProperty("server.admin.new_backgrounder_view_enabled", Boolean.class).orElse(false) && !m_isOnlineEnvironment;
        // Each backgrounder view needs both its config flag and a non-online environment. For
        // example, with the flag true and saas.enabled true the result is false.
        boolean newSiteBackgrounderViewEnabled = m_app.getProperty("site.admin.new_backgrounder_view_enabled", Boolean.class).orElse(false) && !m_isOnlineEnvironment;
        String webstoreUrl = m_app.getProperty("webstore.url", String.class).orElse("");
        String renewSiteUrl = m_app.getProperty("wgserver.notifications.siteexpiration.renewSiteUrl", String.class).orElse(
                "");
        String contactSaleUrl = m_app.getProperty("wgserver.notifications.siteexpiration.contactSaleUrl", String.class).orElse(
                "");
        // Scope parameters that let the config source resolve a value for this particular site and
        // user.
        Map<String, Object> params = new ScopeHelper()
                .withSiteLuid(userSite.getLuid())
                .withUserLuid(user.getUser().getLuid())
                .toMap();
        // 5000 ms is used when no interval is configured for the scope.
        int metricAutoUpdateTimeDelayMS = m_configSource.getInt(
                "metricsservices.auto_update.interval_ms", params, 5000);

        // Usage Metrics cluster Id
        String tsmClusterId = m_app.getProperty("shareproductusagedata.cluster.id", String.class).orElse(null);

        // Unlike most optional strings here, an unset pod UUID stays null rather than becoming "".
        String podUUID = m_app.getProperty("saas.pod_uuid", String.class).orElse(null);

        boolean shareProductUsageDataEnabled = m_app.getProperty("shareproductusagedata.enabled", Boolean.class).orElse(false);

        // The site picker defaults to enabled when the key is unset.
        boolean sitePickerEnabled = m_app.getProperty("vizportal.siteSwitching.enabled", Boolean.class).orElse(true);

        boolean dashboardExtensionsEnabled = m_app.getBool("dashboardextensions.enabled");

        // Linked task scheduling and run-now are two separate global settings.
        boolean linkedTasksSchedulingEnabled = m_globalSettingService.getBoolean(GlobalSetting.Setting.LINKED_TASKS_ENABLED);
        boolean linkedTaskRunNowEnabled = m_globalSettingService.getBoolean(GlobalSetting.Setting.LINKED_TASK_RUN_NOW_ENABLED);

        // Flow parameters and their any-type variant are likewise read as two separate global
        // settings.
        boolean flowParametersEnabled = m_globalSettingService.getBoolean(GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED);
        boolean flowParametersAnyTypeEnabled = m_globalSettingService.getBoolean(GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED);

        boolean userNotificationsPlatformEnabled = m_app.getBool("usernotifications.enabled");

        boolean nlpServiceEnabled = m_app.getBool("nlpservice_enabled");

        // The constructor arguments are positional and many adjacent ones are booleans, so
        // reordering or inserting one would silently give values to the wrong fields. The two
        // SMTP-related arguments differ: one sends the from address, the other whether an SMTP
        // server is configured.
        return new ServerInfoViewModel(new AuthViewModel(authType),
                m_app.getString("svcmonitor.notification.smtp.from_address"),
                serverVersionViewModel,
                featureFlagsViewModel,
                metricAutoUpdateTimeDelayMS,
                m_app.getString("wgserver.datasource_page.help_link"),
                !Strings.isNullOrEmpty(m_app.getString("gateway.offline_help.dir")),
                m_app.getBool("vizportal.allow_update_email"),
                updateDisplayNameAllowed,
                changePasswordUrl,
                m_connectionTypesService.isOAuthGoogleEnabled(),
                m_connectionTypesService.isOAuthSalesforceEnabled(),
                m_isOnlineEnvironment ? HELP_EDITION.ONLINE.toString().toLowerCase() : HELP_EDITION.SERVER.toString().toLowerCase(),
                m_app.getLong(("wgserver.session.idle_limit")),
                tabAdminServiceEnabled,
                publishingSamples,
                defaultDomain,
                siteAdminSettingsEnabled,
                logicalServerInstanceId,
                supportHost,
                supportPath,
                siteCustomizationEnabled,
                false,
                recommendationsEnabled,
                vizRecommendationsEnabled,
                alertFailureCountThreshold,
                alertLookBackDaysLimit,
                m_connectionTypesService.isOAuthQuickBooksEnabled(),
                analyticsEndpoint,
                m_connectionTypesService.isGenericWDCAuthEnabled(),
                oauthConnectionInfo,
                embeddedCredentialsEnabled,
                m_app.getBool("isBetaPod"),
                new ServerInfoViewModel.BackgroundScheduleSettings(
                        displaySchedulesInClientTimezone,
                        displayScheduleDescriptionAsName,
                        notificationsEnabledForServer,
                        m_app.getBool("schedules.ignore_extract_task_priority"),
                        m_app.getBool("backgrounder.throttle.execution_time")
                ),
                maxDescriptionLength,
                deleteCommentEnabled,
                siteCapacityCheckEnabled,
                sheetImageMaxAgeFloor,
                sheetImageMaxAgeCeiling,
                offlineInteractionSupportedPhase,
                getServerCapacityInfo(),
                m_app.getBool("notifications.siteInvite.basicEmail"),
                adminViewsDisabled,
                m_adminService.isFlowsEnabledOnServer(),
                m_app.getBool("features.SiteInviteEmailCustomizationEnabled"),
                m_flowService.getInputSafePathsList(),
                m_flowService.getOutputSafePathsList(),
                m_app.getInt("backgrounder.flow_failure_threshold_for_run_prevention"),
                m_adminService.isExtractEncryptionEnabled(),
                podId,
                m_flowService.isShowAllowedPathsEnabled(),
                useAlternativeFederationEngine,
                isPersonalSandboxEnabledOnServer,
                isPersonalSandboxEnabledByDefaultForFutureSites,
                m_adminService.isCatalogingEnabledOnServer(),
                // Whether an SMTP server is configured
                !Strings.isNullOrEmpty(m_app.getString("svcmonitor.notification.smtp.server")),
                defaultAskDataMode,
                m_adminService.isRunNowEnabledOnServer(),
                newServerBackgrounderViewEnabled,
                newSiteBackgrounderViewEnabled,
                webstoreUrl,
                tsmClusterId,
                podUUID,
                shareProductUsageDataEnabled,
                renewSiteUrl,
                contactSaleUrl,
                manageMfaUrl,
                sitePickerEnabled,
                dashboardExtensionsEnabled,
                linkedTasksSchedulingEnabled,
                linkedTaskRunNowEnabled,
                flowParametersEnabled,
                flowParametersAnyTypeEnabled,
                userNotificationsPlatformEnabled,
                nlpServiceEnabled);
    }

    /**
     * Returns false at once when the "PersonalSpace" feature is inactive for the site. Otherwise
     * it passes the final decision, with the actor, the site's personal space setting and the
     * user's capability, to the personal space service.
     */
    @Trace
    public boolean shouldShowPersonalSpace(final IAuthenticatedUser user, final ISite site)
    {
        // feature is either enabled or disabled for the site
        if (!m_featureActivationService.isFeatureActive("PersonalSpace", site.getId()))
        {
            return false;
        }

        // The actor is built from the site and user LUIDs, not from numeric ids.
        IActor actor = ProtobufActor.newBuilder().setSiteLuid(site.getLuid()).setUserLuid(user.getUser().getLuid())
                .build();

        boolean userHasPersonalSpaceCapability;
        try
        {
            // A service process user never counts as having the capability, and because of the
            // short-circuit the authorization service is not asked for such users.
            userHasPersonalSpaceCapability = !user.isServiceProcessUser() && m_authorizationService
                    .userHasCapability(user, user.getUserId(), Cap.personal_space);
        }
        catch (UserNotFoundException e)
        {
            // Logs and rethrows, so a missing user fails the whole call instead of hiding personal
            // space.
            m_logger.error("User {} not found. Unable to figure out if Personal Space should be shown.", user
                    .getUserId(), e);
            throw e;
        }
        return m_personalSpaceService.shouldShowPersonalSpace(actor,
                m_siteSettingsService.isPersonalSpaceEnabled(user),
                userHasPersonalSpaceCapability);
    }

    /**
     * Passes the configured default mode for new sites through AskDataMode.fromString and returns
     * its string form.
     */
    @Trace
    private String getDefaultAskDataMode()
    {
        return AskDataMode.fromString(m_app.getString("nlp.defaultNewSiteAskDataMode")).toString();
    }

    /**
     * Stores the elapsed milliseconds under eventName, then resets and restarts the timer. For
     * example, after 120 ms the attribute is 120 and the next stage is measured from 0.
     */
    private void recordTimeAndRestartStopwatch(String eventName, Stopwatch timer)
    {
        Monitoring.setAttribute(eventName, timer.elapsed(TimeUnit.MILLISECONDS));
        timer.reset().start();
    }

    /**
     * The following Trace annotation marks the async portion of this request/response so New Relic will make a
     * new transaction for it with the token from the current transaction. The transaction, using the linked token,
     * will automatically be associated with the current request.
     * This ensures that the async thread's response time is not added to the parent transaction.
     * Any spans created within this async method will be linked to the passed in token allowing the
     * spans to be attributed to the parent transaction
     *
     * @param user         - user object
     * @param localization effective localization
     * @param token        - the transaction token
     * @return SessionUserViewModel
     */
    @Trace(async = true)
    private SessionUserViewModel getSessionUserViewModel(IAuthenticatedUser user, LocalizationInfo localization, Token token)
    {
        // Must come first on the worker thread so that the traced calls below are attached to the
        // request's transaction.
        token.link();

        Stopwatch timer = Stopwatch.createStarted();

        // A null preference is allowed; each use below checks for it.
        IUserPref userPref = m_userService.getUserPref(user.getUser().getSystemUser().getSystemUserId());
        // Default to the thumbnail display mode when the user has none set.
        IUserPref.DisplayMode displayMode = IUserPref.DisplayMode.THUMBNAIL;
        // The stored display mode replaces the THUMBNAIL default only when both the preference and
        // its mode are non-null.
        if (userPref != null && userPref.getDisplayMode() != null)
        {
            displayMode = userPref.getDisplayMode();
        }

        recordTimeAndRestartStopwatch("getSessionUserViewModel_userPrefs_duration", timer);

        // Fetched again here by site id on the worker thread, instead of sharing the site from the
        // request thread.
        ISite site = m_siteService.getSite(user, user.getSiteId());

        recordTimeAndRestartStopwatch("getSessionUserViewModel_getSite_duration", timer);

        // Site authoring must be enabled first. After that, system and site admins qualify
        // directly, and only other users are checked for the web authoring role capability.
        boolean canAuthorOnWeb = site.isAuthoringEnabled()
                && (user.isSystemAdmin()
                || user.isSiteAdmin()
                || m_authorizationService.userSiteRoleAllowsCapability(user, Cap.web_authoring));

        // See canUserWebEditFlowOnSite for the three conditions that must all hold.
        boolean canWebEditFlow = canUserWebEditFlowOnSite(user, site);

        // See getEffectiveStartPage for the order of fallbacks.
        String startPage = getEffectiveStartPage(userPref, site);

        recordTimeAndRestartStopwatch("getSessionUserViewModel_getStartPage_duration", timer);

        // True for system admins, and for site admins only on sites whose content admin mode
        // includes users.
        boolean canManageUsers = canManageUsers(user, site);

        recordTimeAndRestartStopwatch("getSessionUserViewModel_canManagerUsers_duration", timer);

        // The default offset is overwritten if the user local offset is configured.
        Integer localTimeZoneOffset = userPref != null
                                      ? userPref.getLocalTimeZoneOffset()
                                      : getDefaultTimeZoneOffsetInMinutes();

        // When a preference exists, its stored offset is used as-is, which may be null; the host
        // default offset applies only when there is no preference at all.
        TimeZoneViewModel userTimeZone;
        // If the user has configured a timezone ID, send the user's local offset & name.
        if (userPref != null && userPref.getLocalTimeZoneName() != null && validateTimeZoneId(userPref.getLocalTimeZoneName()))
        {
            // Used only after validateTimeZoneId has accepted the id. The raw offset leaves out
            // daylight saving, so 3600000 ms becomes 60 minutes in any season.
            String timeZoneId = userPref.getLocalTimeZoneName();
            TimeZone tz = TimeZone.getTimeZone(timeZoneId);
            userTimeZone = new TimeZoneViewModel(/* displayName */ WebClientAppUtils.getTimeZoneDisplayName(tz),
                                                 /* id */ timeZoneId,
                                                 /* rawOffset */ (int) TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()));
        }
        // Else send the server's local offset & name.
        else
        {
            // Used when there is no preference, no stored zone name, or a name that is not a known
            // time zone id.
            userTimeZone = getServerTimeZone();
        }

        // null when the user has no preference.
        Boolean isUserSetTimeZone = userPref != null ? userPref.getIsUserSetTimeZone() : null;

        // May be null when the user has no image.
        String userImageUrl = getCurrentUserImageUrl(user);

        recordTimeAndRestartStopwatch("getSessionUserViewModel_userImage_duration", timer);

        // A user with no onboarding record gets a null help center stage instead of an error.
        IUserOnboarding userOnboarding = m_systemUserService.getUserOnboarding(user.getUser().getSystemUser().getSystemUserId());
        IUserOnboarding.NLPHelpCenterStage nlpHelpCenterStage = userOnboarding == null
                ? null // if userOnboarding is not found for a user
                : userOnboarding.getNlpHelpCenterStage();

        recordTimeAndRestartStopwatch("getSessionUserViewModel_userOnboarding_duration", timer);

        // Both flags come from the user service per site user.
        boolean showWelcomeScreen = m_userService.getShowWelcomeScreenForSiteUser(user);
        boolean showMetricsBanner = m_userService.getShowMetricsBannerForSiteUser(user);

        recordTimeAndRestartStopwatch("getSessionUserViewModel_userServiceSettings_duration", timer);

        // The accessible site count is fetched here with the boolean argument true. The admin flag
        // is true for system or site admins. Language and locale codes come from the localization
        // passed in by the caller.
        return new SessionUserViewModel(user.getUser(),
                                        userImageUrl,
                                        canAuthorOnWeb,
                                        canManageUsers,
                                        m_siteService.getAccessibleSiteCount(user, true),
                                        localization.getLanguageCode(),
                                        localization.getLocaleCode(),
                                        startPage,
                                        DisplayMode.fromUserPrefDisplayMode(displayMode),
                                        localTimeZoneOffset,
                                        userTimeZone,
                                        isUserSetTimeZone,
                                        user.getSession().isImpersonated(),
                                        user.isSystemAdmin() || user.isSiteAdmin(),
                                        nlpHelpCenterStage,
                                        showWelcomeScreen,
                                        canWebEditFlow,
                                        showMetricsBanner);
    }

    /**
     * Server-wide capacity, taken directly from the server license service.
     */
    @Trace
    ServerSiteCapacityInfoViewModel getServerCapacityInfo()
    {
        return new ServerSiteCapacityInfoViewModel(
                m_serverLicenseService.hasAuthorCapacity(),
                m_serverLicenseService.hasBasicCapacity()
        );
    }

    /**
     * Fails with a NullPointerException carrying the given message when no site is found. Each
     * capacity is true only when the tier value is non-null and above zero: 3 gives true, while 0
     * or null give false.
     */
    @Trace
    ServerSiteCapacityInfoViewModel getSiteCapacityInfoViewModel(IAuthenticatedUser user)
    {
        ISite userSite = m_siteService.getSite(user, user.getSiteId());
        Objects.requireNonNull(userSite, "ServerProcessUser not allowed to call WebClient");

        int siteId = userSite.getId();
        Integer authorCapacity = m_licensingRoleService.getTierCapacityForOnlineLegacySite(
                LicensingRoleType.CREATOR, siteId);
        boolean hasAuthorCapacity = (authorCapacity != null)
                ? authorCapacity > 0
                : false;
        Integer basicCapacity = m_licensingRoleService.getTierCapacityForOnlineLegacySite(
                LicensingRoleType.VIEWER, siteId);
        boolean hasBasicCapacity = (basicCapacity != null)
                ? basicCapacity > 0
                : false;

        return new ServerSiteCapacityInfoViewModel(
                hasAuthorCapacity,
                hasBasicCapacity
        );
    }

    /**
     * Equal to the online flag.
     */
    private Boolean isSiteCapacityCheckEnabled()
    {
        return m_isOnlineEnvironment;
    }

    /**
     * Wraps the site's named sharing setting for the current user.
     */
    SiteNamedSharingSettingsViewModel getSiteNamedSharingInfoViewModel(IAuthenticatedUser user)
    {
        return new SiteNamedSharingSettingsViewModel(m_siteSettingsService.isNamedSharingEnabled(user));
    }

    /**
     * Returns null when site customization is off or no logo of this type exists. The
     * click-through link comes from one config key and is the same for compact and header logos.
     */
    @Trace
    CustomLogoViewModel getSiteCustomLogoViewModel(IAuthenticatedUser user, LogoType logoType)
    {
        if (!m_siteCustomizationService.isSiteCustomizationEnabled())
        {
            return null;
        }
        ISiteLogo logo = m_siteCustomizationService.getLogo(user, logoType);
        if (logo == null)
        {
            return null;
        }
        return new CustomLogoViewModel(logo.getUrl(), m_app.getString("wgserver.header_logo.link"), logo.getWidth(), logo.getHeight());
    }

    /**
     * Starts an action in a separate thread and decrements the countdown latch when finishing or when
     * encountering an exception.
     */
    private <T> Future<T> startActionAndCountDownLatchWhenDone(
            Callable<T> action,
            CountDownLatch countDownLatch)
    {
        // Carry the current logging context over to the worker thread
        Map<String, String> currentLoggingContext = MDC.getCopyOfContextMap();
        // The MDC map is copied on the caller's thread before submit. The worker installs it, runs
        // the action, and in finally counts down even after an exception, so the waiting thread is
        // not held up by a failed task.
        return m_cachedThreadPool.submit(() -> {
            try
            {
                MDC.setContextMap(currentLoggingContext);
                return action.call();
            }
            finally
            {
                // Decrement countdown latch when the action has completed or encounters an exception
                countDownLatch.countDown();
                // Clears the context so that a reused pool thread does not carry this request's
                // logging keys into its next task.
                MDC.clear();
            }
        });
    }

    /**
     * Returns an empty list when the remember-access-tokens-forever setting is off. Otherwise it
     * keeps, in the service's order, only the connection types that are provider classes and can
     * save credentials.
     */
    @Trace
    private List<OAuthCredentialTypeInfoViewModel> getOAuthCredentialTypes()
    {
        List<OAuthCredentialTypeInfoViewModel> oauthConnectionInfo = new ArrayList<>();
        if (m_globalSettingService.getBoolean(GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER))
        {
            List<IConnectionTypesService.OAuthCredentialTypeInfo> oauthSettings = m_connectionTypesService.getOAuthConnectionSettings();

            for (IConnectionTypesService.OAuthCredentialTypeInfo connectionInfo : oauthSettings)
            {
                if (connectionInfo.isProviderClass && connectionInfo.canSaveCredentials)
                {
                    oauthConnectionInfo.add(new OAuthCredentialTypeInfoViewModel(connectionInfo));
                }
            }
        }
        return oauthConnectionInfo;
    }

    /**
     * Runs on a worker thread, so the token is linked first to attach the authentication call to
     * the request's transaction.
     */
    @Trace(async = true)
    private boolean isLogoutEnabled(IAuthenticatedUser user, Token token)
    {
        token.link();
        return m_authenticationService.isLogoutEnabled(user);
    }

    /**
     * A system admin can always manage users; a site admin can only when the site's content admin
     * mode is CONTENT_AND_USERS.
     */
    @Trace
    private boolean canManageUsers(IAuthenticatedUser user, ISite site) {
        return user.isSystemAdmin() || (user.isSiteAdmin() && site.getContentAdminMode() == ISite.ContentAdminMode.CONTENT_AND_USERS);
    }

    /**
     * The feature flag, the site's web editing setting and the flow web authoring capability must
     * all be true. The capability is checked only after both other conditions pass.
     */
    @Trace
    private boolean canUserWebEditFlowOnSite(IAuthenticatedUser user, ISite site) {
        boolean webEditFlowSiteSettingEnabled = site.getSiteSettings().isWebEditingEnabled();
        boolean maestroFlowEditingServerV1 = m_featureActivationService.isFeatureActive(
                "MaestroFlowEditingServerV1", site.getLuid());
        return maestroFlowEditingServerV1 && webEditFlowSiteSettingEnabled && m_authorizationService.userSiteRoleAllowsCapability(user, Cap.web_authoring_for_flows);
    }

    /**
     * Uses the GUI time zone from the time zone service and sends its display name, id and raw
     * offset in minutes, without daylight saving.
     */
    private TimeZoneViewModel getServerTimeZone()
    {
        TimeZone serverTimeZone = m_timeZoneService.getGUITimeZone();
        return new TimeZoneViewModel(WebClientAppUtils.getTimeZoneDisplayName(serverTimeZone),
                                     serverTimeZone.getID(),
                                     (int) TimeUnit.MILLISECONDS.toMinutes(serverTimeZone.getRawOffset()));
    }

    /**
     * Checks that the given timezone ID is non-empty and one of the known timezone IDs.
     */
    private boolean validateTimeZoneId(String timeZoneId)
    {
        // Null or empty ids return false before the scan. Otherwise the id must exactly match,
        // case-sensitively, one of the JVM's available ids, found by a linear scan.
        return !Strings.isNullOrEmpty(timeZoneId)
                       && Arrays.stream(TimeZone.getAvailableIDs())
                        .anyMatch(realTzId -> realTzId.equals(timeZoneId));
    }

    /**
     * Returns the raw timezone offset in minutes of the host system's default timezone.
     */
    private Integer getDefaultTimeZoneOffsetInMinutes()
    {
        // Uses the JVM default zone's raw offset; toMinutes truncates toward zero, so -12600000 ms
        // gives -210.
        int offsetInMilliseconds = TimeZone.getDefault().getRawOffset();
        return (int) Duration.ofMillis(offsetInMilliseconds).toMinutes();
    }

    @Trace
    private String getCurrentUserImageUrl(IAuthenticatedUser user) {
        // The image is looked up by system user id, while the log message below uses the user id.
        SystemUserId systemUserId = user.getUser().getSystemUser().getSystemUserId();
        try
        {
            // The user management service supplies the thumbnail image id, and
            // CheckedExceptionHandler wraps the call for user visibility exceptions. A
            // NotFoundException leads to a debug log and a null url.
            int userImageId = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userManagementService.getUserImageId(user, systemUserId, IUser.ImageType.THUMBNAIL));
            return UserImageUrlHelper.getUserImageUrl(userImageId);
        } catch (NotFoundException e) {
            // No user image was found; send no image url.
            m_logger.debug(String.format("User image for user '%d' could not be found",  user.getUserId()));
            return null;
        }
    }

    /**
     * Order of precedence: any non-null user start page, even an empty one; then the site's start
     * page if the SiteDefaultStartPage flag is set and the page is non-empty; then a non-empty
     * global START_PAGE_URI; else "/". For example, with no preference, the flag off and an empty
     * global setting, the result is "/".
     */
    @Trace
    String getEffectiveStartPage(IUserPref userPref, ISite site)
    {
        String userStartPage = userPref == null ? null : userPref.getStartPage();
        if (userStartPage != null)
        {
            return userStartPage;
        }
        if (FeatureFlags.isFeatureFlagSet(m_app, "SiteDefaultStartPage") && !Strings.isNullOrEmpty(site.getStartPageUri()))
        {
            return site.getStartPageUri();
        }
        String serverStartPage = m_globalSettingService.getString(GlobalSetting.Setting.START_PAGE_URI, null);
        return Strings.isNullOrEmpty(serverStartPage) ? DEFAULT_START_PAGE : serverStartPage;
    }

    /**
     * Passes the cached online flag along with the user and site to the feature flag app service.
     */
    @Trace
    private FeatureFlagsViewModel createFeatureFlagsViewModel(IAuthenticatedUser user, ISite userSite)
    {
        return m_featureFlagAppService.createFeatureFlagsViewModel(m_isOnlineEnvironment, user, userSite);
    }
}
