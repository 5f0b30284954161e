package com.elverel.controller.vizql;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.newrelic.api.agent.Trace;
import com.sun.jna.Platform;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap;
import com.elverel.controller.vizql.util.BootstrapHelper;
import com.elverel.controller.vizql.util.DataMonitoringConfigsInTabControllerVizql;
import com.elverel.controller.vizql.util.DeviceTypeOverrideResolver;
import com.elverel.controller.vizql.util.GuidUtils;
import com.elverel.controller.vizql.util.StateLocaleResolver;
import com.elverel.controller.vizql.util.StaticAssets;
import com.elverel.controller.vizql.util.StaticAssetsPathInfo;
import com.elverel.controller.vizql.util.TsConfig;
import com.elverel.controller.vizql.util.UserShowOptions;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.controller.vizql.util.VizViewerModel;
import com.elverel.controller.vizql.util.VizqlEncodingUtils;
import com.elverel.core.FeatureFlags;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.core.util.BooleanUtils;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.ViewNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.launchdarkly.ILaunchDarklyService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.AskDataMode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserOnboarding;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISession;
import com.elverel.endeavour.boot.EndeavourUtils;
import com.elverel.endeavour.client.Endeavour;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.model.vizql.SheetImageApiErrorCode;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.exception.GetExportException;
import com.elverel.model.vizql.exception.MissingViewException;
import com.elverel.model.vizql.exception.SiteMismatchException;
import com.elverel.model.vizql.exception.SiteUnavailableException;
import com.elverel.model.vizql.exception.mobileauthoring.MobileAuthoringUnsupportedException;
import com.elverel.model.vizql.exception.offlineview.OfflineModeDisabledException;
import com.elverel.model.vizql.exception.offlineview.OfflineRequestExceptionWrapper;
import com.elverel.model.vizql.exception.vizexport.ContentUnmodifiedException;
import com.elverel.model.vizql.exception.vizexport.SheetImageApiAuthException;
import com.elverel.model.vizql.exception.vizexport.SheetImageApiException;
import com.elverel.model.vizql.exception.vizexport.SheetImageDisabledException;
import com.elverel.model.vizql.exception.vizexport.UnexpectedSheetImageApiException;
import com.elverel.model.vizql.keychain.VizqlSessionKeychainManager;
import com.elverel.model.vizql.service.dashboard.IDashboardService;
import com.elverel.model.vizql.service.handler.BootstrapHandler;
import com.elverel.model.vizql.service.handler.IRequestHandler;
import com.elverel.model.vizql.service.session.BootstrapParams;
import com.elverel.model.vizql.service.session.BootstrapResponse;
import com.elverel.model.vizql.service.session.DestroySessionParams;
import com.elverel.model.vizql.service.session.EnsureResponse;
import com.elverel.model.vizql.service.session.FetchErrorsResponse;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.session.PostLoadOperationsResponse;
import com.elverel.model.vizql.service.session.SetupForViewResponse;
import com.elverel.model.vizql.service.viewer.ApplySheetLinkParams;
import com.elverel.model.vizql.service.viewer.AuthorizeViewParams;
import com.elverel.model.vizql.service.viewer.AuthorizeViewResponse;
import com.elverel.model.vizql.service.viewer.FeatureFlagSessionOverrides;
import com.elverel.model.vizql.service.viewer.IViewerService;
import com.elverel.model.vizql.service.viewer.LoadViewResponse;
import com.elverel.model.vizql.service.viewer.SetupForMetricsViewParams;
import com.elverel.model.vizql.service.viewer.SetupForSharedViewParams;
import com.elverel.model.vizql.service.viewer.SetupForViewParams;
import com.elverel.model.vizql.service.viewer.SheetImageParams;
import com.elverel.model.vizql.service.viewer.SheetImageResponse;
import com.elverel.model.vizql.service.viewer.TransitionSessionParams;
import com.elverel.model.vizql.service.viewer.setupviewparams.adminview.SetupForAdminViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.service.vizexport.ExportParams;
import com.elverel.model.vizql.service.vizexport.GetExportInfoParams;
import com.elverel.model.vizql.service.vizexport.GetExportInfoResponse;
import com.elverel.model.vizql.session.IVizqlSessionManager;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.model.vizql.util.VizqlSessionAspectHelper;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.dll.DoExportType;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;
import com.elverel.utils.EncodingUtils;
import com.elverel.web.utils.MimeType;
import com.elverel.web.utils.SimpleParams;
import com.elverel.web.utils.WebSecurityUtils;

import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;
import io.opentelemetry.trace.Span;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;

@Controller
public class ViewerController extends VizqlController {

  /**
   * Name of the request parameter that carries the id of a data alert to open for editing;
   * getAlertIdToEdit reads it and parses it as an integer.
   */
  private static final String EDIT_DATA_ALERT = ":editDataAlert";
  /**
   * Config flag name read by isLaunchDarklyOverrideEnabled; while it is set, per-user and per-site
   * flag overrides are fetched from the flag service in filterOutFlagsThatDontOverrideFeatures and
   * added to each session's feature flags.
   */
  public static final String VIZQL_SESSION_FEATURE_FLAGS_USE_LAUNCH_DARKLY = "VizqlSessionFeatureFlagsUseLaunchDarkly";
  public static final String AUTO_SAVE_FEATURE_FLAG_NAME = "features.WebAuthoringAutoSaveEnabled";

  /**
   * One mapper is shared by every request: it parses the credential connection map in authView,
   * serializes the TsConfig in prepareJsonResponse and turns the show parameters into a JSON
   * string in setupTsConfig.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
  /**
   * Baseline feature flags, read from app config once in the constructor and wrapped read-only
   * because the controller instance serves all requests. Overrides are compared against it, so an
   * override equal to its baseline value is dropped as redundant.
   */
  private final Map<String, Boolean> m_featureFlags;

  /**
   * Makes the streaming generators that write the TsConfig straight onto the response output
   * stream, so the JSON is never held as one string.
   */
  private static final JsonFactory JSON_FACTORY = new JsonFactory();
  private static final Map<String, String> EXPORT_MIME_TYPE_MAP = new HashMap<>();

  static {
    // Keys are upper-case format names; getExport upper-cases the requested format with Locale.US
    // before the lookup, so "png", "Png" and "PNG" all find the same entry. Any other format name
    // finds no entry and hands a null type to MimeType.getMimeType.
    EXPORT_MIME_TYPE_MAP.put("PNG", "image/png");
    EXPORT_MIME_TYPE_MAP.put("PDF", "application/pdf");
    EXPORT_MIME_TYPE_MAP.put("CSV", "text/csv");
  }

  private final IVizqlSessionService m_sessionService;
  /**
   * Held under the generic handler interface; it is used only by setupForShowView to run the
   * offline bootstrap after a view has loaded.
   */
  private final IRequestHandler<BootstrapResponse, BootstrapParams> m_bootstrapHandler;
  private final IDashboardService m_dashboardService;
  private final IViewerService m_viewerService;
  private final IRemoteIP m_remoteIP;
  private final StaticAssets m_assets;
  private final StateLocaleResolver m_localeResolver;
  private final ISiteService m_siteService;
  private final ISiteSettingsService m_siteSettingsService;
  private final IOnlineFeatureService m_onlineFeatureService;
  private final IUsageStatsService m_usageStatsService;
  private final IAuthorizationService m_authorizationService;
  private final ISystemUserService m_systemUserService;
  private final IUserService m_userService;
  private final ILaunchDarklyService m_launchDarklyService;
  private final IDatasourceService m_datasourceService;
  private final ILensService m_lensService;
  private final DeviceTypeOverrideResolver m_deviceTypeOverrideResolver;
  /**
   * Lets the site adjust the URL feature-flag overrides in performPreShowOperations; when it
   * returns null the unadjusted overrides are kept.
   */
  private final ModifySetUpParams m_modifySetupParams;
  private final VizqlSessionKeychainManager m_vizqlSessionKeychainManager;
  /**
   * Built here from config, session manager and site service rather than injected; every keychain
   * change in this controller runs inside its acquire-and-release-with-worker-lock wrapper.
   */
  private final VizqlSessionAspectHelper m_vizqlSessionAspectHelper;
  private final IExtractOperationService m_extractOperationService;
  private final IWorkbookService m_workbookService;
  private final IFeatureActivationService m_featureActivatationService;
  private final IMaterializedViewService m_materializedViewService;

  /**
   * Spring supplies every collaborator. Three of them go to the VizqlController constructor, most
   * are stored as fields, and several helpers are built here from config: the session lock helper,
   * the read-only flag map and the device-type override resolver.
   */
  @Autowired
  public ViewerController(final IVizqlSessionService vizqlSessionService, final IDashboardService dashboardService, final IViewerService viewerService, final IRemoteIP remoteIP, final StaticAssets assets,
                          final StateLocaleResolver localeResolver, final ISiteService siteService,
                          final ISiteSettingsService siteSettingsService, final IAppConfig app, final MessageHelper messageHelper, final ViewerLocalizationHelper viewerLocalizationHelper,
                          final IOnlineFeatureService onlineFeatureService, final IVizqlSessionManager sessionManager, final IUsageStatsService usageStatsService,
                          final IAuthorizationService authorizationService, final ISystemUserService systemUserService, final IUserService userService,
                          final ILaunchDarklyService launchDarklyService, final IDatasourceService datasourceService,
                          final ILensService lensService, final ModifySetUpParams modifySetUpParams, final BootstrapHandler bootstrapHandler,
                          final VizqlSessionKeychainManager vizqlSessionKeychainManager, IExtractOperationService extractOperationService, IWorkbookService workbookService,
                          final IFeatureActivationService featureActivationService, IMaterializedViewService materializedViewService) {
    super(app, messageHelper, viewerLocalizationHelper);
    this.m_sessionService = vizqlSessionService;
    this.m_dashboardService = dashboardService;
    this.m_viewerService = viewerService;
    this.m_remoteIP = remoteIP;
    this.m_assets = assets;
    this.m_localeResolver = localeResolver;
    this.m_siteService = siteService;
    this.m_siteSettingsService = siteSettingsService;
    // The concrete BootstrapHandler is cast without type arguments so it can be stored under the
    // parameterized handler interface that setupForShowView calls.
    this.m_bootstrapHandler = (IRequestHandler) bootstrapHandler;
    this.m_onlineFeatureService = onlineFeatureService;
    this.m_usageStatsService = usageStatsService;
    this.m_authorizationService = authorizationService;
    this.m_systemUserService = systemUserService;
    this.m_userService = userService;
    this.m_launchDarklyService = launchDarklyService;
    this.m_datasourceService = datasourceService;
    this.m_lensService = lensService;
    m_extractOperationService = extractOperationService;
    // m_app, inherited from VizqlController, is read here only after super(...) has run.
    m_vizqlSessionAspectHelper = new VizqlSessionAspectHelper(m_app, sessionManager, siteService);

    m_featureFlags = Collections.unmodifiableMap(FeatureFlags.getFeatureFlags(app, true));

    // Decided once per controller: public deployments ignore the device-type override cookie, all
    // others let it override the detected device. isPublic() is evaluated at construction only, so
    // the behaviour cannot change while this instance lives.
    final DeviceTypeOverrideResolver.CookieBehavior deviceTypeOverrideCookieBehavior = isPublic()
        ? DeviceTypeOverrideResolver.CookieBehavior.IGNORE_OVERRIDE
        : DeviceTypeOverrideResolver.CookieBehavior.ALLOW_OVERRIDE;
    this.m_deviceTypeOverrideResolver = new DeviceTypeOverrideResolver(deviceTypeOverrideCookieBehavior);
    this.m_modifySetupParams = modifySetUpParams;
    this.m_vizqlSessionKeychainManager = vizqlSessionKeychainManager;
    this.m_workbookService = workbookService;
    this.m_featureActivatationService = featureActivationService;
    this.m_materializedViewService = materializedViewService;
  }

  /**
   * Authorizes the data-source credentials a user enters for a view. When no live session exists
   * (null, empty or "0" id) the call is part of bootstrap: the service may use an ephemeral
   * keychain and the browser is redirected to the requested path. With a real session the returned
   * credentials are written into that session's keychain and the call answers 200. Example:
   * vizqlSessionId "0" sets inBootstrap, saves nothing and redirects; a session id such as "s1"
   * saves the passwords and returns 200 without a redirect.
   */
  public void authView(final IAuthenticatedUser authUser, final String vizqlSessionId,
                       final HttpServletRequest request, final HttpServletResponse response) throws Exception {

    final SimpleParams sp = new SimpleParams(request.getParameterMap());

    final AuthorizeViewParams avp = new AuthorizeViewParams();
    // Each field falls back to an empty string or a fixed boolean when the parameter is absent;
    // oauthrequest alone defaults to true.
    avp.cryptedPassword = sp.getString("crypted", "");
    avp.password = sp.getString("password", "");
    avp.authentication = sp.getString("authentication", "");
    avp.username = sp.getString("username", "");
    avp.reuse = sp.getBoolean("reuse", Boolean.FALSE);
    avp.reuseForever = sp.getBoolean("reuse_forever", Boolean.FALSE);
    // The connection parameter must be a JSON object of string values; the "{}" default yields an
    // empty map, and malformed JSON makes readValue throw out of this method before any
    // authorization is attempted.
    avp.connection = (Map<String, String>)OBJECT_MAPPER.readValue(sp.getString("connection", "{}"), new TypeReference<HashMap<String, String>>(){});
    avp.oauthrequest = sp.getBoolean("oauthrequest", Boolean.TRUE);
    // "0" is treated the same as no session id, which marks a request made while the page is still
    // bootstrapping.
    final boolean inBootstrap = vizqlSessionId == null || vizqlSessionId.isEmpty() || vizqlSessionId.equals("0");
    avp.allowUsingEphemeralKeychain = inBootstrap;
    final AuthorizeViewResponse authViewResponse = m_viewerService.authorizeView(authUser, avp);
    // A retry answer stops the flow: the client gets 400 with the body {"shouldRetry":"true"} (the
    // value is the string "true"), and nothing is saved or redirected.
    if (authViewResponse != null && authViewResponse.clientShouldRetry) {
      final Map<String, Object> ret = new HashMap<>();
      ret.put("shouldRetry", Boolean.TRUE.toString());
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      writeJsonToResponse(new ObjectMapper().writeValueAsString(ret), response);
      return;
    }

    // Save passwords in the session keychain
    if (!inBootstrap && authViewResponse != null) {
      // The session id is wrapped in VizqlParams so the lock helper can find and lock the matching
      // session before the keychain is touched.
      final VizqlParams vizqlParams = new VizqlParams(vizqlSessionId);
      applyPasswordsForNonOAuthConnections(vizqlParams, avp.connection, authViewResponse.credentials);
    }

    if (!inBootstrap) {
      response.setStatus(HttpServletResponse.SC_OK);
    } else {
      // The path parameter is checked against the current request host before redirecting; the
      // empty default is passed to the same check.
      final String redirectUrl = sp.getString("path", "");
      WebSecurityUtils.validateRedirectUrl(redirectUrl, State.getRequestHost());
      response.sendRedirect(redirectUrl);
    }
    // Flushing commits whichever status or redirect was chosen above.
    response.flushBuffer();
  }

  /**
   * Writes passwords for non-OAuth connections into the session keychain while the session and its
   * worker lock are held. The lambda returns null because the helper takes a callback that yields
   * a value.
   */
  private void applyPasswordsForNonOAuthConnections(final VizqlParams vizqlParams, final Map<String, String> connection, final Map<String, String> credentials) throws Exception {
    m_vizqlSessionAspectHelper.acquireAndReleaseSessionWithWorkerLock(() -> {
      m_vizqlSessionKeychainManager.applyPasswordsForNonOAuthConnections(vizqlParams.getVizqlSession(), connection, credentials);
      return null;
    }, vizqlParams);
  }

  /**
   * Runs the keychain update under the same session and worker lock as the password write. The 204
   * status is set only after the locked call returns; if it throws, no status is set here.
   */
  public void updateSessionKeychain(final VizqlParams vizqlParams, final HttpServletResponse response) throws Exception {
    m_vizqlSessionAspectHelper.acquireAndReleaseSessionWithWorkerLock(() -> {
      m_vizqlSessionKeychainManager.updateSessionKeychain(vizqlParams.getVizqlSession());
      return null;
    }, vizqlParams);
    response.setStatus(HttpServletResponse.SC_NO_CONTENT);
  }

  /**
   * Moves the session to the signed-in user. The sheet comes from "sheet_id" and the authoring
   * sheet from ":authSheet"; either is null when its parameter is missing.
   */
  public void transitionGuest(final IAuthenticatedUser authUser, final String sessionId,
                              final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    final TransitionSessionParams params = new TransitionSessionParams(sessionId, request.getParameter("sheet_id"));
    // For authoring, a sheet needs to be named in the transition session params if this is Authoring Mode
    params.authoringSheetName = request.getParameter(":authSheet");
    m_viewerService.transitionSession(authUser, params);
  }

  /**
   * Sets the id of the data alert to edit, if the request names one.
   */
  private void processDataAlertParams(final IAuthenticatedUser user, final HttpServletRequest request,
                                      final SetupForViewParams setupParams) {
    // An absent or non-numeric alert id leaves setupParams.dataAlertId as it was.
    final Integer alertId = getAlertIdToEdit(request);

    if (alertId != null) {
      setupParams.dataAlertId = alertId;
    }
  }

  /**
   * Gets the alert id from the request parameters for editing data alert.
   */
  private Integer getAlertIdToEdit(final HttpServletRequest request) {
    // Example: ":editDataAlert=42" returns 42; ":editDataAlert=abc" logs a warning and returns
    // null; a missing or empty value returns null without trying to parse.
    final String alertIdStr = request.getParameter(EDIT_DATA_ALERT);
    Integer alertId = null;

    if (!Strings.isNullOrEmpty(alertIdStr)) {
      try {
        alertId = Integer.parseInt(alertIdStr);
      } catch (final NumberFormatException e) {
        m_logger.warn("dataAlertId: {} is not an integer.", alertIdStr);
      }
    }

    return alertId;
  }

  /**
   * Opens authoring for a new workbook based on a data source and renders the page model.
   * performPreShowOperations must run before loadNewView because it fills the remote IP, locale
   * setter, show parameters and session feature flags on setupParams that the load reads.
   */
  public void showNewWorkbookFromDatasource(final String siteNamespace,
                                            final String dataSourceRepoUrl,
                                            final String auxiliaryIdentifier,
                                            final Model model, final IAuthenticatedUser user, final HttpServletRequest request,
                                            final HttpServletResponse response) throws Exception {
    final SetupForViewParams setupParams = new SetupForViewParams();
    setupParams.isAuthoring = true;
    setupParams.dataSourceRepoUrl = dataSourceRepoUrl;
    setupParams.auxiliaryIdentifier = auxiliaryIdentifier;
    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadNewView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * Same setup as showNewWorkbookFromDatasource, but the TsConfig is written to the response as
   * JSON instead of going into a page model.
   */
  public void showNewWorkbookFromDatasourceJsonOnly(final String siteNamespace,
                                                   final String dataSourceRepoUrl,
                                                   final String auxiliaryIdentifier,
                                                   final IAuthenticatedUser user, final HttpServletRequest request,
                                                   final HttpServletResponse response) throws Exception {
    final SetupForViewParams setupParams = new SetupForViewParams();
    setupParams.isAuthoring = true;
    setupParams.dataSourceRepoUrl = dataSourceRepoUrl;
    setupParams.auxiliaryIdentifier = auxiliaryIdentifier;
    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadNewView(user, setupParams);
    prepareJsonResponse(setupParams, userOptions, loadViewResponse, user, request, response);
  }

  /**
   * Adds the project id and isEditingDatasource to the data-source authoring setup;
   * isEditingDatasource later switches off background extract creation in
   * setAuthoringConfigSettings.
   */
  public void showNewWorkbookFromDatasourceForEditing(final String siteNamespace,
                                           final String projectId,
                                           final String dataSourceRepoUrl,
                                           final String auxiliaryIdentifier,
                                           Model model, final IAuthenticatedUser user,
                                           final HttpServletRequest request, final HttpServletResponse response) throws Exception {

    final SetupForViewParams setupParams = new SetupForViewParams();
    setupParams.isAuthoring = true;
    setupParams.dataSourceRepoUrl = dataSourceRepoUrl;
    setupParams.projectId = projectId;
    setupParams.auxiliaryIdentifier = auxiliaryIdentifier;
    setupParams.isEditingDatasource = true;

    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadNewView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * JSON-only form of showNewWorkbookFromDatasourceForEditing with identical parameters set before
   * the load.
   */
  public void showNewWorkbookFromDatasourceForEditingJsonOnly(final String siteNamespace,
                                                           final String projectId,
                                                           final String dataSourceRepoUrl,
                                                           final String auxiliaryIdentifier,
                                                           final IAuthenticatedUser user,
                                                           final HttpServletRequest request, final HttpServletResponse response) throws Exception {

    final SetupForViewParams setupParams = new SetupForViewParams();
    setupParams.isAuthoring = true;
    setupParams.dataSourceRepoUrl = dataSourceRepoUrl;
    setupParams.projectId = projectId;
    setupParams.auxiliaryIdentifier = auxiliaryIdentifier;
    setupParams.isEditingDatasource = true;

    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadNewView(user, setupParams);
    prepareJsonResponse(setupParams, userOptions, loadViewResponse, user, request, response);
  }

  /**
   * Opens a natural-language view over a data source. The "nlp.nlp-service" treatment (default
   * true) is read for this user and site first; when it is off the method returns with the model
   * unfilled. Either way the finally block reports page-load telemetry, including nlpServiceEnable
   * and a null load response when nothing loaded.
   */
  public void showNewNlpWorkbook(final String nlpLayoutMode,
                                 final String siteNamespace,
                                 final String dataSourceRepoUrl,
                                 final String origin,
                                 final Model model, final IAuthenticatedUser user,
                                 final HttpServletRequest request, final HttpServletResponse response) throws Exception {

    final ISite site = m_siteService.getSite(user);
    final boolean nlpServiceEnable = m_onlineFeatureService.getTreatmentBooleanWithDefault("nlp.nlp-service",
        user.getUser().getLuid(), site.getLuid(), true);

    LoadViewResponse loadViewResponse = null;

    try {
      if (!nlpServiceEnable) {
        return;
      }

      final SetupForViewParams setupParams = new SetupForViewParams();
      setupParams.isAuthoring = false;
      setupParams.nlpLayoutMode = nlpLayoutMode;
      setupParams.dataSourceRepoUrl = dataSourceRepoUrl;
      // A fresh auxiliary id is generated on each call instead of being taken from the caller.
      setupParams.auxiliaryIdentifier = GuidUtils.generateUniqueAuxiliaryId();
      final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
      loadViewResponse = m_viewerService.loadNewView(user, setupParams);
      setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);

    } finally {
      try {
        // Telemetry errors are caught and logged so they never replace the outcome of the load; an
        // exception from the try block still propagates once this block ends.
        reportNlpPageLoadTelemetry(user, site, dataSourceRepoUrl, "",
            origin, loadViewResponse, nlpLayoutMode, nlpServiceEnable);
        if (EndeavourUtils.isEndeavourEnabled(m_app)) {
          endeavourReportNlpPageLoadTelemetry(user, site, dataSourceRepoUrl, "",
              origin, loadViewResponse, nlpLayoutMode, nlpServiceEnable);
        }
      } catch (Exception e) {
        m_logger.error("Exception was thrown when setting Telemetry: " + e.getMessage());
      }
    }
  }

  /**
   * Lens form of showNewNlpWorkbook: the lens URL goes into setupParams, and telemetry receives an
   * empty data-source URL so that the data source is found through the lens.
   */
  public void showNewNlpLensWorkbook(final String nlpLayoutMode,
                                 final String siteNamespace,
                                 final String lensRepoUrl,
                                 final String origin,
                                 final Model model, final IAuthenticatedUser user,
                                 final HttpServletRequest request, final HttpServletResponse response) throws Exception {

    final ISite site = m_siteService.getSite(user);
    final boolean nlpServiceEnable = m_onlineFeatureService.getTreatmentBooleanWithDefault("nlp.nlp-service",
        user.getUser().getLuid(), site.getLuid(), true);

    LoadViewResponse loadViewResponse = null;

    try {
      if (!nlpServiceEnable) {
        return;
      }

      final SetupForViewParams setupParams = new SetupForViewParams();
      setupParams.isAuthoring = false;
      setupParams.nlpLayoutMode = nlpLayoutMode;
      setupParams.nlpLensRepoUrl = lensRepoUrl;
      setupParams.auxiliaryIdentifier = GuidUtils.generateUniqueAuxiliaryId();
      final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
      loadViewResponse = m_viewerService.loadNewView(user, setupParams);
      setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);

    } finally {
      try {
        // The empty data-source URL passed here makes the telemetry helpers resolve the data
        // source from the lens's data source id.
        reportNlpPageLoadTelemetry(user, site, "", lensRepoUrl,
            origin, loadViewResponse, nlpLayoutMode, nlpServiceEnable);
        if (EndeavourUtils.isEndeavourEnabled(m_app)) {
          endeavourReportNlpPageLoadTelemetry(user, site, "", lensRepoUrl,
              origin, loadViewResponse, nlpLayoutMode, nlpServiceEnable);
        }
      } catch (Exception e) {
        m_logger.error("Exception was thrown when setting Telemetry: " + e.getMessage());
      }
    }
  }

  /**
   * Builds one "page_load_operations" product-usage event for a natural-language page and reports
   * it. The data source is found by repository URL within the site when one is given, otherwise
   * through the lens; if neither yields one, NotFoundException is thrown and the callers' catch
   * logs it. Lens and lens-based data-source lookups run as the site's service process user, not
   * as the viewer.
   */
  private void reportNlpPageLoadTelemetry(IAuthenticatedUser user, ISite site, String dataSourceRepoUrl,
                                          String lensRepoUrl, String origin, LoadViewResponse loadViewResponse,
                                          final String nlpLayoutMode, final boolean nlpServiceEnable) {
    TelemetryHelper helper = TelemetryHelper.getInstance(m_app);
    ProductUsageEvent nlpLoadPageEvent = new ProductUsageEvent(new TelemetryEventCategory("page_load_operations"));
    nlpLoadPageEvent.setProperty("user_id", user.getUserId());
    nlpLoadPageEvent.setProperty("site_role", m_authorizationService.getSiteRoleForLogging(user));
    nlpLoadPageEvent.setProperty("site_id", site.getId());
    nlpLoadPageEvent.setProperty("site_luid", site.getLuid());

    final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

    ILens lens = null;
    if (!lensRepoUrl.isEmpty()) {
      lens = m_lensService.getLensByRepositoryURL(serviceProcessUser, lensRepoUrl);
    }

    IDatasource ds = null;
    if (!dataSourceRepoUrl.isEmpty()) {
      ds = m_datasourceService.findByRepositoryUrl(dataSourceRepoUrl, site.getId());
    } else if (lens != null) {
      ds = m_datasourceService.getDatasource(serviceProcessUser, lens.getDatasourceId());
    }

    if (ds == null) {
      throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "failed to find the datasource");
    }

    nlpLoadPageEvent.setProperty("datasource_id", ds.getId());
    nlpLoadPageEvent.setProperty("datasource_luid", ds.getLuid());
    if (lens != null) {
      nlpLoadPageEvent.setProperty("lens_luid", lens.getLuid());
    }

    // Shard count and search-server VM options are copied from app config into the event as they
    // are.
    nlpLoadPageEvent.setProperty("nlp_values_shards_count", m_app.getInt("nlp.values_shards_count").intValue());
    nlpLoadPageEvent.setProperty("indexandsearch_server_vm_opts",m_app.getString("indexandsearchserver.vmopts"));

    if (loadViewResponse != null) {
      // The session id is only known after a successful load, so it is recorded only then.
      nlpLoadPageEvent.setProperty("session_id", loadViewResponse.setupForViewResponse.sessionId);
    }

    nlpLoadPageEvent.setProperty("nlp_layout_mode", nlpLayoutMode);
    nlpLoadPageEvent.setProperty("origin", origin);
    nlpLoadPageEvent.setProperty("nlp_service_enable", nlpServiceEnable ? "true" : "false");

    nlpLoadPageEvent.setProperty("site_ask_data_mode", site.getAskDataMode().toString());
    nlpLoadPageEvent.setProperty("ds_ask_data_indexing", ds.getAskDataIndexing().toString());

    // Get user-accessible lenses count for this datasource
    final List<FilterClause> filterClauses = new ArrayList<>();
    // Both lens counts below use this one filter on the data source id. The first runs as the
    // viewer and counts lenses they can reach; the second runs as the service process user for the
    // total. Example: five lenses on the data source, two visible to the viewer, gives 2 and 5.
    final FilterClause filterClause = new FilterClause("datasourceId", FilterClause.Operator.EQUALS, String.valueOf(ds.getId()));
    filterClauses.add(filterClause);
    final FilterParams filterParams = new FilterParams(true, filterClauses);
    int totalUserAccessibleLenses = m_lensService.getLensesForUser(user, filterParams, null, null).totalCount;

    // Get lenses count for this datasource
    int totalLensesForDatasource = m_lensService.getLensesForUser(serviceProcessUser, filterParams, null, null).totalCount;

    // These two counts are recorded as integers; the capability checks below are recorded as the
    // strings "true" and "false".
    nlpLoadPageEvent.setProperty("count_of_accessible_lenses", totalUserAccessibleLenses);
    nlpLoadPageEvent.setProperty("total_count_of_lenses", totalLensesForDatasource);

    // The ask-data check filters the VizQL-inclusive view capabilities down to the user's and
    // looks for ask_data; the connect check asks about connect on this specific data source.
    final Set<Cap> vizqlCaps = m_authorizationService.getViewCapsIncludingVizqlCaps();
    nlpLoadPageEvent.setProperty("has_ask_data_cap", m_authorizationService.filterCapsByUser(user.getUser(), vizqlCaps).contains(Cap.ask_data) ? "true" : "false");
    nlpLoadPageEvent.setProperty("has_connect_cap", m_authorizationService.userHasCapabilityForContent(user, AuthorizableType.DATASOURCE,
        ds.getId(), Cap.connect) ? "true" : "false");

    helper.getEventReporter().report(nlpLoadPageEvent);
  }

  /**
   * Records the same page-load facts as reportNlpPageLoadTelemetry as one event with typed
   * attributes on the current Endeavour span: ids as longs, flags as booleans. Unlike the
   * product-usage event it does not add the data-source id or luid or the lens luid.
   */
  private void endeavourReportNlpPageLoadTelemetry(final IAuthenticatedUser user, final ISite site, final String dataSourceRepoUrl,
                                                   final String lensRepoUrl, final String origin,  final LoadViewResponse loadViewResponse,
                                                   final String nlpLayoutMode, final boolean nlpServiceEnable) {
    // The event is attached to whatever span is current on this thread when the call runs.
    final Span span = Endeavour.getTracer().getCurrentSpan();
    final Attributes.Builder attributeBuilder = Attributes.newBuilder();
    attributeBuilder.setAttribute(AttributeName.Standard.USER_ID, AttributeValue.longAttributeValue(user.getUserId()));
    attributeBuilder.setAttribute(AttributeName.Standard.SITE_ROLE, AttributeValue.stringAttributeValue(
        m_authorizationService.getSiteRoleForLogging(user)));
    attributeBuilder.setAttribute(AttributeName.Standard.SITE_ID, AttributeValue.longAttributeValue(site.getId()));
    attributeBuilder.setAttribute(AttributeName.Standard.SITE_LUID, AttributeValue.stringAttributeValue(site.getLuid()));

    final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

    ILens lens = null;
    if (!lensRepoUrl.isEmpty()) {
      lens = m_lensService.getLensByRepositoryURL(serviceProcessUser, lensRepoUrl);
    }

    IDatasource ds = null;
    if (!dataSourceRepoUrl.isEmpty()) {
      ds = m_datasourceService.findByRepositoryUrl(dataSourceRepoUrl, site.getId());
    } else if (lens != null) {
      ds = m_datasourceService.getDatasource(serviceProcessUser, lens.getDatasourceId());
    }

    if (ds == null) {
      throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "failed to find the datasource");
    }

    attributeBuilder.setAttribute(AttributeName.create("nlp_values_shards_count"), AttributeValue.longAttributeValue(m_app.getInt("nlp.values_shards_count").intValue()));
    attributeBuilder.setAttribute(AttributeName.create("indexandsearch_server_vm_opts"), AttributeValue.stringAttributeValue(m_app.getString("indexandsearchserver.vmopts")));

    if (loadViewResponse != null) {
      attributeBuilder.setAttribute(AttributeName.Standard.SESSION_ID,
          AttributeValue.stringAttributeValue(loadViewResponse.setupForViewResponse.sessionId));
    }

    attributeBuilder.setAttribute(AttributeName.create("nlp_layout_mode"), AttributeValue.stringAttributeValue(nlpLayoutMode));
    attributeBuilder.setAttribute(AttributeName.create("origin"), AttributeValue.stringAttributeValue(origin));
    attributeBuilder.setAttribute(AttributeName.create("nlp_service_enable"), AttributeValue.booleanAttributeValue(nlpServiceEnable));

    attributeBuilder.setAttribute(AttributeName.create("site_ask_data_mode"), AttributeValue.stringAttributeValue(site.getAskDataMode().toString()));
    attributeBuilder.setAttribute(AttributeName.create("ds_ask_data_indexing"), AttributeValue.stringAttributeValue(ds.getAskDataIndexing().toString()));

    // Get user-accessible lenses count for this datasource
    final List<FilterClause> filterClauses = new ArrayList<>();
    final FilterClause filterClause = new FilterClause("datasourceId", FilterClause.Operator.EQUALS, String.valueOf(ds.getId()));
    filterClauses.add(filterClause);
    final FilterParams filterParams = new FilterParams(true, filterClauses);
    final int totalUserAccessibleLenses = m_lensService.getLensesForUser(user, filterParams, null, null).totalCount;

    // Get lenses count for this datasource
    final int totalLensesForDatasource = m_lensService.getLensesForUser(serviceProcessUser, filterParams, null, null).totalCount;

    // The counts come from the same viewer and service-user queries as in
    // reportNlpPageLoadTelemetry and are stored as long attributes.
    attributeBuilder.setAttribute(AttributeName.create("count_of_accessible_lenses"), AttributeValue.longAttributeValue(totalUserAccessibleLenses));
    attributeBuilder.setAttribute(AttributeName.create("total_count_of_lenses"), AttributeValue.longAttributeValue(totalLensesForDatasource));

    final Set<Cap> vizqlCaps = m_authorizationService.getViewCapsIncludingVizqlCaps();
    attributeBuilder.setAttribute(AttributeName.create("has_ask_data_cap"),
        AttributeValue.booleanAttributeValue(m_authorizationService.filterCapsByUser(user.getUser(), vizqlCaps).contains(Cap.ask_data)));
    attributeBuilder.setAttribute(AttributeName.create("has_connect_cap"),
        AttributeValue.booleanAttributeValue(m_authorizationService.userHasCapabilityForContent(
            user, AuthorizableType.DATASOURCE, ds.getId(), Cap.connect)));

    span.addEvent("page_load_operations", attributeBuilder.build());
  }

  /**
   * Opens metric authoring on a data source: both isAuthoring and isMetricsAuthoring are set
   * before the pre-show steps and the new-view load.
   */
  public void showNewMetricFromDatasource(final String siteNamespace,
                                          final String dataSourceRepoUrl,
                                          final String auxiliaryIdentifier,
                                          final Model model, final IAuthenticatedUser user,
                                          final HttpServletRequest request, final HttpServletResponse response) throws Exception {

    final SetupForViewParams setupParams = new SetupForViewParams();
    setupParams.isAuthoring = true;
    setupParams.isMetricsAuthoring = true;
    setupParams.dataSourceRepoUrl = dataSourceRepoUrl;
    setupParams.auxiliaryIdentifier = auxiliaryIdentifier;

    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadNewView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * Opens authoring for a blank workbook in the given project and renders the page model.
   */
  public void showNewWorkbook(final String siteNamespace,
                              final String projectId,
                              final String auxiliaryIdentifier,
                              final Model model, final IAuthenticatedUser user,
                              final HttpServletRequest request, final HttpServletResponse response) throws Exception {

    final SetupForViewParams setupParams = new SetupForViewParams();
    setupParams.isAuthoring = true;
    setupParams.projectId = projectId;
    setupParams.auxiliaryIdentifier = auxiliaryIdentifier;

    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadNewView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * JSON-only form of showNewWorkbook with the same parameters.
   */
  public void showNewWorkbookJsonOnly(final String siteNamespace,
                                              final String projectId,
                                              final String auxiliaryIdentifier,
                                              final IAuthenticatedUser user,
                                              final HttpServletRequest request, final HttpServletResponse response) throws Exception {

    final SetupForViewParams setupParams = new SetupForViewParams();
    setupParams.isAuthoring = true;
    setupParams.projectId = projectId;
    setupParams.auxiliaryIdentifier = auxiliaryIdentifier;

    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadNewView(user, setupParams);
    prepareJsonResponse(setupParams, userOptions, loadViewResponse, user, request, response);
  }

  /**
   * Opens metric authoring for a new workbook in a project rather than from a data source.
   */
  public void showNewMetric(final String siteNamespace,
                            final String projectId,
                            final String auxiliaryIdentifier, final Model model,
                            final IAuthenticatedUser user, final HttpServletRequest request,
                            final HttpServletResponse response) throws Exception {

    final SetupForViewParams setupParams = new SetupForViewParams();
    setupParams.isAuthoring = true;
    setupParams.isMetricsAuthoring = true;
    setupParams.projectId = projectId;
    setupParams.auxiliaryIdentifier = auxiliaryIdentifier;

    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadNewView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * @param authoringSheet optional sheet of the workbook to open for authoring; when absent or empty,
   * the sheet is chosen while the view is loaded.
   */
  public void showAuthoringView(final String siteNamespace,
                                final String workbookName,
                                final String viewName,
                                final String authoringSheet,
                                final Integer extractDraftId,
                                final Model model, final IAuthenticatedUser user, final HttpServletRequest request,
                                final HttpServletResponse response) throws Exception {

    // No VizQL session exists yet, so null is passed; the load creates or finds one.
    final SetupForViewParams setupParams = new SetupForViewParams(null /* vizql session */, workbookName, viewName);
    setupParams.isAuthoring = true;

    // An empty sheet name is treated like a missing one and leaves authoringSheet unset.
    if (authoringSheet != null && authoringSheet.length() > 0) {
      setupParams.authoringSheet = authoringSheet;
    }

    setupParams.userId = user.getUserId();

    // The extract draft id is copied only while the ExtractMoveToTheWebV2 flag is set; otherwise
    // the field is left as it was.
    if (FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWebV2")) {
      setupParams.extractDraftId = extractDraftId;
    }

    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * JSON-only authoring load. Unlike showAuthoringView it sets neither userId nor extractDraftId
   * before loading.
   */
  public void showAuthoringViewJsonOnly(final String siteNamespace,
                                final String workbookName,
                                final String viewName,
                                        final String authoringSheet,
                                final Model model, final IAuthenticatedUser user, final HttpServletRequest request,
                                final HttpServletResponse response) throws Exception {

    final SetupForViewParams setupParams = new SetupForViewParams(null, workbookName, viewName);
    setupParams.isAuthoring = true;

    if (authoringSheet != null && authoringSheet.length() > 0) {
      setupParams.authoringSheet = authoringSheet;
    }

    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadView(user, setupParams);

    prepareJsonResponse(setupParams, userOptions, loadViewResponse, user, request, response);
  }

  /**
   * Standard view page: the flag for a specifically requested language is passed in, the
   * view-count flag is read from the URL, and setupForShowView handles the original-view,
   * data-alert and offline cases before the model is filled.
   */
  public void showView(final String siteNamespace,
                       final String workbookName,
                       final String viewName, final Model model,
                       final IAuthenticatedUser user, final HttpServletRequest request,
                       final HttpServletResponse response) throws Exception {
    final SetupForViewParams setupParams = new SetupForViewParams(null /* vizql session */, workbookName, viewName, m_viewerLocalizationHelper.specificLanguageRequested(request));
    setIncrementViewCountFlag(setupParams, request);
    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = setupForShowView(user, setupParams, userOptions, request, response);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * Offline entry point: the thread State is marked offline before delegating, so
   * isOfflineModeRequest treats the request as offline even without ":offlinemode". A missing user
   * and every other Throwable from the view load come out wrapped in
   * OfflineRequestExceptionWrapper.
   */
  public void showOfflineView(final String siteNamespace,
                           final String workbookName,
                           final String viewName, final Model model,
                           final IAuthenticatedUser user, final HttpServletRequest request,
                           final HttpServletResponse response) throws Exception {
    State.setIsOfflineViewRequest(true);
    try {
      if (user == null) {
        throw new InvalidSessionException("No valid session found for offline view");
      }
      showView(siteNamespace, workbookName, viewName, model, user, request, response);
    } catch (final Throwable e) {
      throw new OfflineRequestExceptionWrapper(e);
    }
  }

  /**
   * JSON form of showView; it builds the params without the specific-language flag that showView
   * passes.
   */
  public void showViewJsonOnly(final String siteNamespace,
                       final String workbookName,
                       final String viewName,
                       final IAuthenticatedUser user, final HttpServletRequest request,
                       final HttpServletResponse response) throws Exception {
    final SetupForViewParams setupParams = new SetupForViewParams(null /* vizql session */, workbookName, viewName);
    setIncrementViewCountFlag(setupParams, request);
    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = setupForShowView(user, setupParams, userOptions, request, response);

    prepareJsonResponse(setupParams, userOptions, loadViewResponse, user, request, response);
  }

  /**
   * Takes params already built by the caller. Unlike showCustomizedView it reads no data-alert
   * parameter and sets no monitoring name, but it does read the view-count flag.
   */
  public void showCustomizedViewJsonOnly(final String siteNamespace,
                                         final SetupForViewParams setupParams,
                                         final IAuthenticatedUser user, final HttpServletRequest request,
                                         final HttpServletResponse response) throws Exception {
    setIncrementViewCountFlag(setupParams, request);
    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadCustomizedView(user, setupParams);
    prepareJsonResponse(setupParams, userOptions, loadViewResponse, user, request, response);
  }

  /**
   * Response headers are set before anything is written, because the first bytes commit the
   * response. The TsConfig is fully built before the generator opens, so a failure while building
   * it leaves the body unwritten. The generator writes UTF-8, matching the declared character
   * encoding.
   */
  private void prepareJsonResponse(final SetupForViewParams setupParams, final UserShowOptions opts, final LoadViewResponse lvr,
                        final IAuthenticatedUser user, final HttpServletRequest request, final HttpServletResponse response) throws Exception  {
    setupResponseHeaders(response, lvr);
    response.setContentType(MimeType.APPLICATION_JSON.toString());
    response.setCharacterEncoding("UTF-8");

    final OutputStream httpStream = response.getOutputStream();
    final TsConfig config = setupTsConfig(lvr, opts, user, request, setupParams);
    final JsonGenerator jsonGenerator = JSON_FACTORY.createGenerator(httpStream, JsonEncoding.UTF8);
    OBJECT_MAPPER.writeValue(jsonGenerator, config);
  }

  /**
   * Loads a historical revision. ":original_view" is read after the pre-show steps, and the
   * revision string also feeds the origin URL and isRevisionHistoryPreview in the TsConfig.
   */
  public void showRevision(final String siteNamespace,
                           final String workbookName,
                           final String viewName,
                           final String revision,
                           final Model model, final IAuthenticatedUser user, final HttpServletRequest request,
                           final HttpServletResponse response) throws Exception {
    final SetupForViewParams setupParams = new SetupForViewParams(null /* session */, workbookName, viewName, revision);
    setIncrementViewCountFlag(setupParams, request);
    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    setupParams.showOriginalView = BooleanUtils.toBool(request.getParameter(":original_view"), false);
    final LoadViewResponse loadViewResponse = m_viewerService.loadRevisionView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * Admin views take no site namespace, so no session site is set here. Referer, forwarded host,
   * host and port go into the params, and missing id parameters become -1.
   */
  public void showAdminView(final String workbookName,
                            final String viewName,
                            final Model model, final IAuthenticatedUser user, final HttpServletRequest request,
                            final HttpServletResponse response) throws Exception {
    final SetupForAdminViewParams setupParams = new SetupForAdminViewParams(null /* session */, workbookName,
        viewName);
    setupParams.httpReferer = request.getHeader("REFERER");
    // host the request was forwarded for, when it came through a proxy
    setupParams.xforwardedHost = request.getHeader("X-FORWARDED-HOST");
    setupParams.requestHost = State.getRequestHost();
    setupParams.requestPort = State.getRequestPort();
    final SimpleParams sp = new SimpleParams(request.getParameterMap());
    setupParams.viewId = sp.getInteger("views_id", -1);
    setupParams.datasourceId = sp.getInteger("datasource_id", -1);
    setupParams.lensId = sp.getInteger("lens_id", -1);

    // The show parameters built by the pre-show step are replaced here with ones that have
    // forceRefresh true, so admin views always ask for a refresh.
    final UserShowOptions userOptions = performPreShowOperations(setupParams, null /* siteNamespace */, user, request, response);
    setupParams.showParams = getShowCommandsParams(userOptions, true);
    final LoadViewResponse loadViewResponse = m_viewerService.loadAdminView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * Loads a view shared by guid; the data-alert parameter is read after the pre-show steps and
   * before the load.
   */
  public void showSharedView(final String siteNamespace,
                             final String guid,
                             final Model model, final IAuthenticatedUser user, final HttpServletRequest request,
                             final HttpServletResponse response) throws Exception {

    final SetupForSharedViewParams setupParams = new SetupForSharedViewParams(null, guid);
    setIncrementViewCountFlag(setupParams, request);
    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    processDataAlertParams(user, request, setupParams);
    final LoadViewResponse loadViewResponse = m_viewerService.loadSharedView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * Marked as a dispatcher trace entry point for the monitoring agent. The monitored transaction
   * is renamed and tagged with the custom view name before the usual pre-show, data-alert, load
   * and model steps.
   */
  @Trace(dispatcher = true)
  public void showCustomizedView(final String siteNamespace,
                                 final SetupForViewParams setupParams, final Model model,
                                 final IAuthenticatedUser user, final HttpServletRequest request,
                                 final HttpServletResponse response) throws Exception {

    setShowCustomizedViewNewRelicParams(setupParams);
    final UserShowOptions userOptions = performPreShowOperations(setupParams, siteNamespace, user, request, response);
    processDataAlertParams(user, request, setupParams);
    final LoadViewResponse loadViewResponse = m_viewerService.loadCustomizedView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  private void setShowCustomizedViewNewRelicParams(final SetupForViewParams params) {
    // Gives every customized-view request the same transaction name, with the custom view's name
    // as an attribute.
    Monitoring.updateName("/showCustomizedView");
    Monitoring.setAttribute("CustomViewName", params.cvName);
  }

  /**
   * Loads a metrics view by its data id; like admin views it passes no site namespace.
   */
  public void showMetricsView(final String metricsDataId,
                              final Model model, final IAuthenticatedUser user, final HttpServletRequest request,
                              final HttpServletResponse response) throws Exception {

    final SetupForMetricsViewParams setupParams = new SetupForMetricsViewParams(null, metricsDataId);
    final UserShowOptions userOptions = performPreShowOperations(setupParams, null, user, request, response);
    final LoadViewResponse loadViewResponse = m_viewerService.loadMetricsView(user, setupParams);
    setupModelForView(model, loadViewResponse, userOptions, user, request, response, setupParams);
  }

  /**
   * Run by the client after a view has loaded. Errors recorded for the session are fetched first
   * and thrown, so a failed load is reported before anything else. Unless public.enabled is set an
   * empty response comes back; otherwise a PNG static image for the shared view is generated if
   * needed and the public view count is returned.
   */
  public PostLoadOperationsResponse performPostLoadOperations(final IAuthenticatedUser authUser,
                                                              final String sessionId,
                                                              final String layoutId,
                                                              final HttpServletRequest request, final HttpServletResponse response)
      throws Exception {

    // See if we have an error to report for the client.
    final FetchErrorsResponse errors = m_sessionService.fetchErrors(new VizqlParams(sessionId));
    if (errors.exception != null) {
      throw errors.exception;
    }

    final PostLoadOperationsResponse resp = new PostLoadOperationsResponse();

    if (!m_app.getBool("public.enabled")) {
      return resp;
    }

    // Create the static image
    final ExportParams imageParams = new ExportParams(sessionId, layoutId);
    // The static image is a PNG with the "unavailable" watermark, a 32-pixel watermark margin and
    // no points.
    imageParams.mimeType = MimeType.getMimeType("image/png");
    imageParams.watermarkType = "unavailable";
    imageParams.watermarkMargin = 32L;
    imageParams.pointMap = Maps.newHashMap();
    m_dashboardService.generateSharedViewStaticImageIfNeeded(imageParams);
    final VizqlParams viewCountParams = new VizqlParams(sessionId, null, request.getParameter("sheet_id"));
    resp.viewCount = m_sessionService.getViewCountForPublic(viewCountParams);
    return resp;
  }

  /**
   * Exports a view as PNG, PDF or CSV and streams the file back. Size comes from ":size" as
   * "width,height". Example: "1024,768" gives 1024 by 768; "1024" has one part and keeps 800 by
   * 600; "1024,x" sets the width to 1024, then the height parse fails and the height stays 600.
   */
  public void getExport(final IAuthenticatedUser authUser,
                        final String siteNamespace,
                        final String workbookName,
                        final String viewName, final HttpServletRequest request,
                        final HttpServletResponse response)
      throws FailedAuthorizationException,
             GetExportException, MissingViewException, SiteMismatchException {
    final SimpleParams requestParams = new SimpleParams(request.getParameterMap());

    // Sets the site for the rest of the request; an unknown namespace surfaces as
    // SiteMismatchException before any parameters are read.
    setSessionSite(siteNamespace);
    m_localeResolver.setDefaultStateLanguageAndLocale(request.getLocales());

    final String format = requestParams.getString(":export_format", "png").toUpperCase(Locale.US);
    final String cvParam = requestParams.getString(":cvu", "");
    final String cvName = requestParams.getString(":cvn", "");
    final String sizeParam = requestParams.getString(":size", "");

    int w = 800;
    int h = 600;

    try {
      final String[] size = sizeParam.split(",");
      if (size.length == 2) {
        w = Integer.valueOf(size[0]);
        h = Integer.valueOf(size[1]);
      }
    } catch (NumberFormatException ex) {
      // keep the default dimensions
    }

    final String overlay = requestParams.getString(":overlay", "no");
    final String watermark = requestParams.getString(":watermark", "");

    final GetExportInfoParams exportInfoParams = new GetExportInfoParams();
    exportInfoParams.viewName = viewName;
    exportInfoParams.workbookName = workbookName;
    exportInfoParams.cvParam = cvParam;
    exportInfoParams.cvName = cvName;
    exportInfoParams.height = h;
    exportInfoParams.width = w;
    // Overlay is on for "yes" or "y" in any case; every other value, including the "no" default,
    // turns it off.
    exportInfoParams.showOverlay = "yes".equalsIgnoreCase(overlay) || "y".equalsIgnoreCase(overlay);
    exportInfoParams.watermarkUnavailable = watermark.equalsIgnoreCase("unavailable");
    exportInfoParams.watermarkMargin = requestParams.getInteger(":watermark_margin", null);
    exportInfoParams.type = format;
    exportInfoParams.refreshData = requestParams.getBoolean(":refresh", false);
    // Parameters that UserShowOptions does not recognise are passed on to the export as query
    // parameters.
    exportInfoParams.queryParams = UserShowOptions.parse(requestParams).getUnknownParams();
    exportInfoParams.locale = requestParams.getString("locale", null);
    exportInfoParams.language = requestParams.getString("language", null);

    MimeType mimeType = null;

    try {
      // The MIME type is looked up inside the try so that a failing lookup is wrapped as well; it
      // is also handed to GetExportException so the error can match the requested format, and is
      // still null if the lookup failed.
      mimeType = MimeType.getMimeType(EXPORT_MIME_TYPE_MAP.get(format));
      // The metrics context opened here is removed in the finally block on every path.
      ServerMetrics.createSessionMetricsContext();

      final GetExportInfoResponse getExportInfoResponse = m_viewerService.getExportInfo(authUser, exportInfoParams);

      final String userAgent = request.getHeader("User-Agent");

      // Builds the download name from the view name. Example: "Sales Q1/Q2.v" becomes
      // "Sales_Q1/Q2.v", then loses slashes, backslashes, dots and semicolons to give
      // "Sales_Q1Q2v", then gets ".pdf" for a PDF export.
      String name = viewName;
      name = name.replaceAll(" ", "_"); // $NON-NLS-1$
      name = name.replaceAll("[/\\\\\\.;]", ""); // $NON-NLS-1$
      name += "."; // $NON-NLS-1$
      name += format.toLowerCase();

      writeFileWithMimeTypeToResponse(getExportInfoResponse.file, mimeType.getBaseType(), name, false, false, response, userAgent);

    } catch (final FailedAuthorizationException ex) {
      throw ex;
    } catch (final MissingViewException | MissingDataException | ViewNotFoundException ex) {
      m_logger.error("Could not find view for export: parameters were " + exportInfoParams.toString());
      throw new MissingViewException(ex);
    } catch (final Exception ex) {
      m_logger.debug("Unexpected exception type in getExport: parameters were " + exportInfoParams.toString());
      throw new GetExportException(ex, mimeType);
    } finally {
      ServerMetrics.deleteSessionMetricsContext();
    }
  }

  /**
   * Maps the requested format to its native export constant. Upper-casing with Locale.US keeps the
   * mapping independent of the server locale, so "pdf" always becomes PDF; any other name throws
   * IllegalArgumentException.
   */
  private int getExportFormat(final SimpleParams params) {
    final String format = params.getString(":export_format", "png").toUpperCase(Locale.US);

    switch (format) {
      case "PNG":
        return DoExportType.PNG;
      case "PDF":
        return DoExportType.PDF;
      case "CSV":
        return DoExportType.CSV;
      default:
        throw new IllegalArgumentException("Invalid type specified.");
    }
  }

  /**
   * Serves a cached PNG of one view, gated by sheet_image.enabled. The If-Modified-Since header,
   * size, pixel ratio and clamped max age go to the viewer service, and service errors are mapped
   * to sheet-image API error codes.
   */
  public void getSheetImage(final IAuthenticatedUser authUser, final int viewId,
                            final HttpServletRequest request, final HttpServletResponse response)
      throws Exception {
    if (!m_app.getBool("sheet_image.enabled")) {
      throw new SheetImageApiException(SheetImageApiErrorCode.FEATURE_DISABLED);
    }
    long dateInMillis;
    try {
      // Per the servlet API, getDateHeader returns -1 when the header is missing and throws
      // IllegalArgumentException when it cannot be parsed; both cases become "no date", which
      // sends a null ifModifiedSince.
      dateInMillis = request.getDateHeader("If-Modified-Since");
    } catch (final IllegalArgumentException ex) {
      dateInMillis = -1;
    }

    m_localeResolver.setDefaultStateLanguageAndLocale(request.getLocales());

    final SimpleParams requestParams = new SimpleParams(request.getParameterMap());

    SheetImageParams params = new SheetImageParams();
    params.viewId = viewId;
    params.width = requestParams.getInteger("w", 800);
    params.height = requestParams.getInteger("h", 600);
    params.pixelRatio = getPixelRatioForSheetExport(requestParams);
    params.ifModifiedSince = dateInMillis == -1 ? null : new Date(dateInMillis);

    // The requested max age is clamped between the floor and the ceiling, and a request without
    // one gets the ceiling. Example with floor 60 and ceiling 3600: maxAge=10 gives 60,
    // maxAge=5000 gives 3600, and no maxAge gives 3600.
    final int floorMaxAge = m_app.getInt("vizqlserver.sheet_image_api.max_age_floor");
    final int ceilingMaxAge = m_app.getInt("backgrounder.sheet_image_api.max_age");
    final int defaultMaxAge = ceilingMaxAge;

    // make sure the requested maxAge is between the floor and the ceiling values
    params.maxAge = Math.min(ceilingMaxAge,
        Math.max(floorMaxAge,requestParams.getInteger("maxAge",defaultMaxAge)));

    SheetImageResponse sheetImage;
    try {
      sheetImage = m_viewerService.getSheetImage(authUser, params);
    }
    catch (final SheetImageDisabledException ex) {
      throw new SheetImageApiException(SheetImageApiErrorCode.FEATURE_DISABLED, ex);
    }
    catch (final DataSourceException ex) {
      // Data-source errors default to DATASOURCE_ERROR, and a BadPassword type is reported as
      // BAD_PASSWORD.
      SheetImageApiErrorCode errorCode = SheetImageApiErrorCode.DATASOURCE_ERROR;
      if (ex.getType() == DataSourceExceptionType.BadPassword) {
        errorCode = SheetImageApiErrorCode.BAD_PASSWORD;
      }
      throw new SheetImageApiException(errorCode, ex);
    }
    catch (final MissingDataException ex) {
      throw new SheetImageApiException(SheetImageApiErrorCode.MISSING_DATA_OR_LACKING_PERMISSIONS, ex);
    }
    catch (final FailedAuthorizationException ex) {
      // Failed authorization and an invalid session both become an auth exception carrying
      // INVALID_SESSION.
      throw new SheetImageApiAuthException(CommonErrorCode.INVALID_SESSION, ex);
    }
    catch (final InvalidSessionException ex) {
      throw new SheetImageApiAuthException(CommonErrorCode.INVALID_SESSION, ex);
    }
    catch (final MissingViewException ex) {
      throw new SheetImageApiException(SheetImageApiErrorCode.MISSING_DATA_OR_LACKING_PERMISSIONS, ex);
    }
    catch (final ContentUnmodifiedException ex) {
      throw ex;
    }
    catch (final SheetImageApiException ex) {
      throw ex;
    }
    catch (final Exception ex) {
      throw new UnexpectedSheetImageApiException(SheetImageApiErrorCode.UNKNOWN, ex);
    }
    final String userAgent = request.getHeader("User-Agent");
    final MimeType mimeType = MimeType.getMimeType(EXPORT_MIME_TYPE_MAP.get("PNG"));
    // Last-Modified is taken from when the image was generated, so later If-Modified-Since
    // requests can be compared with it.
    response.setDateHeader("Last-Modified", sheetImage.generatedAt.getTime());
    writeFileWithMimeTypeToResponse(sheetImage.sheetImageFile, mimeType.getBaseType(), "SheetImage" + viewId, false, false, response, userAgent);
  }

  /**
   * Reads ":pixelratio" (default 1) and caps it at vizqlserver.max_pixel_ratio. Example: with a
   * maximum of 2, a request of 3 logs at info level and returns 2; a request of 1.5 is returned
   * unchanged.
   */
  @VisibleForTesting
  float getPixelRatioForSheetExport(final SimpleParams requestParams)
  {
    float maxPixelRatio = m_app.getFloat("vizqlserver.max_pixel_ratio");
    float requestedPixelRatio = requestParams.getFloat(":pixelratio", 1f);
    if (requestedPixelRatio > maxPixelRatio) {
      m_logger.info("Requested pixel ratio {} exceeds max value of {}", requestedPixelRatio, maxPixelRatio);
      return maxPixelRatio;
    }
    else {
      return requestedPixelRatio;
    }
  }

  /**
   * True while the flag-service override config flag is set;
   * filterOutFlagsThatDontOverrideFeatures returns no overrides otherwise.
   */
  public boolean isLaunchDarklyOverrideEnabled() {
    return FeatureFlags.isFeatureFlagSet(m_app, VIZQL_SESSION_FEATURE_FLAGS_USE_LAUNCH_DARKLY);
  }

  /**
   * Offline if the URL asks for it with ":offlinemode" or if showOfflineView has already marked
   * the thread State.
   */
  protected static boolean isOfflineModeRequest(final SimpleParams params) {
    // Offline mode means that we are generating the offline bootstrap.
    return params.getBoolean(":offlinemode", false) || State.getIsOfflineViewRequest();
  }

  /**
   * Finds the user from the session cookie and lets the site's sheet-image setting decide whether
   * offline mode is allowed; with no session or no user it throws UserNotFoundException.
   */
  protected boolean isOfflineModeEnabled() throws Exception{
    final ISession wgSession = m_sessionService.resolveUserAndSession(State.getWgSessionCookie());
    if (wgSession != null &&  wgSession.getUser() != null) {
      final ISite site = m_siteService.getSite(wgSession.getUser());
      return site.isSheetImageEnabled();
    }
    throw new UserNotFoundException();
  }

  /**
   * Prepares and loads a normal view, then for offline requests runs the bootstrap. The bootstrap
   * has to come after loadView because it needs the session id and the view name from the load
   * response.
   */
  private LoadViewResponse setupForShowView(final IAuthenticatedUser user, final SetupForViewParams setupParams,
                                            final UserShowOptions userOptions, final HttpServletRequest request,
                                            final HttpServletResponse response)
      throws Exception {
    final SimpleParams requestParams = new SimpleParams(request.getParameterMap());
    final boolean isOfflineMode = isOfflineModeRequest(requestParams);
    setupParams.showOriginalView = BooleanUtils.toBool(request.getParameter(":original_view"), false);
    setupParams.isOfflineMode = isOfflineMode;
    if (isOfflineMode) {
      // Offline requests always ignore sticky sessions, overriding whatever
      // ":ignore_sticky_session" set during the pre-show steps.
      setupParams.ignoreStickySession = true;
    }
    setupParams.useLocalPaths = requestParams.getBoolean(":localPaths", false);

    // the data alert params must be set before the view is loaded
    processDataAlertParams(user, request, setupParams);

    final LoadViewResponse loadViewResponse = m_viewerService.loadView(user, setupParams);

    if (!isOfflineMode) {
      return loadViewResponse;
    }

    try {
      // Offline requests are refused here only after the view has loaded; the finally block below
      // still runs.
      if (!isOfflineModeEnabled()) {
        // Offline requests are not allowed when sheet images are disabled for the site.
        throw new OfflineModeDisabledException();
      }

      // Conduct the offline bootstrap operation
      final BootstrapParams bootstrapParams = BootstrapHelper.parseParamsForOfflineMode(
          request.getParameterMap(), loadViewResponse.setupForViewResponse.sessionId,
          request.getHeader("User-Agent"), loadViewResponse.fetchViewResponse.view.getName(),
          applicableBrowserRenderingThreshold(request, isMobile(request)), getFilterTileSize(userOptions),
          isJavaScriptDebug(request), user, m_systemUserService
      );

      // The bootstrap result is stored on the load response, where setupTsConfig copies it into
      // the TsConfig and setupResponseHeaders adds the static-asset headers.
      final BootstrapResponse bootstrapResponse = m_bootstrapHandler.handleRequest(user, bootstrapParams);
      loadViewResponse.offlineBootstrapResponse = bootstrapResponse.buildForOffline();
    } finally {
      // Destroy the session if either config option asks for it.
      final boolean cleanSessionsForOffline =
          m_app.getBool("vizqlserver.clean_sessions_for_offline") ||
              m_app.getBool("vizqlserver.clear_session_on_unload");
      // Runs after success and failure alike: when either config option is set, the session just
      // used for the offline bootstrap is destroyed. The bootstrap response has already been
      // captured by then.
      if(cleanSessionsForOffline) {
        final DestroySessionParams destroySessionParams = new DestroySessionParams();
        destroySessionParams.session = loadViewResponse.setupForViewResponse.sessionId;
        m_sessionService.destroy(destroySessionParams);
      }
    }
    return loadViewResponse;
  }

  /**
   * Uses the larger of the max and min sizes per axis and falls back to the configured lytebox
   * defaults for any zero. Example: maxWidth 1000, minWidth 800, both heights 0 gives width 1000
   * and the default height; a null size gives both defaults.
   */
  private Dimensions getLyteboxDimensions(final SetupForViewResponse.DashboardSize sizeToUse) {
    int width = 0;
    int height = 0;

    if (sizeToUse != null) {
      width = Math.max(sizeToUse.maxWidth, sizeToUse.minWidth);
      height = Math.max(sizeToUse.maxHeight, sizeToUse.minHeight);
    }

    if (width == 0) {
      width = m_app.getInt("public.lytebox.default_width");
    }

    if (height == 0) {
      height = m_app.getInt("public.lytebox.default_height");
    }

    return new Dimensions(width, height);
  }

  /**
   * Plain width and height pair returned by the lytebox helpers.
   */
  private class Dimensions {
    public int width, height;

    Dimensions(final int width, final int height) {
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Resolves the site from its URL namespace and stores it in SessionSite, where setupTsConfig
   * later reads it. An unknown namespace is reported as SiteMismatchException.
   */
  private ISite setSessionSite(final String siteNamespace) throws SiteMismatchException {
    ISite site;
    try {
      site = m_siteService.getSiteByUrlNamespace(siteNamespace);
    } catch (final NotFoundException e) {
      throw new SiteMismatchException();
    }

    // Set the current site for the session
    SessionSite.setSite(site);
    return site;

  }

  /**
   * Extra pixel height for the lytebox: 27 for the toolbar container and 23 for tabs. Example:
   * both shown gives 50, neither gives 0.
   */
  private int getSizeAddedHeight(final boolean showTabs, final boolean showToolbarContainer) {
    int ret = 0;
    if (showToolbarContainer) {
      ret += 27;
    }
    if (showTabs) {
      ret += 23;
    }
    return ret;
  }

  /**
   * Public deployments show the container only when a watermark is shown and share or download is
   * available. All other deployments follow the toolbar decision alone.
   */
  private boolean shouldShowToolbarContainer(final SetupForViewResponse session, final UserShowOptions userOptions) {
    final boolean isPublic = isPublic();
    final boolean showShare = shouldShowShare(session, userOptions);
    final boolean showDownload = shouldShowDownload(session);
    final boolean showToolbar = shouldShowToolbar(session, userOptions);
    final boolean showWatermark = shouldShowWatermark(session);

    return isPublic ? showWatermark && (showShare || showDownload) : showToolbar;
  }

  private boolean shouldShowDownload(final SetupForViewResponse session) {
    return m_sessionService.displayButton(session.embedded, "vizqlserver.showdownload");
  }

  /**
   * A missing viewOptions means no watermark.
   */
  private boolean shouldShowWatermark(final SetupForViewResponse session) {
    final boolean hasViewOptions = hasViewOptions(session);
    return hasViewOptions && session.viewOptions.showWatermark;
  }

  /**
   * The share button shows when the view options and the "vizqlserver.showshare" setting allow it,
   * or whenever the URL asks for share options. setupTsConfig uses a stricter rule for the
   * TsConfig's showShareOptions.
   */
  private boolean shouldShowShare(final SetupForViewResponse session, final UserShowOptions userOptions) {
    final boolean hasViewOptions = hasViewOptions(session);
    return (hasViewOptions && session.viewOptions.showShareOptions &&
        m_sessionService.displayButton(session.embedded, "vizqlserver.showshare"))
        || userOptions.isShowShareOptions();
  }

  private boolean hasViewOptions(final SetupForViewResponse session) {
    return session.viewOptions != null;
  }

  /**
   * The URL can hide the toolbar but cannot force it on. Example: URL says toolbar yes but the
   * session says no gives false; nothing in the URL follows the session.
   */
  private boolean shouldShowToolbar(final SetupForViewResponse session, final UserShowOptions userOptions) {
    return userOptions.isToolbarSpecified() ? userOptions.isToolbar() && session.showToolbar
        : session.showToolbar;
  }

  /**
   * The static image is shown when requested or in mouseover-bootstrap mode, but only if the
   * layout has a non-empty image and the page is not a preview.
   */
  private boolean shouldDisplayStaticImage(final boolean bootstrapOnMouseover, final EnsureResponse layout, final UserShowOptions userOptions) {
    return (userOptions.isDisplayStaticImage() || bootstrapOnMouseover) && !layout.static_image.isEmpty() && !userOptions.isPreview();
  }

  /**
   * Mouseover bootstrap is used only for embedded views while the session is in emergency
   * performance mode.
   */
  private boolean shouldBootstraponMouseOver(final SetupForViewResponse session) {
    return session.emergencyPerfMode && session.embedded;
  }

  /**
   * Custom views need a non-public deployment, the URL option, and a view that is not admin,
   * authoring, metrics or natural-language.
   */
  private boolean shouldAllowCustomViews(final boolean isPublic, final UserShowOptions userOptions,
      final SetupForViewResponse session) {
    return !isPublic && userOptions.isCustomViews() && !session.isAdminView && !session.isAuthoring
        && !session.isMetricsView && !session.isNLPView;
  }

  /**
   * The user agent and the mobile check are passed to the workbook service, which makes the
   * decision.
   */
  private boolean shouldAllowConnectedExperience(final IAuthenticatedUser authUser, final int workbookId, boolean isNewWorkbook,  final HttpServletRequest request) {
    final String userAgent = request.getHeader("user-agent");

    return m_workbookService.isConnectedExperienceAllowedForWorkbook(authUser, workbookId, isNewWorkbook, userAgent, isMobile(request));
  }

  /**
   * Starts each TsConfig from the baseline flags plus the session overrides chosen by
   * getFeatureFlagsWithUrlOverridesIfEnabled; initTsConfigFeatureFlags combines them.
   */
  protected TsConfig createTsConfigWithFeatureFlags(final FeatureFlagSessionOverrides featureFlagOverrides) {
      TsConfig tsConfig = new TsConfig();
      Map<String, Boolean> overrides = getFeatureFlagsWithUrlOverridesIfEnabled(featureFlagOverrides);
      initTsConfigFeatureFlags(tsConfig, m_featureFlags, overrides);
      return tsConfig;
  }

  /**
   * When vizqlserver.allow_url_features is on, all overrides, URL ones included, are used;
   * otherwise only those from the feature service. No override object gives an empty map.
   */
  private Map<String, Boolean> getFeatureFlagsWithUrlOverridesIfEnabled(final FeatureFlagSessionOverrides featureFlagOverrides) {
    Map<String, Boolean> overrides;
    if (featureFlagOverrides != null) {
      if (m_app.getBool("vizqlserver.allow_url_features")) {
        overrides = featureFlagOverrides.getAllOverrides();
        m_logger.info("URL feature override enabled.");
      } else {
        overrides = featureFlagOverrides.getFeatureServiceOverrides();
        m_logger.info("URL feature override disabled.");
      }
    } else {
      overrides = new HashMap<>();
    }
    return overrides;
  }

  private boolean isSaaS() {
    return m_app.getBool("saas.enabled");
  }

  /**
   * In SaaS the per-user, per-site treatment decides (default true); on-premises the
   * nlp.allowTelemetry config value decides.
   */
  private boolean isAllowNlpTelemetry(IAuthenticatedUser user) {
    if (isSaaS()) {
      ISite site = m_siteService.getSite(user);
      return m_onlineFeatureService.getTreatmentBooleanWithDefault("nlp.allowTelemetry.enabled", user.getUser().getLuid(), site.getLuid(), true);
    } else {
      return m_app.getBool("nlp.allowTelemetry");
    }
  }

  /**
   * Same SaaS treatment and on-premises config split as isAllowNlpTelemetry, for parser telemetry.
   */
  private boolean isAllowNlpParserTelemetry(IAuthenticatedUser user) {
    if (isSaaS()) {
      ISite site = m_siteService.getSite(user);
      return m_onlineFeatureService.getTreatmentBooleanWithDefault("nlp.allowParserTelemetry.enabled", user.getUser().getLuid(), site.getLuid(), true);
    } else {
      return m_app.getBool("nlp.allowParserTelemetry");
    }
  }

  /**
   * "full" when the feedback-form config is on, otherwise "none".
   */
  private String determineNlpFeedbackMode()  {
    return m_app.getBool("serveroptions.nlp.feedback_form")? "full":"none";
  }

  /**
   * Extract authoring needs the ExtractMoveToTheWebV2 config flag. On-premises that flag alone
   * allows it; in SaaS the per-user, per-site treatment of the same name also has to allow it
   * (default true).
   */
  private boolean isExtractAuthoringAllowed(IAuthenticatedUser user) {
    if (!FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWebV2")) {
      return false;
    }

    if (!isSaaS()) {
      return true;
    }

    ISite site = m_siteService.getSite(user);
    return m_onlineFeatureService.getTreatmentBooleanWithDefault(
        "ExtractMoveToTheWebV2", user.getUser().getLuid(), site.getLuid(), true);
  }

  /**
   * Extract settings additionally need the ExtractMoveToTheWebExtractSettings flag and, in SaaS,
   * its treatment, so they are never on while extract authoring is off.
   */
  private boolean isExtractAuthoringExtractSettingsAllowed(IAuthenticatedUser user) {
    if (!isExtractAuthoringAllowed(user)) {
      return false;
    }

    if (!FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWebExtractSettings")) {
      return false;
    }

    if (!isSaaS()) {
      return true;
    }

    ISite site = m_siteService.getSite(user);
    return m_onlineFeatureService.getTreatmentBooleanWithDefault(
        "ExtractMoveToTheWebExtractSettings", user.getUser().getLuid(), site.getLuid(), true);
  }

  /**
   * Assembles the full client configuration for a loaded view. Helper order matters: the embedded
   * flag is merged first because later button checks read it, SessionSite must already hold a
   * site, and the offline asset lists and acceleration settings run late because they read fields
   * of this TsConfig set earlier.
   */
  private TsConfig setupTsConfig(final LoadViewResponse loadViewResponse, final UserShowOptions userOptions,
                                 final IAuthenticatedUser user, final HttpServletRequest request, SetupForViewParams params)
      throws Exception {
    final SetupForViewResponse session = loadViewResponse.setupForViewResponse;
    final EnsureResponse layout = loadViewResponse.ensureResponse;
    final TsConfig tsConfig = createTsConfigWithFeatureFlags(params.sessionFeatureFlags);
    final FetchViewResponse fetchViewResponse = loadViewResponse.fetchViewResponse;

    // The session object itself is changed so that the helpers below, such as shouldShowDownload,
    // see the URL's embed request as well.
    session.embedded = session.embedded | userOptions.isEmbedded();

    // These three fill the common, request-parameter and permission fields before the fields that
    // depend on the computed flags below.
    setupCommonTsConfigAttributes(tsConfig, request);
    setRequestAttributes(tsConfig, request, session, params);
    setSessionAttributes(tsConfig, session, userOptions);

    // Tabs need the session to allow them and the URL not to disable them. Example: session allows
    // tabs and the URL disables them gives false; nothing in the URL follows the session.
    boolean showTabs = session.showtabs && (!userOptions.isDisableTabsSpecified() ||  !userOptions.isDisableTabs());

    final boolean hasViewOptions = hasViewOptions(session);
    final boolean showDownload = shouldShowDownload(session);

    final boolean showShareYml = hasViewOptions &&
      session.viewOptions.showShareOptions &&
      m_sessionService.displayButton(session.embedded, "vizqlserver.showshare");

    // Final share rule: if the URL names share options, its value decides; otherwise the view
    // options and config decide; personal-space workbooks are never shared. Example: URL set to
    // false hides sharing even when the view options allow it.
    final boolean showShareUrl = userOptions.isShowShareOptions();

    // Private WB's shouldn't be shared
    final boolean showShare = (!userOptions.isShowShareOptionsPresent() || showShareUrl)
        && (showShareYml || showShareUrl)
        && !session.isViewWorkbookParentInPersonalSpace;

    // The view count is shown only when public view counts are enabled and the URL option asks for
    // it.
    final boolean showViewCount = m_app.getBool("public.viewcount.enabled")
        && userOptions.isDisplayViewCount();

    final boolean allowConnectedExperience = shouldAllowConnectedExperience(user, session.workbookId, session.isNewWorkbook, request); 

    long viewCount = 0;
    // The view id arrives as a string and is parsed here. Hits are read as the service process
    // user, and an empty result map counts as zero.
    if (showViewCount) {
      final int viewId = Integer.parseInt(session.viewId);
      final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
      Map<Integer, Long> map = m_usageStatsService.getTotalHitsMap(serviceUser, ContentType.VIEW,
          Collections.singletonList(viewId));
      viewCount = map.isEmpty() ? 0 : map.get(viewId);
    }

    tsConfig.allowConnectedExperience = allowConnectedExperience;
    // JNA's Platform check: any non-Windows host is reported as "Linux".
    tsConfig.serverPlatform = Platform.isWindows() ? "Windows" : "Linux";
    tsConfig.embeddingV3 = userOptions.isEmbeddingV3();
    tsConfig.apiInternalVersion = userOptions.getApiInternalVersion();
    tsConfig.apiExternalVersion = userOptions.getApiExternalVersion();
    tsConfig.isGuest = session.isGuest;
    tsConfig.isAdmin = session.isAdmin;
    // Request access needs both the RequestAccess config flag and the site setting for this user.
    tsConfig.isRequestAccessEnabled = FeatureFlags.isFeatureFlagSet(m_app, "RequestAccess")
          && m_siteSettingsService.isRequestAccessEnabled(user);
    // Any non-empty revision marks the page as a revision-history preview.
    tsConfig.isRevisionHistoryPreview = !Strings.isNullOrEmpty(params.revision);
    tsConfig.currentCustomViewId = session.currentCustomViewId;
    tsConfig.currentCustomViewName = session.currentCustomViewName;
    tsConfig.currentCustomViewCreatedByFeature = session.currentCustomViewCreatedByFeature;
    tsConfig.isMetricsEnabled = ServerMetrics.isPerformanceRecordingRequestEnabled();
    tsConfig.isWebZonesEnabled = m_app.getBool("vizqlserver.web_page_objects_enabled") && session.allowWebZoneContent;
    tsConfig.resourceEntryBufferSize = m_app.getInt("vizqlserver.resource_entry_buffer_size");
    tsConfig.isMarkAnimationEnabled = m_systemUserService.getMarkAnimationEnabled(user);
    tsConfig.isMarkAnimationEnabledForServer = m_app.getBool("vizqlserver.mark_animation_enabled_for_server");
    tsConfig.isMetricsView = session.isMetricsView;
    tsConfig.schemeWhitelist = m_app.getString("vizqlserver.url_scheme_whitelist");
    tsConfig.isSelfServiceSchedulesEnabled = session.isSelfServiceSchedulesEnabled;
    tsConfig.isUserTimeZoneEnabled = session.isUserTimeZoneEnabled;
    tsConfig.siteName = SessionSite.getSiteName();
    tsConfig.siteLuid = session.currentUserSiteLuid;
    // The site comes from SessionSite. For callers that pass no site namespace, such as admin and
    // metrics views, this is whatever SessionSite already holds.
    final ISite site = SessionSite.getSite();
    tsConfig.isAskDataDisabledForSite = site.getAskDataMode() == AskDataMode.disabled_always;
    tsConfig.isExplainDataEnabledForSite = site.getSiteSettings().isExplainDataEnabled();
    tsConfig.isDataMonitoringUIEnabled = new DataMonitoringConfigsInTabControllerVizql(m_app, m_onlineFeatureService)
      .isDataMonitoringUIEnabled(user.getUser().getLuid(), session.currentUserSiteLuid);
    tsConfig.showVizHome = m_app.getBool("public.enable_viz_home_page");
    tsConfig.forceHttpsForPublicEmbed = m_app.getBool("ssl.force_https_for_public_embed");
    tsConfig.metricsServerHostname = m_app.getString("vizqlserver.client_metrics_server");
    tsConfig.metricsFilter = m_app.getString("vizqlserver.client_metrics_filter");

    addAuthorBylineAttributes(tsConfig, session);
    addCompositeSizeAttributes(tsConfig, session, showTabs);

    tsConfig.viewSizes = session.dashboardSizes;
    // Lytebox width uses the desktop layout's size.
    tsConfig.lyteboxedVizWidth = getLyteboxAttributes(session, showTabs).width;

    tsConfig.dsdPhoneMaxSize = m_app.getInt("native_api.device_specific_dashboard_phone_size");
    tsConfig.dsdTabletMaxSize = m_app.getInt("native_api.device_specific_dashboard_tablet_size");

    tsConfig.visibleSheets = session.visibleSheets;
    tsConfig.repositoryUrls = session.serverPathUrls;
    tsConfig.originRepositoryUrl = buildOriginRepositoryUrl(params);

    tsConfig.showTabs = showTabs;
    tsConfig.showTabsDefault = session.showtabs;
    tsConfig.currentSheetName = layout.sheet_name;
    // A sheet type of "view", in any case, is sent as "worksheet"; other types pass through
    // unchanged, and null stays null.
    tsConfig.currentSheetType = session.currentSheetType != null && session.currentSheetType.equalsIgnoreCase("view") ?
        "worksheet" : session.currentSheetType;
    tsConfig.containerParamsHelper = session.containerParamsHelper;
    // The sheet id is the view name URL-encoded, so spaces and slashes are escaped for use in
    // paths.
    tsConfig.sheetId = EncodingUtils.urlEncode(session.viewName);
    tsConfig.filterTileSize = getFilterTileSize(userOptions);
    tsConfig.nlpAllowTelemetry = isAllowNlpTelemetry(user);
    tsConfig.nlpAllowParserTelemetry = isAllowNlpParserTelemetry(user);
    tsConfig.nlpFeedbackMode = determineNlpFeedbackMode();
    tsConfig.nlpLayoutMode = params.nlpLayoutMode;

    // Lens fields are set only when the loaded view is lens-based; otherwise they keep their
    // defaults.
    if (fetchViewResponse.lens != null) {
      tsConfig.lensLuid = fetchViewResponse.lens.getLuid();
      tsConfig.lensId = fetchViewResponse.lens.getId();
      tsConfig.lensName = fetchViewResponse.lens.getName();
      tsConfig.lensRepoUrl = fetchViewResponse.lens.getRepositoryUrl();
      tsConfig.lensAssociatedDatasourceId = fetchViewResponse.lens.getDatasourceId();
    }

    setClientParams(tsConfig, session, userOptions, layout);

    tsConfig.linktarget = userOptions.getLinkTarget();
    tsConfig.watermarklink = m_app.getString("vizqlserver.watermark.link");
    tsConfig.requestUri = layout.share_link;
    tsConfig.blogUri = layout.blog_link;
    tsConfig.embeddedTitle = layout.embedded_title;
    tsConfig.staticImage = layout.static_image;
    tsConfig.baseViewThumbLink = layout.base_view_thumb_link;
    tsConfig.telemetryEndPointOverride = m_app.getString("saas.analytics.endpoint");
    tsConfig.isAuthoring = session.isAuthoring;
    tsConfig.isMetricsAuthoring = session.isMetricsAuthoring;
    tsConfig.previewMode = userOptions.isPreview();
    // The download link is blanked when download is hidden, but the read-only copy always carries
    // it.
    tsConfig.downloadUri = showDownload ? layout.download_link : "";
    tsConfig.downloadUriReadonly = layout.download_link;
    tsConfig.serverName = m_app.getString("wgserver.name");
    tsConfig.repositoryUrl = layout.repositoryUrl;
    tsConfig.parentId = session.parentId;

    tsConfig.facebookAppId = m_app.getString("facebook.app_id");
    tsConfig.facebookRedirectUri = m_app.getString("facebook.redirect_uri");
    tsConfig.facebookDescription = m_app.getString("facebook.description");
    tsConfig.guid = layout.guid;
    tsConfig.showViewCount = showViewCount;
    tsConfig.showShareOptions = showShare;
    tsConfig.shareDescription = session.shareDescription;
    tsConfig.alwaysUseEmbeddedShareLinks = m_app.getBool("vizportal.alwaysUseEmbeddedShareLinks");
    tsConfig.statefulUrl = session.statefulUrl;
    tsConfig.viewCountThreshold = m_app.getInt("public.viewcount.threshold");

    // Both natural-language flags are fixed to false on this path.
    tsConfig.showAskData = false;
    tsConfig.hasNLPPermittedDatasources = false;

    tsConfig.viewId = session.viewId;
    tsConfig.viewLuid = session.viewLuid;
    tsConfig.syncSession = userOptions.getSyncSession();

    // The external prefix follows the cross-domain setting, while the local prefix always asks for
    // the non-cross-domain one.
    tsConfig.externalStaticAssetPrefix = m_assets.getStaticAssetPrefix(m_assets.xdomainActive());
    tsConfig.localStaticAssetPrefix = m_assets.getStaticAssetPrefix(false);
    tsConfig.staticAssetVersion = m_assets.getStaticAssetVersion();
    tsConfig.animateTransition = userOptions.isAnimateTransition();
    tsConfig.serverUrlPrefix = m_app.getString("vizqlserver.urlprefix");
    tsConfig.corsProxyHeaderPrefix = m_app.getString("vizqlserver.corsproxy.headerprefix");

    // A user with no onboarding record gets a null help-center stage.
    final IUserOnboarding userOnboarding = m_systemUserService.getUserOnboarding(user.getUser().getSystemUser().getSystemUserId());
    tsConfig.currentUserNlpHelpCenterStage = userOnboarding == null ? null : userOnboarding.getNlpHelpCenterStage();
    tsConfig.loadOrderId = userOptions.getLoadOrderID();
    tsConfig.apiId = userOptions.getApiID();
    tsConfig.reloadOnCustomViewSave = userOptions.getReloadOnCustomViewSave();

    setupConnectionDialogConfig(tsConfig);
    final boolean bootstrapOnMouseover = shouldBootstraponMouseOver(session);
    final boolean shouldDisplayStaticImage = shouldDisplayStaticImage(bootstrapOnMouseover, layout, userOptions);

    // The show parameters are embedded as a JSON string inside the TsConfig. Every show path sets
    // them in performPreShowOperations, and showAdminView replaces them.
    tsConfig.showParams = OBJECT_MAPPER.writeValueAsString(params.showParams.toJson());

    tsConfig.version = m_app.getString("version.current");
    tsConfig.externalVersion = m_app.getString("version.external");

    setTsConfigLocaleInfo(user, tsConfig);

    final boolean isSaas = m_app.getBool("saas.enabled");
    tsConfig.isSaas = isSaas;
    // The support link is built only in SaaS; elsewhere it is empty.
    tsConfig.contactSupportUri = isSaas ? getContactSupportUri(session) : "";
    // Sessions are cleared on page unload when configured or when the request has no server
    // session.
    tsConfig.clearSessionOnUnload = m_app.getBool("vizqlserver.clear_session_on_unload") || State.getWgSession() == null;

    // Mouseover bootstrap is enabled only if the static image will actually be shown.
    tsConfig.bootstrapOnMouseover = shouldDisplayStaticImage && bootstrapOnMouseover;
    tsConfig.stickySessionKey = fetchViewResponse.stickyVqlSessionKey;

    tsConfig.highDpi = getHighDpi(userOptions);
    tsConfig.pixelRatio = getPixelRatio(userOptions);
    tsConfig.formatDataValueLocally = getFormatDataValueLocally(userOptions);

    final String helpDir = m_app.getString("gateway.offline_help.dir");
    tsConfig.useOfflineHelp = helpDir != null && !helpDir.isEmpty();

    setLogClientErrorReporting(tsConfig);
    setClientBugValues(tsConfig);
    tsConfig.displaySchedulesInClientTimezone = m_app.getBool("schedules.display_schedules_in_client_timezone");
    tsConfig.displayScheduleDescriptionAsName = m_app.getBool("schedules.display_schedule_description_as_name");
    tsConfig.keychainVersion = params.keychainVersion;
    tsConfig.deviceTypeOverride = m_deviceTypeOverrideResolver.resolve(request, userOptions);
    tsConfig.viewCount = viewCount;
    tsConfig.isBeta = m_app.getBool("version.isbeta");

    // Receives the partly built TsConfig for choosing JS and CSS assets, so fields assigned after
    // this call are not visible to the asset selection.
    setupTsConfigForOffline(loadViewResponse, request, params, tsConfig, user);
    tsConfig.externalWorkbookUrl = layout.workbook_link;
    setTsConfigPropertiesForWorkbook(session, tsConfig);
    setAuthoringConfigSettings(tsConfig, user, fetchViewResponse, params.isEditingDatasource);
    setDraftInfo(loadViewResponse, tsConfig);
    // Reads isGuest, isAdmin and isAuthoring from the TsConfig, so it must run after those fields
    // are set above.
    setAccelerationAttributes(user, tsConfig, session.workbookOwnerId, site);
    setTelemetryFlagsForPerfTest(tsConfig);

    return tsConfig;
  }

  /**
   * The retrieve mode is always recorded; revision details are added only when the load returned
   * draft information.
   */
  private void setDraftInfo(final LoadViewResponse loadViewResponse, final TsConfig tsConfig) {
    tsConfig.workbookRetrieveMode = loadViewResponse.workbookRetrieveMode.toString();
    if (loadViewResponse.draftInfo != null) {
      tsConfig.revisionInfo = new TsConfig.RevisionInfo();
      tsConfig.revisionInfo.newerRevisionExists = loadViewResponse.draftInfo.newerRevisionExists;
      tsConfig.revisionInfo.newerRevisionAuthor = loadViewResponse.draftInfo.newerRevisionAuthor;
      tsConfig.revisionInfo.newerRevisionPublishedAt = loadViewResponse.draftInfo.newerRevisionPublishedAt;
    }
  }

  private void setTsConfigPropertiesForWorkbook(final SetupForViewResponse session, final TsConfig tsConfig) {
    tsConfig.workbookName = session.workbookName;
    tsConfig.workbookId = session.workbookId;
    tsConfig.workbookLuid = session.workbookLuid;
    tsConfig.workbookTwbxSize = session.workbookTwbxSize;
    tsConfig.workbookRepositoryUrl = session.workbookRepositoryUrl;
    tsConfig.workbookLastPublishedAt = session.workbookLastPublishedDate;
    tsConfig.showTabsWorkbook = session.showTabsWorkbook;
    tsConfig.primaryContentUrl = session.primaryContentUrl;
    tsConfig.projectId = session.projectId;
    tsConfig.workbookContentVersion = session.workbookContentVersion;
  }

  /**
   * Language and locale come from State, set during the pre-show steps; the time zone comes from
   * the user's stored setting.
   */
  private void setTsConfigLocaleInfo(final IAuthenticatedUser user, final TsConfig tsConfig) {
    final String language = State.getRequestLanguage().getCode();
    tsConfig.language = language;
    tsConfig.locale = State.getRequestLocale().getCode();

    final String timeZoneId = m_userService.getUserTimeZoneId(user);
    tsConfig.userTimeZoneId = timeZoneId;
    tsConfig.userTimeZoneDisplayName = getUserTimeZoneDisplayNameFromId(timeZoneId);
  }

  /**
   * Background extract creation is off whenever a data source is being edited, whatever the config
   * says.
   */
  private void setAuthoringConfigSettings(final TsConfig tsConfig, final IAuthenticatedUser user,
                                          final FetchViewResponse fetchViewResponse, final Boolean isEditingDatasource) {
    tsConfig.vizqlServerSessionInactivityTimeoutMinutes = m_app.getInt("vizqlserver.session.inactivity.timeout");
    tsConfig.requireCredentialsPromptForSave = fetchViewResponse.requireCredentialsPromptForSave;
    tsConfig.allowLiveConnections = m_app.getBool("web_authoring.enable_live_connections");
    tsConfig.allowBackgroundExtractCreation = !isEditingDatasource && m_app.getBool("web_authoring.allow_background_extract_creation");
    tsConfig.allowExtractAuthoring = isExtractAuthoringAllowed(user);
    tsConfig.allowExtractSettings = isExtractAuthoringExtractSettingsAllowed(user);
  }

  /**
   * Workbook acceleration is shown only when the UI is enabled, the owner is known and the viewer
   * is neither a guest nor authoring. Admins always see it; others get the materialized-view
   * service's answer. A service error is logged and leaves showAcceleration unassigned.
   */
  private void setAccelerationAttributes(final IAuthenticatedUser currentUser, final TsConfig tsConfig,
                                         final Integer workbookOwnerId, final ISite site) {
    // Acceleration can only be shown when the UI is enabled, the workbook owner is known,
    // and the viewer is neither a guest nor authoring.
    if (m_materializedViewService.workbookAccelerationUIEnabled() && workbookOwnerId != null && !tsConfig.isGuest && !tsConfig.isAuthoring) {
      try {
        if (tsConfig.isAdmin) {
          // Admins always see the acceleration icon
          tsConfig.showAcceleration = true;
        } else {
          tsConfig.showAcceleration = m_materializedViewService.showAcceleration(currentUser, site.getId(), site.getMaterializedViewsMode(), workbookOwnerId);
        }
      } catch (Exception ex) {
        m_logger.error("tableau-materialized-views: unable to set acceleration attributes in TsConfig: ", ex);
      }
    } else {
      tsConfig.showAcceleration = false;
    }
  }


  private void setRequestAttributes(final TsConfig tsConfig, final HttpServletRequest request,
                                    final SetupForViewResponse session, final SetupForViewParams params) {
    // Client metrics never run offline. Otherwise they run when enabled in config or requested
    // with ":record_client_performance".
    final boolean useClientMetrics = !params.isOfflineMode && (m_app.getBool("vizqlserver.client_metrics_enabled") ||
      BooleanUtils.toBool(request.getParameter(":record_client_performance"), false));
    final boolean openAuthoringInTopWindow = BooleanUtils.toBool(request.getParameter(":openAuthoringInTopWindow"), false);
    final boolean browserBackButtonUndo = BooleanUtils.toBool(request.getParameter(":browserBackButtonUndo"), false);
    final boolean commentingEnabled = BooleanUtils.toBool(request.getParameter(":commentingEnabled"), false);
    final boolean isVizPortal = BooleanUtils.toBool(request.getParameter(":isVizPortal"), false);
    final boolean bootstrapWhenNotified = BooleanUtils.toBool(request.getParameter(":bootstrapWhenNotified"), false);
    // Tooltips default to on from the URL but also need the session to allow them; the other URL
    // switches here default to off.
    final boolean allowTooltip = BooleanUtils.toBool(request.getParameter(":tooltip"), true) && session.allowTooltips;

    tsConfig.openAuthoringInTopWindow = openAuthoringInTopWindow;
    tsConfig.browserBackButtonUndo = browserBackButtonUndo;
    tsConfig.commentingEnabled = commentingEnabled;
    tsConfig.isVizPortal = isVizPortal;
    tsConfig.metricsReportingEnabled = useClientMetrics;
    tsConfig.allowTooltip = allowTooltip;
    tsConfig.bootstrapWhenNotified = bootstrapWhenNotified;
  }

  private void setSessionAttributes(final TsConfig tsConfig, final SetupForViewResponse session,
                                    final UserShowOptions userOptions) throws Exception {
    final boolean isPublic = isPublic();

    // The URL options below can only narrow what the session allows: cataloging, alerts and
    // subscriptions each need both.
    final boolean allowCataloging = session.allowCataloging && userOptions.isDataDetails();

    final boolean allowDataAlert = userOptions.isAlerts() && session.allowDataAlert;
    final boolean allowViewDataAlerts = userOptions.isAlerts() && session.allowViewDataAlerts;

    final boolean allowCustomViews = shouldAllowCustomViews(isPublic, userOptions, session);
    final boolean allowMetricsButton = session.allowMetricsButton;

    // Subscriptions are off on public deployments regardless of session or URL.
    final boolean allowSubscriptions = userOptions.isSubscriptions()
        && !m_app.getBool("public.enabled") && session.allowSubscriptions;

    tsConfig.setupVizqlAndSiteRoots(m_app, session, userOptions);
    tsConfig.useXDomain = m_assets.xdomainActive();
    tsConfig.embedded = userOptions.isEmbedded();

    tsConfig.allowSelect = session.allowSelect;
    tsConfig.allowFilter = session.allowFilter;
    tsConfig.allowHighlight = session.allowHighlight;
    tsConfig.allowViewUnderlying = session.allowViewUnderlying;
    tsConfig.allowSummary = session.allowSummary;
    tsConfig.allowSheetLink = session.allowSheetLink;
    tsConfig.allowCommenting = session.allowCommenting;
    tsConfig.allowCommentingMentions = session.allowCommentingMentions;
    tsConfig.allowDeleteComment = m_app.getBool("vizportal.commenting.delete_enabled");
    tsConfig.allowCustomViews = allowCustomViews;
    tsConfig.allowCustomViewDefault = session.allowCustomViewDefault;
    tsConfig.allowCustomViewSave = session.allowCustomViewSave;
    tsConfig.allowCustomViewShare = session.allowCustomViewShare;
    tsConfig.allowAuthoring = session.allowAuthoring;
    tsConfig.allowPersonalSpaceOnly = session.allowPersonalSpaceOnly;
    tsConfig.allowSave = session.allowSave;
    tsConfig.allowSaveAs = session.allowSaveAs;
    tsConfig.allowSaveDataSource = session.allowSaveDataSource;
    tsConfig.allowDataAlert = allowDataAlert;
    tsConfig.allowViewDataAlerts = allowViewDataAlerts;
    tsConfig.allowMetricsButton = allowMetricsButton;
    tsConfig.allowCreateMetric = session.allowCreateMetric;
    tsConfig.allowCreateRefreshMetrics = session.allowCreateRefreshMetrics;
    tsConfig.allowExplainData = session.allowExplainData;
    tsConfig.allowSubscriptions = allowSubscriptions;
    tsConfig.allowSubscribeOthers = session.allowSubscribeOthers;
    tsConfig.allowSubscriptionAttachments = session.allowSubscriptionAttachments;
    tsConfig.allowAddComment = session.allowAddComment;
    tsConfig.allowViewComments = session.allowViewComments;
    tsConfig.allowNamedSharing = session.allowNamedSharing;
    tsConfig.allowAddNewDatasource = session.allowAddNewDatasource;
    tsConfig.allowExportImage = session.allowExportImage;
    tsConfig.allowExportData = session.allowExportData;
    tsConfig.allowCataloging = allowCataloging;

    tsConfig.workbookOwnerFriendlyName = session.workbookOwnerFriendlyName;
    tsConfig.currentUserId = session.currentUserId;
    tsConfig.currentUserEmail = session.currentUserEmail;
    tsConfig.currentUserFriendlyName = session.currentUserFriendlyName;
    tsConfig.currentUserName = session.currentUserName;
    tsConfig.currentUserDomainName = session.currentUserDomainName;
    tsConfig.currentUserImageUrl = session.currentUserImageUrl;
  }

  private void setClientParams(final TsConfig tsConfig, final SetupForViewResponse session, final UserShowOptions userOptions,
                               final EnsureResponse layout) throws NoSuchAlgorithmException {
    // Authoring and natural-language views hide the top toolbar and its container, whatever the
    // URL or session says.
    final boolean isAuthoringOrNlp = session.isAuthoring || session.isNLPView;
    final boolean showToolbar = shouldShowToolbar(session, userOptions);
    final boolean showToolbarContainer = shouldShowToolbarContainer(session, userOptions);

    tsConfig.disableUrlActionsPopups = userOptions.isDisableUrlActionsPopups();
    tsConfig.forceToolbarTop = userOptions.isForceToolbarTop();
    tsConfig.sessionId = session.sessionId;
    // Only a hash of the session id goes into this field, alongside the raw id set above.
    tsConfig.sessionIdHash = getSessionIdHash(session.sessionId);
    tsConfig.layoutId = layout.id;

    // authoring & NLP do not show the top toolbar
    tsConfig.toolbarContainerVis = !isAuthoringOrNlp && showToolbarContainer;
    tsConfig.toolbarvis = !isAuthoringOrNlp && showToolbar;
    tsConfig.toolbarvisDefault = !isAuthoringOrNlp;
    // The app banner needs both the URL option and the server config.
    tsConfig.showAppBanner = userOptions.showAppBanner() && m_app.getBool("vizqlserver.CustomAppBannerOnVizPage");
    // Deep linking is on only for on-premises servers with both the config setting and the
    // EnableDeepLinking flag.
    tsConfig.isOnPremDeepLinkingEnabled =
      !m_app.getBool("saas.enabled")
        && m_app.getBool("mobile.deep_linking.on_prem.enabled")
        && FeatureFlags.isFeatureFlagSet(m_app, "EnableDeepLinking");
  }

  private void setLogClientErrorReporting(final TsConfig tsConfig) {
    // When reporting is off the level is an empty string and the maximum request size is left
    // unset.
    if (m_app.getBool("vizqlserver.log.client_error_reporting.enabled")) {
      tsConfig.clientErrorReportingLevel = m_app.getString("vizqlserver.log.client_error_reporting_level");
      tsConfig.clientErrorReportingMaxRequestSizeBytes = m_app.getInt("vizqlserver.log.client_error_reporting.max_request_size_bytes");
    } else {
      tsConfig.clientErrorReportingLevel = "";
    }
  }

  private void setClientBugValues(final TsConfig tsConfig) {
    final String openBugUrl = m_app.getString("vizqlserver.log.openBugUrl");
    // The four bug-report fields are set only when an open-bug URL is configured; otherwise all
    // stay at their defaults.
    if (!Strings.isNullOrEmpty(openBugUrl)) {
      tsConfig.clientCheckBugText = m_app.getString("vizqlserver.log.checkBugText");
      tsConfig.clientCheckBugUrl = m_app.getString("vizqlserver.log.checkBugUrl");
      tsConfig.clientOpenBugText = m_app.getString("vizqlserver.log.openBugText");
      tsConfig.clientOpenBugUrl = openBugUrl;
    }
  }

  private void setupConnectionDialogConfig(final TsConfig tsConfig) {
    // Each enabled tab adds its own bit. Example: the this-site and connectors tabs give 0x01 +
    // 0x04 = 5. Because the bits are distinct, adding them equals OR-ing them.
    int flags = 0;
    if (m_app.getBool("web_authoring.connection_dialog.show_on_this_site_tab")) {
      flags += SHOW_ON_THIS_SITE_TAB;
    }
    if (m_app.getBool("web_authoring.connection_dialog.show_files_tab")) {
      flags += SHOW_FILES_TAB;
    }
    if (m_app.getBool("web_authoring.connection_dialog.show_connectors_tab")) {
      flags += SHOW_CONNECTORS_TAB;
    }
    if (m_app.getBool("web_authoring.connection_dialog.show_marketplace_tab")) {
      flags += SHOW_MARKETPLACE_TAB;
    }
    if (m_app.getBool("web_authoring.connection_dialog.show_templates_tab")) {
      flags += SHOW_TEMPLATES_TAB;
    }
    tsConfig.connectionDialogTabsFlags = flags;
  }

  private void setupTsConfigForOffline(final LoadViewResponse loadViewResponse, final HttpServletRequest request,
                                       final SetupForViewParams params, final TsConfig tsConfig, final IAuthenticatedUser user) {
    // The offline bootstrap response is null for normal requests and set only by
    // setupForShowView's offline path.
    tsConfig.offlineBootstrapResponse = loadViewResponse.offlineBootstrapResponse;
    tsConfig.useLocalPaths = params.useLocalPaths;
    final StaticAssetsPathInfo staticAssetsPathInfo = getStaticAssetsPathInfo(request);
    tsConfig.jsStaticAssetFiles = m_assets.getJsAssets(tsConfig, staticAssetsPathInfo);
    tsConfig.cssStaticAssetFiles = m_assets.getCssAssets(tsConfig, staticAssetsPathInfo);
  }

  /**
   * Formats a time zone as "(UTC±hh:mm) id" from its raw offset, ignoring daylight saving.
   * Example: "Asia/Kolkata" (+5:30) gives "(UTC+05:30) Asia/Kolkata"; "America/St_Johns" (−3:30)
   * gives hours −3 and minutes |−210 − (−180)| = 30, so "(UTC-03:30) America/St_Johns". An unknown
   * id falls back to GMT, as TimeZone.getTimeZone does.
   */
  @VisibleForTesting
  public String getUserTimeZoneDisplayNameFromId(final String timeZoneId) {
    final TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);

    final int timeZoneRawOffset = timeZone.getRawOffset();

    final long hours = TimeUnit.MILLISECONDS.toHours(timeZoneRawOffset);
    final long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(timeZoneRawOffset) - TimeUnit.HOURS.toMinutes(hours));

    return String.format("(UTC%+03d:%02d) ", hours, minutes) + timeZone.getID();
  }

  private void setupResponseHeaders(final HttpServletResponse response, final LoadViewResponse loadViewResponse)
      throws Exception {
    // The session id header is always sent; the static-asset headers are sent only for offline
    // bootstrap responses, so the client knows which bundles to fetch.
    response.setHeader("X-Session-Id", loadViewResponse.setupForViewResponse.sessionId);

    final String prefix = m_assets.getStaticAssetPrefix(false);
    if (loadViewResponse.offlineBootstrapResponse != null) {
      response.addHeader("Vizql-Static-Assets-URL", prefix + "/static_assets.zip");
      response.addHeader("Vizportal-Static-Assets-URL", m_assets.getVizportalStaticAssetsUrlPrefix() + "static_assets.zip");
      response.addHeader("Static-Assets-Version", m_assets.getStaticAssetVersion());
      response.addHeader("Vizql-Static-Assets-Count", m_assets.getStaticAssetZipCountForVizql());
      response.addHeader("Vizportal-Static-Assets-Count", m_assets.getStaticAssetZipCountForVizportal());
    }
  }

  /**
   * Fills the page model. tsConfigJson is HTML-encoded for embedding in the page, and each asset
   * path is attribute-encoded. The lytebox height includes the extra height for tabs and the
   * toolbar container.
   */
  private void assignModelAttributes(final Model model, final TsConfig tsConfig, final LoadViewResponse loadViewResponse, final UserShowOptions userOptions, final HttpServletRequest request)
      throws Exception {
    final SetupForViewResponse session = loadViewResponse.setupForViewResponse;
    final EnsureResponse layout = loadViewResponse.ensureResponse;

    final VizViewerModel viewerModel = new VizViewerModel();

    viewerModel.staticAssetsPathInfo = getStaticAssetsPathInfo(request);
    viewerModel.toolbarHover = userOptions.isToolbarHover() ? "hoverToolbar" : "";
    viewerModel.addGoogleTagManager = m_app.getBool("public.add_google_tag_manager");
    viewerModel.displaySpinner = userOptions.isDisplaySpinner();
    viewerModel.displayOverlay = userOptions.isDisplayOverlay();
    // "_rss" is removed from the static image markup before it goes into the page.
    viewerModel.staticImageHtml = layout.static_image.replaceAll("_rss", "");
    final boolean bootstrapOnMouseover = shouldBootstraponMouseOver(session);
    final boolean shouldDisplayStaticImage = shouldDisplayStaticImage(bootstrapOnMouseover, layout, userOptions);
    viewerModel.displayStaticImage = shouldDisplayStaticImage;
    viewerModel.language = State.getRequestLanguage().getCode();
    viewerModel.hasMapSources = session.needsMaps;

    final boolean enableTwitterImprovements = m_app.getBool("public.enable_twitter_improvements");
    // The share description attributes are added only when the public.enable_twitter_improvements
    // config is on.
    if (enableTwitterImprovements) {
      addTwitterAttributes(tsConfig, viewerModel, session);
    }

    final Dimensions lyteboxDimensions = getLyteboxAttributes(session, tsConfig.showTabs);
    final int addedHeight = getSizeAddedHeight(tsConfig.showTabs, shouldShowToolbarContainer(session, userOptions));
    viewerModel.lyteboxWidth = lyteboxDimensions.width;
    viewerModel.lyteboxHeight = lyteboxDimensions.height + addedHeight;

    model.addAttribute("tsConfigJson", VizqlEncodingUtils.encodeHtml(tsConfig.toJson()));
    model.addAttribute("tsConfigObj", tsConfig);
    model.addAttribute("viewerModel", viewerModel);

    model.addAttribute("jsAssets",
        tsConfig.jsStaticAssetFiles.stream().map(e -> VizqlEncodingUtils.encodeHtmlAttr(e)).collect(Collectors.toList()));

    model.addAttribute("cssAssets",
        tsConfig.cssStaticAssetFiles.stream().map(e -> VizqlEncodingUtils.encodeHtmlAttr(e)).collect(Collectors.toList()));
  }

  /**
   * The TsConfig is built first, so a failure there leaves the response headers unset; the model
   * is filled last.
   */
  private void setupModelForView(final Model model, final LoadViewResponse loadViewResponse,
                                 final UserShowOptions userOptions, final IAuthenticatedUser user,
                                 final HttpServletRequest request, final HttpServletResponse response,
                                 final SetupForViewParams params)
      throws Exception {
    final TsConfig tsConfig = setupTsConfig(loadViewResponse, userOptions, user, request, params);
    setupResponseHeaders(response, loadViewResponse);
    assignModelAttributes(model, tsConfig, loadViewResponse, userOptions, request);
  }

  /**
   * Created on first use and shared by all threads. Its only caller is the synchronized
   * getSessionIdHash, which serializes every use of the digest.
   */
  private static MessageDigest s_sha256Digest;

  private static MessageDigest getSha256DigestInstance() throws NoSuchAlgorithmException {
    if (s_sha256Digest == null) {
      s_sha256Digest = MessageDigest.getInstance("SHA-256");
    }
    return s_sha256Digest;
  }

  /**
   * Creates a SHA-256 message digest for the specified session id and returns
   * it encoded as a Base64-encoded string.
   *
   * @param sessionId The session id.
   * @return Returns a Base64-encoded string representing the SHA-256 message
   *         digest of the specified session id.
   * @throws NoSuchAlgorithmException if SHA-256 is not available
   */
  private static synchronized String getSessionIdHash(final String sessionId) throws NoSuchAlgorithmException {
    // A null or empty id gives "". Otherwise the UTF-8 bytes are hashed, and digest() resets the
    // shared instance for the next call.
    String sessionIdHash = "";

    if (!Strings.isNullOrEmpty(sessionId)) {
      final MessageDigest digest = getSha256DigestInstance();
      final byte[] hashedBytes = digest.digest(sessionId.getBytes(StandardCharsets.UTF_8));
      sessionIdHash = Base64.getEncoder().encodeToString(hashedBytes);
    }
    return sessionIdHash;
  }

  /**
   * Builds and returns a repository url from the workbook, view and revision
   * of the setupForViewParams.
   *
   * @param params the view parameters
   */
  private String buildOriginRepositoryUrl(final SetupForViewParams params) {
    // Example: workbook "Sales", view "Overview", revision "3" gives "Sales/Overview/history/3".
    // With only a view name it gives "/Overview", and with nothing set it gives "".
    final StringBuilder originRepositoryUrlBuilder = new StringBuilder();
    if (params.workbookName != null) {
      originRepositoryUrlBuilder.append(params.workbookName);
    }
    if (params.viewName != null) {
      originRepositoryUrlBuilder.append("/" + params.viewName);
    }

    // if revision is present
    if (params.revision != null) {
      originRepositoryUrlBuilder.append("/history/" + params.revision);
    }
    return originRepositoryUrlBuilder.toString();
  }

  private void addTwitterAttributes(final TsConfig tsConfig, final VizViewerModel viewerModel,
                                    final SetupForViewResponse session) {
    // If no share description exists, the author's name is used as "By: name". A trailing at-sign
    // followed by a dotted domain is removed from the name first.
    String description = tsConfig.shareDescription;
    if (Strings.isNullOrEmpty(description)) {
      String authorName = tsConfig.authorName;
      authorName = authorName.replaceFirst("@.+\\..+\\z", "");
      description = "By: " + authorName;
    }
    viewerModel.twitterDescription = description;
    viewerModel.enableTwitterImprovements = true;
  }

  private void addAuthorBylineAttributes(final TsConfig tsConfig, final SetupForViewResponse session) {
    // The byline needs the view option and the public author-profile config; a missing viewOptions
    // hides it.
    tsConfig.showByline = session.viewOptions != null && session.viewOptions.showByline
        && m_app.getBool("public.author_profile.enabled");
    tsConfig.authorName = session.workbookOwnerFriendlyName;
  }

  private void addCompositeSizeAttributes(final TsConfig tsConfig, final SetupForViewResponse session, boolean showTabs)
      throws JsonGenerationException, JsonMappingException, IOException {
    Map<String, SetupForViewResponse.DashboardSize> deviceCompositeSizes = Maps.newHashMap();
    // One size is stored per device key from the session, each picked with getSizeToUse and the
    // current showTabs value.
    for (final String device : session.deviceCompositeSizes.keySet()) {
      final SetupForViewResponse.DashboardSize compositeSize = getSizeToUse(session, showTabs, device);
      deviceCompositeSizes.put(device, compositeSize);
    }
    tsConfig.deviceCompositeSizes = deviceCompositeSizes;
  }

  private Dimensions getLyteboxAttributes(final SetupForViewResponse session, final boolean showTabs) {
    // Uses the lower-cased desktop layout name as the device key.
    final SetupForViewResponse.DashboardSize sizeToUse = getSizeToUse(session, showTabs,
        VizqlWorkerBootstrap.DashboardDeviceLayout.DESKTOP.toString().toLowerCase());
    return getLyteboxDimensions(sizeToUse);
  }

  /**
   * Builds an https support link with the user and site ids as query parameters. Any missing
   * config value or id gives "". Values are not URL-encoded, so one that makes an invalid URI is
   * logged and gives "".
   */
  private String getContactSupportUri(final SetupForViewResponse session) {
    final String host = m_app.getString("saas.support.host");
    final String path = m_app.getString("saas.support.path");
    final String userIdKey = m_app.getString("saas.support.useridkey");
    final String siteIdKey = m_app.getString("saas.support.siteidkey");
    final String userId = session.currentUserAuthUserId;
    final String siteId = session.currentUserSiteLuid;

    if (host == null || path == null || userIdKey == null || siteIdKey == null || userId == null || siteId == null) {
      return "";
    }

    final String url = "https://" + host + "/" + path + "?" + userIdKey + "=" + userId + "&" + siteIdKey + "=" + siteId;

    URI uri = null;
    try {
      uri = new URI(url);
    } catch (final URISyntaxException e) {
      m_logger.warn("URISyntaxException when generating ContactSupportUri");
      return "";
    }
    return uri.normalize().toString();
  }

  private int getFilterTileSize(final UserShowOptions userOptions) {
    int filterTileSize = userOptions.getFilterTileSize();
    // −1 means the URL gave no size, so the configured tile size is used.
    if (filterTileSize == -1) {
      filterTileSize = m_app.getInt("vizqlserver.filter.tile.size");
    }
    return filterTileSize;
  }

  private boolean getHighDpi(final UserShowOptions userOptions) {
    // The URL value, when given, replaces the configured high-DPI setting.
    boolean highDpi = m_app.getBool("vizqlserver.highdpi");
    if (userOptions.getHighDpi() != null) {
      highDpi = userOptions.getHighDpi();
    }
    return highDpi;
  }

  private Float getPixelRatio(final UserShowOptions userOptions) {
    // The URL value, when given, replaces the configured pixel ratio.
    Float pixelRatio = m_app.getFloat("vizqlserver.pixelratio");
    if (userOptions.getPixelRatio() != null) {
      pixelRatio = userOptions.getPixelRatio();
    }
    return pixelRatio;
  }

  private boolean getFormatDataValueLocally(final UserShowOptions userOptions) {
    // Local formatting is off unless the URL turns it on.
    boolean formatDataValueLocally = false;
    if (userOptions.getFormatDataValueLocally() != null) {
      formatDataValueLocally = userOptions.getFormatDataValueLocally();
    }

    return formatDataValueLocally;
  }

  // Picks the size for the given device layout: an empty size when authoring,
  // the composite size when tabs are shown, otherwise the current view's own size.
  private SetupForViewResponse.DashboardSize getSizeToUse(final SetupForViewResponse session, final boolean showTabs, final String deviceLayout) {
    if (session.isAuthoring) {
      return new SetupForViewResponse.DashboardSize();
    }
    if (showTabs) {
      // The map can lack the device key, which yields null; getLyteboxDimensions treats null as
      // "use the defaults".
      return session.deviceCompositeSizes.get(deviceLayout);
    } else {
      // dashboardSizes is keyed first by view name and then by device layout.
      if (session.dashboardSizes.containsKey(session.viewName)) {
        return session.dashboardSizes.get(session.viewName).get(deviceLayout);
      } else {
        return new SetupForViewResponse.DashboardSize();
      }
    }
  }

  /**
   * Common setup for every show path. The mobile-authoring block runs before anything is changed.
   * Then the show-view flag, locale, remote IP, deferred locale setter and sticky and
   * newest-revision flags are set, URL options are parsed, the site is resolved and checked, and
   * session feature flags are built. The parsed options are returned so callers can reuse them.
   */
  private UserShowOptions performPreShowOperations(final SetupForViewParams setupParams, final String siteNamespace,
                                                   final IAuthenticatedUser user, final HttpServletRequest request,
                                                   final HttpServletResponse response)
      throws Exception {
    // With KillMobileAuthoring set, authoring from a mobile device is refused before any other
    // state changes.
    if (FeatureFlags.isFeatureFlagSet(m_app, "KillMobileAuthoring") && setupParams.isAuthoring
        && isMobile(request)) {
      throw new MobileAuthoringUnsupportedException();
    }

    State.setIsShowViewPath(true);

    // Set the default language and locale from the request.
    List<Locale> locales = m_viewerLocalizationHelper.getLocalesFromRequest(request);
    // Locales come from the localization helper rather than straight from the request.
    m_localeResolver.setDefaultStateLanguageAndLocale(Collections.enumeration(locales));

    setupParams.remoteIp = m_remoteIP.getRemoteIp(request);

    // Locale setting is deferred: the setter keeps the request and response so the view load can
    // apply the locale later.
    setupParams.localeSetter = new LocaleSetter(request, response);
    setIgnoreStickySession(setupParams, request);
    setLoadNewestRevision(setupParams, request);

    // There's a lot of parameters passed through the query string to customize what Viz does. Use a parser to help
    // break through all that.
    final UserShowOptions opts = UserShowOptions.parse(new SimpleParams(request.getParameterMap()));
    // URL flag overrides are taken only when vizqlserver.allow_url_features is on; otherwise an
    // empty map is used.
    Map<String, Boolean> ffUrlOverrides = new HashMap<>();
    if (m_app.getBool("vizqlserver.allow_url_features")) {
      ffUrlOverrides = opts.getSessionFeatureFlags();
    }

    // Set the current site
    if (siteNamespace != null) {
      // Suspended sites block anonymous and guest users; signed-in non-guest users continue.
      ISite site = setSessionSite(siteNamespace);

      if (site.getStatus() == ISite.Status.suspended && (user == null || user.isGuest())) {
        // We should not render the page for non-system-administrators if the site is suspended
        throw new SiteUnavailableException("This site has been suspended. You must be a System Administrator to sign in.");
      }

      // A null result keeps the URL overrides unchanged; a non-null one replaces them with a
      // read-only copy.
      Map<String, Boolean> modifiedFlags = m_modifySetupParams.setUpFeatureFlags(ffUrlOverrides, site);
      if (modifiedFlags != null) {
        ffUrlOverrides = Collections.unmodifiableMap(modifiedFlags);
      }
    }

    setupParams.disableSharedSessions = opts.isDisableSharedSessions();
    // Show parameters are built without forced refresh here; showAdminView replaces them.
    setupParams.showParams = getShowCommandsParams(opts, false);
    final Map<String, Boolean> ffLaunchDarklyOverrides = filterOutFlagsThatDontOverrideFeatures(user);
    setupParams.sessionFeatureFlags = new FeatureFlagSessionOverrides(ffUrlOverrides, ffLaunchDarklyOverrides);
    return opts;
  }

  /**
   * No overrides unless the flag-service override config flag is on. A null user or user record
   * looks up with empty luids.
   */
  private Map<String, Boolean> filterOutFlagsThatDontOverrideFeatures(final IAuthenticatedUser user) {
    final Map<String, Boolean> overrides = new HashMap<>();

    if (!isLaunchDarklyOverrideEnabled()) {
      return overrides;
    }

    final String userLuid = user == null || user.getUser() == null ? "" : user.getUser().getLuid();
    final String siteLuid = user == null ? "" : user.getSiteLuid();
    final Map<String, Boolean> overridesFromLaunchDarkly = m_launchDarklyService.getFeatureFlags(userLuid, siteLuid);
    return filterOutRedundantFeatureFlagOverrides(overridesFromLaunchDarkly);
  }

  /**
   * Keeps only overrides that change a known flag. Example: baseline {A:true, B:false} and
   * overrides {A:true, B:true, C:true} give A as redundant, C as unknown and a result of {B:true}.
   * Null input returns an empty map.
   */
  private Map<String, Boolean> filterOutRedundantFeatureFlagOverrides(final Map<String, Boolean> allOverrides) {
    final Map<String, Boolean> filteredOverrides = new HashMap<>();

    // No overrides were retrieved.
    if (allOverrides == null) {
      m_logger.info("No feature flag overrides were retrieved from Launch Darkly.");
      return filteredOverrides;
    }

    final List<String> unknownFlags = new ArrayList<>();
    final List<String> redundantFlags = new ArrayList<>();
    for (final String featureFlag : allOverrides.keySet()) {
      if (!m_featureFlags.containsKey(featureFlag)) {
        unknownFlags.add(featureFlag);
      } else if (m_featureFlags.get(featureFlag).equals(allOverrides.get(featureFlag))) {
        redundantFlags.add(featureFlag);
      } else {
        filteredOverrides.put(featureFlag, allOverrides.get(featureFlag));
      }
    }

    if (unknownFlags.size() > 0) {
      m_logger.info("The following unknown feature flag overrides were discarded: " + unknownFlags);
    }

    if (redundantFlags.size() > 0) {
      m_logger.info("The following redundant feature flags overrides were discarded: " + redundantFlags);
    }

    return filteredOverrides;
  }

  /**
   * Refresh is on if the URL asks for it or the caller forces it; the other settings are copied
   * from the options.
   */
  private ApplySheetLinkParams getShowCommandsParams(final UserShowOptions options, final boolean forceRefresh) {
    final ApplySheetLinkParams showParams = new ApplySheetLinkParams();

    showParams.setRevertType(options.getRevertType());
    showParams.setRefresh(options.isRefresh() || forceRefresh);
    showParams.setRefreshUnmodified(options.isRefreshUnmodified());
    showParams.setCheckpoint(options.isCheckpoint());
    showParams.setUnknownParams(options.getUnknownParams());
    return showParams;
  }

  private void setIncrementViewCountFlag(final SetupForViewParams setupParams, final HttpServletRequest request) {
    // View counts increase by default; ":increment_view_count" set to false turns that off.
    setupParams.incrementViewCount = BooleanUtils.toBool(request.getParameter(":increment_view_count"), true);
  }

  private static void setIgnoreStickySession(final SetupForViewParams setupParams, final HttpServletRequest request) {
    // Sticky sessions are honoured unless ":ignore_sticky_session" is true; setupForShowView
    // forces true for offline requests.
    setupParams.ignoreStickySession = BooleanUtils.toBool(request.getParameter(":ignore_sticky_session"), false);
  }

  private static void setLoadNewestRevision(final SetupForViewParams setupParams, final HttpServletRequest request) {
    // The newest revision is loaded only when ":loadNewestRevision" is true.
    setupParams.loadNewestRevision = BooleanUtils.toBool(request.getParameter(":loadNewestRevision"), false);
  }

  /**
   * Keeps this request and response so the view load can apply the locale later. setLocale reads
   * the request language from State when it is called, not when the setter is built.
   */
  private class LocaleSetter implements SetupForViewParams.ILocaleSetterProvider {
    private final HttpServletRequest m_request;
    private final HttpServletResponse m_response;

    LocaleSetter(final HttpServletRequest request, final HttpServletResponse response) {
      m_request = request;
      m_response = response;
    }

    @Override
    public void setLocale() {
      m_localeResolver.setLocale(m_request, m_response, State.getRequestLanguage().getLocale());
    }
  }

  /**
   * Distinct power-of-two bits combined by setupConnectionDialogConfig into
   * connectionDialogTabsFlags.
   */
  static final int SHOW_ON_THIS_SITE_TAB = 0x01;
  static final int SHOW_FILES_TAB = 0x02;
  static final int SHOW_CONNECTORS_TAB = 0x04;
  static final int SHOW_MARKETPLACE_TAB = 0x08;
  static final int SHOW_TEMPLATES_TAB = 0x10;

  /**
   * Copies the two client telemetry switches for session ids and guest users from config into the
   * TsConfig.
   */
  private void setTelemetryFlagsForPerfTest(TsConfig tsConfig) {
    tsConfig.metricsIncludeVizclientSessionId = m_app.getBool("vizqlserver.client_metrics_include_vizclient_session_id");
    tsConfig.enableTelemetryForGuestUser = m_app.getBool("vizqlserver.enable_telemetry_for_guest_user");
  }
}
