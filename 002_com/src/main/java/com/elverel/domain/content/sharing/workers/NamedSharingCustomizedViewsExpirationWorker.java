/*
 * Spring-managed background worker that, while the "NamedSharingLinkExpiration" feature flag is
 * on, queues a cleanup job and later runs it by asking the sharing service to remove expired
 * customized views. addTaskToBackgroundJobQueue checks the flag, then the task type, and then
 * queues the job type reported by getImplementedJobType. When the queued job is executed, execute
 * checks the flag again before calling the sharing service as the authenticated service process
 * user.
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
 * Worker class that is used for cleaning up expired customized views.
 */
@Component
public class NamedSharingCustomizedViewsExpirationWorker extends AbstractWorker {

    /**
     * Used only to read feature flags, in both queueing and execution.
     */
    private final IAppConfig m_app;
    private final ISharingService m_sharingService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public NamedSharingCustomizedViewsExpirationWorker(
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
        // Returns false for every args value, marking this job as one not to run for a suspended
        // site.
        return false;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.NamedSharingCustomizedViewsExpiration;
    }

    /**
     * Adds a NamedSharingCustomizedViewsExpirationTask to the Background Job Queue.
     * Performs no job if the NamedSharingLinkExpiration feature is not enabled.
     * @param task The task to add; must be of type NamedSharingCustomizedViewsExpirationTask.
     */
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // The flag is tested before the task is inspected, so with the flag off even a null or
        // wrong-typed task returns quietly, with no exception.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "NamedSharingLinkExpiration")) {
            m_logger.debug(String.format(
                       "features.NamedSharingLinkExpiration is disabled. Skipping '%s'.",
                        getImplementedJobType().getJobName()));
            return;
        }
        // A mismatched type throws IllegalArgumentException. A null task reaches getType() and
        // throws NullPointerException.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.NamedSharingCustomizedViewsExpirationTask,
                "Task was not of type " + ITask.TaskType.NamedSharingCustomizedViewsExpirationTask);
        m_logger.info("Adding '{}' job to queue.", getImplementedJobType().getJobName());
        // Only the job type goes into the queue; nothing from the task object is passed along.
        m_backgroundJobService.queueJob(getImplementedJobType());
    }

    /**
     * This method cleans up the expired Customized Views.
     */
    @Override
    @Trace (dispatcher = true, metricName = "worker.namedSharingCustomizedViewsExpiration.execute")
    @Instrumented(value = "worker.namedSharingCustomizedViewsExpiration.execute")
    public void execute(Object... args) throws Exception {
        // Checked again at run time, so a job queued while the flag was on does nothing if the
        // flag is off when it runs.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "NamedSharingLinkExpiration")) {
            m_logger.debug(String.format("features.NamedSharingLinkExpiration is disabled. Skipping '%s'", getImplementedJobType().getJobName()));
            return;
        }
        // Runs as the service process user rather than any request user, and ignores args
        // entirely.
        m_sharingService.cleanupExpiredCustomizedViews(m_authorizationService.getAuthenticatedServiceProcessUser());
    }
}
