/*
 * Supplies the queries and builders that CleanFlowRunsWorker needs. It finds runs with progress
 * below 100, maps their background jobs by id, and decides which runs are stale. It then turns
 * each stale run and its unfinished output step runs into parameter objects that record a failure
 * at 100 progress with a generic system error note. The shared value of 100 both defines
 * "unfinished" in the filters and is written as the final progress.
 */
package com.elverel.domain.content.flows.workers;

import com.google.common.collect.Lists;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.flows.FlowOutputStepRunParams;
import com.elverel.domain.content.flows.FlowRunParams;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class CleanFlowRunsWorkerHelper {
    /**
     * Progress is on a 0 to 100 scale, where 100 means finished.
     */
    private static final int PROGRESS_COMPLETED = 100;
    private static final String GENERIC_SYSTEM_ERROR = "Run failed due to a system error.";
    private final IFlowService m_flowService;
    private final IBackgroundJobService m_backgroundJobService;

    @Autowired
    CleanFlowRunsWorkerHelper(final IFlowService flowService, final IBackgroundJobService backgroundJobService) {
        m_flowService = flowService;
        m_backgroundJobService = backgroundJobService;
    }

    /**
     * The single clause "progress < 100" selects both pending and in-progress runs, e.g. runs at 0
     * and at 40 but not one at 100.
     */
    List<IFlowRun> getAllPendingAndInProgressFlowRuns(final IAuthenticatedUser user) {
        final List<FilterClause> clauses = Lists.newArrayList(
                new FilterClause("progress", FilterClause.Operator.LESS_THAN,
                        String.valueOf(PROGRESS_COMPLETED)));
        final FilterParams filterParams = new FilterParams(true, clauses);
        return m_flowService.getFlowRuns(user, filterParams, null, null);
    }

    Map<Integer, IBackgroundJob> getBackgroundJobsForFlowRuns(final Collection<IFlowRun> flowRuns) {
        // Runs without a background job id are dropped here; flowRunJobIsMissingOrComplete treats
        // them as stale on its own.
        final Set<Integer> backgroundJobIds = flowRuns.stream().map(IFlowRun::getBackgroundJobId).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        return m_backgroundJobService.findByIds(backgroundJobIds);
    }

    boolean flowRunJobIsMissingOrComplete(final IFlowRun flowRun, final Map<Integer, IBackgroundJob> jobs) {
        // The checks are ordered so that get is reached only when the key is present, e.g. a run
        // with job 7 absent from the map returns true without calling get.
        Integer backgroundJobId = flowRun.getBackgroundJobId();
        // A run whose background job is absent or already finished is treated as stale
        return backgroundJobId == null || !jobs.containsKey(backgroundJobId) || jobs.get(backgroundJobId).getProgress() == PROGRESS_COMPLETED;
    }

    /**
     * Copies the identity fields from the run and overrides the outcome with progress 100, a
     * failure finish code and the generic error note.
     */
    FlowRunParams getFlowRunParams(final IFlowRun flowRun) {
        return new FlowRunParams.Builder()
                .setFlowProcessorRunId(flowRun.getFlowProcessorRunId())
                .setFlowRunSpecId(flowRun.getFlowRunSpec().getId())
                .setFlowRunId(flowRun.getId())
                .setUserId(flowRun.getUserId())
                .setStartedAt(flowRun.getStartedAt())
                .setCompletedAt(flowRun.getCompletedAt() == null ? new Date(System.currentTimeMillis()) : flowRun.getCompletedAt())
                .setTaskId(flowRun.getTaskId())
                .setProgress(PROGRESS_COMPLETED)
                .setFinishCode(IFlowService.FinishCode.Failure)
                .setNotes(GENERIC_SYSTEM_ERROR)
                .setBackgroundJobId(flowRun.getBackgroundJobId())
                .setSiteId(flowRun.getSiteId())
                .build();
    }

    /**
     * Step runs already at 100 are left out, e.g. steps at 100, 50 and 0 yield two params; row
     * count, data source and data role are carried over, and the last constructor argument is
     * null.
     */
    List<FlowOutputStepRunParams> getFlowOutputStepRunParams(List<IFlowOutputStepRun> flowOutputStepRuns) {
        return flowOutputStepRuns.stream()
                .filter(flowOutputStepRun -> flowOutputStepRun.getProgress() < PROGRESS_COMPLETED)
                .map(flowOutputStepRun -> new FlowOutputStepRunParams(flowOutputStepRun.getFlowOutputStep().getStepId(), flowOutputStepRun.getStartedAt(),
                        flowOutputStepRun.getCompletedAt() == null ? new Date(System.currentTimeMillis()) : flowOutputStepRun.getCompletedAt(),
                        PROGRESS_COMPLETED, IFlowService.FinishCode.Failure, flowOutputStepRun.getRowsProduced(), GENERIC_SYSTEM_ERROR, flowOutputStepRun.getFlowOutputStep().getDatasourceId(),
                        flowOutputStepRun.getFlowOutputStep().getDataRoleId(), null)
                ).collect(Collectors.toList());
    }
}
