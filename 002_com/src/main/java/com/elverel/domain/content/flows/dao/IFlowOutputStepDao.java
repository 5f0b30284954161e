package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.flows.entity.FlowOutputStep;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Output step persistence: lookups by flow, step LUID and id, plus flow deletion cleanup.
 */
public interface IFlowOutputStepDao extends IBaseDao<FlowOutputStep> {
    /**
     * Retrieves a page of FlowOutputSteps matching the given filter.
     *
     * @param inFilter filter parameters
     * @param inSorts  sort clauses
     * @param paging   paging parameters
     * @return page of FlowOutputSteps
     */
    PageOfItems<FlowOutputStep> getFlowOutputSteps(FilterParams inFilter, List<SortOrderClause> inSorts, PagingParams paging);

    /**
     * Retrieve a list of flow output steps by their step-LUID (step LUID in the flow graph) and flow ID.
     */
    List<FlowOutputStep> getFlowOutputStepsByLuidAndFlowId(List<String> inputStepLuids, int flowId,
                                                           boolean ignorePublisherValidation);

    /**
     * Lookups that take ignorePublisherValidation let the caller choose whether publisher
     * validation applies.
     */
    List<FlowOutputStep> findByFlowId(int flowId, boolean ignorePublisherValidation);

    List<FlowOutputStep> findByFlowIds(List<Integer> flowIds);


    /**
     * Returns data source ids, not output steps, and is scoped to both flow and site.
     */
    List<Integer> findDatasourceIdsByFlowId(int flowId, int siteId);

    List<FlowOutputStep> findByIds(Set<Integer> ids, boolean ignorePublisherValidation);

    /**
     * Finds the output steps of the given flow that have the given step LUIDs.
     */
    List<FlowOutputStep> findByFlowIdAndStepIds(int flowId, List<String> outputStepLuids);

    // Methods for Flow deletion
    void hardDeleteByFlowId(int flowId);

    /**
     * These three deletes remove output step data connections by output step ids, by an explicit
     * id collection, or by flow ids.
     */
    void deleteFlowOutputStepsDataConnectionsForFlowOutputStepIds(Collection<Integer> outdatedFlowOutputSteps);

    void deleteFlowOutputStepsDataConnectionsByIds(Collection<Integer> inFlowOutputStepIds);

    void deleteFlowOutputStepsDataConnectionsByFlowIds(Collection<Integer> inFlowIds);
}
