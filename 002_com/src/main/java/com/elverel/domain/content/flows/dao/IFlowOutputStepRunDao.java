package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.flows.entity.FlowOutputStepRun;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IFlowOutputStepRunDao extends IBaseDao<FlowOutputStepRun> {

    /**
     * Takes a set, so duplicate run ids cannot be passed in.
     */
    List<FlowOutputStepRun> getByFlowRunIds(Set<Integer> inFlowRunIds);

    void deleteByFlowId(int inFlowId);

    /**
     * Removes every output step run dated before the given cutoff.
     */
    void deleteOutdatedFlowOutputStepRuns(Date before);

    /**
     * Retrieves a list of all FlowOutputStepRuns matching filter params and sort clauses.
     *
     * @param inFilter The FilterParams object with filters against the request.
     * @param inSorts  The sort clauses for this FlowOutputStepRun request.
     * @param paging   The paging parameters for this request.
     * @return List the FlowOutputStepRuns matching the request in the filter.
     */
    List<FlowOutputStepRun> getFlowOutputStepRuns(FilterParams inFilter, List<SortOrderClause> inSorts, PagingParams paging);

    /**
     * Counts runs per output step under the same filter form that getFlowOutputStepRuns uses.
     */
    Map<Integer, Long> getFlowOutputStepIdToRunCountMap(FilterParams inFilter);

    /**
     * Retrieves most recent FlowOutputStepRun for each FlowOutputStep in the Flows with the given ids.
     *
     * @param flowIds           flow ids
     * @param ignoreModelStates whether we want to fetch all FlowOutputStepRuns or just the ones we want to show to non-admin user
     */
    List<FlowOutputStepRun> getMostRecentFlowOutputStepRunsForFlows(List<Integer> flowIds, boolean ignoreModelStates);

}
