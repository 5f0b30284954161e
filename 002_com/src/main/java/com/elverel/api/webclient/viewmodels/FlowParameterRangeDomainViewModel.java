/*
 * Domain view model for a parameter limited to a range. It copies the minimum, maximum and step
 * size as strings from the range domain, plus an optional date-time unit in lower case.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.flows.parameters.FlowParameterDataType;
import com.elverel.domain.content.flows.parameters.FlowParameterDomainType;
import com.elverel.domain.content.flows.parameters.FlowParameterRangeDomainImpl;

public class FlowParameterRangeDomainViewModel extends FlowParameterDomainViewModel
{
    private final String m_minValue;
    private final String m_maxValue;
    private final String m_stepSize;
    private final String m_dateTimeUnit;

    FlowParameterRangeDomainViewModel( FlowParameterDataType flowParameterDataType, FlowParameterRangeDomainImpl flowParameterRangeDomain )
    {
        super( flowParameterDataType, FlowParameterDomainType.RANGE );
        m_minValue = flowParameterRangeDomain.getMin();
        m_maxValue = flowParameterRangeDomain.getMax();
        m_stepSize = flowParameterRangeDomain.getStepSize();
        // The null check guards the toString() call, so a range without a unit keeps null here
        // instead of failing.
        m_dateTimeUnit = flowParameterRangeDomain.getDateTimeUnit() == null ? null : flowParameterRangeDomain.getDateTimeUnit().toString().toLowerCase();
    }

    public String getMinValue()
    {
        return m_minValue;
    }

    public String getMaxValue()
    {
        return m_maxValue;
    }

    public String getStepSize()
    {
        return m_stepSize;
    }

    public String getDateTimeUnit()
    {
        return m_dateTimeUnit;
    }
}
