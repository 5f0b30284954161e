/*
 * Domain for a flow parameter of type BINARY, holding no extra data.
 */
package com.elverel.domain.content.flows.parameters;

public class FlowParameterBinaryDomainImpl extends FlowParameterDomain
{
    public FlowParameterBinaryDomainImpl()
    {
        super(FlowParameterDomainType.BINARY);
    }
}
