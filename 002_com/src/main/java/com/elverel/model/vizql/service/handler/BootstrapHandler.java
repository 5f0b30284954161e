/*
 * Handles requests to bootstrap a viz session. It picks a route and client for the session and
 * turns the incoming BootstrapParams into worker protobuf parameters. It then asks the worker for
 * a cached or fresh bootstrap result and returns it as a BootstrapResponse. On a cache hit, the
 * full bootstrap either runs afterwards on a pooled thread or, for guest users with deferral
 * enabled, is saved on the session to run later through performDeferredBootstrap. Once the result
 * is ready, auditing, usage records and elapsed-time telemetry go to a second pool, and a
 * site-level flag lets duplicate requests for one session be merged behind a barrier.
 */
package com.elverel.model.vizql.service.handler;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap.BootstrapRequestParameters;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap.BootstrapResult;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap.BootstrapWorkerParameters;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap.DashboardDeviceLayout;
import com.elverel.core.FeatureFlags;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.data.caching.policies.service.ICachingPoliciesService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.IDatasourceService.ProxyAndPublishedDatasource;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.usage.IViewUsageStatRecorder;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.endeavour.boot.EndeavourUtils;
import com.elverel.endeavour.client.Endeavour;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.vizql.InheritedMetricsThreadStateCallable;
import com.elverel.model.vizql.VizqlServicePerformanceCounters;
import com.elverel.model.vizql.keychain.VizqlSessionKeychainManager;
import com.elverel.model.vizql.service.session.BootstrapParams;
import com.elverel.model.vizql.service.session.BootstrapResponse;
import com.elverel.model.vizql.service.session.CheckpointPermissionChecker;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.viewer.ApplySheetLinkParams;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionAttributes;
import com.elverel.model.vizql.session.IVizqlSessionManager;
import com.elverel.model.vizql.session.IVizqlSessionRoutingManager;
import com.elverel.model.vizql.session.IVizqlSessionRoutingManager.IVizqlSessionRoute;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.session.VizqlSessionType;
import com.elverel.model.vizql.util.DuplicateRequestMergeBarrier;
import com.elverel.model.vizql.util.LogInfoBuilder;
import com.elverel.model.vizql.util.State;
import com.elverel.model.vizql.util.VizqlSessionAspectHelper;
import com.elverel.model.vizql.util.WithSessionAspect;
import com.elverel.model.workgroup.service.MaterializedViewSessionService;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;
import com.elverel.utils.Pair;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;
import io.opentelemetry.trace.Span;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component serving bootstrap requests; one instance owns both executors and the merge
 * barrier, so every request it handles shares them. Full bootstraps scheduled after a cache hit
 * use the cached pool, while post-bootstrap reporting uses the fixed-size secondary pool.
 */
@Component
@SuppressFBWarnings(value="NP_NULL_ON_SOME_PATH")
public class BootstrapHandler implements IRequestHandler<BootstrapResponse, BootstrapParams> {
    protected final Logger m_logger = LoggerFactory.getLogger(BootstrapHandler.class);
    private final IAppConfig m_app;
    /**
     * Built in the constructor from the injected workbook and authorization services rather than
     * injected itself; it resolves the checkpoint view id during worker setup.
     */
    private final CheckpointPermissionChecker m_checkpointPermissionChecker;
    private final IWorkbookService m_workbookService;
    private final IAuthorizationService m_authorizationService;
    private final IAuditService m_auditService;
    private final ISessionService m_vizportalSessionService;
    private final IVizqlSessionService m_vizqlSessionService;
    private final IVizqlWorker m_vizqlWorker;
    private final IVizqlSessionManager m_sessionManager;
    private final IVizqlSessionRoutingManager m_vizqlSessionRoutingManager;
    /**
     * Also built in the constructor; every session-scoped step here, including the scheduled full
     * bootstrap, runs through one of its acquire-and-release calls.
     */
    private final VizqlSessionAspectHelper m_vizqlSessionAspect;
    private final IDatasourceService m_datasourceService;
    /**
     * Cached pool wrapped in a SiteIsolationExecutor with the injected decorator; it runs the full
     * bootstraps scheduled after a cache hit and sets no cap on thread count.
     */
    private final ExecutorService m_bootstrapThreadPool;
    /**
     * Fixed pool sized by vizqlserver.sessionservice.secondary_thread_pool, also wrapped with the
     * decorator; it runs the finalize tasks: keychain clearing, auditing and usage reporting.
     */
    private final ExecutorService m_secondaryThreadPool;
    /**
     * Read once at construction; when true, bootstrapSession looks up published extract refresh
     * times on every request and sends them to the worker.
     */
    private final boolean m_shouldFetchExtractTimestamps;
    /**
     * When true, authoring sessions opened by someone other than the workbook owner get removePii
     * set on the worker parameters.
     */
    private final boolean m_shouldRemovePiiForNonOwner;
    private final VizqlSessionKeychainManager m_vizqlSessionKeychainManager;
    private final IUsageService m_usageService;
    private final TelemetryHelper m_telemetryHelper;
    private final IContentUsageService m_contentUsageService;
    private final IExtractStorageService m_extractStorageService;
    private final ICachingPoliciesService m_cachingPoliciesService;
    private final MaterializedViewSessionService m_materializedViewSessionService;
    private final IMaterializedViewService m_materializedViewService;
    private final IUsageStatsService m_usageStatsService;
    private final IViewUsageStatRecorder m_viewUsageStatRecorder;
    private final IFeatureFlagService m_featureFlagService;

    /**
     * Category for the product-usage event sent by reportBootstrapElapsedTime.
     */
    private static final TelemetryEventCategory VIEW_LOADING_ELAPSED = new TelemetryEventCategory("bootstrap_elapsed_time");

    @VisibleForTesting
    protected static final String S_LOG_EXTRACT_TIMESTAMPS_CONFIG = "vizqlserver.bootstrap.log_extract_timestamps";

    /**
     * Configuration key read once into m_shouldRemovePiiForNonOwner.
     */
    protected static final String S_WEB_AUTHORING_REMOVE_PII_FOR_NON_OWNER_CONFIG = "web_authoring.remove_pii_for_non_owner";

    /**
     * Used when the secondary pool size property is absent.
     */
    private static final int S_DEFAULT_SECONDARY_THREAD_POOL_SIZE = 4;

    /**
     * True only when both the enable_deferred_bootstrap setting and the DeferredBackendBootstrap
     * feature flag were on at construction; it is the first of three conditions in
     * shouldDeferBootstrap.
     */
    private boolean m_serverConfigEnableDeferredBootstrap;

    /**
     * Merges concurrent non-clone bootstrap requests so that callers for the same session can
     * share one response; it is used only when the site flag checked in handleRequest is on.
     */
    private final DuplicateRequestMergeBarrier<BootstrapParams, BootstrapResponse> m_duplicateRequestMergeBarrier;

    /**
     * Stores the injected services and builds the helpers this class owns: the checkpoint
     * permission checker, the session aspect helper, the telemetry helper, both executors and the
     * merge barrier. The pool size and the deferral, PII and extract-timestamp switches are read
     * here and stay fixed for the life of the bean.
     */
    @Autowired
    public BootstrapHandler(IAppConfig app, IWorkbookService workbookService, IAuthorizationService authorizationService,
            IAuditService auditService, ISessionService sessionService, IVizqlSessionService vizqlSessionService,
            IVizqlWorker vizqlWorker, IVizqlSessionManager sessionManager,
            IVizqlSessionRoutingManager vizqlSessionRoutingManager,
            ISiteService siteService, IDatasourceService datasourceService,
            VizqlSessionKeychainManager vizqlSessionKeychainManager, IUsageService usageService,
            IContentUsageService contentUsageService,
            IExtractStorageService extractStorageService, SiteContextDecorator siteContextDecorator,
            ICachingPoliciesService cachingPoliciesService,
            MaterializedViewSessionService materializedViewSessionService,
            IMaterializedViewService materializedViewService,
            IUsageStatsService usageStatsService,
            IViewUsageStatRecorder viewUsageStatRecorder,
            IFeatureFlagService featureFlagService) {
        m_app = app;
        m_workbookService = workbookService;
        m_authorizationService = authorizationService;
        m_contentUsageService = contentUsageService;
        m_checkpointPermissionChecker = new CheckpointPermissionChecker(workbookService, authorizationService);
        m_auditService = auditService;
        m_vizportalSessionService = sessionService;
        m_vizqlSessionService = vizqlSessionService;
        m_sessionManager = sessionManager;
        m_vizqlSessionRoutingManager = vizqlSessionRoutingManager;
        m_vizqlWorker = vizqlWorker;
        m_vizqlSessionAspect = new VizqlSessionAspectHelper(app, sessionManager, siteService);
        m_vizqlSessionKeychainManager = vizqlSessionKeychainManager;
        m_usageService = usageService;
        m_telemetryHelper = TelemetryHelper.getInstance(m_app);
        m_extractStorageService = extractStorageService;
        m_cachingPoliciesService = cachingPoliciesService;
        m_materializedViewSessionService = materializedViewSessionService;
        m_materializedViewService = materializedViewService;
        m_usageStatsService = usageStatsService;
        m_viewUsageStatRecorder = viewUsageStatRecorder;
        m_featureFlagService = featureFlagService;
        // An absent property falls back to the default of 4 threads.
        int threadPoolSize = app.getProperty("vizqlserver.sessionservice.secondary_thread_pool", Integer.class)
                .orElse(S_DEFAULT_SECONDARY_THREAD_POOL_SIZE);

        m_secondaryThreadPool = new SiteIsolationExecutor(siteContextDecorator,
                Executors.newFixedThreadPool(threadPoolSize));
        m_bootstrapThreadPool = new SiteIsolationExecutor(siteContextDecorator, Executors.newCachedThreadPool());

        m_logger.info(LogInfoBuilder.newBuilder("bootstrap-startup")
                    .add("secondary_thread_pool", threadPoolSize)
                    .build());

        m_datasourceService = datasourceService;
        // A missing datasource service only produces a warning; getTimestampsByExtract then
        // returns an empty map without calling it.
        if (m_datasourceService == null) {
            m_logger.warn("LoadVizUsesRefreshedExtract: null IDatasourceService!");
        }
        m_shouldFetchExtractTimestamps = m_app.getBool(S_LOG_EXTRACT_TIMESTAMPS_CONFIG);
        // Both the server setting and the feature flag must be on; with either one off, no
        // bootstrap is ever deferred.
        m_serverConfigEnableDeferredBootstrap = m_app.getBool("vizqlserver.enable_deferred_bootstrap") &&
                FeatureFlags.isFeatureFlagSet(m_app, "features.DeferredBackendBootstrap");
        m_logger.info("ServerConfigEnableDeferredBootstrap=" + Boolean.toString(m_serverConfigEnableDeferredBootstrap));

        m_shouldRemovePiiForNonOwner = m_app.getBool(S_WEB_AUTHORING_REMOVE_PII_FOR_NON_OWNER_CONFIG);

        // The key function is the session id string, so only requests naming the same session can
        // be merged.
        m_duplicateRequestMergeBarrier = new DuplicateRequestMergeBarrier<>(VizqlParams::getSessionIdString);
    }

    /**
     * Convert a PortSize object to its Protobuf representation. If required is true then an Exception
     * will be thrown when inputPort is null.
     */
    private VizqlWorkerBootstrap.PortSize adjustedPortSizeToProto(BootstrapParams.PortSize inputPort, boolean required) {
        if (inputPort == null) {
            if (required) {
                throw new RuntimeException("adjustedPortSizeToProto: inputPort is required but the value is null.");
            }
            return null;
        }

        // The cap is looked up on every call rather than cached in a field.
        int portSizeMaxDimensionValue = m_app.getInt("vizqlserver.port_size_max_dimension_value");

        int requestedHeight = inputPort.getH();
        int requestedWidth = inputPort.getW();
        // Each dimension is clamped on its own, with no lower bound. With a cap of 2000, a request
        // 2500 wide by 1000 high becomes 2000 by 1000, and the log line reports 2500:1000 to
        // 2000:1000.
        int adjustedHeight = Math.min(requestedHeight, portSizeMaxDimensionValue);
        int adjustedWidth = Math.min(requestedWidth, portSizeMaxDimensionValue);

        if (adjustedHeight != requestedHeight || adjustedWidth != requestedWidth) {
            m_logger.info(String.format("Adjusting port size %d:%d to %d:%d (width:height)",
                requestedWidth, requestedHeight, adjustedWidth, adjustedHeight));
        }

        VizqlWorkerBootstrap.PortSize.Builder port = VizqlWorkerBootstrap.PortSize.newBuilder();
        port.setH(adjustedHeight);
        port.setW(adjustedWidth);
        return port.build();
    }

    /**
     * Copies the client's rendering, locale and layout settings into a fresh request-parameters
     * builder. Both port sizes are required, so a request lacking either one fails with a
     * RuntimeException before any worker call. The sheet-link parameters travel as JSON.
     */
    private BootstrapRequestParameters.Builder getInitialBootstrapRequestParams(BootstrapParams params) {
        BootstrapRequestParameters.Builder requestParams = VizqlWorkerBootstrap.BootstrapRequestParameters.newBuilder();

        requestParams.setBrowserRenderingSupportedAndConfigured(params.getBrowserRenderingSupportedAndConfigured());
        requestParams.setBrowserRenderingThreshold(params.getBrowserRenderingThreshold());
        requestParams.setDevicePixelRatio(params.getDevicePixelRatio());
        requestParams.setFilterTileSize(params.getFilterTileSize());
        requestParams.setImageSizeLimit(params.getImageSizeLimit());
        requestParams.setTransparentLineMarkLimit(params.getTransparentLineMarkLimit());
        requestParams.setSheetName(params.getSheetName());
        requestParams.setLanguage(params.getLanguage());
        requestParams.setLocale(params.getLocale());
        requestParams.setSyncSessionState(params.getSyncSessionState());
        requestParams.setFormatDataValueLocally(params.getFormatDataValueLocally());
        requestParams.setVerboseMode(params.getVerboseMode());
        requestParams.setDeviceTypeOverride(params.getDeviceTypeOverride());
        requestParams.setIsOfflineMode(params.getIsOfflineMode());

        requestParams.setWorksheetPortSize(adjustedPortSizeToProto(params.getWorksheetPortSize(), true));
        requestParams.setDashboardPortSize(adjustedPortSizeToProto(params.getDashboardPortSize(), true));

        requestParams.setRenderMapsClientSide(params.getRenderMapsClientSide());
        requestParams.setIsMarkAnimationEnabled(params.getIsMarkAnimationEnabled());

        requestParams.setAllowAutogenWorksheetPhoneLayouts(params.getAllowAutogenWorksheetPhoneLayouts());

        // getShowParams must be non-null here, because toJson is called on it directly.
        ApplySheetLinkParams showParams = params.getShowParams();
        requestParams.setAscParams(showParams.toJson());

        return requestParams;
    }

    /**
     * Builds the worker-level parameters: session id, client number, clone flag, user agent,
     * clamped client dimension, the sheet-link fields copied one by one, and the session flags. It
     * reads params.sessionId and the client number, so it must run after adjustParamsBasedOnRoute
     * has rewritten them.
     */
    private BootstrapWorkerParameters.Builder getInitialBootstrapParams(BootstrapParams params) {

        VizqlWorkerBootstrap.ApplySheetLinkParams.Builder applyShowParams = VizqlWorkerBootstrap.ApplySheetLinkParams.newBuilder();
        ApplySheetLinkParams showParams = params.getShowParams();
        applyShowParams.setCheckpoint(showParams.getCheckpoint());
        applyShowParams.setRefresh(showParams.getRefresh());
        applyShowParams.setRefreshUnmodified(showParams.getRefreshUnmodified());
        applyShowParams.setRevertType(showParams.getRevertType());
        applyShowParams.setUnknownParams(showParams.getUnknownParams());

        BootstrapWorkerParameters.Builder bootstrapParams = VizqlWorkerBootstrap.BootstrapWorkerParameters.newBuilder();
        bootstrapParams.setSessionId(params.sessionId.toProto());
        bootstrapParams.setClientRenderPixelLimit(params.getClientRenderPixelLimit());
        bootstrapParams.setClientNum(params.getClientNum());
        bootstrapParams.setNeedsClone(params.getNeedsClone());
        bootstrapParams.setUserAgent(params.getUserAgent());
        bootstrapParams.setClientDimension(adjustedPortSizeToProto(params.getClientDimension(), false));
        bootstrapParams.setShowParams(applyShowParams);
        bootstrapParams.putAllSessionFlags(params.getSessionFlags());

        // Recovery parameters are attached whenever the ticket list and the old session id are
        // both non-null. Unlike areWeAttemptingARecovery, this check also lets an empty list or an
        // empty id through.
        if (params.getRecoveryTickets() != null && params.getRecoveryOldSessionId() != null) {
            Session.VizqlWorkerSessionId.Builder oldSessionId = Session.VizqlWorkerSessionId.newBuilder();
            oldSessionId.setSessionId(params.getRecoveryOldSessionId());
            bootstrapParams.setRecoveryParams(
                VizqlWorkerBootstrap.SessionRecoveryParams.newBuilder()
                    .setOldSessionId(oldSessionId)
                    .addAllSessionStateTickets(params.getRecoveryTickets())
                    .build());
        }

        return bootstrapParams;
    }

    /**
     * Deferral needs all three conditions: the server-wide switch, the request's own allowance and
     * a guest user. A signed-in non-guest user is therefore never deferred, even with both
     * switches on.
     */
    private boolean shouldDeferBootstrap(IAuthenticatedUser authUser, boolean requestAllowDeferredBootstrap) {
        return m_serverConfigEnableDeferredBootstrap && requestAllowDeferredBootstrap && authUser.isGuest();
    }

    /**
     * Runs a bootstrap that scheduleFullBootstrap skipped, using parameters saved on the session
     * by handleRequestByBootstrapping. It bumps the deferred-then-performed counter and marks the
     * session bootstrapped only if the worker call returns. On any exception it drops the
     * session's route and rethrows.
     */
    public void performDeferredBootstrap(IVizqlSession session, BootstrapWorkerParameters bootstrapParams) {
        try {
            m_logger.info(LogInfoBuilder.newBuilder("perform-deferred-bootstrap")
                .add(session.getSessionId())
                .build());
            VizqlServicePerformanceCounters.getInstance().incrementBootstrapsDeferredThenPerformed();
            m_vizqlWorker.bootstrapSession(bootstrapParams);
            session.markAsBootstrapped();
        } catch (Exception ex) {
            onExceptionForAsyncOrDeferredBootstap(session.getAuthenticatedUser(), session.getSessionId(),  ex);
            throw ex;
        }
    }

    /**
     * Shared failure step for scheduled and deferred bootstraps. It removes the session's route
     * and logs a warning only when removeRouteForSession reports that a route was removed.
     */
    private void onExceptionForAsyncOrDeferredBootstap(IAuthenticatedUser authUser, VqlSessionId sessionId, Exception ex) {
        if (m_vizqlSessionRoutingManager.removeRouteForSession(authUser, sessionId)) {
            m_logger.warn(LogInfoBuilder.newBuilder("remove-session-route")
                .add(sessionId)
                .add(ex)
                .build());
        }
    }

    /* returns > latch, isDeferredBootstrap
     * The contents of paramsBuilder are bootstrap params for what *will* happen *after* the await;
     * in the deferred case no latch is created and the full bootstrap is not scheduled here.
     */
    private Pair<CountDownLatch, Boolean> scheduleFullBootstrap(
            VqlSessionId sessionId, IAuthenticatedUser authUser,
            BootstrapWorkerParameters.Builder paramsBuilder,
            boolean allowDeferredBootstrap) {
        // returnEmptyResult is set before the deferral check. Both the builder later saved on the
        // session for a deferred bootstrap and the message built for the scheduled task therefore
        // carry it.
        paramsBuilder.setReturnEmptyResult(true);
        if (shouldDeferBootstrap(authUser, allowDeferredBootstrap)) {
            return new Pair<CountDownLatch, Boolean>(null, true);
        }

        // build turns the builder into an immutable message, so later changes to the caller's
        // builder do not reach the scheduled task.
        final BootstrapWorkerParameters bootstrapParams = paramsBuilder.build();

        // The count is one, so the waiting request is released either when the task has entered
        // its session callable or when the task fails. A second countDown after reaching zero has
        // no effect.
        final CountDownLatch latch = new CountDownLatch(1);
        // A fresh VizqlParams for this session id is handed to the aspect call, and the task reads
        // the session back through params.getVizqlSession() inside it.
        final VizqlParams params = new VizqlParams(sessionId);
        InheritedMetricsThreadStateCallable<Object> task = new InheritedMetricsThreadStateCallable<Object>(
                "bootstrap-handler.full-bootstrap", true) {
            @Override
            public Object callImpl() {
                try {
                    m_vizqlSessionAspect.acquireAndReleaseSession((WithSessionAspect.ICallable) () -> {
                        // The latch is released before the full bootstrap starts. The waiting
                        // request thread continues once this task is inside the session callable,
                        // not when the worker finishes.
                        latch.countDown();
                        bootstrapSessionOnlyAsync(params.getVizqlSession(), bootstrapParams);
                        return null;
                    }, params);
                } catch (Exception ex) {
                    // Any failure, including failure to acquire the session, drops the route and
                    // passes the exception to the session service for this id. It then releases
                    // the latch so the waiter is not left waiting on it.
                    onExceptionForAsyncOrDeferredBootstap(authUser, sessionId, ex);
                    m_vizqlSessionService.propagateException(sessionId, ex);
                    latch.countDown();
                }
                return null;
            }
        };
        // runBootstrapTask is protected and can be overridden. The Future from submit is not kept,
        // so outcomes reach the request only through the latch and the catch above.
        runBootstrapTask(task);
        return new Pair<CountDownLatch, Boolean>(latch, false);
    }

    protected void runBootstrapTask(InheritedMetricsThreadStateCallable<Object> task) {
        m_bootstrapThreadPool.submit(task);
    }

    protected void runFinalizeBootstrapTask(InheritedMetricsThreadStateCallable<Object> task) {
        m_secondaryThreadPool.submit(task);
    }

    /**
     * Starts post-bootstrap work once the response is ready. It sets the metric names and clears
     * the ephemeral keychain when the workbook was loaded from file. When the result names a view,
     * it looks up that view on the calling thread and hands reporting to the secondary pool, so
     * reporting failures never reach the request.
     */
    private void finalizeBootstrap(final WorkbookLoadResult result, final boolean isOfflineMode,
                                    final float elapsed) {
        final BootstrapResult bootstrapResult = result.getResponse().getBootstrapResult();
        final IAuthenticatedUser authUser = result.getVizqlSession().getAuthenticatedUser();
        ServerMetrics.setWorkbookName(result.getVizqlSession().getWorkbookName());

        if (bootstrapResult.getIsLoadedWorkbookFromFile()) {
            runFinalizeBootstrapTask(new InheritedMetricsThreadStateCallable<Object>(
                    "bootstrap-handler.finalize-bootstrap", false) {
                @Override
                public Object callImpl() {
                    m_vizportalSessionService.clearEphemeralKeychainForSession(authUser.getSessionToken());
                    return null;
                }
            });
        }

        // A view id of -1 means the result names no view. In that case no view lookup happens and
        // no audit, usage or elapsed-time reporting is done.
        final int viewId = bootstrapResult.getViewId();

        if (viewId != -1) {
            final ISite site = result.getVizqlSession().getSite();
            final int siteId = site.getId();
            // The view is fetched as the site's service process user rather than the requesting
            // user.
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            final IView view = m_workbookService.findViewById(serviceProcessUser, viewId);

            runFinalizeBootstrapTask(new InheritedMetricsThreadStateCallable<Object>(
                    "bootstrap-handler.finalize-bootstrap-view", false) {
                @Override
                @Transactional(rollbackFor=Exception.class,propagation=Propagation.REQUIRED)
                public Object callImpl() {
                    // Exceptions from reporting are logged with the user and view id and then
                    // swallowed. A failure at one step still skips the remaining steps of
                    // reportBootstrapFinalization for that request.
                    try {
                        reportBootstrapFinalization(view, authUser, bootstrapResult, result, isOfflineMode,
                                                    viewId, site, elapsed);
                    } catch (Exception ex) {
                        m_logger.error(LogInfoBuilder.newBuilder("bootstrap-audit-ex")
                                                     .add(authUser)
                                                     .add(ex)
                                                     .add("view_id", viewId)
                                                     .build(),
                                       ex);
                    }
                    return null;
                }
            });
            // The lookup may find no view; only then is the metric view name left unset.
            if (view != null) {
                ServerMetrics.setViewName(view.getTitle());
            }
        }
    }

    /**
     * Records the view access for auditing and usage, then sends elapsed-time telemetry. When view
     * is null only the telemetry steps run, with null workbook and view luids, while the site luid
     * and cache-hit flag still come from the arguments.
     */
    protected void reportBootstrapFinalization(IView view, IAuthenticatedUser authUser,
            BootstrapResult bootstrapResult, WorkbookLoadResult result, boolean isOfflineMode,
            int viewId, ISite site, float elapsed) {

        if (view != null) {
            String deviceTypeStr = null;
            DashboardDeviceLayout deviceType = bootstrapResult.getDeviceType();
            // The DEFAULT layout is reported as null; any other layout is passed as its enum name
            // in lower case.
            if (deviceType != DashboardDeviceLayout.DEFAULT) {
                deviceTypeStr = deviceType.toString().toLowerCase();
            }

            boolean recordUsage = result.getIncrementViewCount();
            boolean isAuthoring = result.getVizqlSession().getSessionType().isAuthoring();
            m_auditService.auditAccessView(authUser.getUserId(), view, isAuthoring);
            // Usage stats are written only when the session asked to increment the view count, and
            // are skipped for authoring sessions while public.view_analytics.enabled is on. A
            // viewing session with the count flag set always records, while an authoring one
            // records only when that setting is off.
            if (recordUsage && !(isAuthoring && m_app.getBool("public.view_analytics.enabled"))) {
                Date viewedAt = new Date();
                m_viewUsageStatRecorder.auditAccessView(authUser.getUserId(), viewId, view.getWorkbook().getRepositoryUrl(), site.getId(),
                        deviceTypeStr, viewedAt);
                // With CMPMetricsAggregationsToUsageStats on, usage is recorded as the service
                // process user for the view and for each published datasource tied to it, all with
                // one timestamp. Otherwise only the view is recorded, as the requesting user.
                if (m_featureFlagService.isEnabled("CMPMetricsAggregationsToUsageStats", null)) {
                    IAuthenticatedUser serviceProcessUser =
                            m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
                    m_usageStatsService.recordUsage(serviceProcessUser, ContentType.VIEW, viewId, viewedAt);
                    Collection<Integer> datasourceIds = m_datasourceService.getPublishedDatasourceIdsForViewId(serviceProcessUser,
                            viewId);
                    for (Integer datasourceId : datasourceIds) {
                        m_usageStatsService.recordUsage(serviceProcessUser, ContentType.DATASOURCE, datasourceId, viewedAt);
                    }
                } else {
                    m_usageStatsService.recordUsage(authUser, ContentType.VIEW, view.getId(), viewedAt);
                }
            }

            // Workbook access activity is recorded for every non-null view, whatever the
            // view-count checks above decided.
            m_contentUsageService.recordActivity(view.getWorkbookId(),
                                                           ContentType.WORKBOOK,
                                                           view.getSiteId(),
                                                           ContentUsageEventType.ACCESS_VIEW);
            // Offline-mode requests, or a missing usage service, skip this per-user usage record.
            if (!isOfflineMode && m_usageService != null) {
                m_usageService.recordUsage(authUser, ContentType.VIEW, viewId, view.getName());
            }
        }

        String workbookLuid = view != null ? view.getWorkbook().getLuid() : null;
        String viewLuid = view != null ? view.getLuid() : null;

        // Product-usage telemetry is sent on every call that reaches this point. The tracing-span
        // event is added only when isEndeavourEnabled returns true for the configuration.
        reportBootstrapElapsedTime(site.getLuid(), workbookLuid, viewLuid, authUser, elapsed, bootstrapResult.getIsCacheHit());

        if (EndeavourUtils.isEndeavourEnabled(m_app)) {
            endeavourReportBootstrapElapsedTime(site.getLuid(), workbookLuid, viewLuid, authUser, elapsed,
                                                bootstrapResult.getIsCacheHit());
        }
    }

    /**
     * If a clone is requested, but the provided IVizqlSession hasn't been bootstrapped yet then
     * this function will return false. This forces the session to be bootstrapped from scratch.
     * @return true if a fresh clone of the workbook should be performed, otherwise we should do a partial
     * bootstrap on the existing vizql session.
     */
    protected boolean mustCloneVizqlSession(IVizqlSession session, boolean needsClone) {
        // A fresh session asked for a clone gives false, while an already bootstrapped one gives
        // back needsClone unchanged.
        if (!session.wasAlreadyBootstrapped()) {
            return false;
        }
        return needsClone;
    }

    /**
     * Return value is the cloneVizqlSession boolean
     */
    private boolean adjustParamsBasedOnRoute(BootstrapParams params, IVizqlSessionRoute route) {
        // A client number that differs from the route's forces a clone; for example, request
        // client 3 routed to client 5 gives true. When the numbers match, the request's own
        // needsClone flag decides.
        boolean needsClone = params.getClientNum() != route.getClientNum() ? true : params.getNeedsClone();
        // The params are rewritten in place to the route's session id and client number, and both
        // parameter builders created afterwards read these values.
        params.sessionId = route.getSessionId();
        params.setClientNum(route.getClientNum());
        return needsClone;
    }

    /**
     * Runs before the route lookup so that lookup sees the cleared sticky key and the default
     * client id. If the route then picks another client, adjustParamsBasedOnRoute forces a clone.
     */
    private void adjustParametersForSessionRecovery(BootstrapParams params) {
        params.setStickySessionKey(""); // force getting a new routing information instead of trying to use a sticky key.
        params.setClientNum(m_vizqlSessionRoutingManager.getDefaultClientId());
    }

    /**
     * Asks the worker for a cached or refreshed bootstrap result. On failure it removes the
     * session route, logs a warning only if a route was removed, and rethrows the same exception.
     */
    private BootstrapResult getOrUpdateCachedBootstrapImpl(IAuthenticatedUser authUser, VqlSessionId sessionId, VizqlWorkerBootstrap.BootstrapWorkerParameters params) {
        try {
            return m_vizqlWorker.getOrUpdateCachedBootstrap(params);
        } catch (Exception ex) {
            if (m_vizqlSessionRoutingManager.removeRouteForSession(authUser, sessionId)) {
                m_logger.warn(LogInfoBuilder.newBuilder("remove-session-route")
                    .add(sessionId)
                    .add(ex)
                    .build());
            }
            throw ex;
        }
    }

    /**
     * Pairs the session that was actually bootstrapped, the original or its clone, with the
     * response holding the worker result, the latch and the deferral flag. The view-count flag is
     * copied when the result is created.
     */
    protected final class WorkbookLoadResult {
        private final IImmutableVizqlSession m_session;
        private final BootstrapResponse m_response;
        private final boolean m_incrementViewCount;

        private WorkbookLoadResult(IImmutableVizqlSession session,
                                    BootstrapResult response,
                                    CountDownLatch latch,
                                    boolean isDeferredBootstrap,
                                    boolean incrementViewCount) {
            m_session = session;
            m_response = new BootstrapResponse(response, latch, isDeferredBootstrap);
            m_incrementViewCount = incrementViewCount;
        }

        public boolean getIncrementViewCount() {
            return m_incrementViewCount;
        }

        public IImmutableVizqlSession getVizqlSession() {
            return m_session;
        }

        public BootstrapResponse getResponse() {
            return m_response;
        }
    }

    /**
     * Performs the full worker bootstrap and marks the session bootstrapped only after the worker
     * call returns. When scheduled by scheduleFullBootstrap, it runs on the bootstrap pool inside
     * the session callable after the latch was released. The result it builds has no latch and is
     * never deferred.
     */
    protected WorkbookLoadResult bootstrapSessionOnlyAsync(IVizqlSession vizqlSession, BootstrapWorkerParameters params) {
        m_logger.info(LogInfoBuilder.newBuilder("bootstrap-session-async")
            .add(vizqlSession.getSessionId())
            .build());
        BootstrapResult response = m_vizqlWorker.bootstrapSession(params);
        vizqlSession.markAsBootstrapped();
        boolean incrementViewCount = vizqlSession.getAttributes().getIncrementViewCount();
        return new WorkbookLoadResult(vizqlSession, response, null, false, incrementViewCount);
    }

    /** caching requires a clone operation. This function performs it. */
    protected WorkbookLoadResult bootstrapClonedSessionWithCaching(IVizqlSessionRoute vizqlSessionRoute, IAuthenticatedUser authUser, IVizqlSession origSession, BootstrapWorkerParameters.Builder params, boolean allowDeferredBootstrap) {
        // The clone flag is forced on for the cached call, so the worker's response carries a new
        // session id for the copy.
        params.setNeedsClone(true);
        BootstrapResult response = getOrUpdateCachedBootstrapImpl(authUser, origSession.getSessionId(), params.build());
        // The local copy is registered under the id from the worker's response, and the route is
        // then updated to that id.
        IImmutableVizqlSession clonedSession = m_sessionManager.copyFrom(authUser, origSession,
                                                                         VqlSessionId.build(response.getNewSesssionId().getSessionId()));
        vizqlSessionRoute.updateRouteInformation(clonedSession.getSessionId());

        Pair<CountDownLatch, Boolean> latchAndIsDeferred = new Pair<CountDownLatch, Boolean>(null, false);
        // On a cache hit, a full bootstrap of the clone is scheduled with the clone flag turned
        // off, since the clone already exists. On a miss, nothing is scheduled and the clone is
        // marked bootstrapped directly.
        if(response.getIsCacheHit()) {
            params.setNeedsClone(false);
            latchAndIsDeferred = scheduleFullBootstrap(clonedSession.getSessionId(), authUser, params, allowDeferredBootstrap);
        } else {
            // The cloned session is new, so it has to be marked as bootstrapped here.
            try (IVizqlSession sess = clonedSession.lock()) {
                sess.markAsBootstrapped();
            }
        }

        // Extracts are associated with the clone only when it has a workbook id.
        if(clonedSession.getWorkbookId() != null) {
            m_vizqlSessionService.associateExtractForClonedSession(clonedSession.getSessionId(),
                                                             authUser.getSiteId(),
                                                             clonedSession.getWorkbookId());
        }
        // The view-count flag is taken from the original session, not the clone.
        boolean incrementViewCount = origSession.getAttributes().getIncrementViewCount();
        return new WorkbookLoadResult(clonedSession, response, latchAndIsDeferred.first, latchAndIsDeferred.second,
                                        incrementViewCount);
    }

    /**
     * Same flow as the clone path but on the existing session. The clone flag is off and the route
     * keeps the same session id. On a cache hit a full bootstrap is scheduled; on a miss the
     * session is marked bootstrapped at once.
     */
    private WorkbookLoadResult bootstrapSessionWithCaching(IVizqlSessionRoute vizqlSessionRoute, IAuthenticatedUser authUser, IVizqlSession session, BootstrapWorkerParameters.Builder params, boolean allowDeferredBootstrap) {
        params.setNeedsClone(false);
        BootstrapResult response = getOrUpdateCachedBootstrapImpl(authUser, session.getSessionId(), params.build());
        CountDownLatch latch = null;
        vizqlSessionRoute.updateRouteInformation(session.getSessionId());

        Pair<CountDownLatch, Boolean> latchAndIsDeferred = new Pair<CountDownLatch, Boolean>(null, false);
        if(response.getIsCacheHit()) {
            latchAndIsDeferred = scheduleFullBootstrap(session.getSessionId(), authUser, params, allowDeferredBootstrap);
        } else {
            session.markAsBootstrapped();
        }
        boolean incrementViewCount = session.getAttributes().getIncrementViewCount();
        return new WorkbookLoadResult(session, response, latchAndIsDeferred.first, latchAndIsDeferred.second,
                                        incrementViewCount);
    }

    // NOTE: This method does not acquire any lock itself; the caller must hold the
    // session and worker locks while calling it.
    private void setupBootstrapSessionWithWithWorkerLock(BootstrapParams params,
                                                         IAuthenticatedUser authUser,
                                                         VizqlWorkerBootstrap.BootstrapWorkerParameters.Builder bootstrapSessionActionParams,
                                                         Integer workbookId) throws Exception {
        // With the out-of-process worker workaround flag on, none of the setup below runs. No
        // checkpoint view id is set, no keychain is prepared and no extract or acceleration paths
        // are mapped.
        if (m_app.getBool("features.OutOfProcVizqlWorkerWorkarounds")) {
            return;
        }

        IVizqlSession vizqlSession = params.getVizqlSession();

        // The checkpoint view id is resolved from the user, the workbook name, the session's last
        // admin sheet link and the unknown sheet-link params, then stored on the worker
        // parameters.
        int viewId = m_checkpointPermissionChecker.getCheckpointViewId(
                authUser.getUser(),
                vizqlSession.getWorkbookName(),
                vizqlSession.getAttributes().getLastAdminViewSheetLink(),
                params.getShowParams().getUnknownParams());
        bootstrapSessionActionParams.setCheckpointViewId(viewId);
        m_vizqlSessionKeychainManager.setupKeychainForLazyConnections(vizqlSession, params.getKeychainVersion(),
                                                                      params.getStickySessionKey());

        if (workbookId != null) {
            // Map the workbook's extract paths to this vizql session.
            m_extractStorageService.mapExtractPathsForWorkbook(vizqlSession.getSessionId().toString(), workbookId);
            // Acceleration state and materialized view paths are mapped only when the prototype
            // property is present and true; an absent property counts as false.
            if ((boolean) m_app.getProperty("features.AdaptiveDataAccelerationPrototype",
                    Boolean.class)
                    .orElse(false)) {
                m_materializedViewSessionService.setAccelerationStatesForWorkbook(
                        vizqlSession.getSessionId().toString(), workbookId, authUser.getSiteId());
                m_materializedViewService.mapMaterializedViewPathsForWorkbook(
                        vizqlSession.getSessionId().toString(), workbookId);
            }
        }
    }

    // Return the map of timestamps when the workbook's published extracts were last refreshed or published.
    // Key: non-null, hidden datasource name of the extract. Also known as the extract id.
    // Value: epoch time in millis when the extract was last refreshed or published depending on what is more recent.
    //        Extracts without a name or without an update time are omitted.
    // Errors are swallowed - exceptions are logged as errors.  The result may be an empty map.
    @VisibleForTesting
    protected Map<String, Long> getTimestampsByExtract(Integer workbookId,
                                                       IAuthenticatedUser authUser) {
        // Catches Throwable, not just Exception, so even an Error from the lookup yields an empty
        // map after being logged.
        if (m_datasourceService != null) {
            try {
                return getTimestampsByExtractImpl(workbookId, authUser);
            } catch (Throwable t) {
                m_logger.error("LoadVizUsesRefreshedExtract: exception!", t);
            }
        }
        return new HashMap<>();
    }

    private Map<String, Long> getTimestampsByExtractImpl(Integer workbookId,
                                                         IAuthenticatedUser authUser) {
        Map<String, Long> timestampsByExtract = new HashMap<>();

        // Non-positive workbook ids are pseudo workbooks without published extracts.
        if (workbookId < 1) {
            m_logger.info("Skip getting extract timestamps for pseudo workbookId=" + workbookId);
            return timestampsByExtract;
        }

        List<ProxyAndPublishedDatasource> dsList =
                m_datasourceService.getPublishedExtracts(authUser, workbookId);
        // A null list from the service is treated the same as a workbook with no published
        // extracts.
        if (dsList == null) {
            return timestampsByExtract;
        }

        for (ProxyAndPublishedDatasource dsProxyAndPublished : dsList) {
            String name = dsProxyAndPublished.dsProxy.getHiddenName();
            Date latestRefreshOrPublish = dsProxyAndPublished.dsPublished.getExtractsLatestRefreshOrPublishedAt();
            // An empty name is checked first, then a missing date; only entries with both a name
            // and a date are kept.
            if (Strings.isNullOrEmpty(name)) {
                m_logger.warn("LoadVizUsesRefreshedExtract: missing datasource name for datasource_id={}, site_id={}",
                              dsProxyAndPublished.dsProxy.getId(), authUser.getSiteId());
            } else if (latestRefreshOrPublish == null) {
                m_logger.warn("LoadVizUsesRefreshedExtract: no update time for"
                        + " datasource_id={} site_id={} name={}",
                              dsProxyAndPublished.dsProxy.getId(), authUser.getSiteId(), name);
            } else {
                // A repeated hidden name overwrites the earlier entry, so the last one in the list
                // wins. The value is milliseconds since the epoch from Date.getTime.
                timestampsByExtract.put(name, latestRefreshOrPublish.getTime());
                m_logger.info(String.format("LoadVizUsesRefreshedExtract: Extract name=%s latestRefreshOrPublish=%s",
                                            name, latestRefreshOrPublish.toString()));
            }
        }

        return timestampsByExtract;
    }

    /**
     * True only when the PII setting is on, the session is workbook authoring, the workbook id is
     * positive and the requesting user is not the owner. An owner editing workbook 12 gets false
     * and another user gets true, while ids of 0 or less always give false.
     */
    private boolean shouldRemovePii(IVizqlSession vizqlSession, IAuthenticatedUser authUser, Integer workbookId) {
        if (m_shouldRemovePiiForNonOwner && VizqlSessionType.WORKBOOK_AUTHORING == vizqlSession.getSessionType()) {
            if (workbookId > 0) {
                IWorkbook workbook = m_workbookService.getWorkbook(authUser, workbookId);
                return authUser.getUserId() != workbook.getOwnerId();
            }
        }
        return false;
    }

    /**
     * Fills in the remaining request fields and the worker setup, then picks the clone or in-place
     * cached path. Every request field must be set before the request builder is attached to the
     * worker parameters, and setup under the worker lock runs before the worker is called.
     */
    private WorkbookLoadResult bootstrapSession(BootstrapParams params,
                                                IVizqlSessionRoute vizqlSessionRoute,
                                                IAuthenticatedUser authUser,
                                                BootstrapRequestParameters.Builder bootstrapRequestParams,
                                                BootstrapWorkerParameters.Builder bootstrapSessionActionParams,
                                                boolean needsClone) throws Exception {
        IVizqlSession vizqlSession = params.getVizqlSession();
        vizqlSession.getAttributes();
        bootstrapRequestParams.setKeychainForSubscriptions(m_vizqlSessionKeychainManager.getKeychainForSubscriptions(vizqlSession));

        // Pass the last refresh/publish timestamps of the workbook's published extracts.
        Integer workbookId = vizqlSession.getWorkbookId();
        // Timestamps are looked up only when the extract-timestamp setting is on. Each map entry
        // becomes one name-and-timestamp entry on the request, and the time spent on the lookup is
        // logged.
        if (m_shouldFetchExtractTimestamps) {
            Stopwatch timer = Stopwatch.createStarted();
            Map<String, Long> timestampsByExtract = getTimestampsByExtract(workbookId, authUser);
            timestampsByExtract.forEach((extract, timestamp) ->
                    bootstrapRequestParams.addExtractTimestamps(
                            VizqlWorkerBootstrap.ExtractAndTimestamp.newBuilder()
                                    .setName(extract)
                                    .setTimestamp(timestamp)));
            timer.stop();
            m_logger.info(String.format(
                    "LoadVizUsesRefreshedExtract: Get published extract timestamps for workbookId=%d found count=%d and took elapsed=%d ms",
                    workbookId, timestampsByExtract.size(), timer.elapsed(TimeUnit.MILLISECONDS)));
        }

        // The PII decision is made before the worker lock is taken; it may load the workbook to
        // compare its owner.
        bootstrapSessionActionParams.setRemovePii(shouldRemovePii(vizqlSession, authUser, workbookId));

        // instead of locking separately; just lock once
        m_vizqlSessionAspect.acquireAndReleaseSessionWithWorkerLock(() -> {
            setupBootstrapSessionWithWithWorkerLock(params, authUser, bootstrapSessionActionParams, workbookId);
            return null;
        }, params);

        // Data freshness deltas for the workbook, passed to the worker with the bootstrap request.
        ImmutablePair<Long, Integer> ret = m_cachingPoliciesService.getDataFreshnessDeltas(null, workbookId,
                authUser.getSiteId());
        // The first value is treated as milliseconds and turned into whole minutes with integer
        // division, so 5,400,000 gives 90 and 119,999 gives 1. The second value is passed on
        // unchanged.
        int freshnessDeltaMinutes = (int) (ret.getLeft() / 1000 / 60);
        bootstrapRequestParams.setQueryCacheDelta(freshnessDeltaMinutes);
        int customDeltaMinutes = ret.getRight();
        bootstrapRequestParams.setWorkbookCustomFreshnessMinutes(customDeltaMinutes);

        // The protobuf builder setter builds the request builder at this point, so any request
        // field set after this line would not reach the worker.
        bootstrapSessionActionParams.setRequestParams(bootstrapRequestParams);
        if (mustCloneVizqlSession(vizqlSession, needsClone)) {
            return bootstrapClonedSessionWithCaching(vizqlSessionRoute, authUser, vizqlSession,
                                                       bootstrapSessionActionParams,
                                                       params.getAllowDeferredBootstrap());
        } else {
            return bootstrapSessionWithCaching(vizqlSessionRoute, authUser, vizqlSession,
                                               bootstrapSessionActionParams,
                                               params.getAllowDeferredBootstrap());
        }
    }

    /**
     * A recovery needs a non-empty old session id and at least one ticket; if either is missing,
     * the request is a normal bootstrap.
     */
    private boolean areWeAttemptingARecovery(BootstrapParams params) {
        if (Strings.isNullOrEmpty(params.getRecoveryOldSessionId())) {
            return false;
        }
        if (params.getRecoveryTickets() == null || params.getRecoveryTickets().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Entry point. With the site flag EnableDuplicateBootstrapsUseFirstResponse off, each request
     * bootstraps on its own. With it on, non-clone requests go through the merge barrier and the
     * count of merged requests is logged. The bootstrap logger is closed whether this returns or
     * throws.
     */
    @Override
    public BootstrapResponse handleRequest(IAuthenticatedUser authUser, BootstrapParams params) throws Exception {
        try (LogBootstrap logger = new LogBootstrap(m_logger, params, authUser)) {
            if (!m_featureFlagService.isEnabledForSite("EnableDuplicateBootstrapsUseFirstResponse",
                    authUser.getSiteLuid())) {
                return handleRequestByBootstrapping(authUser, params, logger);
            }
            // Requests that need clones can't be merged: if a needs-clone request were
            // merged with other requests for the same session, the needs-clone flag
            // would not be applied properly to all of them.
            DuplicateRequestMergeBarrier.ProcessRequestResult<BootstrapResponse> result;
            // A clone request bypasses the barrier. Its direct response is wrapped in the same
            // result type, so the logging below covers both paths.
            if (params.getNeedsClone()) {
                result = new DuplicateRequestMergeBarrier.ProcessRequestResult<>(
                        handleRequestByBootstrapping(authUser, params, logger));
            } else {
                result = m_duplicateRequestMergeBarrier.processRequest(
                        params,
                        inParams -> handleRequestByBootstrapping(authUser, inParams, logger));
            }
            logger.setNumDuplicateBootstrapRequests(result.numRequests);
            return result.response;
        }
    }

    /**
     * Runs one request end to end: session lookup, route lookup, parameter building, the bootstrap
     * inside the session aspect, the wait on the latch, then finalization.
     */
    private BootstrapResponse handleRequestByBootstrapping(final IAuthenticatedUser authUser,
            final BootstrapParams params, final LogBootstrap logger) throws Exception {
        // The session is looked up by the id the client sent, before the route may replace that
        // id.
        IImmutableVizqlSession requestedSession = m_sessionManager.findSession(params.sessionId);
        logger.setVizqlSessionType(requestedSession);

        if (areWeAttemptingARecovery(params)) {
            adjustParametersForSessionRecovery(params);
        }
        // The lookup uses the sticky key and client number as they stand after any recovery
        // adjustment.
        IVizqlSessionRoute vizqlSessionRoute = m_vizqlSessionRoutingManager.findRouteForSession(params.sessionId,
                                                                                        params.getStickySessionKey(),
                                                                                        params.getClientNum(),
                                                                                        requestedSession.hadDraftWhenCreated());
        logger.setRoute(vizqlSessionRoute);

        // Bootstrap a session (maybe clone, maybe don't if we can't)
        final boolean shouldCloneSession = adjustParamsBasedOnRoute(params, vizqlSessionRoute);

        // Both builders are created after adjustParamsBasedOnRoute, so they carry the route's
        // session id and client number.
        BootstrapRequestParameters.Builder bootstrapRequestParams = getInitialBootstrapRequestParams(params);
        BootstrapWorkerParameters.Builder bootstrapSessionActionParams = getInitialBootstrapParams(params);

        // The timer starts before the session is acquired, so both the logged lock wait and the
        // elapsed time reported later include time spent waiting for it.
        Stopwatch bootstrapTimer = Stopwatch.createStarted();
        WorkbookLoadResult result = (WorkbookLoadResult) m_vizqlSessionAspect.acquireAndReleaseSession(
            (WithSessionAspect.ICallable) () -> {
                logger.setSessionLockWaitMillis(bootstrapTimer.elapsed(TimeUnit.MILLISECONDS));

                IVizqlSession session = params.getVizqlSession();
                String workbookRevision = null;
                boolean isDraft = false;
                // A missing session or missing attributes leave the logged revision null and the
                // draft flag false.
                if (session != null) {
                    IVizqlSessionAttributes sessionAttributes = session.getAttributes();
                    if (sessionAttributes != null) {
                        workbookRevision = sessionAttributes.getWorkbookRevision();
                        isDraft = sessionAttributes.getDraftExists();
                    }
                }
                logger.setWorkbookRevision(workbookRevision);
                logger.setIsDraft(isDraft);

                WorkbookLoadResult innerResult = bootstrapSession(
                        params, vizqlSessionRoute, authUser, bootstrapRequestParams,
                        bootstrapSessionActionParams, shouldCloneSession);

                BootstrapResponse innerResponse = innerResult.getResponse();
                // For a deferred bootstrap, the worker parameter builder is saved on the session
                // together with this handler, whose performDeferredBootstrap takes such
                // parameters. The builder already has returnEmptyResult set.
                if (innerResponse.getIsDeferredBootstrap()) {
                    session.setParamsForDeferredBootstrap(bootstrapSessionActionParams, this);
                    VizqlServicePerformanceCounters.getInstance().incrementBootstrapsDeferred();
                }

                State.setCurrentSheet(innerResponse.getRepositoryUrl());
                return innerResult;
            }, params);

        BootstrapResponse response = result.getResponse();
        logger.setResult(response.getBootstrapResult());
        logger.setIsDeferredBootstrap(response.getIsDeferredBootstrap());
        // The response holds the latch from scheduleFullBootstrap, which is null on a cache miss
        // or when deferred. This call happens after the session callable has returned, and the
        // scheduled task releases the latch only from inside its own session callable.
        response.await();
        bootstrapTimer.stop();
        // Elapsed seconds are milliseconds divided by 1000.0, so 2345 ms gives 2.345; the finalize
        // tasks report this value.
        finalizeBootstrap(result,
                          params.getIsOfflineMode(),
                          (float) (bootstrapTimer.elapsed(TimeUnit.MILLISECONDS) / 1000.0));
        IImmutableVizqlSession bootstrapedSession = result.getVizqlSession();
        logger.setVizqlSession(bootstrapedSession);
        // The client gets the id of the session actually bootstrapped, which is the clone's id
        // when a clone was made, along with the route's client number.
        response.setNewSessionId(bootstrapedSession.getSessionId());
        response.setNewClientNum(vizqlSessionRoute.getClientNum());
        return response;
    }

    /**
     * Property names shared by the product-usage event and the span event, so both reports use the
     * same keys.
     */
    enum TelemetryProperties {
        WORKBOOK_LUID("workbook_luid"),
        SITE_LUID("site_luid"),
        VIEW_LUID("view_luid"),
        USER_LUID("user_luid"),
        ELAPSED_IN_SEC("elapsed_in_sec"),
        IS_CACHE_HIT("is_cache_hit");

        private final String m_value;

        TelemetryProperties(String value) {
            m_value = value;
        }

        String getValue() {
            return m_value;
        }
    }

    /**
     * Sends one product-usage event in the bootstrap_elapsed_time category. A null user on the
     * authenticated user gives a null user luid, and the cache-hit flag is sent as the string true
     * or false.
     */
    protected void reportBootstrapElapsedTime(String siteLuid, String workbookLuid, String viewLuid
                                              , IAuthenticatedUser authUser, float elapsed, boolean isCacheHit) {
        IUser user = authUser.getUser();
        ProductUsageEvent event = new ProductUsageEvent(VIEW_LOADING_ELAPSED);
        event.setProperty(TelemetryProperties.WORKBOOK_LUID.getValue(), workbookLuid);
        event.setProperty(TelemetryProperties.SITE_LUID.getValue(), siteLuid);
        event.setProperty(TelemetryProperties.VIEW_LUID.getValue(), viewLuid);
        event.setProperty(TelemetryProperties.USER_LUID.getValue(), user == null ? null : user.getLuid());
        event.setProperty(TelemetryProperties.ELAPSED_IN_SEC.getValue(), elapsed);
        event.setProperty(TelemetryProperties.IS_CACHE_HIT.getValue(), String.valueOf(isCacheHit));

        m_telemetryHelper.getEventReporter().report(event);
    }

    /**
     * Adds a bootstrap_elapsed_time event to the current tracing span with the same values but
     * typed: elapsed as a double and cache hit as a boolean. The user luid attribute is left out
     * entirely when there is no user.
     */
    protected void endeavourReportBootstrapElapsedTime(String siteLuid, String workbookLuid, String viewLuid
                                              , IAuthenticatedUser authUser, float elapsed, boolean isCacheHit) {
        IUser user = authUser.getUser();
        Span span = Endeavour.getTracer().getCurrentSpan();
        Attributes.Builder attributeBuilder = Attributes.newBuilder();
        attributeBuilder.setAttribute(AttributeName.Standard.WORKBOOK_LUID, AttributeValue.stringAttributeValue(workbookLuid));
        attributeBuilder.setAttribute(AttributeName.Standard.SITE_LUID, AttributeValue.stringAttributeValue(siteLuid));
        attributeBuilder.setAttribute(AttributeName.create(TelemetryProperties.VIEW_LUID.getValue()), AttributeValue.stringAttributeValue(viewLuid));
        if (user != null) {
            attributeBuilder.setAttribute(AttributeName.Standard.USER_LUID, AttributeValue.stringAttributeValue(user.getLuid()));
        }
        attributeBuilder.setAttribute(AttributeName.create(TelemetryProperties.ELAPSED_IN_SEC.getValue()), AttributeValue.doubleAttributeValue(elapsed));
        attributeBuilder.setAttribute(AttributeName.create(TelemetryProperties.IS_CACHE_HIT.getValue()), AttributeValue.booleanAttributeValue(isCacheHit));

        span.addEvent("bootstrap_elapsed_time", attributeBuilder.build());
    }
}
