/*
 * Pairs a Schedule with a count, narrowing the Long to Integer; null stays null, and values
 * outside int range throw ArithmeticException.
 */
package com.elverel.model.workgroup;

public class ScheduleWithTaskCounts {

    private Schedule m_schedule;
    private Integer m_taskCount;

    public ScheduleWithTaskCounts(Schedule schedule, Long taskCount) {
        this.m_schedule = schedule;
        this.m_taskCount = taskCount == null ? null : Math.toIntExact(taskCount);
    }

    public Schedule getSchedule() {
        return m_schedule;
    }

    public Integer getTaskCount() {
        return m_taskCount;
    }
}
