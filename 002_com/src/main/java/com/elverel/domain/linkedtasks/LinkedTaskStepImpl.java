/*
 * Read-only ILinkedTaskStep view over a LinkedTaskStepEntity. Every getter except getFlowData
 * delegates straight to the entity, so values reflect the entity's current state. Flow data is
 * supplied separately at construction and may be absent.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.linkedtasks.entity.LinkedTaskStepEntity;

public class LinkedTaskStepImpl implements ILinkedTaskStep{

    /**
     * Backing entity; every getter except getFlowData reads from it.
     */
    private LinkedTaskStepEntity m_linkedTaskStep;
    /**
     * Optional flow data. When it is null, getFlowData throws instead of returning null.
     */
    private FlowData m_flowData;

    /**
     * Either argument may be passed as null here. A null entity fails only once a delegating
     * getter is called.
     */
    public LinkedTaskStepImpl(LinkedTaskStepEntity linkedTaskStep, FlowData flowData) {
        m_linkedTaskStep = linkedTaskStep;
        m_flowData = flowData;
    }


    @Override
    public int getId() {
        return m_linkedTaskStep.getId();
    }


    @Override
    public String getLuid(){
        return m_linkedTaskStep.getLuid();
    }


    @Override
    public int getSiteId() {
        return m_linkedTaskStep.getSiteId();
    }


    @Override
    public int getLinkedTaskId() {
        // Reaches through the parent linked task to get its id, so that association must be loaded
        // and non-null.
        return m_linkedTaskStep.getLinkedTask().getId();
    }


    @Override
    public Integer getTaskId() {
        return m_linkedTaskStep.getTaskId();
    }


    @Override
    public int getStepNumber() {
        return m_linkedTaskStep.getStepNumber();
    }

    @Override
    public boolean getStopDownstreamOnFailure() {
        return m_linkedTaskStep.getStopDownstreamOnFailure();
    }

    @Override
    public int getContentId() {
        return m_linkedTaskStep.getContentId();
    }

    @Override
    public ContentType getContentType() {
        return m_linkedTaskStep.getContentType();
    }


    @Override
    public FlowData getFlowData() {
        // Fails fast with IllegalStateException when no flow data was passed to the constructor,
        // so callers cannot mistake a missing value for empty data.
        if (m_flowData == null) {
            throw new IllegalStateException(
                "Flow data for linked task step is null. Caller must populate in order" +
                    "to access.");
        }
        return m_flowData;
    }
}
