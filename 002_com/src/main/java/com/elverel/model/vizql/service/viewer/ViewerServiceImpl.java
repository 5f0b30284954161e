/*
 * Loads workbook views into vizql sessions, exports views to files and images, and stores
 * data-source credentials sent by the viewer. Every load method builds kind-specific payload
 * parameters and funnels into loadViewImpl. That method runs the site, language and maintenance
 * checks, fetches the payload, and then either reuses a cached sticky session recorded in the
 * workgroup session's vizql data or creates a new one through the matching setup strategy. After a
 * new session is created, its id is recorded against the workgroup session. State is shared
 * through the request-scoped State and SessionSite holders, static license-check fields and a
 * thread pool for accessed-date updates. init must run before any load, because it creates that
 * pool and reads the configuration flags.
 */
package com.elverel.model.vizql.service.viewer;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.domain.ExportFile;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.View;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.publicservice.sharedview.ISharedViewService;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.domain.vizexport.ISheetExportService;
import com.elverel.domain.vizexport.IVizExportTelemetryReporter;
import com.elverel.domain.vizexport.SheetImageOptions;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.model.vizql.SessionInfo;
import com.elverel.model.vizql.VizqlServicePerformanceCounters;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.exception.MissingViewException;
import com.elverel.model.vizql.exception.NoLicenseException;
import com.elverel.model.vizql.exception.SiteMismatchException;
import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.exception.customizedview.CustomizedViewUnavailableException;
import com.elverel.model.vizql.exception.vizexport.ContentUnmodifiedException;
import com.elverel.model.vizql.exception.vizexport.SheetImageDisabledException;
import com.elverel.model.vizql.service.customizedview.ICustomizedViewService;
import com.elverel.model.vizql.service.session.EnsureResponse;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.session.SetupForViewResponse;
import com.elverel.model.vizql.service.session.materializedview.IMaterializedViewVizqlSessionService;
import com.elverel.model.vizql.service.viewer.setupview.CustomizedViewSetup;
import com.elverel.model.vizql.service.viewer.setupview.MetricsViewSetup;
import com.elverel.model.vizql.service.viewer.setupview.NewViewForDatasourceSetup;
import com.elverel.model.vizql.service.viewer.setupview.NormalViewSetup;
import com.elverel.model.vizql.service.viewer.setupview.SetupForViewResponseFactory;
import com.elverel.model.vizql.service.viewer.setupview.SetupView;
import com.elverel.model.vizql.service.viewer.setupview.SharedViewSetup;
import com.elverel.model.vizql.service.viewer.setupview.TransitionSessionSetup;
import com.elverel.model.vizql.service.viewer.setupview.adminview.AdminViewSetup;
import com.elverel.model.vizql.service.viewer.setupviewparams.adminview.SetupForAdminViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.service.viewer.workbookpayload.IFetchPayloadParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.IWorkbookPayloadService;
import com.elverel.model.vizql.service.viewer.workbookpayload.MetricsPayloadParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.MetricsPayloadService;
import com.elverel.model.vizql.service.viewer.workbookpayload.NormalWorkbookPayloadParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.NormalWorkbookPayloadService;
import com.elverel.model.vizql.service.viewer.workbookpayload.SharedViewPayloadParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.SharedViewPayloadService;
import com.elverel.model.vizql.service.viewer.workbookpayload.WorkbookAuthoringPayloadParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.WorkbookAuthoringPayloadService;
import com.elverel.model.vizql.service.viewer.workbookpayload.adminview.AdminViewPayloadParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.adminview.AdminWorkbookPayloadService;
import com.elverel.model.vizql.service.viewer.workbookpayload.customizedview.CustomizedViewPayloadParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.customizedview.CustomizedViewPayloadService;
import com.elverel.model.vizql.service.viewer.workbookpayload.workbookrevision.WorkbookRevisionPayloadParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.workbookrevision.WorkbookRevisionPayloadService;
import com.elverel.model.vizql.service.vizexport.GetExportInfoParams;
import com.elverel.model.vizql.service.vizexport.GetExportInfoResponse;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionBuilder;
import com.elverel.model.vizql.session.IVizqlSessionManager;
import com.elverel.model.vizql.session.VizqlRetrieveMode;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.model.vizql.util.LogInfoBuilder;
import com.elverel.model.vizql.util.MaintenanceException;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.model.vizql.util.WithLayout;
import com.elverel.model.vizql.util.WithSession;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.dll.DoExportType;
import com.elverel.nativeapi.dll.ServerTelemetryScope;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service behind IViewerService. It owns one SetupView strategy per kind of view load, and
 * all of these are built in the constructor from the same collaborators.
 */
@Service
public class ViewerServiceImpl implements IViewerService {

    private Logger m_logger = LoggerFactory.getLogger(ViewerServiceImpl.class);

    private final MessageHelper m_messageHelper;
    private final IServerLicenseService m_serverLicenseService;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IKeychainService m_keychainService;
    private final WorkbookSessionRenderingService m_workbookSessionRenderingService;
    private final IAppConfig m_app;
    private final IGlobalSettingService m_globalSettingService;
    private final IVizqlSessionService m_vizqlSessionService;
    private final IMaterializedViewVizqlSessionService m_materializedViewVizqlSessionService;
    private final ISharedViewService m_sharedViewService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final IAuthorizationService m_authorizationService;
    private final AdminWorkbookPayloadService m_adminWorkbookService;
    private final WorkbookAuthoringPayloadService m_workbookAuthoringService;
    private final NormalWorkbookPayloadService m_normalWorkbookService;
    private final WorkbookRevisionPayloadService m_workbookRevisionService;
    private final MetricsPayloadService m_metricsWorkbookService;
    private final SharedViewPayloadService m_sharedViewPayloadService;
    private final CustomizedViewPayloadService m_customizedViewPayloadService;
    private final ICustomizedViewDataService m_customizedViewDataService;
    private final ISheetExportService m_sheetExportService;
    private final ISiteService m_siteService;
    private final IVizqlSessionManager m_vizqlSessionManager;
    /**
     * Used only to turn a workgroup session into its authenticated user when authorizeView
     * resolves the site.
     */
    private final ISessionService m_wgSessionService;
    private final ICustomizedViewService m_customizedViewService;
    private final IUsageStatsService m_usageStatsService;
    /**
     * Second ISession service, used to persist the workgroup session's vizql data after its maps
     * change.
     */
    private final ISessionService m_vizportalSessionService;
    private final IProjectService m_projectService;
    private final SiteContextDecorator m_siteContextDecorator;
    private final IFeatureFlagService m_featureFlagService;
    private final IVizExportTelemetryReporter m_vizExportTelemetryReporter;

    /**
     * Created in init, so it is null until the post-construct step has run. It runs the
     * fire-and-forget accessed-date updates for shared and customized views.
     */
    private ExecutorService m_threadPool;

    /**
     * Keychain version given to every newly created session and its cached SessionInfo. A reused
     * session instead carries the version stored in its cached info.
     */
    private static final int INITIAL_KEYCHAIN_VERSION = 1;

    /**
     * 1000*60*60*72 = 259,200,000 ms, which still fits in an int. The interval applies while the
     * last check found no license was needed.
     */
    public static final Integer LICENSE_CHECK_INTERVAL_LICENSED = 1000 * 60 * 60 * 72;  // licensed:  3 days
    /**
     * 1000*60*5 = 300,000 ms. The interval applies once the last check found a license was needed.
     */
    public static final Integer LICENSE_CHECK_INTERVAL_UNLICENSED = 1000 * 60 * 5; // unlicensed: 5 minutes
    /**
     * Static, so the value read from configuration in init applies to every instance. getWgSession
     * reads it to choose where the workgroup session comes from.
     */
    private static boolean s_enableStatelessAuthenticator = false;

    /**
     * Character limit read from configuration in init and passed to the session when the published
     * data-source credential map is saved.
     */
    long m_maxCharsOfVizqlSharedData;
    /**
     * Time of the last license check that found no license needed. Null forces a check on the next
     * session creation. Static and volatile, so all instances and threads see the same value.
     */
    private static volatile Date s_lastLicenseCheck = null;
    /**
     * Result of the most recent needLicense call. It selects which of the two check intervals
     * applies.
     */
    private static volatile Boolean s_licenseNeeded = false;

    /**
     * Strategy objects: loadViewImpl calls setupView on whichever one a public load method passes
     * in. transitionSession uses m_transitionSessionSetup directly.
     */
    private final TransitionSessionSetup m_transitionSessionSetup;
    private final SharedViewSetup m_sharedViewSetup;
    private final MetricsViewSetup m_metricsViewSetup;
    private final NewViewForDatasourceSetup m_newViewForDatasourceSetup;
    private final AdminViewSetup m_adminViewSetup;
    private final CustomizedViewSetup m_customizedViewSetup;
    private final NormalViewSetup m_normalViewSetup;
    private final IInternationalizationService m_i18nService;

    /**
     * Stores the collaborators it keeps as fields. linkUtils, extractStorageService, groupService,
     * featureService, setupForViewResponseFactory and extractOperationService are handed only to
     * the setup objects and are not kept.
     */
    @Autowired
    public ViewerServiceImpl(
            MessageHelper messageHelper,
            IServerLicenseService serverLicenseService,
            IEncryptedAttributesService encryptedAttributesService,
            IKeychainService keychainService,
            LinkUtils linkUtils,
            WorkbookSessionRenderingService workbookSessionRenderingService,
            IAppConfig app,
            IExtractStorageService extractStorageService,
            IGlobalSettingService globalSettingService,
            IInternationalizationService i18nService,
            IVizqlSessionService vizqlSessionService,
            ISharedViewService sharedViewService,
            IUserService userService,
            IGroupService groupService,
            IWorkbookService workbookService,
            IRepositoryService repositoryService,
            AdminWorkbookPayloadService adminWorkbookService,
            WorkbookAuthoringPayloadService workbookAuthoringService,
            NormalWorkbookPayloadService normalWorkbookService,
            MetricsPayloadService metricsWorkbookService,
            SharedViewPayloadService sharedViewPayloadService,
            CustomizedViewPayloadService customizedViewPayloadService,
            ICustomizedViewDataService customizedViewDataService,
            ISheetExportService sheetExportService,
            ISiteService siteService,
            IAuthorizationService authorizationService,
            WorkbookRevisionPayloadService workbookRevisionService,
            IVizqlSessionManager vizqlSessionManager,
            IOnlineFeatureService featureService, ISessionService wgSessionService,
            SetupForViewResponseFactory setupForViewResponseFactory,
            ICustomizedViewService customizedViewService,
            IUsageStatsService usageStatsService,
            ISessionService vizportalSessionService,
            IExtractOperationService extractOperationService,
            IProjectService projectService,
            IMaterializedViewVizqlSessionService materializedViewVizqlSessionService,
            SiteContextDecorator siteContextDecorator,
            IFeatureFlagService featureFlagService,
            IVizExportTelemetryReporter vizExportTelemetryReporter
    ) {
        this.m_messageHelper = messageHelper;
        this.m_serverLicenseService = serverLicenseService;
        this.m_encryptedAttributesService = encryptedAttributesService;
        this.m_keychainService = keychainService;
        this.m_workbookSessionRenderingService = workbookSessionRenderingService;
        this.m_app = app;
        this.m_globalSettingService = globalSettingService;
        this.m_i18nService = i18nService;
        this.m_vizqlSessionService = vizqlSessionService;
        this.m_sharedViewService = sharedViewService;
        this.m_userService = userService;
        this.m_workbookService = workbookService;
        this.m_adminWorkbookService = adminWorkbookService;
        this.m_workbookAuthoringService = workbookAuthoringService;
        this.m_normalWorkbookService = normalWorkbookService;
        this.m_metricsWorkbookService = metricsWorkbookService;
        this.m_sharedViewPayloadService = sharedViewPayloadService;
        this.m_customizedViewPayloadService = customizedViewPayloadService;
        this.m_customizedViewDataService = customizedViewDataService;
        this.m_sheetExportService = sheetExportService;
        this.m_siteService = siteService;
        this.m_authorizationService = authorizationService;
        this.m_workbookRevisionService = workbookRevisionService;
        this.m_vizqlSessionManager = vizqlSessionManager;
        this.m_wgSessionService = wgSessionService;
        this.m_customizedViewService = customizedViewService;
        this.m_usageStatsService = usageStatsService;
        this.m_vizportalSessionService = vizportalSessionService;
        this.m_projectService = projectService;
        this.m_materializedViewVizqlSessionService = materializedViewVizqlSessionService;
        this.m_siteContextDecorator = siteContextDecorator;
        this.m_featureFlagService = featureFlagService;
        this.m_vizExportTelemetryReporter = vizExportTelemetryReporter;

        // Each setup strategy receives the identical set of thirteen collaborators, so the
        // strategies differ only in their own setupView and sheet-attribute behaviour.
        this.m_transitionSessionSetup =
                new TransitionSessionSetup(app, featureService, linkUtils, keychainService,
                        extractStorageService, userService, groupService, vizqlSessionService,
                        siteService, setupForViewResponseFactory, extractOperationService, projectService,
                        authorizationService);

        this.m_sharedViewSetup =
                new SharedViewSetup(app, featureService, linkUtils, keychainService,
                        extractStorageService, userService, groupService, vizqlSessionService,
                        siteService, setupForViewResponseFactory, extractOperationService, projectService,
                        authorizationService);

        this.m_metricsViewSetup =
                new MetricsViewSetup(app, featureService, linkUtils, keychainService,
                        extractStorageService, userService, groupService, vizqlSessionService,
                        siteService, setupForViewResponseFactory, extractOperationService, projectService,
                        authorizationService);

        this.m_newViewForDatasourceSetup =
                new NewViewForDatasourceSetup(app, featureService, linkUtils, keychainService,
                        extractStorageService, userService, groupService, vizqlSessionService,
                        siteService, setupForViewResponseFactory, extractOperationService, projectService,
                        authorizationService);

        this.m_adminViewSetup =
                new AdminViewSetup(app, featureService, linkUtils, keychainService,
                        extractStorageService, userService, groupService, vizqlSessionService,
                        siteService, setupForViewResponseFactory, extractOperationService, projectService,
                        authorizationService);

        this.m_customizedViewSetup =
                new CustomizedViewSetup(app, featureService, linkUtils, keychainService,
                        extractStorageService, userService, groupService, vizqlSessionService,
                        siteService, setupForViewResponseFactory, extractOperationService, projectService,
                        authorizationService);

        this.m_normalViewSetup =
                new NormalViewSetup(app, featureService, linkUtils, keychainService,
                        extractStorageService, userService, groupService, vizqlSessionService,
                        siteService, setupForViewResponseFactory, extractOperationService, projectService,
                        authorizationService);
    }

    /**
     * Runs after injection. The worker thread count, the stateless-authenticator flag and the
     * shared-data character limit all come from application configuration.
     */
    @PostConstruct
    public void init() {
        // The fixed pool size comes from vizqlserver.viewerserviceimpl.threads.
        // Executors.newFixedThreadPool rejects a count of zero or less with
        // IllegalArgumentException, which would fail bean creation. The pool is wrapped in a
        // SiteIsolationExecutor together with the site context decorator.
        this.m_threadPool = new SiteIsolationExecutor(
                this.m_siteContextDecorator,
                Executors.newFixedThreadPool(m_app.getInt("vizqlserver.viewerserviceimpl.threads")));

        // Written into a static field, so the last bean initialised decides the value for all
        // instances.
        s_enableStatelessAuthenticator = m_app.getBool("features.EnableStatelessAuthenticator");
        this.m_maxCharsOfVizqlSharedData = m_app.getInt("vizqlserver.shareddata.limit.characters");
    }

    /**
     * Turns an existing guest vizql session into an authoring session owned by the authenticated
     * user. The session stays locked for the whole operation. If any later step fails, the guest
     * owner is put back.
     */
    @Override
    public void transitionSession(IAuthenticatedUser authUser,
                                  TransitionSessionParams params) throws Exception {
        // Language and locale are taken from the caller's own workgroup session before any checks
        // run.
        m_vizqlSessionService.setStateLanguageAndLocale(authUser.getSession());

        IUser u = authUser.getUser();
        // The target user must be a real user: a guest cannot take over a session.
        if (u.isGuest()) {
            throw new VizqlException("Cannot transition to guest");
        }

        // findAndLockSession returns a resource whose close, at the end of this
        // try-with-resources, releases the lock. It is released even when the restore path below
        // rethrows.
        try (IVizqlSession sess = m_vizqlSessionManager.findAndLockSession(params.sessionId)) {

            IAuthenticatedUser origUser = sess.getAuthenticatedUser();
            // Only a session currently owned by a guest may be transitioned.
            if (!origUser.isGuest()) {
                throw new FailedAuthorizationException("Existing session is not guest");
            }

            // A session that deferred its bootstrap cannot be transitioned.
            if (sess.hasDeferredBootstrap()) {
                throw new VizqlException("Authoring should not have hit bootstrap cache and defer bootstrap");
            }

            // The owner is switched before the view lookup and setup, so those steps see the new
            // user. The catch block below reverses this if they fail.
            m_vizqlSessionManager.syncAuthenticatedUser(sess, authUser);

            try {
                // Resolves the view by sheet name inside the locked session's workbook. If no view
                // is found, MissingViewException triggers the restore below.
                IView v = getVQLSessionSheet(params);
                IWorkbook workbook = m_workbookService.getWorkbook(authUser, v.getWorkbookId());

                // The setup parameters reuse the existing session id, so the setup works on the
                // locked session rather than a new one.
                SetupForViewParams setupParams = new SetupForViewParams(
                    params.getSessionIdString(), workbook.getRepositoryUrl(),
                    v.getSheetId());

                setupParams.isAuthoring = true;
                setupParams.authoringSheet = params.authoringSheetName;

                // Calls the payload service directly rather than the private fetchPayload wrapper,
                // so neither the empty-capability check nor the MissingDataException mapping
                // applies here.
                NormalWorkbookPayloadParams fetchParams = new NormalWorkbookPayloadParams(true);
                fetchParams.authoringSheet = params.authoringSheetName;
                fetchParams.workbookName = workbook.getRepositoryUrl();
                fetchParams.sheetName = params.sheetName;
                FetchViewResponse fvr = m_normalWorkbookService.fetchPayload(authUser, fetchParams);

                ISite site = m_siteService.getSite(authUser);
                // No session builder is passed, unlike loadViewImpl, which always builds one.
                SetupForViewResponse sfvr = m_transitionSessionSetup.setupView(authUser, site, null, setupParams, fvr);
                // With a null keychain, the cached keychain is the encryption of an empty string.
                // The literal 1 matches INITIAL_KEYCHAIN_VERSION.
                associateVQLSessionWithWGSession(sfvr, fvr, null, 1);
            } catch (Exception ex) {
                // Restore the original guest user when the transition fails
                m_vizqlSessionManager.syncAuthenticatedUser(sess, origUser);
                // The original exception propagates unchanged after the guest owner is restored.
                throw ex;
            }
        }
    }

    /**
     * Stores the authoring sheet name on the request's session and then looks the view up by
     * params.sheetName. The two names come from separate fields and may differ.
     */
    @WithSession
    private IView getVQLSessionSheet(TransitionSessionParams params) throws Exception {
        params.session.SetSheetNameForPublishedWorksheet(params.authoringSheetName);
        return getViewForSheet(params.getVizqlSession(), params.sheetName);
    }

    /**
     * Finds the view with the given sheet name in the session's workbook,
     * looked up as the service process user of the session's site.
     *
     * @param session Session
     * @return IView
     * @throws NumberFormatException  If workbookId couldn't parse ID.
     * @throws MissingViewException   When view can't be found
     */
    private IView getViewForSheet(IVizqlSession session, String sheetName)
            throws NumberFormatException, MissingViewException {

        // The lookup runs as the service process user of the session's site, not as the session's
        // own user, so the result does not depend on that user's view permissions.
        int siteId = session.getAuthenticatedUser().getSiteId();
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // A null result from the workbook service is turned into MissingViewException below, so
        // callers never receive null.
        IView v = m_workbookService.findViewByNameAndWorkbook(authUser, sheetName, session.getWorkbookId());

        if (v == null) {
            throw new MissingViewException();
        }

        return v;
    }

    /**
     * Opens the caller's default customized view of the requested view when one exists, and
     * otherwise loads the view normally. Authoring requests and requests for the original view
     * always take the normal path.
     */
    @Override
    public LoadViewResponse loadView(IAuthenticatedUser user, SetupForViewParams params) throws Exception {

        // This payload object also serves the normal path below, where it is passed together with
        // the normal workbook payload service.
        final CustomizedViewPayloadParams fetchViewParams = new CustomizedViewPayloadParams(params.isAuthoring);
        fetchViewParams.populate(params);

        State.setIsShowViewPath(true);

        LoadViewResponse resp = null;

        /*
         * Unless authoring or the original view was requested, look for the user's
         * default customized view of this view.
         */
        ICustomizedView cv = null;
        // Three conditions must all hold for a default customized view to be looked up: a
        // workgroup session cookie is present, the request is not authoring, and showOriginalView
        // is false.
        if (State.getWgSessionCookie() != null && !params.isAuthoring && !params.showOriginalView) {

            // For example, workbookName "Sales" and viewName "Overview" give
            // "Sales/sheets/Overview", the key used to find the default customized view.
            final String repoUrl = params.workbookName + "/sheets/" + params.viewName;
            final Integer siteId = SessionSite.getSiteId();

            // Resolve the workgroup session to get the user's id
            final ISession wgSession;
            // A session already resolved for this request is preferred. Otherwise it is resolved
            // from the cookie.
            if (State.getWgSession() != null) {
                wgSession = State.getWgSession();
            } else {
                wgSession = m_vizqlSessionService.resolveUserAndSession(State.getWgSessionCookie());
            }
            // If the cookie resolves to no session, cv stays null and the normal load runs.
            if (wgSession != null) {
                final Integer wgUserId = wgSession.getUser().getId();

                // Get the user's default customized view
                cv = m_customizedViewDataService.getDefault(repoUrl, siteId, wgUserId);
            }
        }

        // Do we have a customized view
        if (null == cv) {
            // Do the default view loading here
            resp = loadViewImpl(user, params, m_normalViewSetup, m_normalWorkbookService, fetchViewParams);

            updateSharedViewAccessedDate(resp.fetchViewResponse.view, resp.fetchViewResponse.sharedView, params);
        } else {
            // Identify the customized view's owner by luid or by username
            if (m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null)) {
                params.cvParam = cv.getLuid();
            } else {
                params.cvParam = m_userService.getCustomizedViewUserName(user, cv.getCreatorId());
            }
            params.cvName = cv.getUrlId();
            resp = loadCustomizedView(user, params);
        }

        return resp;
    }

    /**
     * Serves a specific workbook revision. It reuses the normal setup strategy with the revision
     * payload service.
     */
    @Override
    public LoadViewResponse loadRevisionView(IAuthenticatedUser user, SetupForViewParams params) throws Exception {
        // A site without version history reports the view as missing rather than as disabled.
        if (!SessionSite.getSite().isVersionHistoryEnabled()) {
            throw new MissingViewException();
        }

        WorkbookRevisionPayloadParams fetchViewParams = new WorkbookRevisionPayloadParams();
        fetchViewParams.workbookRepoUrl = params.workbookName;
        fetchViewParams.viewName = params.viewName;
        fetchViewParams.revision = params.revision;

        State.setIsShowViewPath(true);

        return loadViewImpl(
            user,
            params,
            m_normalViewSetup,
            m_workbookRevisionService,
            fetchViewParams
        );
    }

    /**
     * Loads a named customized view. After loading, it updates the shared-view and customized-view
     * accessed dates and then records usage.
     */
    @Override
    public LoadViewResponse loadCustomizedView(IAuthenticatedUser user, SetupForViewParams params) throws Exception {
        // Verify customized views are available for use.
        final boolean publicMode = m_app.getBool("public.enabled");
        // When public.enabled is set, customized views are refused with a localized message,
        // before anything is fetched.
        if (publicMode) {
            throw new CustomizedViewUnavailableException(m_messageHelper.getString(Code.SESSION_S_CUSTOMIZED_VIEWS_UNAVAIL));
        }

        CustomizedViewPayloadParams payloadParams = new CustomizedViewPayloadParams(false);
        payloadParams.populate(params);

        LoadViewResponse resp = loadViewImpl(
            user,
            params,
            m_customizedViewSetup,
            m_customizedViewPayloadService,
            payloadParams
        );

        // Update the shared view access date.
        updateSharedViewAccessedDate(resp.fetchViewResponse.view, resp.fetchViewResponse.sharedView, params);

        // Update the customized view access date
        updateCustomizedViewAccessedDate(resp.fetchViewResponse.view, resp.fetchViewResponse.baseCV, params);

        // Update the customized view usage stats
        m_usageStatsService.recordUsage(user, ContentType.CUSTOMVIEW, resp.fetchViewResponse.baseCV.getId(), new Date());

        return resp;
    }

    /**
     * Copies the admin request fields, including request host, port and forwarded host, into admin
     * payload parameters. It then loads through the admin setup strategy.
     */
    @Override
    public LoadViewResponse loadAdminView(IAuthenticatedUser user, SetupForAdminViewParams params) throws Exception {

        AdminViewPayloadParams payloadParams = new AdminViewPayloadParams();
        payloadParams.workbookName = params.workbookName;
        payloadParams.sheetName = params.viewName;
        payloadParams.httpReferer = params.httpReferer;
        payloadParams.requestHost = params.requestHost;
        payloadParams.requestPort = params.requestPort;
        payloadParams.xforwardedHost = params.xforwardedHost;
        payloadParams.adminViewId = params.viewId;

        payloadParams.datasourceId = params.datasourceId;
        payloadParams.lensId = params.lensId;

        return loadViewImpl(
            user,
            params,
            m_adminViewSetup,
            m_adminWorkbookService,
            payloadParams
        );
    }

    /**
     * Loads a view through its shared-view guid, then records the shared-view access when the
     * payload carries a shared view.
     */
    @Override
    public LoadViewResponse loadSharedView(IAuthenticatedUser user, SetupForSharedViewParams params) throws Exception {

        SharedViewPayloadParams payloadParams = new SharedViewPayloadParams();
        payloadParams.guid = params.guid;

        LoadViewResponse resp = loadViewImpl(
            user,
            params,
            m_sharedViewSetup,
            m_sharedViewPayloadService,
            payloadParams
        );

        FetchViewResponse fvr = resp.fetchViewResponse;
        updateSharedViewAccessedDate(resp.fetchViewResponse.view, fvr.sharedView, params);

        return resp;
    }

    /**
     * Loads a metrics view identified only by its metrics data id.
     */
    @Override
    public LoadViewResponse loadMetricsView(IAuthenticatedUser user, SetupForMetricsViewParams params) throws Exception {

        MetricsPayloadParams payloadParams = new MetricsPayloadParams();
        payloadParams.metricsDataId = params.metricsDataId;

        return loadViewImpl(
            user,
            params,
            m_metricsViewSetup,
            m_metricsWorkbookService,
            payloadParams
        );
    }

    /**
     * Starts authoring a new view over a data source or lens. Data-source, project and NLP fields
     * are copied into the authoring payload parameters.
     */
    @Override
    public LoadViewResponse loadNewView(IAuthenticatedUser user, SetupForViewParams params) throws Exception {

        WorkbookAuthoringPayloadParams payloadParams = new WorkbookAuthoringPayloadParams();
        payloadParams.dataSourceRepoUrl = params.dataSourceRepoUrl;

        payloadParams.projectId = params.projectId;
        payloadParams.auxiliaryIdentifier = params.auxiliaryIdentifier;
        payloadParams.isMetricsAuthoring = params.isMetricsAuthoring;
        payloadParams.isNlpView = params.isNlpView();
        payloadParams.isEditingDatasource = params.isEditingDatasource;
        payloadParams.lensRepoUrl = params.nlpLensRepoUrl;

        return loadViewImpl(
                user,
                params,
                m_newViewForDatasourceSetup,
                m_workbookAuthoringService,
                payloadParams
        );
    }

    /**
     * Renders a view or customized view to a temporary file in PNG, PDF or CSV format. The file is
     * returned only after the user's export capability has been checked. Any exception after the
     * file is created deletes it before rethrowing.
     */
    @WithLayout
    @Override
    public GetExportInfoResponse getExportInfo(IAuthenticatedUser authUser, GetExportInfoParams params)
            throws Exception {

        State.setIsGetExportPath(true);

        // Resolve the workgroup session
        final ISession session = m_vizqlSessionService.resolveUserAndSession(State.getWgSessionCookie());

        // verifySessionSite either adopts the user's site when none is set or throws
        // SiteMismatchException when the user belongs to a different site.
        verifySessionSite(authUser);

        m_vizqlSessionService.setStateLanguageAndLocale(session);

        // The workgroup session's user is used, or the site's guest user when there is none. The
        // maintenance check and the export both run as this user.
        IUser u = getUserFromWorkgroupSessionOrGuest();
        checkMaintenanceMode(u);

        // Created before the try block, so a failure here leaves nothing to clean up. The file
        // uses the default temporary directory with prefix "export" and suffix ".tmp".
        final File file = File.createTempFile("export", ".tmp");
        try {

            // The customized-view payload is used only when cvName is non-null and non-empty.
            // Otherwise the plain view is fetched.
            boolean isForCustomizedView = !Strings.isNullOrEmpty(params.cvName) && !Strings.isNullOrEmpty(params.cvName);
            FetchViewResponse fvr = null;

            if (isForCustomizedView) {
                final CustomizedViewPayloadParams cvParams = new CustomizedViewPayloadParams(false);
                cvParams.wgsession = State.getWgSession();
                cvParams.workbookName = params.workbookName;
                cvParams.sheetName = params.viewName;
                cvParams.customizedViewName = params.cvName;
                cvParams.customizedViewParam = params.cvParam;
                // The payload services are called directly here, so an empty capability set is
                // caught only by checkExportAndFilterPermissions below.
                fvr = m_customizedViewPayloadService.fetchPayload(authUser, cvParams);
            } else {
                NormalWorkbookPayloadParams nParams = new NormalWorkbookPayloadParams(false);
                nParams.wgsession = State.getWgSession();
                nParams.workbookName = params.workbookName;
                nParams.sheetName = params.viewName;
                fvr = m_normalWorkbookService.fetchPayload(authUser, nParams);
            }

            // Any failure in mapping the type becomes the same IllegalArgumentException, including
            // a null type that fails at toUpperCase. For example, "png" becomes "PNG" and maps to
            // the PNG export code.
            int exportType;
            try {
                exportType = getExportFormat(params.type.toUpperCase());
            } catch (Throwable t) {
                throw new IllegalArgumentException("Invalid type specified.");
            }

            WorkbookSessionRenderingService.ExportViewToFileParams exportViewToFileParams =
                    new WorkbookSessionRenderingService.ExportViewToFileParams(new View(fvr.view), exportType, file);
            exportViewToFileParams.cv = fvr.baseCV;
            exportViewToFileParams.user = u;
            exportViewToFileParams.width = params.width;
            exportViewToFileParams.height = params.height;
            exportViewToFileParams.refreshData = params.refreshData;
            exportViewToFileParams.overrides = new WorkbookSessionRenderingService.ExportViewToFileParams.ExportOverrides(
                    params.showOverlay, params.watermarkUnavailable, params.watermarkMargin
            );
            exportViewToFileParams.useDeviceSpecificDashboards = true;

            // Reported before the capability check, so a request refused for missing export
            // capability has still been reported.
            m_vizExportTelemetryReporter.reportExportViewEvent(
                    exportType,
                    exportViewToFileParams.view.getWorkbookId(),
                    exportViewToFileParams.view.getId(),
                    IVizExportTelemetryReporter.Endpoint.TABCMD,
                    u.getId(),
                    u.getSiteId()
            );

            // Throws MissingViewException when the export capability is absent. The returned flag
            // says whether the caller may filter.
            boolean allowFilter = checkExportAndFilterPermissions(exportType, fvr.allowedCapabilities);

            // Set the filter parameters if allowed else ignore the filter parameters
            exportViewToFileParams.queryParams = allowFilter ? params.queryParams : "";
            // An explicit language or locale in the request overrides the one resolved for the
            // request.
            if (params.language != null) {
                exportViewToFileParams.language = new LanguageCode(params.language);
            } else {
                exportViewToFileParams.language = State.getRequestLanguage();
            }
            if (params.locale != null) {
                exportViewToFileParams.locale = new LocaleCode(params.locale);
            } else {
                exportViewToFileParams.locale = State.getRequestLocale();
            }

            m_workbookSessionRenderingService.exportViewToFile(exportViewToFileParams);

            // On success the temporary file is kept and handed to the response.
            return new GetExportInfoResponse(file);
        } catch (Exception e) {
            // The result of delete is ignored, and the original exception is rethrown.
            file.delete();
            throw e;
        }
    }

    /**
     * Matches exactly the upper-case names PNG, PDF and CSV. Anything else is rejected as an
     * invalid type.
     */
    private int getExportFormat(String format) {
        switch(format) {
            case "PNG":
                return getDoExportTypePNG();
            case "PDF":
                return getDoExportTypePDF();
            case "CSV":
                return getDoExportTypeCSV();
            default:
                throw new IllegalArgumentException("Invalid type specified.");
        }
    }

    /**
     * Returns a PNG image of a sheet, possibly cached, for a signed-in non-guest user on a site
     * with sheet images enabled. It throws ContentUnmodifiedException when the image is not newer
     * than the caller's ifModifiedSince.
     */
    @Override
    public SheetImageResponse getSheetImage(IAuthenticatedUser authUser, SheetImageParams params) throws Exception {

        State.setIsGetExportPath(true);

        // The workgroup session must exist before any lookups. Without it the request fails as an
        // invalid session.
        ISession session = m_vizqlSessionService.resolveUserAndSession(State.getWgSessionCookie());
        if (session == null) {
            throw new InvalidSessionException("Session is missing or expired.");
        }

        try {

            // The view is looked up by id as the caller, so a view the caller cannot find is
            // reported as missing.
            IView view = m_workbookService.findViewById(authUser, params.viewId);
            if (view == null) {
                throw new MissingViewException();
            }

            // The view's own site replaces the request's site in SessionSite, so the sheet-image
            // setting checked next is that site's.
            ISite site = m_siteService.getSite(authUser, view.getSiteId());
            SessionSite.setSite(site);

            if (!SessionSite.getSite().isSheetImageEnabled()) {
                throw new SheetImageDisabledException();
            }

            m_vizqlSessionService.setStateLanguageAndLocale(session);

            IUser user = authUser.getUser();

            // The maintenance check runs before the guest check, so during maintenance a guest
            // receives the maintenance error.
            checkMaintenanceMode(user);

            if (user.isGuest()) {
                throw new InvalidSessionException("Guest users cannot use sheet image api.");
            }

            if (session == null) {
                throw new InvalidSessionException("Session is missing or expired.");
            }

            IWorkbook workbook = m_workbookService.getWorkbook(authUser, view.getWorkbookId());
            // Names the metrics context for this request. The finally block deletes the context on
            // every exit, including exceptions thrown before it was created.
            ServerMetrics.setSiteName(SessionSite.getSite().getName());
            ServerMetrics.setWorkbookName(workbook.getName());
            ServerMetrics.setViewName(view.getName());
            ServerMetrics.createSessionMetricsContext();

            NormalWorkbookPayloadParams nParams = new NormalWorkbookPayloadParams(false);
            nParams.wgsession = State.getWgSession();
            nParams.viewId = params.viewId;
            // Fetched by view id only. The PNG capability check then throws MissingViewException
            // without export_image, and its filter result is not used.
            FetchViewResponse fvr = m_normalWorkbookService.fetchPayload(authUser, nParams);
            checkExportAndFilterPermissions(getDoExportTypePNG(), fvr.allowedCapabilities);

            // The caller's default customized view for this view, if any, is passed to the export
            // service along with the view.
            ICustomizedView defaultCustomizedView = m_customizedViewDataService.getDefaultICustomizedView(params.viewId, user.getId());
            SheetImageOptions sheetImageOptions = new SheetImageOptions(
                    params.width, params.height, params.pixelRatio, State.getRequestLanguage().getLanguage(), State.getRequestLocale().getLocale());
            // For example, a maxAge of 30 at 12:00 gives a cutoff of 11:30, which is passed to the
            // export service as the minimum generation time.
            Date minGenerationTime = DateUtils.addMinutes(new Date(), -params.maxAge);

            ExportFile result = m_sheetExportService.getViewSheetImage(
                new View(fvr.view),
                authUser,
                defaultCustomizedView,
                minGenerationTime,
                sheetImageOptions
            );

            if (params.ifModifiedSince != null) {
                // Integer division truncates to whole seconds. An image generated at 12:00:00.900
                // against ifModifiedSince 12:00:00 gives 900/1000 = 0 and counts as unmodified,
                // while one generated at 12:00:10 gives 10 and is returned.
                long cacheNewerInSeconds = (result.getGeneratedAt().getTime() - params.ifModifiedSince.getTime()) / 1000;
                if (cacheNewerInSeconds <= 0) {
                    throw new ContentUnmodifiedException();
                }
            }

            return new SheetImageResponse(result.getExportFile(), result.getGeneratedAt());
        } finally {
            // delete the session metrics context
            ServerMetrics.deleteSessionMetricsContext();
        }
    }

    /**
     * PNG and PDF require export_image. Every other type, CSV included, requires export_data. A
     * missing capability is reported as MissingViewException, so the refusal looks like a missing
     * view. The return value is whether Cap.filter is present.
     */
    @VisibleForTesting
    public static boolean checkExportAndFilterPermissions(int exportType, Set<Cap> capabilities) throws MissingViewException {
        // Validate the export type against the capabilities
        if (exportType == getDoExportTypePNG() || exportType == getDoExportTypePDF()) {
            // PNG and PDF export requires the export_image capability.
            if (!capabilities.contains(Cap.export_image)) {
                throw new MissingViewException();
            }
        } else {
            // Other export types require the export_data capability.
            if (!capabilities.contains(Cap.export_data)) {
                throw new MissingViewException();
            }
        }

        boolean allowFilter = capabilities.contains(Cap.filter);
        return allowFilter;
    }

    /**
     * Wraps the native export type code. getExportFormat and the permission check both use these
     * getters, so they always compare the same values.
     */
    @VisibleForTesting
    protected static int getDoExportTypePNG() {
        return DoExportType.PNG;
    }

    @VisibleForTesting
    protected static int getDoExportTypePDF() {
        return DoExportType.PDF;
    }

    @VisibleForTesting
    protected static int getDoExportTypeCSV() {
        return DoExportType.CSV;
    }

    /**
     * Chooses at most one keychain to store the credentials in. An OAuth request uses the user
     * keychain when reuseForever and REMEMBER_ACCESS_TOKENS_FOREVER are both set. Any other
     * request uses the user keychain when REMEMBER_PASSWORDS_FOREVER and reuseForever are set and
     * the session user is not a guest. Otherwise reuse selects the session keychain, then
     * allowUsingEphemeralKeychain selects the ephemeral one, and if neither is set nothing is
     * stored.
     */
    private void updateKeyChains(IAuthenticatedUser authUser, AuthorizeViewParams params, ISession session, Map<String, String> attributes) {
        boolean updateUserKeyChain;
        if (params.oauthrequest) {
            updateUserKeyChain = params.reuseForever &&
                m_globalSettingService.getBoolean(GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER);
        } else {
            updateUserKeyChain =  m_globalSettingService.getBoolean(GlobalSetting.Setting.REMEMBER_PASSWORDS_FOREVER)
                && params.reuseForever && !session.isUserForSessionGuest();
        }

        if (updateUserKeyChain) {
            m_keychainService.updateUserKeychain(authUser, params.connection, attributes,
                session.getUserId());
        } else {
            if (params.reuse) {
                m_keychainService.updateSessionKeychain(params.connection, attributes, session.getSessionId());
            } else if (params.allowUsingEphemeralKeychain) {
                m_keychainService.updateEphemeralKeychain(params.connection, attributes, session.getSessionId());
            }
        }
    }

    /**
     * Rolls back on any Exception. Returns null when there is no workgroup session or decryption
     * fails unexpectedly. Returns a retry response when the RSA key data is missing or stale.
     * Otherwise it returns the credential attributes, after storing them in a keychain where the
     * rules allow.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public AuthorizeViewResponse authorizeView(
            IAuthenticatedUser authUser, AuthorizeViewParams params)
            throws Exception {

        // Resolve the workgroup session
        final ISession session = m_vizqlSessionService.resolveUserAndSession(State.getWgSessionCookie());;
        // A missing session yields null rather than an exception.
        if (session == null) {
            return null;
        }

        // The site comes from the session's own authenticated user and becomes the request's site
        // for the rest of the call.
        ISite site = getSiteFromSession(session);
        SessionSite.setSite(site);

        // Check for cryptedPassword, if present, update and clear session data.
        // Do not log cryptedPassword, it's sensitive.
        String password;
        // The RSA modulus and exponent stored in the session are single-use. They are cleared
        // before decrypting, so a repeated or failed attempt finds no key data and gets a retry
        // response.
        if (!Strings.isNullOrEmpty(params.cryptedPassword)) {
            String modulus = session.getWgData().modulus;
            String exponent = session.getWgData().exponent;
            if (modulus == null || exponent == null) {
                // No RSA key data in the session; tell the client to retry
                return new AuthorizeViewResponse(null, true);
            } else {
                // Clear the modulus and exponent data
                session.getWgData().modulus = null;
                session.getWgData().exponent = null;
                m_logger.info("Cleared RSA Key data from wg session data in authorize view");

                // force the cleared wg data to be written
                session.setForceWgWrite(true);
            }

            // Decryption can fail with a stale modulus & exponent; the client is then told to retry.
            try {
                // BigInteger(String) parses decimal text. A malformed value throws
                // NumberFormatException, which falls into the Throwable branch and returns null.
                password = m_encryptedAttributesService.decryptRsaValue(new BigInteger(modulus),
                    new BigInteger(exponent), params.cryptedPassword);
            } catch (BadPaddingException | IllegalBlockSizeException | IllegalStateException ext) {
                m_logger.error("Error decrypting password. Maybe stale modulus & exponent?", ext);
                return new AuthorizeViewResponse(null, true);
            } catch (Throwable t) {
                m_logger.error("Error decrypting password. ", t);
                return null;
            }

        } else {
            // Without an encrypted password, the plain password field is used as given, possibly
            // null.
            password = params.password;
        }

        // Must run before the keychain decision, because it can overwrite params.reuse or
        // params.reuseForever with the choice already saved for the published data source.
        checkAndSetRememberCredentialsForPublishedDS(params, session);

        // Avoid logging the password.
        Map<String, String> attributes = Maps.newHashMap();
        attributes.put("authentication", params.authentication);
        attributes.put("username", params.username);
        attributes.put("password", password);

        // Keychains are written only when a username is present or the connection class is
        // msaccess, compared case-insensitively. A missing class value never matches. Otherwise
        // the attributes are returned without being stored.
        if (!Strings.isNullOrEmpty(params.username) || "msaccess".equalsIgnoreCase(params.connection.get("class"))) {
            updateKeyChains(authUser, params, session, attributes);
        }

        return new AuthorizeViewResponse(attributes, false);
    }

    /**
     * Resolves the session's authenticated user and fetches that user's site.
     */
    private ISite getSiteFromSession(ISession session) {
        final IAuthenticatedUser authUser = m_wgSessionService.getAuthenticatedUserFromSession(session);
        return m_siteService.getSite(authUser, authUser.getSiteId());
    }

    /**
     * Applies only to connections carrying a ":published-ds-attributes" JSON object, whose
     * "dbname" names the published data source. The first remember choice seen for a dbname in
     * this session is stored. Later requests have their reuseForever, or reuse, flag overwritten
     * with it. For example, answering false once makes later true answers for the same dbname
     * become false. The global token setting decides which of the two flags is stored and applied.
     */
    private void checkAndSetRememberCredentialsForPublishedDS(AuthorizeViewParams params, ISession vizqlSession) {
        if (!params.connection.containsKey(":published-ds-attributes")) {
            return;
        }

        Map<String, String> dsAttrs = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            dsAttrs = objectMapper.readValue(
                params.connection.get(":published-ds-attributes"),
                new TypeReference<HashMap<String, String>>() {}
            );
        } catch (IOException e) {
            // On a parse failure the method returns here, so the session's vizql data is not
            // updated.
            m_logger.error(String.format("Failed to read %s intoa map: %s", ":published-ds-attributes", params.connection.get(":published-ds-attributes")));
            return;
        }
        if (dsAttrs != null && dsAttrs.containsKey("dbname")) {
            String publishedDsName = dsAttrs.get("dbname");
            if (vizqlSession.getVizqlData().publishedDsToSaveCredentialsMap.containsKey(publishedDsName)) {
                if (m_globalSettingService.getBoolean(GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER)) {
                    params.reuseForever = vizqlSession.getVizqlData().publishedDsToSaveCredentialsMap.get(publishedDsName);
                }else {
                    params.reuse = vizqlSession.getVizqlData().publishedDsToSaveCredentialsMap.get(publishedDsName);
                }
            } else {
                if (m_globalSettingService.getBoolean(GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER)) {
                    vizqlSession.getVizqlData().publishedDsToSaveCredentialsMap.put(publishedDsName, params.reuseForever);
                } else {
                    vizqlSession.getVizqlData().publishedDsToSaveCredentialsMap.put(publishedDsName, params.reuse);
                }
            }
        }
        // Runs even when the attributes have no dbname. The vizql data is bounded by the
        // configured character limit and then persisted.
        vizqlSession.update(m_maxCharsOfVizqlSharedData);
        this.m_vizportalSessionService.updateVizqlDataForSession(vizqlSession);
    }

    /**
     * Wraps a payload fetch for loadViewImpl. A MissingDataException becomes MissingViewException,
     * and a null or empty capability set becomes FailedAuthorizationException.
     */
    private <V extends IFetchPayloadParams> FetchViewResponse fetchPayload(IAuthenticatedUser authUser, V params, IWorkbookPayloadService<V> service)
            throws Exception {
        try {
            final FetchViewResponse fvr = service.fetchPayload(authUser, params);
            // The user needs at least one capability on the view.
            if (null == fvr.allowedCapabilities || 0 == fvr.allowedCapabilities.size()) {
                throw new FailedAuthorizationException("Permission check failed");
            }
            return fvr;
        } catch (MissingDataException ex) {
            throw new MissingViewException();
        }
    }

    /**
     * @throws NoLicenseException if the server needs a license.
     */
    private void ensureServerLicensed() throws NoLicenseException {
        if (!m_serverLicenseService.noPeriodicCheck()) {
            Date now = new Date();
            Integer interval = s_licenseNeeded ?
                LICENSE_CHECK_INTERVAL_UNLICENSED : LICENSE_CHECK_INTERVAL_LICENSED;
            if (s_lastLicenseCheck == null
                || now.after(new Date(s_lastLicenseCheck.getTime() + interval))
                    ) {
                s_licenseNeeded = m_serverLicenseService.needLicense();
                if (s_licenseNeeded) {
                    throw new NoLicenseException();
                } else {
                    s_lastLicenseCheck = new Date();
                }
            }
        }
    }

    /**
     * Replaces the encrypted keychain in the cached session info, which bumps its keychain version,
     * persists the session's vizql data and caches the info again, only when the sanitized
     * keychains differ.
     */
    private void updateKeychainVersionIfKeychainMismatch(
            SessionInfo sessionInfo, String sortedKeychain, ISession session) {
        // The cached keychain is decrypted and compared as plain text. StringUtils.equals treats
        // two nulls as equal.
        String sessionInfoSortedKeychain = m_encryptedAttributesService.decryptAttribute(
            sessionInfo.getCompleteEncryptedKeychain()).getPlainText();

        // compare old-keychain to new-keychain
        if (!StringUtils.equals(sortedKeychain, sessionInfoSortedKeychain) ) {
            // Store the updated keychain with the sticky session info.
            sessionInfo.setKeychain(m_encryptedAttributesService.encryptAttribute(sortedKeychain));
            // On a mismatch, the new encrypted keychain is set on the cached info, the workgroup
            // session's vizql data is persisted, and the info is re-saved under the response's
            // session id.
            m_vizportalSessionService.updateVizqlDataForSession(session);
            m_vizqlSessionService.saveStickySessionInfoToCache(sessionInfo, sessionInfo.getSetupForViewResponse().sessionId);
        }
    }

    /**
     * Returns null when the payload has no draft workbook or the draft has no metadata.
     * loadViewImpl treats null as "no draft exists".
     */
    private LoadViewDraftInfo parseLoadViewDraftInfoFromDraftMetadata(IAuthenticatedUser authUser, FetchViewResponse fvr) {
        if (!fvr.draftWorkbook.isPresent()) {
            return null;
        }

        final Session.WorkbookDraft draft = fvr.draftWorkbook.get();
        if (!draft.hasMetadata()) {
            return null;
        }

        final Session.DraftMetadata draftMetadata = draft.getMetadata();
        // A missing revision on either side defaults to -1, which shouldReportNewerRevision never
        // reports, since it requires both values to be above zero.
        final Integer draftRevision = (Integer) ObjectUtils.defaultIfNull(draftMetadata.getParentContentRevision(), -1);
        final Integer workbookRevision = (Integer) ObjectUtils.defaultIfNull(fvr.workbook.getContentVersion(), -1);

        // Log data about the draft for investigation purposes
        m_logger.info(LogInfoBuilder.newBuilder("get-loadViewDraftInfo")
            .add("draft-revision", draftRevision)
            .add("published-revision", workbookRevision)
            .build());

        LoadViewDraftInfo draftInfo = new LoadViewDraftInfo();

        // When the published workbook is newer than the draft's parent, the last modifier's
        // friendly name and the last publish time are added.
        if (shouldReportNewerRevision(draftRevision, workbookRevision)) {
            draftInfo.newerRevisionExists = true;
            try {
                // The author name stays unset when the user is not found or the caller is not
                // allowed to see users.
                final IUser user = m_userService.getUserBySiteAndUserId(authUser, fvr.workbook.getModifiedByUserId());
                if (user != null) {
                    draftInfo.newerRevisionAuthor = user.getSystemUser().getFriendlyName();
                }
            } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
                // The author's name is left out when the user may not see it.
            }
            draftInfo.newerRevisionPublishedAt = fvr.workbook.getLastPublishedAt();
        } else {
            draftInfo.newerRevisionExists = false;
        }

        return draftInfo;
    }

    /**
     * True only when both revisions are positive and the published one is larger. For example,
     * draft 3 and workbook 5 give true. Draft 5 and workbook 3 log a warning and give false. A -1
     * or 0 on either side, or a null, gives false.
     */
    @VisibleForTesting
    public boolean shouldReportNewerRevision(Integer draftRevision, Integer workbookRevision) {
        // No revision was loaded
        if (workbookRevision == null || draftRevision == null) {
            return false;
        }

        if (workbookRevision < draftRevision) {
            m_logger.warn("Detected draft revision greater than workbook revision");
        }

        // Only report when both revisions are known (> 0) and the published workbook is newer
        return workbookRevision > 0 && draftRevision > 0 && workbookRevision > draftRevision;
    }

    /**
     * Common load path. It runs the pre-load checks, fetches the payload and decides whether to
     * reuse a cached sticky session or create one. A created session is associated with the
     * workgroup session, and if a sticky entry already exists it is routed back to that entry's
     * session. The method then sets request state and returns the response with the retrieve mode
     * and draft info.
     */
    private <T extends SetupForViewParams, V extends IFetchPayloadParams> LoadViewResponse loadViewImpl(
            IAuthenticatedUser authUser,
            T params,
            SetupView<T> loadView,
            IWorkbookPayloadService<V> payloadService,
            V payloadParams
    ) throws Exception {
        // Sets the request's site, metrics context, language, locale and maintenance check. The
        // returned user is not used here.
        performPreLoadOperations(authUser, params);

        // In stateless mode this comes from authUser, otherwise from the request state. It may be
        // null, which disables sticky-session reuse.
        ISession wgSession = getWgSession(authUser);
        payloadParams.setWgSession(wgSession);
        payloadParams.setVqlSessionFeatureFlags(params.sessionFeatureFlags);
        payloadParams.setLoadNewestRevision(params.loadNewestRevision);

        final FetchViewResponse fvr = fetchPayload(
            authUser,
            payloadParams,
            payloadService
        );

        final LoadViewDraftInfo draftInfo = parseLoadViewDraftInfoFromDraftMetadata(authUser, fvr);
        final boolean draftExists = draftInfo != null;

        // Reuse is considered only when sticky sessions are allowed for this request and the
        // workgroup session already maps this payload's sticky key to a session id.
        final boolean shouldCloneExistingSessionForBootstrap =
                stickySessionsAllowed(wgSession, params, authUser, draftExists) &&
                        hasMatchingStickySession(wgSession, fvr);

        // Returns null when the sticky info is not cached for the payload's lastUpdatedAt. The
        // clone flag can therefore be true while sessionInfo is null, and a new session is then
        // created and routed back.
        SessionInfo sessionInfo = shouldCloneExistingSessionForBootstrap ? getStickyVqlSession(wgSession, fvr) : null;

        SetupForViewResponse setupForViewResponse = null;
        EnsureResponse ensureResponse = null;

        // A new session is created unless a cached sticky session has an EnsureResponse for this
        // view; a hidden authoring sheet reuses the sticky session with an empty EnsureResponse.
        Preconditions.checkNotNull(fvr.keychain, "Keychain is null");
        // The sanitized keychain is what gets encrypted into the cached session info and compared
        // on reuse.
        final String sortedKeychain = m_keychainService.sanitizeKeychainForCaching(fvr.keychain);
        // A session is created when there is no cached info, or when the sheet is not a hidden
        // authoring sheet and the cached info has no EnsureResponse for this view's name. For
        // example, info cached for "Sheet1" and a request for "Sheet2" creates a session, while a
        // hidden authoring sheet always reuses.
        final boolean createSession = sessionInfo == null
                || (!fvr.authoringHiddenSheet && !sessionInfo.getEnsureResponseMap().containsKey(fvr.view.getName()));

        boolean usedMaterializedViews = false;
        if (createSession) {
            // The license check runs only when a session is actually created.
            ensureServerLicensed();
            ISite site = m_siteService.getSite(authUser);

            // Cache warming happens before the builder is made. The result is passed on to
            // performPostLoadViewOperations.
            usedMaterializedViews = warmCache(authUser, loadView, fvr);
            IVizqlSessionBuilder sessionBuilder = createVizqlSessionBuilder(authUser, params, loadView, fvr, fvr.draftWorkbook, site);

            setupForViewResponse = loadView.setupView(authUser, site, sessionBuilder, params, fvr);
            ensureResponse = setupForViewResponse.ensureResponse;

            m_logger.info(String.format("assigned workbook file '%1$s' to session id '%2$s'",
                fvr.workbookFileName, setupForViewResponse.sessionId));
            ServerMetrics.setVizqlSessionId(setupForViewResponse.sessionId);

            // The sticky entry exists but could not be reused, so the freshly created session is
            // discarded and the response points at the existing one. If the entry has vanished,
            // MissingDataException keeps the new session, while a session mismatch still
            // propagates.
            if (shouldCloneExistingSessionForBootstrap) {
                try {
                    setupForViewResponse.sessionId = destroyTemporaryVizqlSession(
                        authUser, wgSession, fvr, params.sessionId);
                } catch (MissingDataException e) {
                    // Keep the newly created session.
                    m_logger.info("Unable to re-route bootstrap to existing session", e);
                }
            }

            // Records the resulting session id, old or new, under the sticky key with version 1.
            // The request's keychain version is set to the same value.
            associateVQLSessionWithWGSession(setupForViewResponse, fvr, sortedKeychain, INITIAL_KEYCHAIN_VERSION);
            params.keychainVersion = (long) INITIAL_KEYCHAIN_VERSION;
        } else {
            setupForViewResponse = sessionInfo.getSetupForViewResponse();
            ServerMetrics.setVizqlSessionId(setupForViewResponse.sessionId);
            ServerMetrics.updateRequestMetricsContext();

            // Update the current view in the cached response
            setupForViewResponse.viewName = fvr.view.getName();
            setupForViewResponse.viewId = fvr.view.getId().toString();
            setupForViewResponse.currentSheetType = fvr.view.getSheetType();
            final UUID viewLuidUUID = fvr.view.getLuidUUID();
            // A view without a luid leaves whatever viewLuid the cached response already held.
            if (null != viewLuidUUID) {
                setupForViewResponse.viewLuid = viewLuidUUID.toString();
            }

            // A hidden authoring sheet gets an empty EnsureResponse instead of a cached one.
            if (fvr.authoringHiddenSheet) {
                ensureResponse = new EnsureResponse();
            } else {
                ensureResponse = sessionInfo.getEnsureResponseMap().get(fvr.view.getName());
            }

            // wgSession is non-null here, because sessionInfo can only be non-null when
            // stickySessionsAllowed passed its null check.
            updateKeychainVersionIfKeychainMismatch(sessionInfo, sortedKeychain, wgSession);
            // The session id is taken from the workgroup session's sticky map rather than from the
            // cached response.
            setupForViewResponse.sessionId = wgSession.getVizqlData().googleTabs.get(fvr.stickyVqlSessionKey);
            params.keychainVersion = sessionInfo.getKeychainVersion();
        }

        performPostLoadViewOperations(setupForViewResponse, fvr, usedMaterializedViews);

        // Log telemetry for the initial load.
        StringOptionTable sessionAttrs = new StringOptionTable();
        StringOptionTable requestAttrs = new StringOptionTable();
        requestAttrs.put("action-type", "initial_load");
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
        requestAttrs.put("action-timestamp", LocalDateTime.now().format(format));
        ServerTelemetryScope.LogCurrentState(sessionAttrs, requestAttrs);

        // The metrics context created in performPreLoadOperations is deleted here only on reuse.
        // When a session was created, it is left in place.
        if (!createSession) {
            // For a reused session, the metrics context for this request is deleted here.
            ServerMetrics.deleteSessionMetricsContext();
        }

        // AUTO_SAVE whenever draft info was produced, even if no newer revision is reported.
        // Otherwise PUBLISHED.
        final VizqlRetrieveMode workbookRetrieveMode =
            draftExists ? VizqlRetrieveMode.AUTO_SAVE : VizqlRetrieveMode.PUBLISHED;

        return new LoadViewResponse(setupForViewResponse, ensureResponse, fvr, workbookRetrieveMode, draftInfo);
    }

    /**
     * Builds the native session configuration from the user, site, request flags, defaults, show
     * parameters, permissions, locale and draft. The time-zone, data-alert and capability settings
     * are added conditionally, and the strategy may add sheet attributes.
     */
    private <T extends SetupForViewParams> IVizqlSessionBuilder createVizqlSessionBuilder(IAuthenticatedUser authUser, T params,
                                                                                          SetupView<T> loadView, FetchViewResponse fvr, Optional<Session.WorkbookDraft> draft, ISite site) {
        // Without session feature flags, an empty map is used, so the builder always gets a
        // non-null map.
        final Map<String, Boolean> sessionFeatureFlags = params.sessionFeatureFlags != null
                ? params.sessionFeatureFlags.getAllOverrides() : new HashMap<>();

        Integer publishedWorkbookRevision = fvr.workbook.getContentVersion();
        // A workbook with no content version is built with revision -1, and a warning is logged.
        if (publishedWorkbookRevision == null) {
            publishedWorkbookRevision = -1;
            m_logger.warn("Missing workbook revision, defaulting to -1");
        }

        IVizqlSessionBuilder sessionBuilder = m_vizqlSessionManager.newSessionBuilder()
                .setAuthenticatedUser(authUser)
                .setSite(site)
                .setSessionFlags(sessionFeatureFlags)
                .setDefaultLanguage(m_i18nService.getDefaultLanguage().getCode())
                .setDefaultLocale(m_i18nService.getDefaultLocale().getCode())
                .setWorkbookName(params.workbookName)
                .setShowCommands(params.showParams.toJson())
                .setDataserverPermissions(fvr.dataserverPermissions)
                .setLocale(State.getRequestLocale().getCode())
                .setKeychainVersion(INITIAL_KEYCHAIN_VERSION)
                .setDraftWorkbook(draft)
                .setRetrieveMode(fvr.vizqlRetrieveMode)
                .setPublishedWorkbookRevision(publishedWorkbookRevision);

        // The site's time zone is set only when the site does not use the default zone.
        if (!site.getSiteSettings().useDefaultTimeZone()) {
            sessionBuilder.setTimeZone(site.getSiteSettings().getTimeZone());
        }

        if (fvr.dataAlertSpecification != null) {
            // Only a SHA-256 hex digest of the alert specification is given to the session, 64
            // lowercase hex characters.
            sessionBuilder.setDataAlertSpecificationHash(DigestUtils.sha256Hex(fvr.dataAlertSpecification));
        }

        // The allowed capabilities are converted to a bitmask for the native session.
        Capabilities.SetOfCapabilities caps = Capabilities.getEnumCapabilities(fvr.allowedCapabilities);
        sessionBuilder.setCapabilities(caps.getBitMask());

        // This can be overridden for some views
        loadView.setSheetAttrForDoSharedSetup(sessionBuilder, (com.elverel.nativeapi.dll.StringToStringOptionTable) null, fvr);

        return sessionBuilder;
    }

    /**
     * Returns whether materialized views were used to warm the cache. Admin view setups, views
     * without an index and servers with the AdaptiveDataAccelerationPrototype property set never
     * warm it. A missing property counts as false.
     */
    private <T extends SetupForViewParams> boolean warmCache(IAuthenticatedUser authUser, SetupView<T> loadView, FetchViewResponse fvr) {
        boolean usedMaterializedViews = false;

        if (!(loadView instanceof AdminViewSetup)) {
            if (fvr.view != null && fvr.view.getIndex() != null &&
                // With Adaptive Data Acceleration enabled, initial loads don't use the materialized view cache.
                !(m_app.getProperty("features.AdaptiveDataAccelerationPrototype", Boolean.class).orElse(false))
            ) {
                usedMaterializedViews =
                    m_materializedViewVizqlSessionService.warmCacheUsingMaterializedViews(authUser, fvr.workbook, fvr.keychain,
                        fvr.view.getIndex(), fvr.view.getName(), fvr.workbook.getDisplayTabs(), fvr.lastUpdatedAt);
            }
        }
        return usedMaterializedViews;
    }

    /**
     * In stateless mode the session is the authenticated user's, and no user means no session. A
     * differing session on the request state is only logged as a warning. Otherwise the request
     * state's session is used.
     */
    private ISession getWgSession(IAuthenticatedUser authUser) {
        ISession wgSession;

        // When features.EnableStatelessAuthenticator is enabled, the session comes from the
        // authenticated user. Otherwise it comes from the request state.
        if (s_enableStatelessAuthenticator) {
            if (authUser == null) {
                wgSession = null;
                if (State.getWgSession() != null) {
                    m_logger.warn("features.EnableStatelessAuthenticator mismatch for guest access.");
                }
            } else {
                wgSession = authUser.getSession();
                if (State.getWgSession() != null && !State.getWgSession().getSessionToken().equalsIgnoreCase(wgSession.getSessionToken())) {
                    m_logger.warn("features.EnableStatelessAuthenticator mismatch for authenticated access.");
                }
            }
        } else {
            wgSession = State.getWgSession();
        }
        return wgSession;
    }

    /**
     * Sticky reuse is refused, in this order, when the request says to ignore it, asks for the
     * newest revision, has no workgroup session, records performance, or has a draft unless the
     * draft check is skipped.
     */
    private <T extends SetupForViewParams> boolean stickySessionsAllowed(
            ISession wgSession,
            T params,
            IAuthenticatedUser authUser,
            boolean draftExists) {

        if (params.ignoreStickySession) {
            return false;
        }

        if (params.loadNewestRevision) {
            m_logger.info("Disabling clone to avoid accidentally loading draft workbook.");
            return false;
        }

        if (wgSession == null) {
            return false;
        }

        if (ServerMetrics.isPerformanceRecordingRequestEnabled()) {
            m_logger.info("Disabling clone existing sticky session for performance recording.");
            return false;
        }

        // shouldSkipDraftCheck is evaluated first, so the feature-flag lookups run even when no
        // draft exists.
        if (!shouldSkipDraftCheck(authUser)
                && draftExists) {
            m_logger.info("Disabling clone to load draft workbook.");
            return false;
        }

        return true;
    }

    /**
     * True exactly when the workgroup session's sticky map holds a non-null session id for the
     * payload's sticky key.
     */
    private boolean hasMatchingStickySession(ISession wgSession, FetchViewResponse fvr) {
        final String oldStickySessionId = wgSession.getVizqlData().googleTabs.get(fvr.stickyVqlSessionKey);

        if (oldStickySessionId == null) {
            return false;
        }

        return true;
    }

    /**
     * Either a site-level or a user-level PortableSessions.IgnoreDraftForStickySession flag lets a
     * draft coexist with sticky-session reuse.
     */
    private boolean shouldSkipDraftCheck(IAuthenticatedUser authUser) {
        // The draft check for sticky sessions can be skipped per site or per user with a feature flag.
        final String userLuid = authUser.getUser().getLuid();
        final String siteLuid = authUser.getSiteLuid();
        final boolean skipDraftCheck =
                m_featureFlagService.isEnabledForSite("PortableSessions.IgnoreDraftForStickySession", siteLuid) ||
                        m_featureFlagService.isEnabledForUser("PortableSessions.IgnoreDraftForStickySession", userLuid);
        return skipDraftCheck;
    }

    /**
     * Returns the existing sticky session id after clearing the temporary session just created. A
     * missing sticky entry throws MissingDataException. If the user's session id differs from the
     * workgroup session's, FailedAuthorizationException is thrown before anything is cleared, so
     * the temporary session survives.
     */
    private String destroyTemporaryVizqlSession(
            IAuthenticatedUser authUser,
            ISession wgSession,
            FetchViewResponse fvr,
            VqlSessionId temporarySessionId
    ) throws MissingDataException, FailedAuthorizationException {

        final String oldStickySessionId = wgSession.getVizqlData().googleTabs.get(fvr.stickyVqlSessionKey);

        if (oldStickySessionId == null) {
            final String message =
                String.format("Unable to find existing vizqlSessionId for %1$s; promoting 'temporary' session %2$s.",
                    fvr.stickyVqlSessionKey,
                    temporarySessionId
                );
            throw new MissingDataException(
                message,
                new ServerStatusInfo(
                    new TableauErrorCode(-951638873),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN
                )
            );
        }

        m_logger.info(String.format(
            "Created temporary session %1$s for sticky session. Routing to existing session %2$s and deleting %1$s",
            temporarySessionId,
            oldStickySessionId
        ));

        if (!authUser.getSessionId().equals(wgSession.getSessionId())) {
            throw new FailedAuthorizationException("WgSessionCookie mismatch");
        }

        m_vizqlSessionService.clearSession(authUser, temporarySessionId);

        return oldStickySessionId;
    }

    /**
     * Returns null and records nothing when the request state has no workgroup session. It reads
     * the session from State rather than from getWgSession. A null keychain is encrypted as an
     * empty string.
     */
    private SessionInfo associateVQLSessionWithWGSession(
        SetupForViewResponse setupForViewResponse,
        FetchViewResponse viewInfo,
        String sortedKeychain,
        long keychainVersion) {
        ISession wgSession = State.getWgSession();
        if (null == wgSession) {
            return null;
        }

        EncryptedAttribute encryptedKeychain = m_encryptedAttributesService.encryptAttribute(
            Strings.nullToEmpty(sortedKeychain));
        SessionInfo sessionInfo = new SessionInfo(setupForViewResponse, viewInfo.lastUpdatedAt, viewInfo.stickyVqlSessionKey, wgSession.getSessionId(), keychainVersion, encryptedKeychain);
        // Overwrites any earlier session id for the same sticky key. The session is then persisted
        // and the info cached under the new session id.
        wgSession.getVizqlData().googleTabs.put(viewInfo.stickyVqlSessionKey, setupForViewResponse.sessionId);

        m_vizportalSessionService.updateVizqlDataForSession(wgSession);
        m_vizqlSessionService.saveStickySessionInfoToCache(sessionInfo, setupForViewResponse.sessionId);
        return sessionInfo;
    }

    /**
     * With a user, an unset site is filled from the user and a different site id throws
     * SiteMismatchException. Objects.equals also treats two null ids as equal. Without a user, an
     * already-set site is accepted and an unset one throws.
     */
    private void verifySessionSite(IAuthenticatedUser authUser)
            throws Exception {

        if (authUser != null) {
            if (SessionSite.getSite() == null) {
                final ISite userSite = m_siteService.getSite(authUser);
                SessionSite.setSite(userSite);
            } else if (!Objects.equals(SessionSite.getSiteId(), authUser.getSiteId())) {
                throw new SiteMismatchException();
            }
        } else if (SessionSite.getSite() == null) {
            throw new SiteMismatchException();
        }
    }

    /**
     * Returns cached info only when it is cached for the payload's lastUpdatedAt, read as epoch
     * milliseconds. The current user's email is written into the cached response before it is
     * returned.
     */
    public SessionInfo getStickyVqlSession(ISession wgSession, FetchViewResponse fvr) {
        final SessionInfo ret =
                m_vizqlSessionService.getStickySessionInfoOnlyIfCached(
                        wgSession,
                        fvr.stickyVqlSessionKey,
                        new Date(fvr.lastUpdatedAt)
                );

        if (ret != null) {
            patchInCurrentEmail(ret);
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Relies on the request state holding a workgroup session with a user, so the reused response
     * shows the user's current email rather than the one cached.
     */
    private static void patchInCurrentEmail(SessionInfo fromCache) {
        final ISession wgSession = State.getWgSession();
        final IUser wgUser = wgSession.getUser();
        final String currentEmail = wgUser.getSystemUser().getEmail();
        fromCache.getSetupForViewResponse().currentUserEmail = currentEmail;
    }
    /**
     * Order matters. The site must be verified before its metrics flag is read. Language is set
     * from the session unless a specific language was requested, and the locale setter always
     * runs. The user is resolved before the maintenance and performance-recording checks use it.
     */
    private IUser performPreLoadOperations(final IAuthenticatedUser authUser, SetupForViewParams params) throws Exception {

        State.setIsShowViewPath(true);

        // Resolve the workgroup session
        final String userCookie = State.getWgSessionCookie();
        final ISession wgSession = m_vizqlSessionService.resolveUserAndSession(userCookie);

        verifySessionSite(authUser);

        ServerMetrics.setIsMetricsEnabledSite(SessionSite.getSite().isMetricsEnabled());
        ServerMetrics.createSessionMetricsContext();

        if (!params.specificLanguageRequested) {
            m_vizqlSessionService.setStateLanguageAndLocale(wgSession);
        }
        params.localeSetter.setLocale();

        // Guest and authenticated are both handled the same as both get a user/guest user from a WgSession
        final IUser u = getUserFromWorkgroupSessionOrGuest();
        checkMaintenanceMode(u);

        if (ServerMetrics.isPerformanceRecordingRequestEnabled() && u.isGuest()) {
            throw new FailedAuthorizationException("Performance recordings disabled for guest");
        }

        return u;
    }

    /**
     * For example, repository URL "Sales" and sheet id "Overview" give the prefix
     * "/w/Sales/v/Overview" and the current sheet "Sales/Overview". The materialized-view state is
     * only ever set to true here, never reset.
     */
    private void performPostLoadViewOperations(SetupForViewResponse setupForViewResponse, FetchViewResponse fvr,
        boolean materializedViewsWereUsed) {

        setupForViewResponse.requestPrefix = "/w/" + fvr.workbook.getRepositoryUrl() + "/v/" + fvr.view.getSheetId();
        State.setVqlSession(VqlSessionId.build(setupForViewResponse.sessionId));
        State.setCurrentSheet(fvr.workbook.getRepositoryUrl() + "/" + fvr.view.getSheetId());
        if (materializedViewsWereUsed) {
             State.setMaterializedViewsWereUsed(materializedViewsWereUsed);
        }
    }

    /**
     * Skipped when view counts are not incremented, the view is fake, or there is no shared view.
     * The guid is captured before the task runs. The counter is queued before submission and
     * unqueued in the worker's finally block, so it is balanced even when the update throws.
     */
    private void updateSharedViewAccessedDate(com.elverel.domain.content.views.entity.View v, SharedView sv,
                                              SetupForViewParams params) {
        if (!params.incrementViewCount || com.elverel.domain.content.views.entity.View.isFakeView(v) || sv == null) {
            return;
        }

        final String sharedViewGuid = sv.getGuid();
        VizqlServicePerformanceCounters.getInstance().queueRecordViewStats();
        m_threadPool.execute(() -> {
            try {
                m_sharedViewService.updateAccessedAt(sharedViewGuid);
            } catch (MissingDataException e) {
                // It's OK to ignore errors from this method.
            } finally {
                VizqlServicePerformanceCounters.getInstance().unqueueRecordViewStats();
            }
        });
    }

    /**
     * Like the shared-view update, with one more gate: the customized view service must allow the
     * accessed-date update. No exception is caught in the worker, but the counter is still
     * unqueued.
     */
    private void updateCustomizedViewAccessedDate(com.elverel.domain.content.views.entity.View v, final ICustomizedView customizedView,
                                                  SetupForViewParams params) {
        if (!params.incrementViewCount || com.elverel.domain.content.views.entity.View.isFakeView(v) || customizedView == null) {
            return;
        }

        if (!m_customizedViewService.canUpdateAccessedAt(customizedView)) {
            return;
        }

        VizqlServicePerformanceCounters.getInstance().queueRecordViewStats();
        m_threadPool.execute(() -> {
            try {
                m_customizedViewDataService.updateAccessedAt(customizedView.getId());
            } finally {
                VizqlServicePerformanceCounters.getInstance().unqueueRecordViewStats();
            }
        });
    }

    /**
     * The workgroup session's user is preferred. The site's guest user is used when there is no
     * session or the session has no user.
     */
    private IUser getUserFromWorkgroupSessionOrGuest() {
        final ISession wgSession = State.getWgSession();
        final IUser guestOrWgUser = wgSession != null && wgSession.getUser() != null
                ? wgSession.getUser()
                : m_userService.getGuestUser(SessionSite.getSiteId());
        return guestOrWgUser;
    }

    /**
     * Administrators pass even when WEBOPS_MAINTENANCE_MODE is on. Everyone else, guests included,
     * gets MaintenanceException.
     */
    private void checkMaintenanceMode(IUser u) throws MaintenanceException {
        // throw an error on maintenance mode unless it's an admin
        if (!u.isAdmin() && m_globalSettingService.getBoolean(GlobalSetting.Setting.WEBOPS_MAINTENANCE_MODE)) {
            throw new MaintenanceException();
        }
    }
}
