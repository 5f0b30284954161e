package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.domain.content.flows.entity.TriggerType;

import java.util.List;

public interface IFlowRunSpecDao extends IBaseDao<FlowRunSpec> {
    /**
     * Get the FlowRunSpec with the given id.
     *
     * @param id     flow run spec id
     * @param siteId flow run spec site ID
     * @return FlowRunSpec
     */
    FlowRunSpec findByIdAndSiteId(int id, int siteId);

    List<FlowRunSpec> findBySiteIdAndFlow(int siteId, Flow inFlow);

    /**
     * The site id is boxed, so callers may pass null.
     */
    List<FlowRunSpec> getFlowRunSpecs(Integer siteId, Flow flow, List<Integer> projectIds, TriggerType triggerType);

    /**
     * suspended and enabled are boxed, so callers may pass null for either.
     */
    List<FlowRunSpec> getByAllFields(int siteId, Flow flow, TriggerType triggerType, Boolean suspended, Boolean enabled);

    void deleteByFlow(Flow inFlow);

    List<FlowRunSpec> getFlowRunSpecsForFlows(List<Flow> inFlows);

    /**
     * enabled is required, while isSuspended is boxed and may be null. Returns an int count.
     */
    int updateById(int id, boolean enabled, Boolean isSuspended);
}
