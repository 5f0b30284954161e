/*
 * Exposes one stored flow run error as an IFlowRunError. The constructor wraps the error's flow,
 * flow run, output step and output step run in their domain wrappers once. The getters return
 * those wrappers, while the id, error code, object and message getters read straight through to
 * the entity on each call.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.FlowRunError;
import com.elverel.domain.exceptions.IErrorCode;

import java.util.List;

public class FlowRunErrorImpl implements IFlowRunError {

    private final FlowRunError m_flowRunErrorEntity;

    private final IFlow m_flow;

    private final IFlowRun m_flowRun;

    private final IFlowOutputStep m_flowOutputStep;

    private final IFlowOutputStepRun m_flowOutputStepRun;

    /**
     * The wrappers are built here, so each getter below returns the same instance every time.
     * Building FlowRunImpl also builds its FlowRunSpecImpl.
     */
    public FlowRunErrorImpl(FlowRunError flowRunErrorEntity) {
        m_flowRunErrorEntity = flowRunErrorEntity;
        m_flow = new FlowImpl(flowRunErrorEntity.getFlow());
        m_flowRun = new FlowRunImpl(flowRunErrorEntity.getFlowRun());
        m_flowOutputStep = new FlowOutputStepImpl(flowRunErrorEntity.getFlowOutputStep());
        m_flowOutputStepRun = new FlowOutputStepRunImpl(flowRunErrorEntity.getFlowOutputStepRun());
    }

    public int getId() {
        return m_flowRunErrorEntity.getId();
    }

    public IFlow getFlow() {
        return m_flow;
    }

    public IFlowRun getFlowRun() {
        return m_flowRun;
    }

    public IFlowOutputStep getFlowOutputStep() {
        return m_flowOutputStep;
    }

    public IFlowOutputStepRun getFlowOutputStepRun() {
        return m_flowOutputStepRun;
    }

    public IErrorCode getFlowRunErrorCode() {
        return m_flowRunErrorEntity.getFlowRunErrorCode();
    }

    public String getErrorObjectName() {
        return m_flowRunErrorEntity.getObjectName();
    }

    public String getErrorObjectId() {
        return m_flowRunErrorEntity.getObjectId();
    }

    /**
     * Converts the stored object type to a string through name(). It returns null when the entity
     * has no object type, instead of calling name() on null.
     */
    public String getErrorObjectType() {
        return m_flowRunErrorEntity.getObjectType() != null ? m_flowRunErrorEntity.getObjectType().name() : null;
    }

    public List<String> getErrorMessageParams() {
        return m_flowRunErrorEntity.getErrorMessageParams();
    }

    public String getErrorMessage() {
        return m_flowRunErrorEntity.getErrorMessage();
    }
}
