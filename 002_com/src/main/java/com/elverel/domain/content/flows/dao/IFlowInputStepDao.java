/*
 * DAO for FlowInputStep rows; beyond the base operations, it adds lookup and deletion by the id of
 * the owning flow.
 */
package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.flows.entity.FlowInputStep;

import java.util.List;

public interface IFlowInputStepDao extends IBaseDao<FlowInputStep> {
    public List<FlowInputStep> findByFlowId(int inFlowId);

    public void deleteByFlowId(int inFlowId);
}
