package com.elverel.domain.content.datasources.tdsservice.workers;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.SiteIterable;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Worker for TDS Service transfer that enqueues other workers.
 */
@Component
public class TdsServiceTransferEnqueueWorker extends AbstractWorker {

    private static final Logger LOGGER = LoggerFactory.getLogger(TdsServiceTransferEnqueueWorker.class);

    private final IAppConfig m_app;

    private final TdsServiceTransferHelper m_transferHelper;

    private final ISiteService m_siteService;

    private final IAuthorizationService m_authorizationService;

    private final IDatasourceService m_datasourceService;

    /**
     * Creates a worker implementation to run the enqueuing logic for the transfer job.
     *
     * @param i_backgroundJobService The background job service
     * @param i_localizedStrings     The localized strings
     * @param i_i18nService          The i18n service
     * @param i_app                  The application config
     * @param i_transferHelper       The helper class for the TDS Service transfer
     * @param i_siteService          The site service
     * @param i_authorizationService The authorization service
     * @param i_datasourceService    The datasource service
     */
    public TdsServiceTransferEnqueueWorker(final IBackgroundJobService i_backgroundJobService,
                                           final ILocalizedStrings i_localizedStrings,
                                           final IInternationalizationService i_i18nService, final IAppConfig i_app,
                                           final TdsServiceTransferHelper i_transferHelper,
                                           final ISiteService i_siteService,
                                           final IAuthorizationService i_authorizationService,
                                           final IDatasourceService i_datasourceService) {
        super(i_backgroundJobService, i_localizedStrings, i_i18nService);
        m_app = i_app;
        m_transferHelper = i_transferHelper;
        m_siteService = i_siteService;
        m_authorizationService = i_authorizationService;
        m_datasourceService = i_datasourceService;
    }

    @Override
    @Instrumented("worker.tdsTransferEnqueue.execute")
    @Trace(dispatcher = true, metricName = "worker.tdsTransferEnqueue.execute")
    public void execute(Object... i_args) throws Exception {
        // Returning without throwing lets the job finish normally, with no notes added and no
        // transfers queued.
        if (!isTaskEnabled()) {
            LOGGER.debug("The TDS Service transfer is not enabled. Do not queue the enqueue any workers.");

            // complete the job, regardless
            return;
        }

        // This can be zero or negative when unfinished transfer jobs already meet the cap. In that
        // case the first datasource reached queues a continuation job instead of a transfer.
        int numberOfJobsToRun = getNumberOfJobsToRun();

        // tell the user what we are doing.
        this.addNote(String.format("Transferring up to %d more data sources...", numberOfJobsToRun));

        boolean startedAllTransferJobs =
                this.enqueueTdsTransferTasks(TdsServiceTransferEnqueueStartArgs.fromArgs(i_args),
                                             numberOfJobsToRun);

        if (!startedAllTransferJobs) {
            // Didn't queue everything on this pass. So, notify that we have to continue later.
            this.addNote("Have to stop. Will continue shortly.");
        } else {
            this.addNote("Completed.");
        }
    }

    @Override
    public boolean runIfSiteSuspended(Object... i_jobArgs) {
        return false;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.EnqueueTdsServiceTransfer;
    }

    @Override
    public void addTaskToBackgroundJobQueue(final ITask i_task) {
        if (!isTaskEnabled()) {
            LOGGER.debug("The TDS Service transfer is not enabled. Do not queue the enqueue worker.");
            return;
        }

        Preconditions.checkArgument(i_task.getType() == ITask.TaskType.EnqueueTdsServiceTransferTask,
                                    "Task was not of type EnqueueTdsServiceTransferTask");

        // At most one enqueue job is kept pending. The count covers every not-completed job of
        // this type, including one that is running now. enqueueNextPage does not go through this
        // check, so a continuation is queued even while the current enqueue job runs.
        if (remainingJobsCount(BackgroundJobType.EnqueueTdsServiceTransfer) > 0) {
            LOGGER.info("An instance of TdsServiceTransferEnqueueWorker is already queued to run. Don't queue another");
            return;
        }

        m_backgroundJobService.queueJob(BackgroundJobType.EnqueueTdsServiceTransfer);
    }

    /**
     * @return true if the TDS Service transfer is enabled in app config.
     */
    private boolean isTaskEnabled() {
        // A missing property means the transfer is disabled.
        return m_app.getProperty("tdsservice.transfer.enabled", Boolean.class).orElse(Boolean.valueOf(false));
    }

    /**
     * @return the number of jobs to run on this pass.
     */
    private int getNumberOfJobsToRun() {
        // a cap of zero or less means no limit
        final int maxJobsAllowed = m_app.getProperty("tdsservice.transfer.max_num_jobs", Integer.class).orElse(-1);

        // A missing property defaults to -1 and so also means no limit. For example, a cap of 50
        // with 20 unfinished transfer jobs gives 30, and with 60 unfinished it gives -10.
        if (maxJobsAllowed <= 0) {
            return Integer.MAX_VALUE;
        }

        int numberOfJobsRunning = remainingJobsCount(BackgroundJobType.TdsServiceTransfer);
        return maxJobsAllowed - numberOfJobsRunning;
    }

    /**
     * @return the number of remaining jobs of the input type.
     */
    private int remainingJobsCount(final BackgroundJobType i_jobType) {
        List<String> tdsTransferJobTypes = Arrays.asList(i_jobType.getJobType());
        return m_backgroundJobService.findNotCompletedJobsByType(tdsTransferJobTypes).size();
    }

    /**
     * Queue up {@link TdsServiceTransferEnqueueWorker}, with input arguments.
     *
     * @param i_enqueueArgs the args to pass in when the next enqueuer is run
     */
    private void enqueueNextPage(final TdsServiceTransferEnqueueStartArgs i_enqueueArgs) {
        // The continuation carries the site and datasource that were reached but not yet examined.
        // The next run reads them back through TdsServiceTransferEnqueueStartArgs.fromArgs.
        BackgroundJobParams jobParams = BackgroundJobParams
                .builder(BackgroundJobType.EnqueueTdsServiceTransfer)
                .withArgs(i_enqueueArgs.toBackgroundJobArgs())
                .build();
        m_backgroundJobService.queueJob(jobParams);
    }

    /**
     * Queue up a TDS Service transfer job, with input arguments.
     */
    private void enqueueTransferTask(final TdsServiceTransferArgs i_args) {
        // The site id is set on the job itself and also stored in the args, where
        // TdsServiceTransferArgs.fromArgs reads it.
        BackgroundJobParams jobParams = BackgroundJobParams
                .builder(BackgroundJobType.TdsServiceTransfer)
                .withSiteId(i_args.getSiteId())
                .withArgs(i_args.toBackgroundJobArgs())
                .build();
        m_backgroundJobService.queueJob(jobParams);
    }

    /**
     * Check with every active site and possibly queue TDS Service transfer jobs for its data sources.
     *
     * @param i_startArgs             the site and datasource to use as the starting point for TDS Service
     * @param i_maxNumberOfTasksToRun the max number of workers to enqueue on this pass.
     * @return true if all transfer jobs were queued, false if the enqueuing has to continue later.
     */
    @VisibleForTesting
    private boolean enqueueTdsTransferTasks(final TdsServiceTransferEnqueueStartArgs i_startArgs,
                                            final int i_maxNumberOfTasksToRun) {
        // Both start ids are reduced by one before use. With the default start args (-1, -1), each
        // becomes -2.
        Iterable<ISite> sites = SiteIterable.newSitesIterable(
                i_startArgs.getSiteId() - 1, m_authorizationService.getAuthenticatedServiceProcessUser(),
                m_siteService);

        // This start position applies only to the first site visited. It is reset to -1 after each
        // site.
        int datasourceId = i_startArgs.getDatasourceId() - 1;

        int numberOfTDsQueuedForTransfer = 0;
        for (ISite site : sites) {
            // Skipped sites, and datasources that need no transfer, do not count against the cap.
            if (site.getStatus() != ISite.Status.active ||
                !m_transferHelper.transfersEnabledOnSite(site.getLuid())) {
                // do not start TDS Service transfer if the site is not active or transfers are disabled on it.
                datasourceId = -1;
                continue;
            }

            // Datasources are fetched as this site's service process user, not the user used to
            // iterate the sites.
            IAuthenticatedUser serviceProcessUser = m_authorizationService
                    .getAuthenticatedServiceProcessUser(site.getId());
            Iterable<IDatasource> datasources = DomainIterableUtil.newFlattenedIterable(100,
                            datasourceId,
                            (index, pageSize) -> m_datasourceService.getDatasources(
                                    serviceProcessUser,
                                    site.getId(),
                                    index,
                                    pageSize),
                            ISearchServiceItem::getId);

            for (IDatasource datasource : datasources) {
                // The cap is checked before each datasource is examined. The continuation
                // therefore starts at this datasource, which is examined again on the next run.
                if (numberOfTDsQueuedForTransfer >= i_maxNumberOfTasksToRun) {
                    // stop and tell the backend to add a worker that starts us back up where we left off.
                    enqueueNextPage(new TdsServiceTransferEnqueueStartArgs(site.getId(), datasource.getId()));

                    // tell the user how far we've enqueued for transfer
                    LOGGER.debug("Queued TDS Service transfer for {} data sources", numberOfTDsQueuedForTransfer);
                    // Returning false makes execute note that the work continues in the queued
                    // job.
                    return false;
                }

                // only start a transfer if the tds file should be saved separately
                // or the legacy datasource file should be deleted.

                if (m_transferHelper.shouldSaveSeparatedTdsFile(datasource) ||
                        m_transferHelper.shouldDeleteLegacyDatasourceFile(datasource)) {
                    enqueueTransferTask(new TdsServiceTransferArgs(site.getId(), datasource.getId()));
                    // The counter grows only when a transfer job is actually queued.
                    numberOfTDsQueuedForTransfer++;
                }
            }
            // for the next site, always start from the beginning.
            datasourceId = -1;
        }

        LOGGER.debug("Queued TDS Service transfer for {} data sources", numberOfTDsQueuedForTransfer);
        // Reaching here means every site was scanned without hitting the cap, so no continuation
        // is queued.
        return true;
    }
}
