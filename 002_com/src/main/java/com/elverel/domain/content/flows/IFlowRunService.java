/*
 * Defines the contract for recording, querying and cleaning up flow runs and the per-output-step
 * runs beneath them. Latest-run lookups take sets of flow or task ids and return maps keyed by
 * Integer, while listing methods take the shared filter, sort and paging parameter types. The
 * nested Status enum pairs each run state with a progress value and a FinishCode value.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.flows.entity.FinishCode;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IFlowRunService
{
    Map<Integer, IFlowRun> getLatestRunForFlows(Set<Integer> flowIds);

    Map<Integer, IFlowRun> getLatestCompletedRunForFlows(Set<Integer> flowIds);

    Map<Integer, IFlowRun> getLatestRunForTasks(Set<Integer> taskIds);

    Map<Integer, IFlowRun> getLatestCompletedRunForTasks(Set<Integer> taskIds);

    Map<Integer, List<IFlowOutputStepRun>> getFlowOutputStepRunsForFlowRuns(Set<Integer> flowRunIds);

    IFlowRun createOrUpdateFlowRun(FlowRunParams flowRunParams,
                                   List<FlowOutputStepRunParams> outputStepRunParams);

    void markFlowRunAsCancelled(int siteId, int flowRunId);

    void createFlowRunErrors(FlowRunParams flowRunParams,
                             List<FlowRunErrorParams> flowRunErrorParams);

    List<IFlowRun> getFlowRuns(
            final FilterParams filterParams,
            final List<SortOrderClause> sortOrder,
            final PagingParams pagingParams);

    Set<IFlowRun> getFlowRuns(final Set<Integer> flowRunIds);

    PageOfItems<IFlowOutputStepRun> getFlowOutputStepRuns(FilterParams filterParams,
                                                          List<SortOrderClause> sortClauses,
                                                          PagingParams pagingParams);

    void reapFlowRuns(final long cutoff);

    void deleteFlowRunsForFlowId(final int flowId);

    IFlowRun getLastSuccessfulFlowRunByTaskId(
            final int queueExtractRefreshTasksId);

    List<IFlowOutputStepRun> getMostRecentFlowOutputStepRunsByFlowIds(
            List<Integer> flowIdList,
            boolean includeIncremental, 
            boolean includeFullRefresh);

    List<IFlowOutputStepRun> getFlowOutputStepRuns(Set<Integer> outputStepIds);

    Map<Integer, Long> getFlowOutputStepIdToRunCountMap(FilterParams filterParams);

    IFlowRun getFlowRunByLuid(String luid);

    /**
     * Each state carries a fixed progress and finish-code pair; either may be null when the state
     * has no fixed value for it.
     */
    enum Status
    {
        /**
         * Pending carries a progress of -1 and no finish code.
         */
        PENDING(-1, null),
        /**
         * In-progress has neither value fixed, so both getters return null for it.
         */
        INPROGRESS(null, null),
        /**
         * All three terminal states share progress 100 and differ only in the FinishCode value
         * they carry.
         */
        SUCCESS(100, FinishCode.Success.getValue()),
        FAILED(100, FinishCode.Failure.getValue()),
        CANCELLED(100, FinishCode.Cancelled.getValue());

        private Integer m_progress;
        private Integer m_finishCode;

        Status(Integer progress, Integer finishCode)
        {
            m_progress = progress;
            m_finishCode = finishCode;
        }

        /**
         * Package-private, so only code in this package reads it; it returns null for INPROGRESS.
         */
        Integer getProgress()
        {
            return m_progress;
        }

        /**
         * Returns null for PENDING and INPROGRESS, because only terminal states carry a finish
         * code.
         */
        Integer getFinishCode()
        {
            return m_finishCode;
        }
    }
}
