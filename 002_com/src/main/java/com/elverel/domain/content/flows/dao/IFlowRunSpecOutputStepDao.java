package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.domain.content.flows.entity.FlowRunSpecOutputStep;

import java.util.List;

public interface IFlowRunSpecOutputStepDao extends IBaseDao<FlowRunSpecOutputStep> {
    /**
     * Removes the output steps of every run spec in the given list in one call.
     */
    void deleteByFlowRunSpecs(List<FlowRunSpec> flowRunSpecs);

    /**
     * Delete all the run spec output steps related to the <code>flowRunSpecId</code>.
     *
     * @param flowRunSpecId flow run spec id
     */
    void deleteByFlowRunSpecId(int flowRunSpecId);

    /**
     * Delete the run spec output steps related to the <code>flowOutputStepIds</code>.
     *
     * @param siteId            site id
     * @param flowOutputStepIds flow output step IDs
     * @return number of deleted run spec output steps.
     */
    int deleteByFlowOutputStepIds(int siteId, List<Integer> flowOutputStepIds);

    /**
     * Update an individual flow run spec output step.
     *
     * @param flowOutputStepId FlowOutputStep id
     * @param siteId           the site ID of the schedule being updated
     * @param enabled          flow run spec output step enabled flag
     * @return the number of update entities.
     */
    int updateByFlowOutputStepId(int flowOutputStepId, int siteId, boolean enabled);

    /**
     * Returns all of the FlowRunSpecOutputSteps associated with the given FlowRunSpec.
     *
     * @param flowRunSpec               flow run spec
     * @param ignorePublisherValidation whether it can exclude outdated flow run spec output steps
     * @return list of flow run spec output steps
     */
    List<FlowRunSpecOutputStep> findByFlowRunSpec(FlowRunSpec flowRunSpec, boolean ignorePublisherValidation);
}
