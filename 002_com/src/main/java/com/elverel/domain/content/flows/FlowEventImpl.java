/*
 * Wraps a stored FlowEvent entity as an IFlowEvent and reads every value from that entity at call
 * time.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.FlowEvent;

import java.util.Date;

public class FlowEventImpl implements IFlowEvent
{
    public FlowEventImpl(FlowEvent flowEvent)
    {
        m_flowEventEntity = flowEvent;
    }

    @Override
    public int getId()
    {
        return m_flowEventEntity.getId();
    }

    @Override
    public int getFlowId()
    {
        return m_flowEventEntity.getFlowId();
    }

    @Override
    public EventType getEventType()
    {
        // valueOf needs the stored string to match a constant name exactly, including case.
        // Otherwise it throws IllegalArgumentException, or NullPointerException when the string is
        // null.
        return EventType.valueOf(m_flowEventEntity.getEventType());
    }

    @Override
    public Date getEventCreatedAt()
    {
        return m_flowEventEntity.getEventCreatedAt();
    }

    @Override
    public int getSiteId()
    {
        return m_flowEventEntity.getSiteId();
    }

    private final FlowEvent m_flowEventEntity;
}
