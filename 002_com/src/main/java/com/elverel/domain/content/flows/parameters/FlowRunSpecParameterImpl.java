/*
 * Read-only adapter that exposes a FlowRunSpecParameterEntity through IFlowRunSpecParameter: each
 * getter delegates to the wrapped entity, so its values follow the entity's current state.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.content.flows.parameters.entity.FlowRunSpecParameterEntity;

public class FlowRunSpecParameterImpl implements IFlowRunSpecParameter {
    private final FlowRunSpecParameterEntity m_flowRunSpecParameterEntity;

    /**
     * Keeps the entity reference as given, with no null check. Any later change to the entity is
     * visible through this wrapper.
     */
    public FlowRunSpecParameterImpl(FlowRunSpecParameterEntity flowParameterEntity) {
        m_flowRunSpecParameterEntity = flowParameterEntity;
    }

    public int getId() {
        return m_flowRunSpecParameterEntity.getId();
    }

    public String getLuid() {
        return m_flowRunSpecParameterEntity.getLuid();
    }

    public int getSiteId() {
        return m_flowRunSpecParameterEntity.getSiteId();
    }

    @Override
    public int getFlowParameterId() {
        return m_flowRunSpecParameterEntity.getFlowParameterId();
    }

    public int getFlowRunSpecId() {
        return m_flowRunSpecParameterEntity.getFlowRunSpecId();
    }

    @Override
    public String getOverrideValue() {
        return m_flowRunSpecParameterEntity.getOverrideValue();
    }
}
