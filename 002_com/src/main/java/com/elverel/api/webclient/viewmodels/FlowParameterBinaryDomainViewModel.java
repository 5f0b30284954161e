/*
 * Domain view model for the BINARY domain type; like the ALL variant it adds nothing beyond the
 * data type and the fixed domain type.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.flows.parameters.FlowParameterDataType;
import com.elverel.domain.content.flows.parameters.FlowParameterDomainType;

public class FlowParameterBinaryDomainViewModel extends FlowParameterDomainViewModel
{
    /**
     * Package-private, so it is built from within this package, as getFlowParameterDomain does.
     */
    FlowParameterBinaryDomainViewModel( FlowParameterDataType flowParameterDataType )
    {
        super( flowParameterDataType, FlowParameterDomainType.BINARY );
    }
}
