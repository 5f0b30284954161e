/*
 * Audits a user's move to a different sheet after a VizQL command runs. preProcess records the
 * active sheet name on the CommandParams, and postProcess compares it with the sheet that is
 * active afterwards. On a change in a session with a positive workbook id, postProcess refreshes
 * the session's capabilities on the calling thread. It then submits a task to a site-isolated
 * thread pool that writes the access audit, view usage and usage stats. The pool is created in
 * init from configuration and drained in shutDown, so submissions only work between those two
 * lifecycle callbacks.
 */
package com.elverel.model.vizql.service.command;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.views.usage.IViewUsageStatRecorder;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionAttributes;
import com.elverel.model.vizql.session.VizqlSessionType;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.IVizqlAuthorizationService;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class AccessViewInterceptor implements ICommandInterceptor {

    protected Logger m_logger = LoggerFactory.getLogger(AccessViewInterceptor.class);
    IAppConfig m_app;
    IFeatureFlagService m_featureFlagService;

    IWorkbookService m_workbookService;
    /**
     * This is the only dependency set by field injection, so it is not assigned in the
     * constructor.
     */
    @Autowired
    IDatasourceService m_datasourceService;
    IAuditService m_auditService;
    IAuthorizationService m_authorizationService;
    private IVizqlAuthorizationService m_vizqlAuthorizationService;
    private IWorkbookDao m_workbookDao;
    private SiteContextDecorator m_siteContextDecorator;
    IUsageStatsService m_usageStatsService;
    final IViewUsageStatRecorder m_viewUsageStatRecorder;

    /**
     * Built in init and shut down in shutDown; it stays null until init has run.
     */
    ExecutorService m_threadPool;

    @Autowired
    public AccessViewInterceptor(IAppConfig app,
                                 IFeatureFlagService featureFlagService,
                                 IWorkbookService workbookService,
                                 IAuditService auditService,
                                 IAuthorizationService authorizationService,
                                 IVizqlAuthorizationService vizqlAuthorizationService,
                                 IWorkbookDao workbookDao,
                                 SiteContextDecorator siteContextDecorator,
                                 IUsageStatsService usageStatsService,
                                 IViewUsageStatRecorder viewUsageStatRecorder) {
        m_app = app;
        m_featureFlagService = featureFlagService;
        m_workbookService = workbookService;
        m_auditService = auditService;
        m_authorizationService = authorizationService;
        m_vizqlAuthorizationService = vizqlAuthorizationService;
        m_workbookDao = workbookDao;
        m_siteContextDecorator = siteContextDecorator;
        m_usageStatsService = usageStatsService;
        this.m_viewUsageStatRecorder = viewUsageStatRecorder;
    }

    @PostConstruct
    void init() {
        // Fixed pool size read from configuration; Executors.newFixedThreadPool throws
        // IllegalArgumentException if the value is zero or negative.
        int threads = m_app.getInt("vizqlserver.accessviewinterceptor.threads");
        // Tasks submitted here run on the fixed pool wrapped by the site context decorator, so the
        // audit work happens off the request thread.
        m_threadPool = new SiteIsolationExecutor(m_siteContextDecorator, Executors.newFixedThreadPool(threads));
    }

    @PreDestroy
    protected void shutDown() {
        shutdownAndAwaitTermination(m_threadPool);
    }

    /**
     * Two-phase shutdown: a graceful stop, then a forced one, each waiting up to 10 seconds, so
     * closing can take about 20 seconds in the worst case.
     */
    void shutdownAndAwaitTermination(ExecutorService pool) {
        pool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(10, TimeUnit.SECONDS)) {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(10, TimeUnit.SECONDS))
                    System.err.println("Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            pool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public CommandParams preProcess(CommandParams p) {
        // Captures the sheet shown before the command, so postProcess can tell whether the command
        // switched sheets.
        p.activeSheetPreProcess = p.getVizqlSession().getNativeSession().GetActiveSheetName();
        return p;
    }

    /**
     * Always returns r unchanged. Every failure, including those from the capability refresh, is
     * logged rather than thrown, so auditing never changes the command's outcome.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams p, VizqlWorkerCommand.CommandResult r) {
        try {
            IVizqlSession session = p.getVizqlSession();
            String activeSheetPostProcess = session.getNativeSession().GetActiveSheetName();
            // Don't need to audit if we were on the same sheet not trying to switch a view
            if (activeSheetPostProcess.equals(p.activeSheetPreProcess)) {
                return r;
            }

            IVizqlSessionAttributes attrs = session.getAttributes();
            Integer workbookId = session.getWorkbookId();

            // For example, a workbook id of 0 or null means there is no published workbook to
            // audit, so the result is returned as-is.
            if (workbookId == null || workbookId <= 0) {
                return r;
            }

            // Each value the async task needs is read here on the request thread and captured as a
            // final local, so the task does not read the session later.
            final IAuthenticatedUser authUser = session.getAuthenticatedUser();
            session.getWorkbookName();
            final Integer userId = authUser.getUserId();
            final Integer siteId = authUser.getSiteId();
            final boolean incrementViewCount = attrs.getIncrementViewCount();
            final boolean isAuthoring = session.getSessionType().isAuthoring();
            final String activeSheetName = activeSheetPostProcess;
            // The native device-type number is mapped to the protobuf layout enum; the task uses
            // it only to build the device string.
            final VizqlWorkerBootstrap.DashboardDeviceLayout deviceType = VizqlWorkerBootstrap.DashboardDeviceLayout.forNumber(session.getNativeSession().GetCurrentDeviceType());
            // The lookup is made as the session user; a null result skips both the capability
            // refresh and the audit.
            final IWorkbook workbook = m_workbookService.findById(authUser, workbookId);

            if (workbook != null) {
                // Runs before the task is submitted, so the session's capabilities already match
                // the new sheet when the command result goes back.
                refreshSessionCapabilities(session, activeSheetName, workbook.getId(), authUser, siteId);

                // Kick off an async job to look up and audit the view we are now on
                m_threadPool.submit(new Runnable() {
                    @Override
                    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
                    public void run() {
                        try {
                            // The view lookup and usage writes run as the site's service process
                            // user, not the session user.
                            final IAuthenticatedUser serviceUser =
                                    m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
                            final IView view = m_workbookService.findViewByNameAndWorkbook(serviceUser,
                                                                                           activeSheetName, workbook.getId());
                            String deviceTypeString = null;
                            // The DEFAULT layout is sent as null; any other layout is sent as its
                            // constant name in lower case.
                            if (deviceType != VizqlWorkerBootstrap.DashboardDeviceLayout.DEFAULT) {
                                deviceTypeString = deviceType.toString().toLowerCase();
                            }

                            // The access audit is written for the session user even when no view
                            // matched the sheet name, so view may be null here.
                            m_auditService.auditAccessView(userId, view, isAuthoring);

                            // View usage is recorded only for a found view in a session that
                            // counts views. When public.view_analytics.enabled is true, authoring
                            // sessions are left out; for example, an authoring session with that
                            // setting on records nothing.
                            if (view != null && incrementViewCount &&
                                (!isAuthoring || !m_app.getBool("public.view_analytics.enabled"))) {
                                Date viewedAt = new Date();
                                m_viewUsageStatRecorder.auditAccessView(serviceUser.getUserId(), view.getId(),
                                                                        view.getWorkbook().getRepositoryUrl(),
                                                                        siteId,
                                                                        deviceTypeString,
                                                                        viewedAt);

                                // With the flag on, usage is recorded for the view and for each
                                // published datasource the view uses; with it off, only the view
                                // is recorded. All entries share the same viewedAt time.
                                if (m_featureFlagService.isEnabled("CMPMetricsAggregationsToUsageStats", null)) {
                                    final IAuthenticatedUser authenticatedServiceProcessUser = m_authorizationService
                                        .getAuthenticatedServiceProcessUser(siteId);
                                    m_usageStatsService.recordUsage(authenticatedServiceProcessUser, ContentType.VIEW, view.getId(), viewedAt);
                                    Collection<Integer> datasourceIdsForView = m_datasourceService.getPublishedDatasourceIdsForViewId(
                                        authenticatedServiceProcessUser, view.getId());
                                    for(Integer datasourceId : datasourceIdsForView) {
                                        m_usageStatsService.recordUsage(authenticatedServiceProcessUser, ContentType.DATASOURCE, datasourceId, viewedAt);
                                    }
                                } else {
                                    /** USAGE STATS **/
                                    // Record new view usage stats
                                    m_usageStatsService.recordUsage(serviceUser, ContentType.VIEW, view.getId(), viewedAt);
                                }
                            }
                        } catch (Exception e) {
                            // Task failures are logged on the pool thread and never reach the
                            // caller.
                            m_logger.error("Failed auditing access view.", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            m_logger.error("Failed auditing access view.", e);
        }
        return r;
    }

    /**
     * Updates the native session's capabilities to those the user has on the newly active sheet.
     * Only applies to WORKBOOK_VIEW sessions.
     */
    private void refreshSessionCapabilities(IVizqlSession session, String activeSheetName, Integer workbookId, IAuthenticatedUser authUser, Integer siteId) {
        // Sessions of other types keep their capabilities unchanged.
        if (session.getSessionType() != VizqlSessionType.WORKBOOK_VIEW) {
            // We only modify capabilities for WORKBOOK_VIEW
            return;
        }
        final Workbook dbWorkbook = m_workbookDao.findBySiteIdAndId(siteId, workbookId);
        final List<View> existingViews = m_workbookDao.getViewInfo(dbWorkbook);
        // The matching view is found by exact name among the workbook's views; findAny returns any
        // one match if several share a name, and a missing name leaves capabilities unchanged.
        final View view = existingViews.stream().filter((v) -> activeSheetName.equals(v.getName())).findAny().orElse(null);
        if (view != null) {
            final Set allowedCapabilities = m_vizqlAuthorizationService.getCapabilitiesForVizViewing(authUser, view.getId(), false);
            // The allowed capability set is turned into an enum set, and its bit mask replaces the
            // native session's capabilities.
            final Capabilities.SetOfCapabilities caps = Capabilities.getEnumCapabilities(allowedCapabilities);
            session.getNativeSession().SetCapabilities(caps.getBitMask());
        }
    }

    @Override
    public void postFinally(CommandParams p) {
        // no-op
    }
}
