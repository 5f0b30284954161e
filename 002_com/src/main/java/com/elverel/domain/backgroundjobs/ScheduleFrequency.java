/*
 * Holds one recurrence as plain values handed in by the constructor and returned unchanged through
 * the IScheduleRecurrence getters. Start time is minutes after midnight, while the end time, the
 * minute interval and both day sets may be null. The one derived value is the single day of month
 * from the older deprecated getter.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfMonth;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfWeek;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.ScheduleType;

import java.util.EnumSet;

/**
 * A schedule's recurrence on its own, without the schedule. Built by ScheduleFrequencyBuilder;
 * the day sets are kept as given.
 */
public class ScheduleFrequency implements IScheduleRecurrence
{
    /**
     * Which of the hourly, daily, weekly or monthly rules applies.
     */
    private final ScheduleType m_scheduleType;
    private final int m_startTime;
    /**
     * Null when the run window has no end.
     */
    private final Integer m_endTime;
    /**
     * Minutes between runs, returned as the recurrence minute interval.
     */
    private final Integer m_minutes;
    private final EnumSet<DayOfWeek> m_daysOfWeek;
    private final EnumSet<DayOfMonth> m_daysOfMonth;

    public ScheduleFrequency(ScheduleType scheduleType, int startTime, Integer endTime, Integer minutes,
                             EnumSet<DayOfWeek> daysOfWeek, EnumSet<DayOfMonth> daysOfMonth)
    {
        m_scheduleType = scheduleType;
        m_startTime = startTime;
        m_endTime = endTime;
        m_minutes = minutes;
        m_daysOfWeek = daysOfWeek;
        m_daysOfMonth = daysOfMonth;
    }

    @Override
    public ScheduleType getScheduleType()
    {
        return m_scheduleType;
    }

    @Override
    public EnumSet<DayOfWeek> getRecurrenceDaysOfWeek()
    {
        return m_daysOfWeek;
    }

    @Override
    public EnumSet<DayOfMonth> getRecurrenceDaysOfMonth()
    {
        return m_daysOfMonth;
    }

    /**
     * The first of the days of month, or null when there is none.
     */
    @Deprecated
    public DayOfMonth getDayOfMonth()
    {
        // EnumSet iterates in declaration order, DAY_1 through DAY_31 and then DAY_LAST, so
        // {DAY_LAST, DAY_5} gives DAY_5 and a set holding only DAY_LAST gives DAY_LAST.
        return m_daysOfMonth == null || m_daysOfMonth.isEmpty() ? null : m_daysOfMonth.iterator().next();
    }

    @Override
    public Integer getRecurrenceMinuteInterval()
    {
        return m_minutes;
    }

    @Override
    public int getStartTime()
    {
        return m_startTime;
    }

    @Override
    public Integer getEndTime()
    {
        return m_endTime;
    }
}
