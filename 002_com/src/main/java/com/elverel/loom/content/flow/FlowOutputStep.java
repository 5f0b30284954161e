/*
 * Pairs an output step's id with the ids of the fields that step writes, as a JSON bean whose
 * property names follow its accessors; unknown properties are skipped and absent ones stay null.
 */
package com.elverel.loom.content.flow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An output step of a flow and the fields it writes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FlowOutputStep
{
    private String m_stepId;
    private List<String> m_outputFieldIds;

    public String getStepId()
    {
        return m_stepId;
    }

    public void setStepId(String stepId)
    {
        m_stepId = stepId;
    }

    public List<String> getOutputFieldIds()
    {
        return m_outputFieldIds;
    }

    public void setOutputFieldIds(List<String> outputFieldIds)
    {
        m_outputFieldIds = outputFieldIds;
    }
}
