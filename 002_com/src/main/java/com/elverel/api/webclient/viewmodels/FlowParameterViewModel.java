/*
 * Copies a flow parameter's definition, default value and domain into an immutable view model, and
 * rejects a parameter that is optional yet has no value.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

public class FlowParameterViewModel
{
    private final int m_id;
    private final String m_name;
    private final String m_description;
    private final boolean m_isRequired;
    /**
     * Null only when the parameter is required, as the constructor's check enforces.
     */
    private final String m_value;
    private final FlowParameterDomainViewModel m_domain;

    public FlowParameterViewModel( IFlowParameter flowParameter )
    {
        m_id = flowParameter.getId();
        m_name = flowParameter.getName();
        m_description = flowParameter.getDescription();
        m_isRequired = flowParameter.isRequired();
        m_value = flowParameter.getValue();
        m_domain = FlowParameterDomainViewModel.getFlowParameterDomain( flowParameter );
        // Runs after the domain is built, so an unsupported domain type is reported first. Only
        // not-required together with a null value fails. For example, isRequired=false with
        // value=null throws, while isRequired=true with null passes.
        if ( !m_isRequired && m_value == null )
        {
            throw new InvalidParameterException( CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "value may only be undefined iff isRequired is true" );
        }
    }

    public int getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public boolean getIsRequired()
    {
        return m_isRequired;
    }

    public String getValue()
    {
        return m_value;
    }

    public FlowParameterDomainViewModel getDomain()
    {
        return m_domain;
    }
}
