/*
 * Domain for a flow parameter of type LIST, exposing the allowed values held by a list-domain
 * entity that must not be null.
 */
package com.elverel.domain.content.flows.parameters;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterListDomainEntity;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterListDomainValueEntity;

import java.util.List;
import java.util.stream.Collectors;

public class FlowParameterListDomainImpl extends FlowParameterDomain
{
    private final FlowParameterListDomainEntity m_flowParameterListDomainEntity;

    public FlowParameterListDomainImpl(FlowParameterListDomainEntity flowParameterListDomainEntity)
    {
        super(FlowParameterDomainType.LIST);
        Preconditions.checkNotNull(flowParameterListDomainEntity);
        m_flowParameterListDomainEntity = flowParameterListDomainEntity;
    }

    public List<String> getValues()
    {
        // Builds a new list on each call from each value entity's string, in the order the
        // entity's collection streams them, so changes to the returned list do not touch the
        // entity.
        return m_flowParameterListDomainEntity.getValues()
                .stream()
                .map(FlowParameterListDomainValueEntity::getValue)
                .collect(Collectors.toList());
    }
}
