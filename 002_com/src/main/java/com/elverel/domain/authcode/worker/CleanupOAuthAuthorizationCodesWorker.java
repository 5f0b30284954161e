/*
 * Runs the background job that removes expired OAuth authorization codes. Queueing goes through
 * addTaskToBackgroundJobQueue, which does nothing unless the "externalbrowseroauth" feature flag
 * is set. When the job runs, execute asks the code service to clean up and records the deleted
 * count as a note on the job. The job has no site, so runIfSiteSuspended throws instead of
 * answering.
 */
package com.elverel.domain.authcode.worker;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.auth.IOAuthAuthorizationCodeService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class CleanupOAuthAuthorizationCodesWorker extends AbstractWorker {
    /**
     * Read each time a task is offered, so the feature flag check reflects the current
     * configuration.
     */
    private final IAppConfig m_appConfig;
    private final IOAuthAuthorizationCodeService m_oauthAuthorizationCodeService;

    @Autowired
    public CleanupOAuthAuthorizationCodesWorker(
            final IBackgroundJobService backgroundJobService,
            final IInternationalizationService i18nService,
            final IAppConfig appConfig,
            final IOAuthAuthorizationCodeService oauthAuthorizationCodeService) {
        // The base class keeps the job service, later used as m_backgroundJobService to queue the
        // job.
        super(backgroundJobService, i18nService);
        m_appConfig = appConfig;
        m_oauthAuthorizationCodeService = oauthAuthorizationCodeService;
    }

    @Override
    @Instrumented("worker.cleanupOAuthAuthorizationCodesWorker.execute")
    @Trace(dispatcher = true, metricName = "worker.cleanupOAuthAuthorizationCodesWorker.execute")
    public void execute(final Object... args) throws Exception {
        // The args are ignored. If the service reports 3 deleted rows, the note reads "Deleted 3
        // expired authorization codes".
        final int numDeleted = m_oauthAuthorizationCodeService.cleanup();
        addNote(String.format("Deleted %d expired authorization codes", numDeleted));
    }

    /**
     * Not supported: this job has no site associated with it.
     */
    @Override
    public boolean runIfSiteSuspended(Object... constructorParams) {
        // Always throws, so callers must not ask this worker about suspended sites.
        throw new TableauRuntimeException("Bad method call. CleanupOAuthAuthorizationCodesWorker job should have"
                + "no site associated with it.",
                new ServerStatusInfo(
                        new TableauErrorCode(0x1BED130C),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    /**
     * Returns the background job type handled by this worker.
     */
    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.CleanupOAuthAuthorizationCodes;
    }

    /**
     * Adds a task to the {@link BackgroundJobType#CleanupOAuthAuthorizationCodes} background job queue.
     */
    @Override
    public void addTaskToBackgroundJobQueue(final ITask task) {
        // With the flag unset, the task is dropped and no job is queued.
        if (!FeatureFlags.isFeatureFlagSet(m_appConfig, "externalbrowseroauth")) {
            return;
        }

        // Checked only when Java assertions are enabled. Otherwise any task type reaches the
        // queueing step.
        assert (task.getType() == ITask.TaskType.CleanupOAuthAuthorizationCodesTask);
        // Only the job type is queued, and nothing from the task is passed on.
        m_backgroundJobService.queueJob(BackgroundJobType.CleanupOAuthAuthorizationCodes);
    }

}
