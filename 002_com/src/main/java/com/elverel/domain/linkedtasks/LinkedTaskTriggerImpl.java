/*
 * Exposes a stored trigger through the ILinkedTaskTrigger interface. It holds one
 * LinkedTaskTriggerEntity and forwards every read to it, so callers never handle the persistence
 * class.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.linkedtasks.entity.LinkedTaskTriggerEntity;

public class LinkedTaskTriggerImpl implements ILinkedTaskTrigger
{
    private LinkedTaskTriggerEntity m_linkedTaskTrigger;

    public LinkedTaskTriggerImpl(LinkedTaskTriggerEntity linkedTaskTrigger)
    {
        // There is no null check, so a null entity makes every getter throw NullPointerException.
        m_linkedTaskTrigger = linkedTaskTrigger;
    }

    public int getId()
    {
        return m_linkedTaskTrigger.getId();
    }

    public String getLuid()
    {
        return m_linkedTaskTrigger.getLuid();
    }

    public int getSiteId()
    {
        return m_linkedTaskTrigger.getSiteId();
    }

    public Integer getTaskId()
    {
        return m_linkedTaskTrigger.getTaskId();
    }

    public int getLinkedTaskId()
    {
        return m_linkedTaskTrigger.getLinkedTaskId();
    }

}
