/*
 * Runs the background job that reaps viz snapshots. A ReapVizSnapshotsTask passed to
 * addTaskToBackgroundJobQueue becomes a queued ReapVizSnapshots job, and execute hands the actual
 * cleanup to the snapshot data service's cleanupOrphanVizSnapshots. The worker reports
 * ReapVizSnapshots as its job type and opts out of running while the site is suspended.
 */
package com.elverel.domain.vizsnapshot.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.vizsnapshot.service.IVizSnapshotDataService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VizSnapshotReaperWorker extends AbstractWorker
{
    @Autowired
    public VizSnapshotReaperWorker(IBackgroundJobService backgroundJobService,
                                   IInternationalizationService i18nService,
                                   IVizSnapshotDataService vizSnapshotDataService)
    {
        // The base class keeps the job service, and addTaskToBackgroundJobQueue later reads it as
        // m_backgroundJobService.
        super(backgroundJobService, i18nService);
        m_vizSnapshotDataService = vizSnapshotDataService;
    }

    @Instrumented("worker.vizSnapshotReaper.execute")
    @Trace(dispatcher = true, metricName = "worker.vizSnapshotReaper.execute")
    @Override
    public void execute(Object... args) throws Exception
    {
        // The arguments are ignored, and any exception from the data service propagates out of
        // execute.
        m_vizSnapshotDataService.cleanupOrphanVizSnapshots();
    }

    @Override
    public boolean runIfSiteSuspended(Object... args)
    {
        // This returns false for every set of arguments.
        return false;
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.ReapVizSnapshots;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // Any other task type throws IllegalArgumentException before anything is logged or queued,
        // and a null task fails on getType.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.ReapVizSnapshotsTask,
                                    "Task was not of type ReapVizSnapshotsTask");
        m_logger.info("Adding reap viz snapshots job to job queue.");
        // Only the job type is queued, so no data from the task is carried into the job.
        m_backgroundJobService.queueJob(BackgroundJobType.ReapVizSnapshots);
    }

    private final IVizSnapshotDataService m_vizSnapshotDataService;

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
}
