package com.elverel.domain.backgroundjobs;

import com.elverel.domain.backgroundjobs.ISchedule.DefinedBy;
import com.elverel.domain.backgroundjobs.ISchedule.ScheduledAction;

/**
 * What a schedule is created or updated with. Built by ScheduleAttributesBuilder (schedules an
 * admin defines) or SelfServiceScheduleAttributesBuilder (self-service schedules, which carry a
 * time zone).
 */
public class ScheduleAttributes
{
    private final String m_name;
    private final Integer m_priority;
    private final boolean m_parallel;
    private final ScheduledAction m_action;
    private final boolean m_hidden;
    private final ScheduleFrequency m_frequency;
    /**
     * Null when the builder was not told whether the schedule is active.
     */
    private final Boolean m_active;
    private final String m_timeZoneId;
    private final DefinedBy m_definedBy;
    private final boolean m_actionable;
    private final boolean m_enabledForLinkedTasks;

    /**
     * A schedule defined by an admin, without a time zone of its own.
     */
    public ScheduleAttributes(String name, Integer priority, boolean parallel, ScheduledAction action, boolean hidden,
                              ScheduleFrequency frequency, Boolean active, boolean actionable,
                              boolean enabledForLinkedTasks)
    {
        this(name, priority, parallel, action, hidden, frequency, active, null, DefinedBy.SYSTEM_ADMIN, actionable,
            enabledForLinkedTasks);
    }

    public ScheduleAttributes(String name, Integer priority, boolean parallel, ScheduledAction action, boolean hidden,
                              ScheduleFrequency frequency, Boolean active, String timeZoneId, DefinedBy definedBy,
                              boolean actionable, boolean enabledForLinkedTasks)
    {
        m_name = name;
        m_priority = priority;
        m_parallel = parallel;
        m_action = action;
        m_hidden = hidden;
        m_frequency = frequency;
        m_active = active;
        m_timeZoneId = timeZoneId;
        m_definedBy = definedBy;
        m_actionable = actionable;
        m_enabledForLinkedTasks = enabledForLinkedTasks;
    }

    public String getName()
    {
        return m_name;
    }

    public Integer getPriority()
    {
        return m_priority;
    }

    public boolean isParallel()
    {
        return m_parallel;
    }

    public ScheduledAction getAction()
    {
        return m_action;
    }

    public boolean isHidden()
    {
        return m_hidden;
    }

    public ScheduleFrequency getFrequency()
    {
        return m_frequency;
    }

    public Boolean isActive()
    {
        return m_active;
    }

    public String getTimeZoneId()
    {
        return m_timeZoneId;
    }

    public DefinedBy getDefinedBy()
    {
        return m_definedBy;
    }

    public boolean isActionable()
    {
        return m_actionable;
    }

    public boolean isEnabledForLinkedTasks()
    {
        return m_enabledForLinkedTasks;
    }

    /**
     * True for a schedule that runs flows.
     */
    public boolean containsFlowTasks()
    {
        return m_action == ScheduledAction.FLOW;
    }

    /**
     * True for a schedule that runs data acceleration, which is scheduled only where the site can
     * schedule acceleration.
     */
    public boolean containsFlowTypeTasks()
    {
        return m_action == ScheduledAction.DATA_ACCELERATION;
    }
}
