/*
 * Snapshot of one parameter as used in a particular run. The id, name, description and domain come
 * from the flow's parameter definition, and the override value comes from the run specification's
 * parameter. All values are read once in the constructor.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;

public class FlowParameterRunViewModel
{
    final int m_parameterId;
    final String m_name;
    final String m_description;
    final String m_overrideValue;
    final FlowParameterDomainViewModel m_domain;

    /**
     * Both arguments must be non-null and should describe the same parameter; the constructor does
     * not compare their ids.
     */
    public FlowParameterRunViewModel( IFlowParameter flowParameter, IFlowRunSpecParameter frsParameter  )
    {
        m_parameterId = flowParameter.getId();
        m_name = flowParameter.getName();
        m_description = flowParameter.getDescription();
        m_overrideValue = frsParameter.getOverrideValue();
        // Built through the shared factory, so an unsupported domain type makes this constructor
        // throw InvalidParameterException.
        m_domain = FlowParameterDomainViewModel.getFlowParameterDomain( flowParameter );
    }

    public int getParameterId()
    {
        return m_parameterId;
    }

    public String getName()
    {
        return m_name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getOverrideValue()
    {
        return m_overrideValue;
    }

    public FlowParameterDomainViewModel getDomain()
    {
        return m_domain;
    }
}
