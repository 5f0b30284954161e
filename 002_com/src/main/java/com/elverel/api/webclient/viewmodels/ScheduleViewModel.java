/*
 * Extends the self-service schedule view with the schedule's name, parallel flag, priority and
 * linked-task flag. It also reports the schedule's own defined-by value instead of the
 * SELF_SERVICE default the parent sets.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;

import java.util.TimeZone;

public class ScheduleViewModel extends SelfServiceScheduleViewModel
{
    /**
     * These initializers run after the super constructor returns, so m_schedule is already set;
     * each value is read once and never refreshed.
     */
    private boolean m_isParallel = m_schedule.isParallel();
    private final String m_scheduleName = m_schedule.getName();
    private int m_schedulePriority = m_schedule.getPriority();
    private boolean m_enabledForLinkedTasks = m_schedule.isEnabledForLinkedTasks();

    public ScheduleViewModel(IScheduleWithTaskCount schedule, TimeZone serverTimeZone,
            boolean isAdminSelfServiceSchedulesEnabled)
    {
        super(schedule, serverTimeZone, isAdminSelfServiceSchedulesEnabled);
        m_definedBy = m_schedule.getDefinedBy();
    }

    /**
     * Returns the name of the schedule
     */
    public String getName()
    {
        return m_scheduleName;
    }

    public boolean isParallel()
    {
        return m_isParallel;
    }

    public int getPriority()
    {
        return m_schedulePriority;
    }

    public boolean isEnabledForLinkedTasks()
    {
        return m_enabledForLinkedTasks;
    }
}
