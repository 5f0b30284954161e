/*
 * Read-only IFlowModel view handed out by FlowModelManager, with each getter reading straight from
 * the wrapped FlowModel entity.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.FlowModel;

import java.util.Date;

public class FlowModelImpl implements IFlowModel {

    /**
     * Held by reference, so later changes to the entity show through.
     */
    private final FlowModel m_flowModelEntity;

    public FlowModelImpl(FlowModel flowModel) {
        m_flowModelEntity = flowModel;
    }

    @Override
    public int getId() {
        return m_flowModelEntity.getId();
    }

    @Override
    public int getFlowId() {
        return m_flowModelEntity.getFlowId();
    }

    @Override
    public String getDataId() {
        // Null when the model was only created with a null dataId, since generatedAt is then also
        // unset.
        return m_flowModelEntity.getDataId();
    }

    @Override
    public Date getGeneratedAt() {
        return m_flowModelEntity.getGeneratedAt();
    }

    @Override
    public Date getStaleAt() {
        return m_flowModelEntity.getStaleAt();
    }
}
