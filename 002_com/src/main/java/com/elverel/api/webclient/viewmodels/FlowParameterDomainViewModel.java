/*
 * Base for the view models that describe which values a flow parameter accepts, plus the factory
 * that picks the subclass. getFlowParameterDomain reads the parameter's domain and data type and
 * switches on the domain's type. It then builds the All, List, Range or Binary variant. The List
 * and Range variants receive the domain cast to its concrete implementation so they can copy its
 * values.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.flows.parameters.FlowParameterDataType;
import com.elverel.domain.content.flows.parameters.FlowParameterDomain;
import com.elverel.domain.content.flows.parameters.FlowParameterDomainType;
import com.elverel.domain.content.flows.parameters.FlowParameterListDomainImpl;
import com.elverel.domain.content.flows.parameters.FlowParameterRangeDomainImpl;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

public abstract class FlowParameterDomainViewModel
{
    private final FlowParameterDataType m_type;
    private final FlowParameterDomainType m_domainType;

    public FlowParameterDomainViewModel( FlowParameterDataType flowParameterDataType, FlowParameterDomainType flowParameterDomainType )
    {
        m_type = flowParameterDataType;
        m_domainType = flowParameterDomainType;
    }

    /**
     * Lower-cases the enum's toString(), so the client sees the type in lower case.
     */
    public String getType()
    {
        return m_type.toString().toLowerCase();
    }

    public String getDomainType()
    {
        return m_domainType.toString().toLowerCase();
    }

    public static FlowParameterDomainViewModel getFlowParameterDomain( IFlowParameter flowParameter )
    {
        FlowParameterDomain flowParameterDomain = flowParameter.getDomain();
        FlowParameterDataType flowParameterDataType = flowParameter.getDataType();
        // A FlowParameterDomainType constant with no case here makes every parameter of that
        // domain type fail with InvalidParameterException.
        switch( flowParameterDomain.getType() ) {
            case ALL:
                return new FlowParameterAllDomainViewModel( flowParameterDataType );
            case LIST:
                // The cast assumes a LIST domain is a FlowParameterListDomainImpl; any other
                // implementation raises ClassCastException.
                return new FlowParameterListDomainViewModel( flowParameterDataType, ( FlowParameterListDomainImpl )flowParameterDomain );
            case RANGE:
                // Same precondition for RANGE: the domain must be a FlowParameterRangeDomainImpl.
                return new FlowParameterRangeDomainViewModel( flowParameterDataType, ( FlowParameterRangeDomainImpl )flowParameterDomain);
            case BINARY:
                return new FlowParameterBinaryDomainViewModel( flowParameterDataType );
            default:
                throw new InvalidParameterException( CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                        "Unsupported domain type: " + flowParameter.getDomain().getType() );
        }
    }
}
