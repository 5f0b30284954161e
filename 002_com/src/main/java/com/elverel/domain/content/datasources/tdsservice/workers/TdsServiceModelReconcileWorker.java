/*
 * Background worker that runs TDS model reconciliation. execute turns a configured grace period
 * into a cutoff instant, then reconciles known sites and afterwards the TDS files on each known
 * site that were updated before that cutoff. Queuing goes through addTaskToBackgroundJobQueue,
 * which is gated by the TDSEnableModelPersistence feature flag and accepts only
 * TdsServiceModelReconcileTask tasks. The job is allowed to run even when a site is suspended.
 */
package com.elverel.domain.content.datasources.tdsservice.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.datasources.tdsservice.TdsServiceModelReconcileService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TDS Service Model Reconcile worker implementation.
 */
@Component
public class TdsServiceModelReconcileWorker extends AbstractWorker {

    private static final Logger LOGGER = LoggerFactory.getLogger(TdsServiceModelReconcileWorker.class);

    private final TdsServiceModelReconcileService m_tdsModelReconcileService;
    /**
     * Supplies both the grace period setting and the feature flag check.
     */
    private final IAppConfig m_app;

    /**
     * Creates a worker implementation to run the TDS service model reconciliation.
     *
     * @param i_backgroundJobService The background job service
     * @param i_i18nService The i18n service
     * @param i_app The application config
     * @param i_tdsModelReconcileService The TDS Model service.
     */
    @Autowired
    public TdsServiceModelReconcileWorker(final IBackgroundJobService i_backgroundJobService,
            final IInternationalizationService i_i18nService,
            final IAppConfig i_app,
            final TdsServiceModelReconcileService i_tdsModelReconcileService) {
        super(i_backgroundJobService, i_i18nService);
        m_app = i_app;
        m_tdsModelReconcileService = i_tdsModelReconcileService;
    }

    @Override
    @Instrumented("worker.tdsModelReconcile.execute")
    @Trace(dispatcher = true, metricName = "worker.tdsModelReconcile.execute")
    public void execute(Object... i_args) throws Exception {
        // only TDS files updated before the grace period are reconciled
        int reconcilerGracePeriodMinutes = Math.max(m_app.getInt("tdsservice.reconciler.gracePeriod.minute"), 0);
        // Negative settings are clamped to 0 by the max above, so the cutoff is never later than
        // now; a setting of 15 gives a cutoff 15 minutes before now.
        Instant tdsUpdatedBeforeTime = Instant.now().minus(reconcilerGracePeriodMinutes, ChronoUnit.MINUTES);
        // The two passes run in order, and an exception from this call skips the per-site file
        // pass.
        m_tdsModelReconcileService.reconcileKnownSites();
        m_tdsModelReconcileService.reconcileTdsFilesOnEachKnownSite(tdsUpdatedBeforeTime);

        LOGGER.info("Finished TDS service model reconciliation.");
    }

    @Override
    public boolean runIfSiteSuspended(Object... i_jobArgs) {
        // Returning true lets the reconciliation job run for suspended sites as well.
        return true;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.TdsServiceModelReconcile;
    }

    @Override
    public void addTaskToBackgroundJobQueue(final ITask i_task) {
        // With the flag off the task is dropped without error and nothing is queued.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "TDSEnableModelPersistence")) {
            return;
        }

        // Any other task type throws IllegalArgumentException before a job is queued.
        Preconditions.checkArgument(i_task.getType() == ITask.TaskType.TdsServiceModelReconcileTask,
                                    "Task was not of type TdsServiceModelReconcileTask");

        // Queued without arguments, which matches execute ignoring i_args.
        m_backgroundJobService.queueJob(BackgroundJobType.TdsServiceModelReconcile);
    }
}
