/*
 * Runs a maintenance background job in three ordered steps: it deletes inactive Hyper data update
 * jobs, removes the artifacts tied to the ids of those deleted jobs, and then reaps every artifact
 * already marked as deleted. The first call's return value feeds the second, so the steps cannot
 * be reordered. The job runs even for a suspended site. Only the maintenance task type may queue
 * it.
 */
package com.elverel.domain.extracts.workers;

import com.google.common.base.Preconditions;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifactService;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateService;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HyperDataUpdateJobsMaintenanceWorker extends AbstractWorker
{
    private final IDataUpdateJobArtifactService m_dataUpdateJobArtifactService;
    private final IHyperDataUpdateService m_hyperDataUpdateService;

    @Autowired
    public HyperDataUpdateJobsMaintenanceWorker(IBackgroundJobService backgroundJobService,
        IInternationalizationService i18nService,
        IHyperDataUpdateService hyperDataUpdateService,
        IDataUpdateJobArtifactService dataUpdateJobArtifactService)
    {
        super(backgroundJobService, i18nService);
        m_hyperDataUpdateService = hyperDataUpdateService;
        m_dataUpdateJobArtifactService = dataUpdateJobArtifactService;
    }

    @Override
    public void execute(Object... args)
    {
        // The returned ids are what link the artifacts to the deleted jobs, so they must be passed
        // on within this same run; the args given to execute are not used.
        List<Integer> jobIdsDeleted = m_hyperDataUpdateService.deleteInactiveDataUpdateJobs();
        // Delete the artifacts belonging to the deleted jobs.
        m_dataUpdateJobArtifactService.deleteArtifactsByJobIds(jobIdsDeleted);
        // Reap every artifact that is marked as deleted.
        m_dataUpdateJobArtifactService.reapArtifactsMarkedAsDeleted();
    }

    @Override
    public boolean runIfSiteSuspended(Object... args)
    {
        // Returns true for any arguments, so this cleanup also runs for a suspended site, unlike
        // HyperDataUpdateWorker.
        return true;
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.HyperDataUpdateJobsMaintenance;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // Any other task type throws IllegalArgumentException. Nothing from the task is passed
        // along: only the job type is queued.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.HyperDataUpdateJobsMaintenanceTask,
            "Task type must be hyper_data_update_job_maintenance");
        m_backgroundJobService.queueJob(BackgroundJobType.HyperDataUpdateJobsMaintenance);
    }
}
