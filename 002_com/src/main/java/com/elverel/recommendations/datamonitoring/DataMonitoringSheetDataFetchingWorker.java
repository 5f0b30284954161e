/*
 * Queues and runs a per-view data monitoring job that fetches a sheet's data and, when anything
 * new arrives, runs anomaly detection on it. addTaskToBackgroundJobQueue resolves the task's site,
 * checks site-level enablement, and queues a job holding the task's site id and arguments. When
 * the job runs, execute turns its single argument plus the job's site id into two sheet
 * identifiers, one for DataMonitoringDataFetchingJob and one for the library's
 * AnomalyDetectionService, and calls them in that order. Two jobs are only merged while both are
 * still waiting to start.
 */
package com.elverel.recommendations.datamonitoring;

import com.newrelic.api.agent.Trace;
import com.vallalor.datamonitoring.insight.training.AnomalyDetectionService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This worker executes the data monitoring data fetching job
 */
@Component
public class DataMonitoringSheetDataFetchingWorker extends AbstractWorker
{
    @Autowired
    public DataMonitoringSheetDataFetchingWorker(IBackgroundJobService i_backgroundJobService,
                                                 IInternationalizationService i_internationalizationService,
                                                 DataMonitoringConfigsInMonolith i_dmConfigs,
                                                 IAuthorizationService i_authorizationService,
                                                 ViewDataFetcher i_dataFetcher,
                                                 SheetMetadataFetcher i_sheetMetadataFetcher,
                                                 DataMonitoringSerializer i_dataMonitoringSerializer,
                                                 IDatabaseConnectionPool i_databaseConnectionPool,
                                                 IWorkbookService i_workbookService,
                                                 ISiteService siteService,
                                                 DataMonitoringDataFetchingJob dataFetchingJob,
                                                 AnomalyDetectionService anomalyDetectionService)
    {
        super(i_backgroundJobService, i_internationalizationService);

        m_configs = i_dmConfigs;
        m_authorizationService = i_authorizationService;
        m_dataFetcher = i_dataFetcher;
        m_sheetMetadataFetcher = i_sheetMetadataFetcher;
        m_serializer = i_dataMonitoringSerializer;
        m_databaseConnectionPool = i_databaseConnectionPool;
        m_workbookService = i_workbookService;
        m_siteService = siteService;
        m_dataFetchingJob = dataFetchingJob;
        m_anomalyDetectionService = anomalyDetectionService;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask i_task)
    {
        // The task type is checked only when Java assertions are enabled.
        assert (i_task.getType() == ITask.TaskType.DataMonitoringSheetDataFetchingTask);

        String jobType = getImplementedJobType().getJobType();

        // The site id may be null for a task that is not tied to a site.
        Integer siteId = i_task.getSiteId();

        // A task without a site id yields a null LUID, which the enablement check accepts and
        // replaces with an empty site id when it queries the online feature service.
        String siteLuid = null == siteId ? null : m_siteService.getSite(siteId).getLuid();

        // No user is passed, so only the site decides whether the job is queued. When the online
        // feature service is disabled, the server settings decide alone.
        if (!m_configs.isDataMonitoringEnabled(null, siteLuid))
        {
            // The log names the site when one is known; for example, site id 12 with LUID x gives
            // "the site (12, x)". Otherwise it names the server.
            String target = null == siteLuid ? "the server" : String.format("the site (%d, %s)", siteId, siteLuid);
            LOGGER.warn(jobType + " was not queued because the feature is disabled for " + target);
            return;
        }

        LOGGER.debug(jobType + " is being queued.");
        // The job carries the task's arguments (the view LUID first) and its site id, which
        // execute reads. A task without arguments queues a job without them.
        List<Object> args = i_task.getArgs();
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(BackgroundJobType.DataMonitoringSheetDataFetcher);
        // The site id is set only when it is present, so a server-level task queues a job that has
        // no site.
        if (null != siteId)
        {
            builder.withSiteId(siteId);
        }
        m_backgroundJobService.queueJob(builder.withArgs(null == args ? null : args.toArray()).build());
    }

    /**
     * Two background jobs are treated as the same only if the base comparison matches
     * and neither of them has started yet.
     */
    @Override
    public boolean compareJobs(IBackgroundJob i_job1, IBackgroundJob i_job2)
    {
        return super.compareJobs(i_job1, i_job2) &&
               i_job1.getStartedAt() == null &&
               i_job2.getStartedAt() == null;
    }

    @Override
    @Instrumented("worker.dataMonitoringSheetDataFetcher.execute")
    @Trace(dispatcher = true, metricName = "worker.dataMonitoringSheetDataFetcher.execute")
    public void execute(Object... args) throws Exception
    {
        final LocalSheetIdentifier sheetIdentifier = parseArgs(args);
        // The fetch must run first, because its result decides whether anomaly detection runs at
        // all. It takes the fetcher's own identifier type.
        boolean newDataFetched = m_dataFetchingJob.execute(sheetIdentifier.getDataFetcherSheetIdentifier());
        if (!newDataFetched)
        {
            LOGGER.info("No new data was fetched. Skipping anomaly detection for " + sheetIdentifier.getDataFetcherSheetIdentifier());
            return;
        }

        // Anomaly detection receives the library's identifier, which is built from the same four
        // values as the fetcher's.
        m_anomalyDetectionService.runAnomalyDetection(sheetIdentifier.getDataMonitoringLibSheetIdentifier());
    }
    @Override
    public boolean runIfSiteSuspended(Object... args)
    {
        return false;
    }
    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.DataMonitoringSheetDataFetcher;
    }

    private LocalSheetIdentifier parseArgs(Object[] i_args)
    {
        // Exactly one argument is accepted; any other count fails before any lookup is done.
        if (i_args.length != 1)
        {
            throw new IllegalArgumentException(String.format("Wrong number of arguments. Expected 1 but got %s", i_args.length));
        }

        // The single argument must be a list of strings whose first element is the view LUID. A
        // value of another type throws ClassCastException, either here or when the first element
        // is read, and a malformed UUID string makes UUID.fromString throw
        // IllegalArgumentException.
        final List<String> argsAsList = (List<String>) i_args[0];

        final UUID viewLuid = UUID.fromString(argsAsList.get(0));

        // Get the site id from the job itself
        final IBackgroundJob job = getCurrentJob();
        final int siteId = job.getSiteId();

        // Use the site's service process user for authorization
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // The view is resolved by its LUID as the service process user, and only its numeric id is
        // kept for the identifiers.
        IView userView = m_workbookService.getViewByLuid(user, viewLuid.toString());
        int viewId = userView.getId();

        final ISite site = m_siteService.getSite(siteId);
        // The site's LUID string is parsed into a UUID because both identifier types take UUIDs.
        UUID siteLuid = UUID.fromString(site.getLuid());

        return new LocalSheetIdentifier(viewLuid, viewId, siteLuid, siteId);
    }

    /**
     * Describes the same sheet and site twice: once as this package's SheetIdentifier for the data
     * fetching job, and once as the library's SheetIdentifier for anomaly detection.
     */
    private static class LocalSheetIdentifier
    {
        public LocalSheetIdentifier(UUID i_sheetLuid, int i_sheetId, UUID i_siteLuid, int i_siteId)
        {
            m_dataFetcherSheetIdentifier = new SheetIdentifier(i_sheetLuid, i_sheetId, i_siteLuid, i_siteId);

            m_dataMonitoringLibSheetIdentifier = new com.vallalor.datamonitoring.SheetIdentifier(i_sheetLuid, i_sheetId, i_siteLuid, i_siteId);
        }

        public com.vallalor.datamonitoring.SheetIdentifier getDataMonitoringLibSheetIdentifier()
        {
            return m_dataMonitoringLibSheetIdentifier;
        }

        public SheetIdentifier getDataFetcherSheetIdentifier()
        {
            return m_dataFetcherSheetIdentifier;
        }

        private final SheetIdentifier m_dataFetcherSheetIdentifier;
        private final com.vallalor.datamonitoring.SheetIdentifier m_dataMonitoringLibSheetIdentifier;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(DataMonitoringSheetDataFetchingWorker.class);

    private final DataMonitoringConfigsInMonolith m_configs;
    private final IAuthorizationService m_authorizationService;
    private final ViewDataFetcher m_dataFetcher;
    private final SheetMetadataFetcher m_sheetMetadataFetcher;
    private final DataMonitoringSerializer m_serializer;
    private final IDatabaseConnectionPool m_databaseConnectionPool;
    private final IWorkbookService m_workbookService;
	private final ISiteService m_siteService;
    private final DataMonitoringDataFetchingJob m_dataFetchingJob;
    private final AnomalyDetectionService m_anomalyDetectionService;
}
