/*
 * Spring-managed background worker that, while the "SharedWithMeCollections" feature flag is on,
 * queues and runs a server-wide cleanup of sharing data left behind by deleted collections.
 * Queueing validates the task type and enqueues only the job type from getImplementedJobType.
 * Execution repeats the flag check and then hands the work to the sharing service under the
 * authenticated service process user. The two flag checks let the feature be switched off between
 * queueing and running without the job doing anything.
 */
package com.elverel.domain.content.sharing.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.sharing.ISharingService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Worker class that is used to clean up sharing data for deleted collections.
 */
@Component
public class SharingDataForCollectionsDeletionWorker extends AbstractWorker
{
    /**
     * Read only for the "SharedWithMeCollections" flag.
     */
    private final IAppConfig m_app;
    private final ISharingService m_sharingService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public SharingDataForCollectionsDeletionWorker(
        IBackgroundJobService backgroundJobService,
        IInternationalizationService i18n, 
        IAppConfig app,
        ISharingService sharingService,
        IAuthorizationService authorizationService)
    {
        super(backgroundJobService, i18n);
        m_app = app;
        m_sharingService = sharingService;
        m_authorizationService = authorizationService;
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Returns false regardless of args, so the job is flagged as not to run while a site is
        // suspended.
        return false;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.CleanupSharingDataForCollections;
    }

    /**
     * Adds a CleanupSharingDataForCollectionsTask to the Background Job Queue.
     * Performs no job if the SharedWithMeCollections feature is not enabled.
     * @param task The task to add; must be of type CleanupSharingDataForCollectionsTask.
     */
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // Because this guard comes first, a disabled flag makes the method return before the task
        // is examined, even if the task is null or has the wrong type.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "SharedWithMeCollections"))
        {
            m_logger.debug(String.format(
                "features.SharedWithMeCollections is disabled. Skipping '%s'.",
                getImplementedJobType().getJobName()));
            return;
        }
        // Rejects any other task type with IllegalArgumentException. The message names the
        // expected type.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.CleanupSharingDataForCollectionsTask,
                "Task was not of type " + ITask.TaskType.CleanupSharingDataForCollectionsTask);
        m_logger.info("Adding '{}' job to queue.", getImplementedJobType().getJobName());

        // The queue receives the job type, not the task, so the task only serves to pass the type
        // check above.
        m_backgroundJobService.queueJob(getImplementedJobType());
    }

    /**
     * This method cleans up sharing data for deleted collections
     * across the entire server.
     */
    @Override
    @Trace (dispatcher = true, metricName = "worker.SharingDataForCollectionsDeletion.execute")
    @Instrumented(value = "worker.SharingDataForCollectionsDeletion.execute")
    public void execute(Object... args) throws Exception
    {
        // Evaluated when the job runs, not when it was queued. A queued job therefore becomes a
        // logged no-op once the flag is turned off.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "SharedWithMeCollections"))
        {
            m_logger.debug(String.format("features.SharedWithMeCollections is disabled. Skipping '%s'",
                getImplementedJobType().getJobName()));
            return;
        }
        // One call covers every collection on the server, run with the service process identity.
        // The args passed to execute are not used.
        m_sharingService.cleanupDeletedCollectionsForEntireServer(
                m_authorizationService.getAuthenticatedServiceProcessUser());
    }
}
