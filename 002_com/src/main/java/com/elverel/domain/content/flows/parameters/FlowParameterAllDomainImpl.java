/*
 * Domain for a flow parameter of type ALL, holding no extra data.
 */
package com.elverel.domain.content.flows.parameters;

public class FlowParameterAllDomainImpl extends FlowParameterDomain
{
    public FlowParameterAllDomainImpl()
    {
        super(FlowParameterDomainType.ALL);
    }
}
