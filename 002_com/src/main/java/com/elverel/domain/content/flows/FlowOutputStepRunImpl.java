/*
 * Read-only view of a flow output step run entity. It exposes the run's timing, progress, outcome,
 * row count and errors, plus the output step and flow run it belongs to. The constructor wraps the
 * step and the run once, so getFlowOutputStep and getFlowRun return the same wrapper objects on
 * every call, while the other getters read the entity directly.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.FlowOutputStepRun;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class FlowOutputStepRunImpl implements IFlowOutputStepRun
{

    private final FlowOutputStepRun m_flowOutputStepRunEntity;
    private final IFlowOutputStep m_flowOutputStep;
    private final IFlowRun m_flowRun;

    public FlowOutputStepRunImpl(final FlowOutputStepRun flowOutputStepRun)
    {
        m_flowOutputStepRunEntity = flowOutputStepRun;
        // The step and run wrappers are created eagerly from the entity here, so the entity's step
        // and run must already be available at construction.
        m_flowOutputStep = new FlowOutputStepImpl(flowOutputStepRun.getFlowOutputStep());
        m_flowRun = new FlowRunImpl(flowOutputStepRun.getFlowRun());
    }

    @Override
    public int getId()
    {
        return m_flowOutputStepRunEntity.getId();
    }

    @Override
    public int getFlowId()
    {
        return m_flowOutputStepRunEntity.getFlowId();
    }

    @Override
    public Date getStartedAt()
    {
        return m_flowOutputStepRunEntity.getStartedAt();
    }

    @Override
    public Date getCompletedAt()
    {
        return m_flowOutputStepRunEntity.getCompletedAt();
    }

    @Override
    public int getProgress()
    {
        return m_flowOutputStepRunEntity.getProgress();
    }

    @Override
    public IFlowService.FinishCode getFinishCode()
    {
        // The entity's finish code is converted through its integer value, which is then looked up
        // in the INT_TO_FINISH_CODE map.
        return IFlowService.FinishCode.INT_TO_FINISH_CODE.get(m_flowOutputStepRunEntity.getFinishCode().getValue());
    }

    @Override
    public String getNotes()
    {
        return m_flowOutputStepRunEntity.getNotes();
    }

    @Override
    public IFlowOutputStep getFlowOutputStep()
    {
        return m_flowOutputStep;
    }

    @Override
    public IFlowRun getFlowRun()
    {
        return m_flowRun;
    }

    @Override
    public Long getRowsProduced()
    {
        return m_flowOutputStepRunEntity.getRowsProduced();
    }

    @Override
    public List<IFlowRunError> getFlowRunErrors() {
        // Each call wraps the entity's current error entities in new FlowRunErrorImpl objects and
        // returns a new list.
        return m_flowOutputStepRunEntity.getFlowRunErrors().stream().map(FlowRunErrorImpl::new).collect(
            Collectors.toList());
    }

    @Override
    public boolean getIsIncremental()
    {
        return m_flowOutputStepRunEntity.getIsIncremental();
    }
}
