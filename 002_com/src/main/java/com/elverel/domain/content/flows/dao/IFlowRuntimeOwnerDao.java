package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.flows.entity.FlowRuntimeOwner;

import java.util.Collection;
import java.util.List;

/**
 * Runtime owner persistence, looked up by site, flow, output step and project.
 */
public interface IFlowRuntimeOwnerDao extends IBaseDao<FlowRuntimeOwner> {

    /**
     * Get a list of FlowRuntimeOwnersInfo with the desired ids.
     *
     * @param inSiteId          site id
     * @param inRuntimeOwnerIds list of flow run runtime owner ids.
     * @return List of FlowRuntimeOwnersInfo objects.
     */
    List<FlowRuntimeOwner> getFlowRuntimeOwnersForTableIds(int inSiteId, Collection<Integer> inRuntimeOwnerIds);

    /**
     * Get a FlowRuntimeOwner by flow id and flow_output_step id
     *
     * @param inFlowId           flow id
     * @param inFlowOutputStepId flow output step id
     * @param inProjectId        project id
     */
    FlowRuntimeOwner findByFlowIdAndFlowOutputStepId(int inFlowId, int inFlowOutputStepId, int inProjectId);

    /**
     * Get the FlowRuntimeOwners of a flow
     */
    List<FlowRuntimeOwner> findForFlow(int flowId, int projectId);

    /**
     * Unlike the lookups above, this delete takes no site id and works on output step ids alone.
     */
    int deleteByFlowOutputStepIds(Collection<Integer> inFlowOutputStepIds);

    /**
     * Delete FlowRuntimeOwners associated to a particular flow.
     *
     * @param inFlowId flow id
     * @return number of deleted flow runtime owners
     */
    int deleteByFlowId(int inFlowId);

    /**
     * Gets flow runtime owner info regarding the runtime owners of the flow output steps
     * which could potentially become invalid.
     *
     * @param inSiteId a site id to search runtime owners for
     * @return A list of flow_run owners for extracts which has potential to become invalid.
     */
    List<FlowRuntimeOwner> findInvalidRuntimeOwners(int inSiteId);

}
