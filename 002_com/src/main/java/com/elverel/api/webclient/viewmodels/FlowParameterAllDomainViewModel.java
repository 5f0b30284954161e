/*
 * Domain view model for a parameter that accepts any value of its data type; it carries only the
 * data type and the fixed ALL domain type.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.flows.parameters.FlowParameterDataType;
import com.elverel.domain.content.flows.parameters.FlowParameterDomainType;

public class FlowParameterAllDomainViewModel extends FlowParameterDomainViewModel
{
    FlowParameterAllDomainViewModel( FlowParameterDataType flowParameterDataType )
    {
        super( flowParameterDataType, FlowParameterDomainType.ALL );
    }
}
