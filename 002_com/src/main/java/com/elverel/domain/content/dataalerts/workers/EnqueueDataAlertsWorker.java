/*
 * Queues one CheckDataAlert background job per data alert that needs checking. When execute gets a
 * single non-empty list argument, it treats it as a target type name and object id, finds the
 * dependent workbooks and queues jobs for their alerts in the current job's site. Otherwise it
 * walks every site and queues jobs for alerts due a time check. Both paths skip sites where alerts
 * cannot be processed, page alert ids in batches of 100, and share one queueing loop in which the
 * alert service can skip each alert. The loop counts only the jobs actually queued.
 */
package com.elverel.domain.content.dataalerts.workers;

import com.google.common.collect.Sets;
import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ITask.TargetType;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.SiteIterable;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.logging.StructuredLogging;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Top level worker for data alerts, responsible for enqueueing jobs that check if
 * alerts should send a notification.
 */
@Component
public class EnqueueDataAlertsWorker extends AbstractWorker
{
    private final IDataAlertService m_dataAlertService;
    private final IWorkbookService m_workbookService;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private Logger m_logger = LoggerFactory.getLogger(EnqueueDataAlertsWorker.class);

    @Autowired
    public EnqueueDataAlertsWorker(IBackgroundJobService backgroundJobService, IDataAlertService dataAlertService,
            IWorkbookService workbookService, ISiteService siteService, IAuthorizationService authorizationService, IInternationalizationService i18nService)
    {
        // The base class keeps the background job service, which is later reached as
        // m_backgroundJobService to queue jobs.
        super(backgroundJobService, i18nService);
        m_dataAlertService = dataAlertService;
        m_workbookService = workbookService;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
    }

    @Override
    @StructuredLogging("EnqueueDataAlertsWorker.getImplementedJobType")
    public BackgroundJobType getImplementedJobType()
    {
        // This is the same job type that addTaskToBackgroundJobQueue queues, so scheduled tasks
        // come back to this worker.
        return BackgroundJobType.EnqueueDataAlerts;
    }

    @Override
    @Instrumented("worker.enqueueDataAlerts.execute")
    @Trace(dispatcher = true, metricName = "worker.enqueueDataAlerts.execute")
    @StructuredLogging("EnqueueDataAlertsWorker.execute")
    public void execute(final Object ... args)
    {
        addNote("Retrieving data alerts that must be evaluated...");
        // Only a lone argument is read, and it is cast unchecked to a list, so a lone non-list
        // argument throws ClassCastException. For example, args of [["Datasource", 42]] take the
        // extract-refresh path, while no args, several args or an empty list take the time-based
        // path.
        List<Object> argsAsList = args.length == 1 ? (List<Object>)args[0] : null;
        if (argsAsList != null && !argsAsList.isEmpty())
            enqueueExtractRefreshDataAlerts(argsAsList);
        else
            enqueueTimeToCheckAlerts();
        addNote("Complete.");
    }

    @Override
    @StructuredLogging("EnqueueDataAlertsWorker.runIfSiteSuspended")
    public boolean runIfSiteSuspended(Object... args)
    {
        // Reports that this job should not run while its site is suspended.
        return false;
    }

    /**
     * Time-based data alert jobs are created by this worker to check all alerts.
     */
    @Override
    @StructuredLogging("EnqueueDataAlertsWorker.addTaskToBackgroundJobQueue")
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // The task type is checked only when assertions are enabled. The task's contents are
        // otherwise ignored and the job type is queued without arguments.
        assert (task.getType() == ITask.TaskType.EnqueueDataAlertsTask);
        m_backgroundJobService.queueJob(BackgroundJobType.EnqueueDataAlerts);
    }

    @StructuredLogging("EnqueueDataAlertsWorker.enqueueTimeToCheckAlerts")
    void enqueueTimeToCheckAlerts()
    {
        // This server-wide service user is used only to enumerate sites. Each site then gets its
        // own service user below.
        final IAuthenticatedUser serverProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        final Iterable<ISite> sites = SiteIterable.newSitesIterable(serverProcessUser, m_siteService);

        for (ISite site : sites)
        {
            // A per-site user scopes both the enabled check and the alert id queries to this site.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
            boolean isSiteAlertsEnabled = m_dataAlertService.dataAlertsCanBeProcessedOnUserSite(serviceProcessUser);
            m_logger.debug(String.format("Data Alerts on siteName: %s are %s.", site.getName(), isSiteAlertsEnabled ? "enabled" : "disabled. "));
            if (isSiteAlertsEnabled)
            {
                m_logger.debug(String.format("Creating tasks for data alerts checks for siteId: %s", site.getId()));
                // Alert ids are fetched through the lambda in pages of 100, using the start id and
                // size it is given. The pages are flattened into one sequence of ids, and
                // Function.identity() leaves each id unchanged.
                Iterable<Integer> shardedAlertIds = DomainIterableUtil.newFlattenedIterable(100, (startId, size) -> {
                    return m_dataAlertService.getDataAlertIdsForTimeCheck(serviceProcessUser, site.getId(), startId, size);
                }, Function.identity());
                // False marks these checks as time-based. The flag reaches both
                // skipAndUpdateLastChecked and the queued job's arguments.
                int taskCount = addCheckDataAlertTasksToBackgroundJobQueue(serviceProcessUser, site, false, shardedAlertIds);
                m_logger.debug(String.format("Finished creating %d tasks for data alerts check for siteId: %s", taskCount, site.getId()));
            }
        }
    }

    /**
     * Extract-refresh based data alert jobs are created by this worker for the alerts on workbooks
     * dependent on the given datasource or workbook.
     */
    @StructuredLogging("EnqueueDataAlertsWorker.enqueueExtractRefreshDataAlerts")
    void enqueueExtractRefreshDataAlerts(List<Object> argsAsList)
    {
        // Expected layout is index 0 holding a TargetType name as a String and index 1 holding an
        // Integer id. An unknown name makes valueOf throw IllegalArgumentException, and a list
        // with one element throws IndexOutOfBoundsException.
        TargetType targetType = TargetType.valueOf((String)argsAsList.get(0));
        Integer objectId = (Integer)argsAsList.get(1);
        // The site comes from the currently running job, not from the arguments. The server-wide
        // service user is used to look it up.
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), m_currentJob.getSiteId());
        Integer siteId = site.getId();
        
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        boolean isSiteAlertsEnabled = m_dataAlertService.dataAlertsCanBeProcessedOnUserSite(serviceProcessUser);
        m_logger.info(String.format("Data Alerts on site %s are %s.", site.getName(), isSiteAlertsEnabled ? "enabled" : "disabled. "));
        if (isSiteAlertsEnabled)
        {
            m_logger.info(String.format("Started creating tasks for Data Alerts check dependent on %s[%s]", targetType, objectId));
            // This may be an empty set, for example a datasource with no connected workbooks. In
            // that case the id query has nothing to match and no tasks are created.
            Set<Integer> workbookIds = getDependentWorkbookIds(serviceProcessUser, targetType, objectId);
            Iterable<Integer> shardedAlertIds = DomainIterableUtil.newFlattenedIterable(100, (startId, size) -> {
                return m_dataAlertService.getDataAlertIdsForWorkbooks(serviceProcessUser, siteId, workbookIds, startId, size);
            }, Function.identity());
            // True marks these as extract-refresh checks, which lets skipAndUpdateLastChecked and
            // the CheckDataAlert job tell them apart from time-based ones.
            int taskCount = addCheckDataAlertTasksToBackgroundJobQueue(serviceProcessUser, site, true, shardedAlertIds);
            // taskCount counts queued jobs, so it can be lower than the number of alerts found
            // when some are skipped or fail to queue.
            addNote(String.format("Created Check Data Alerts tasks for %s alerts defined in %s workbooks.", taskCount, workbookIds.size()));
            m_logger.debug(String.format("Finished creating %d tasks for Data Alerts check dependent on %s[%s]", taskCount, targetType, objectId));
        }
    }

    /**
     * Get the workbook ids dependent on the input object type and id.
     * 
     * @param authUser the user used to look up connected workbooks.
     * @param objectType the object type dependencies.
     * @param objectId the objectId to find dependencies for.
     * @return a set of workbook ids dependent on the input objectType and id.
     */
    @StructuredLogging("EnqueueDataAlertsWorker.getDependentWorkbookIds")
    private Set<Integer> getDependentWorkbookIds(IAuthenticatedUser authUser, TargetType objectType, Integer objectId)
    {
        m_logger.debug(String.format("Determining ids of workbook(s) dependent on %s[%s]", objectType, objectId));
        Set<Integer> workbookIds;
        // A Workbook target yields a set holding only its own id. Any type other than Workbook or
        // Datasource throws, which ends the whole execute call.
        if (objectType == TargetType.Workbook)
            workbookIds = Sets.newHashSet(objectId);
        else if (objectType == TargetType.Datasource)
            workbookIds = m_workbookService.getConnectedWorkbookIdsForDatasourceIds(authUser, objectId).stream().collect(Collectors.toSet());
        else
            throw new TableauRuntimeException("Unknown object type",
                    new ServerStatusInfo(new TableauErrorCode(69445428), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        return workbookIds;
    }

    /**
     * Insert tasks into the backgroundJobs queue for checking data alerts.
     * 
     * @param site the site where the data alerts reside
     * @param isExtractRefreshDataAlerts indicates if the data alerts are checked because of an extract refresh.
     * @param dataAlertIds a list of dataAlert ids
     */
    @StructuredLogging("EnqueueDataAlertsWorker.addCheckDataAlertTasksToBackgroundJobQueue")
    private int addCheckDataAlertTasksToBackgroundJobQueue(IAuthenticatedUser user, ISite site, boolean isExtractRefreshDataAlerts, Iterable<Integer> dataAlertIds)
    {
        // Counts only jobs that were actually queued, not every alert id visited.
        int createdJobCount = 0;
        for (Integer dataAlertId : dataAlertIds)
        {
            try
            {
                // The alert service decides whether to skip the alert and updates its last-checked
                // state. A skipped alert gets no job and is not counted.
                if (m_dataAlertService.skipAndUpdateLastChecked(user, dataAlertId, isExtractRefreshDataAlerts))
                    continue;
                BackgroundJobParams.Builder builder = BackgroundJobParams.builder(BackgroundJobType.CheckDataAlert);
                // The job arguments are, in order, the extract-refresh flag, the alert id and -1.
                // The job is tied to the site's id.
                builder.withArgs(isExtractRefreshDataAlerts, dataAlertId, -1).withSiteId(site.getId());
                m_logger.info("Adding dataAlertId: " + dataAlertId + " to background queue.");
                m_backgroundJobService.queueJob(builder.build());
                // This is incremented only after queueJob returns. An alert whose checks or
                // queueing throw goes to the catch below uncounted, and Errors are caught there
                // too, not just exceptions.
                createdJobCount++;
            }
            catch (Throwable e)
            {
                // Swallow errors here so we can continue queueing other data alerts
                m_logger.info("Error while enqueuing dataAlertId: " + dataAlertId, e);
            }
        }
        // For example, ten ids with two skipped and one throwing return 7.
        return createdJobCount;
    }

}
