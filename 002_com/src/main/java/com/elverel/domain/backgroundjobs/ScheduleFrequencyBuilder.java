/*
 * Gathers the timing values of a schedule, namely type, start time, optional end time, minute
 * interval, weekdays and month days, and hands them to a ScheduleFrequency in that order. Nothing
 * is checked here, so any check of the combination must happen in ScheduleFrequency or in the
 * callers.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfMonth;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfWeek;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.ScheduleType;

import java.util.EnumSet;

/**
 * Builds a ScheduleFrequency
 */
public class ScheduleFrequencyBuilder
{
    private ScheduleType m_scheduleType = null;
    /**
     * A primitive, so an unset start time reaches build as 0, while the boxed fields stay null.
     */
    private int m_startTime = 0;
    private Integer m_endTime = null;
    private Integer m_minutes = null;
    private EnumSet<DayOfWeek> m_daysOfWeek = null;
    private EnumSet<DayOfMonth> m_daysOfMonth = null;

    public ScheduleFrequencyBuilder withScheduleType(ScheduleType scheduleType)
    {
        m_scheduleType = scheduleType;
        return this;
    }

    public ScheduleFrequencyBuilder withStartTime(int startTime)
    {
        m_startTime = startTime;
        return this;
    }

    public ScheduleFrequencyBuilder withEndTime(Integer endTime)
    {
        m_endTime = endTime;
        return this;
    }

    public ScheduleFrequencyBuilder withMinutes(Integer minutes)
    {
        m_minutes = minutes;
        return this;
    }

    /**
     * Stores the caller's set itself, so later changes the caller makes to that set show up in
     * what build passes on.
     */
    public ScheduleFrequencyBuilder withDaysOfWeek(EnumSet<DayOfWeek> daysOfWeek)
    {
        m_daysOfWeek = daysOfWeek;
        return this;
    }

    @Deprecated
    public ScheduleFrequencyBuilder withDayOfMonth(DayOfMonth dayOfMonth)
    {
        // A null day clears the month days. Otherwise a one-element set replaces anything set
        // before.
        withDaysOfMonth(dayOfMonth == null ? null : EnumSet.of(dayOfMonth));
        return this;
    }

    public ScheduleFrequencyBuilder withDaysOfMonth(EnumSet<DayOfMonth> daysOfMonth)
    {
        m_daysOfMonth = daysOfMonth;
        return this;
    }

    /**
     * Can be called more than once. Each call passes the same stored set references to a new
     * ScheduleFrequency.
     */
    public ScheduleFrequency build()
    {
        return new ScheduleFrequency(
                m_scheduleType,
                m_startTime,
                m_endTime,
                m_minutes,
                m_daysOfWeek,
                m_daysOfMonth
                );
    }
}
