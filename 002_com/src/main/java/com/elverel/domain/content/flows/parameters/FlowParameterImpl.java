/*
 * Wraps a stored flow parameter entity as the domain-level parameter, reading most fields straight
 * from the entity on each call. The constructor reads the entity's stored domain type once and
 * builds the matching domain object, so getDomain returns the same instance every time. Range and
 * list domains take their sub-entity from the entity, while all and binary domains need none.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.content.flows.parameters.entity.FlowParameterEntity;

public class FlowParameterImpl implements IFlowParameter
{
    private final FlowParameterEntity m_flowParameterEntity;
    private final FlowParameterDomain m_flowParameterDomain;

    public FlowParameterImpl(FlowParameterEntity flowParameterEntity)
    {
        m_flowParameterEntity = flowParameterEntity;
        FlowParameterDomainType flowParameterDomainType = FlowParameterDomainType.fromValue(m_flowParameterEntity.getDomainType());
        switch (flowParameterDomainType)
        {
            case ALL:
                m_flowParameterDomain = new FlowParameterAllDomainImpl();
                break;
            case BINARY:
                m_flowParameterDomain = new FlowParameterBinaryDomainImpl();
                break;
            case RANGE:
                // The range and list sub-entities are passed as they are; those constructors
                // reject null, so a RANGE or LIST type whose sub-entity is missing fails
                // construction here.
                m_flowParameterDomain = new FlowParameterRangeDomainImpl(m_flowParameterEntity.getFlowParameterRangeDomain());
                break;
            case LIST:
                m_flowParameterDomain = new FlowParameterListDomainImpl(m_flowParameterEntity.getFlowParameterListDomain());
                break;
            // Any other enum constant throws, so a constructed instance always holds a domain.
            default:
                throw new UnsupportedOperationException("FlowParameterDomainType not supported.");
        }
    }

    @Override
    public int getId()
    {
        return m_flowParameterEntity.getId();
    }

    @Override
    public String getLuid()
    {
        return m_flowParameterEntity.getLuid();
    }

    public int getSiteId()
    {
        return m_flowParameterEntity.getSiteId();
    }

    public int getFlowId()
    {
        return m_flowParameterEntity.getFlowId();
    }

    @Override
    public String getParameterGuid()
    {
        return m_flowParameterEntity.getParameterGuid();
    }

    @Override
    public String getName()
    {
        return m_flowParameterEntity.getName();
    }

    @Override
    public String getDescription()
    {
        return m_flowParameterEntity.getDescription();
    }

    @Override
    public FlowParameterDomain getDomain()
    {
        return m_flowParameterDomain;
    }

    @Override
    public String getValue()
    {
        return m_flowParameterEntity.getValue();
    }

    @Override
    public boolean isRequired()
    {
        return m_flowParameterEntity.getIsRequired();
    }

    @Override
    public FlowParameterDataType getDataType()
    {
        // Unlike the domain, the data type is converted from its stored value on every call rather
        // than cached.
        return FlowParameterDataType.fromValue(m_flowParameterEntity.getDataType());
    }

    public boolean isActive()
    {
        return m_flowParameterEntity.getIsActive();
    }
}
