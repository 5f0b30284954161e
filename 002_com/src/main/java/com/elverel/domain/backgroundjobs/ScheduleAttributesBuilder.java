/*
 * Collects the settings for creating or updating a schedule and turns them into one
 * ScheduleAttributes object. Name, priority, flags, action and time zone live in fields here.
 * Every timing setter forwards to a ScheduleFrequencyBuilder, and build asks it for the finished
 * frequency. The constructor that takes an ISchedule copies an existing schedule into the builder,
 * so that callers can change a few values and build again. Subclasses use the protected action
 * field, frequency builder and time-zone check.
 */
package com.elverel.domain.backgroundjobs;

import com.google.common.base.Strings;
import com.elverel.domain.backgroundjobs.ISchedule.ScheduledAction;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfMonth;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfWeek;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.ScheduleType;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.TimeZone;

/**
 * Builds the ScheduleAttributes used for creating or updating schedules.
 */
public class ScheduleAttributesBuilder
{
    private String m_name = null;
    private Integer m_priority = null;
    private boolean m_parallel = false;
    protected ScheduledAction m_scheduledAction = null;
    private boolean m_isHidden = false;
    /**
     * Boxed so it stays null until withActive is called, and build passes that null on unchanged.
     */
    private Boolean m_isActive = null;
    private String  m_timeZoneId = null;
    private boolean m_isActionable = true;
    private boolean m_isEnabledForLinkedTasks = false;

    /**
     * Holds every timing value, and each build call asks it for a new ScheduleFrequency.
     */
    protected ScheduleFrequencyBuilder m_frequencyBuilder = new ScheduleFrequencyBuilder();

    public ScheduleAttributesBuilder()
    {
    }

    /**
     * Copies the common fields first and then only the recurrence fields that fit the schedule's
     * type, so values that mean nothing for that type stay unset.
     */
    public ScheduleAttributesBuilder(ISchedule initSchedule)
    {
        withName(initSchedule.getName())
            .withPriority(initSchedule.getPriority())
            .withParallel(initSchedule.isParallel())
            .withAction(initSchedule.getScheduledAction())
            .withHidden(initSchedule.isHidden())
            .withType(initSchedule.getScheduleType())
            .withStartTime(initSchedule.getStartTime())
            .withActive(initSchedule.isActive())
            .withActionable(initSchedule.isActionable())
            .withEnabledForLinkedTasks(initSchedule.isEnabledForLinkedTasks());

        // Switching on a null type throws NullPointerException, so the copied schedule must have a
        // type.
        ScheduleType type = initSchedule.getScheduleType();
        switch (type) {
            case HOURLY:
                withEndTime(initSchedule.getEndTime())
                    .withMinutes(initSchedule.getRecurrenceMinuteInterval());
                break;

            case WEEKLY:
                withDaysOfWeek(initSchedule.getRecurrenceDaysOfWeek());
                break;

            case MONTHLY:
                withDayOfMonth(initSchedule.getRecurrenceDayOfMonth());
                break;

            // Any other type, such as DAILY, needs nothing beyond the start time copied above.
            default:
        }
    }

    public ScheduleAttributesBuilder withName(String name)
    {
        m_name = name;
        return this;
    }

    public ScheduleAttributesBuilder withPriority(Integer priority)
    {
        m_priority = priority;
        return this;
    }

    public ScheduleAttributesBuilder withParallel(boolean parallel)
    {
        m_parallel = parallel;
        return this;
    }

    public ScheduleAttributesBuilder withAction(ScheduledAction scheduledAction)
    {
        m_scheduledAction = scheduledAction;
        return this;
    }

    public ScheduleAttributesBuilder withType(ScheduleType scheduleType)
    {
        m_frequencyBuilder.withScheduleType(scheduleType);
        return this;
    }

    public ScheduleAttributesBuilder withStartTime(int startTime)
    {
        m_frequencyBuilder.withStartTime(startTime);
        return this;
    }

    public ScheduleAttributesBuilder withEndTime(Integer endTime)
    {
        m_frequencyBuilder.withEndTime(endTime);
        return this;
    }

    public ScheduleAttributesBuilder withMinutes(Integer minutes)
    {
        m_frequencyBuilder.withMinutes(minutes);
        return this;
    }

    public ScheduleAttributesBuilder withDaysOfWeek(EnumSet<DayOfWeek> daysOfWeek)
    {
        m_frequencyBuilder.withDaysOfWeek(daysOfWeek);
        return this;
    }

    /**
     * Replaces any days already set with a one-element set holding this day, or clears them when
     * the day is null.
     */
    @Deprecated
    public ScheduleAttributesBuilder withDayOfMonth(DayOfMonth dayOfMonth)
    {
        m_frequencyBuilder.withDayOfMonth(dayOfMonth);
        return this;
    }

    public ScheduleAttributesBuilder withDaysOfMonth(EnumSet<DayOfMonth> daysOfMonth)
    {
        m_frequencyBuilder.withDaysOfMonth(daysOfMonth);
        return this;
    }

    /**
     * Copies each timing value from the frequency. Days of month are read only through
     * getDayOfMonth and the single-day setter, so the builder ends up with at most that one day.
     */
    public ScheduleAttributesBuilder withFrequency(ScheduleFrequency frequency)
    {
        this
            .withType(frequency.getScheduleType())
            .withStartTime(frequency.getStartTime())
            .withEndTime(frequency.getEndTime())
            .withMinutes(frequency.getRecurrenceMinuteInterval())
            .withDaysOfWeek(frequency.getRecurrenceDaysOfWeek())
            .withDayOfMonth(frequency.getDayOfMonth());

        return this;
    }

    public ScheduleAttributesBuilder withHidden(boolean isHidden)
    {
        m_isHidden = isHidden;
        return this;
    }

    public ScheduleAttributesBuilder withActive(boolean isActive)
    {
        m_isActive = isActive;
        return this;
    }

    /**
     * Validation runs before the assignment, so a rejected id throws and leaves the earlier time
     * zone in place.
     */
    public ScheduleAttributesBuilder withTimeZoneId(String timeZoneId)
    {
        validateTimeZoneId(timeZoneId);
        m_timeZoneId = timeZoneId;
        return this;
    }

    public ScheduleAttributesBuilder withActionable(boolean actionable)
    {
        m_isActionable = actionable;
        return this;
    }

    public ScheduleAttributesBuilder withEnabledForLinkedTasks(boolean enabledForLinkedTasks)
    {
        m_isEnabledForLinkedTasks = enabledForLinkedTasks;
        return this;
    }

    /**
     * Checks for an exact, case-sensitive match against TimeZone.getAvailableIDs(). For example,
     * "America/New_York" passes and "america/new_york" throws. A null or empty id is rejected
     * before the list is scanned.
     */
    protected void validateTimeZoneId(String timeZoneId)
    {
        if (Strings.isNullOrEmpty(timeZoneId) || Arrays.stream(TimeZone.getAvailableIDs()).noneMatch(realTzId -> realTzId.equals(timeZoneId))) {
            throw new TableauRuntimeException(timeZoneId + " is not a valid timezone", new ServerStatusInfo(new TableauErrorCode(-653591317), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Defaults the priority to 50 and writes that back to the field, so later builds also use 50.
     * Marks every result as defined by SYSTEM_ADMIN and gets a fresh frequency from the frequency
     * builder on each call.
     */
    public ScheduleAttributes build()
    {
        if (m_priority == null) {
            m_priority = 50;
        }

        return new ScheduleAttributes(
            m_name,
            m_priority,
            m_parallel,
            m_scheduledAction,
            m_isHidden,
            m_frequencyBuilder.build(),
            m_isActive,
            m_timeZoneId,
            ISchedule.DefinedBy.SYSTEM_ADMIN,
            m_isActionable,
            m_isEnabledForLinkedTasks);
    }
}
