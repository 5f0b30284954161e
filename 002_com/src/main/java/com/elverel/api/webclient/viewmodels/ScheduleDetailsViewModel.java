/*
 * Builds the schedule-details part of a web view model, either from JSON posted by the client or
 * from a domain recurrence. JSON input is copied as given. A domain schedule fills every field
 * when it is self-service or the admin flag is set. Otherwise it fills only the fields its
 * schedule type uses and leaves the rest null.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;

import java.util.List;

public class ScheduleDetailsViewModel
{
    public final Integer startTime;
    public final Integer endTime;
    public final Integer recurrenceMinutes;
    public final List<String> recurrenceDaysOfWeek;
    public final String recurrenceDayOfMonth;

    /**
     * Jackson binds the JSON keys "startTime" and "endTime" to the minute-valued parameters.
     * Values are stored without checks, so any field may be null.
     */
    @JsonCreator
    public ScheduleDetailsViewModel(
            @JsonProperty("startTime") Integer startTimeMinutes,
            @JsonProperty("endTime") Integer endTimeMinutes,
            @JsonProperty("recurrenceMinutes") Integer recurrenceMinutes,
            @JsonProperty("recurrenceDaysOfWeek") List<String> recurrenceDaysOfWeek,
            @JsonProperty("recurrenceDayOfMonth") String recurrenceDayOfMonth)
    {
        this.startTime = startTimeMinutes;
        this.endTime = endTimeMinutes;
        this.recurrenceMinutes = recurrenceMinutes;
        this.recurrenceDaysOfWeek = recurrenceDaysOfWeek;
        this.recurrenceDayOfMonth = recurrenceDayOfMonth;
    }

    public ScheduleDetailsViewModel(IScheduleRecurrence schedule, ISchedule.DefinedBy definedBy,
            boolean isAdminSelfServiceSchedulesEnabled)
    {
        // In this branch the day of month is sent as a mask number in string form. The
        // type-specific branch below sends a single day's name instead.
        if(definedBy == ISchedule.DefinedBy.SELF_SERVICE || isAdminSelfServiceSchedulesEnabled)
        {
            startTime = schedule.getStartTime();
            endTime = schedule.getEndTime();
            recurrenceMinutes = schedule.getRecurrenceMinuteInterval();
            recurrenceDaysOfWeek = ClientAppUtils.toDayOfWeekNames(schedule.getRecurrenceDaysOfWeek());
            Integer dayOfMonthMask = IScheduleRecurrence.DayOfMonth.getDayOfMonthMask(schedule.getRecurrenceDaysOfMonth());
            recurrenceDayOfMonth = dayOfMonthMask == null ? null : dayOfMonthMask.toString();
            return;
        }
        startTime = schedule.getStartTime();
        // Only HOURLY schedules expose an end time and a minute interval; for any other type both
        // stay null.
        endTime = schedule.getScheduleType() != IScheduleRecurrence.ScheduleType.HOURLY? null : schedule.getEndTime();
        recurrenceMinutes = schedule.getScheduleType() != IScheduleRecurrence.ScheduleType.HOURLY ? null :
            schedule.getRecurrenceMinuteInterval();
        recurrenceDaysOfWeek = schedule.getScheduleType() != IScheduleRecurrence.ScheduleType.WEEKLY ? null :
            ClientAppUtils.toDayOfWeekNames(schedule.getRecurrenceDaysOfWeek());
        if(schedule.getScheduleType() != IScheduleRecurrence.ScheduleType.MONTHLY)
        {
            recurrenceDayOfMonth = null;
        }
        else
        {
            // A null day-of-month collection gives null here, which is then passed to the name
            // conversion. Otherwise only the first element of the collection's array is used.
            IScheduleRecurrence.DayOfMonth daysOfMonth = schedule.getRecurrenceDaysOfMonth() == null ? null :
                (IScheduleRecurrence.DayOfMonth)schedule.getRecurrenceDaysOfMonth().toArray()[0];
            recurrenceDayOfMonth = ClientAppUtils.toDayOfMonthName(daysOfMonth);
        }
    }
}
