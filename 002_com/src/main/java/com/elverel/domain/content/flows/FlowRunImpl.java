/*
 * Gives a read-only domain view of one stored flow run. The run spec is wrapped once when the view
 * is built. The other getters read the entity on every call, so they show any later changes made
 * to that entity.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.FlowRun;

import java.util.Date;

public class FlowRunImpl implements IFlowRun {

    private final FlowRun m_flowRunEntity;

    private final IFlowRunSpec m_flowRunSpec;

    /**
     * Only the run spec is wrapped eagerly here. The other getters need no setup.
     */
    public FlowRunImpl(FlowRun flowRunEntity) {
        m_flowRunEntity = flowRunEntity;
        m_flowRunSpec = new FlowRunSpecImpl(flowRunEntity.getFlowRunSpec());
    }

    @Override
    public int getId() {
        return m_flowRunEntity.getId();
    }

    @Override
    public int getFlowId() {
        return m_flowRunEntity.getFlowId();
    }

    @Override
    public Integer getUserId() {
        return m_flowRunEntity.getUserId();
    }

    public String getFlowProcessorRunId() {
        return m_flowRunEntity.getFlowProcessorRunId();
    }

    public IFlowRunSpec getFlowRunSpec() {
        return m_flowRunSpec;
    }

    @Override
    public Date getStartedAt() {
        return m_flowRunEntity.getStartedAt();
    }

    @Override
    public Date getCompletedAt() {
        return m_flowRunEntity.getCompletedAt();
    }

    @Override
    public Integer getTaskId() {
        return m_flowRunEntity.getTaskId();
    }

    public int getProgress() {
        return m_flowRunEntity.getProgress();
    }

    /**
     * Turns the entity's finish code into the service-level FinishCode by looking up its int value
     * in INT_TO_FINISH_CODE. getValue() is called on the entity's finish code, so that code must
     * be non-null.
     */
    public IFlowService.FinishCode getFinishCode() {
        return IFlowService.FinishCode.INT_TO_FINISH_CODE.get(m_flowRunEntity.getFinishCode().getValue());
    }

    public String getNotes() {
        return m_flowRunEntity.getNotes();
    }

    @Override
    public Integer getBackgroundJobId() {
        return m_flowRunEntity.getBackgroundJobId();
    }

    public Integer getSiteId() {
        return m_flowRunEntity.getSiteId();
    }

    public String getLuid() {
        return m_flowRunEntity.getLuid();
    }
}
