/*
 * Domain for a flow parameter of type RANGE, exposing minimum, maximum and step size as strings
 * from a range-domain entity that must not be null, plus an optional date unit.
 */
package com.elverel.domain.content.flows.parameters;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterRangeDomainEntity;

import javax.annotation.Nullable;

public class FlowParameterRangeDomainImpl extends FlowParameterDomain
{
    private final FlowParameterRangeDomainEntity m_flowParameterRangeDomainEntity;

    public FlowParameterRangeDomainImpl(FlowParameterRangeDomainEntity flowParameterRangeDomainEntity)
    {
        super(FlowParameterDomainType.RANGE);
        Preconditions.checkNotNull(flowParameterRangeDomainEntity);
        m_flowParameterRangeDomainEntity = flowParameterRangeDomainEntity;
    }

    public String getMin()
    {
        return m_flowParameterRangeDomainEntity.getMinValue();
    }

    public String getMax()
    {
        return m_flowParameterRangeDomainEntity.getMaxValue();
    }

    public String getStepSize()
    {
        return m_flowParameterRangeDomainEntity.getStepSize();
    }

    @Nullable
    public FlowParameterDateUnit getDateTimeUnit()
    {
        // The date unit is stored as a nullable integer; a missing unit yields null instead of
        // reaching fromValue, and a present one is converted again on each call.
        Integer dateUnitInteger = m_flowParameterRangeDomainEntity.getDateUnit();
        if (dateUnitInteger == null)
        {
            return null;
        }

        return FlowParameterDateUnit.fromValue(dateUnitInteger);
    }
}
