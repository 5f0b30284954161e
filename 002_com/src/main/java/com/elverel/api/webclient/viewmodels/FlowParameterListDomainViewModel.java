/*
 * Domain view model for a parameter restricted to a list of allowed string values. It keeps the
 * list returned by the domain's getValues at construction time.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.flows.parameters.FlowParameterDataType;
import com.elverel.domain.content.flows.parameters.FlowParameterDomainType;
import com.elverel.domain.content.flows.parameters.FlowParameterListDomainImpl;

import java.util.List;

public class FlowParameterListDomainViewModel extends FlowParameterDomainViewModel
{
    private final List<String> m_values;

    FlowParameterListDomainViewModel( FlowParameterDataType flowParameterDataType, FlowParameterListDomainImpl flowParameterListDomain )
    {
        super( flowParameterDataType, FlowParameterDomainType.LIST );
        m_values = flowParameterListDomain.getValues();
    }

    /**
     * Returns the same list object on every call.
     */
    public List<String> getValues()
    {
        return m_values;
    }
}
