/*
 * Adds the number of linked tasks to the schedule wrapper, taking it either from a combined query
 * row or from a separate count. All other behaviour comes from the parent class.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.model.workgroup.ScheduleWithTaskCounts;

/**
 * A Schedule with the count of tasks linked to it.
 */
public class ScheduleWithTaskCount extends Schedule implements IScheduleWithTaskCount
{
    ScheduleWithTaskCount (ScheduleWithTaskCounts schedule){
        super(schedule.getSchedule());
        // The count is taken as-is from the combined row and may be null.
        m_taskCount = schedule.getTaskCount();
    }

    ScheduleWithTaskCount (com.elverel.model.workgroup.Schedule schedule, Integer taskCount){
        super(schedule);
        m_taskCount = taskCount;
    }

    public Integer getTaskCount()
    {
        return m_taskCount;
    }

    /**
     * Assigned once in either constructor, after the parent has decoded the schedule's masks.
     */
    private final Integer m_taskCount;
}
