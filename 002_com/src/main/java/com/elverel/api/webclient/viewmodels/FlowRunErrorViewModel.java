/*
 * Read-only view of a flow run error; each getter forwards to the wrapped error on every call.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.flows.IFlowRunError;

import java.util.List;

public class FlowRunErrorViewModel
{
    final IFlowRunError m_flowRunError;

    public FlowRunErrorViewModel( IFlowRunError flowRunError )
    {
        m_flowRunError = flowRunError;
    }

    public String getErrorObjectName()
    {
        return m_flowRunError.getErrorObjectName();
    }

    public String getErrorObjectId()
    {
        return m_flowRunError.getErrorObjectId();
    }

    public String getErrorObjectType()
    {
        return m_flowRunError.getErrorObjectType();
    }

    public List<String> getErrorMessageParams()
    {
        return m_flowRunError.getErrorMessageParams();
    }

    /**
     * Reduces the error-code object to its integer code, so the client receives a plain number.
     */
    public int getFlowRunErrorCode()
    {
        return m_flowRunError.getFlowRunErrorCode().getErrorCode();
    }
}
