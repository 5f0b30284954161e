/*
 * Marks flow runs that are stuck below full progress as failed, but only while a feature flag is
 * on. On execute it loads every run whose progress is under 100 as a service user and looks up
 * their background jobs through the helper. It keeps only runs whose job is gone or finished, then
 * rewrites each one, together with its unfinished output step runs, through createOrUpdateFlowRun.
 * addTaskToBackgroundJobQueue queues the same job type when the flag is on, and the job is allowed
 * to run on suspended sites.
 */
package com.elverel.domain.content.flows.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.FlowOutputStepRunParams;
import com.elverel.domain.content.flows.FlowRunParams;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CleanFlowRunsWorker extends AbstractWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(CleanFlowRunsWorker.class);

    /**
     * Read only for the feature flag checked in execute and in addTaskToBackgroundJobQueue.
     */
    private final IAppConfig m_app;
    private final IFlowService m_flowService;
    private final IAuthorizationService m_authorizationService;
    private final CleanFlowRunsWorkerHelper m_cleanFlowRunsWorkerHelper;

    @Autowired
    public CleanFlowRunsWorker(IAppConfig app, IBackgroundJobService backgroundJobService,
                               IInternationalizationService i18nService, IFlowService flowService,
                               IAuthorizationService authorizationService, CleanFlowRunsWorkerHelper cleanFlowRunsWorkerHelper) {
        super(backgroundJobService, i18nService);
        m_app = app;
        m_flowService = flowService;
        m_authorizationService = authorizationService;
        m_cleanFlowRunsWorkerHelper = cleanFlowRunsWorkerHelper;
    }

    @Trace(dispatcher = true, metricName = "worker.cleanFlowRuns.execute")
    @Instrumented("worker.cleanFlowRuns.execute")
    @Override
    public void execute(final Object... args) {
        // When the flag is off the job returns at once, so no runs are read or changed.
        if (!m_app.getBool("features.MaestroServerV1")) {
            return;
        }

        LOGGER.debug("Starting to clean pending flow runs");

        // A service process user, not a request user, is used for every read and write below.
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
        final List<IFlowRun> flowRuns = m_cleanFlowRunsWorkerHelper.getAllPendingAndInProgressFlowRuns(user);
        // Jobs come back keyed by background job id; a run whose job id is absent from this map
        // counts as stale.
        final Map<Integer, IBackgroundJob> jobs = m_cleanFlowRunsWorkerHelper.getBackgroundJobsForFlowRuns(flowRuns);
        // A run whose job still exists and is below 100 progress is skipped, since that job may
        // yet finish it.
        final List<IFlowRun> flowRunsToUpdate = flowRuns.stream()
                .filter(f -> m_cleanFlowRunsWorkerHelper.flowRunJobIsMissingOrComplete(f, jobs))
                .collect(Collectors.toList());
        // Step runs are fetched in one call for all loaded run ids and then looked up per run in
        // the loop.
        Map<Integer, List<IFlowOutputStepRun>> flowOutputStepRunsToUpdateByFlowRunId = m_flowService.getFlowOutputStepRunsForFlowRuns(user, flowRuns.stream().map(IFlowRun::getId).collect(Collectors.toSet()));

        for (final IFlowRun flowRun : flowRunsToUpdate) {
            final FlowRunParams flowRunParams = m_cleanFlowRunsWorkerHelper.getFlowRunParams(flowRun);
            // A run with no step runs gets an empty list, so only the run itself is closed.
            List<FlowOutputStepRunParams> flowOutputStepRunParamsList = m_cleanFlowRunsWorkerHelper.getFlowOutputStepRunParams(flowOutputStepRunsToUpdateByFlowRunId.getOrDefault(flowRun.getId(), Collections.emptyList()));
            m_flowService.createOrUpdateFlowRun(user, flowRunParams, flowOutputStepRunParamsList);
        }
        LOGGER.debug("Cleaned {} flow runs", flowRunsToUpdate.size());
    }

    @Override
    public boolean runIfSiteSuspended(final Object... args) {
        // Returns true for any args, so cleanup also happens on suspended sites.
        return true;
    }

    @Override
    public void addTaskToBackgroundJobQueue(final ITask task) {
        if (!m_app.getBool("features.MaestroServerV1")) {
            return;
        }

        // Only the clean-runs task type is expected here; this check runs only when JVM assertions
        // are enabled.
        assert task.getType() == ITask.TaskType.CleanFlowRunsTask;
        LOGGER.debug("Adding CleanFlowRuns task to background worker queue.");
        m_backgroundJobService.queueJob(BackgroundJobType.CleanFlowRuns);
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.CleanFlowRuns;
    }
}
