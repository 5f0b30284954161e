/*
 * Converts between domain types and Thrift-generated types for the extract refresh type, the data
 * source refresh mode and the schedule recurrence. The two enum conversions map matching constants
 * and fall back to UNKNOWN for any others. The recurrence conversions map null to null. They copy
 * the schedule type and start time, and copy optional fields only when present, so an absent field
 * stays absent on the other side. Sets of weekdays and month days travel as integer bitmasks,
 * encoded and decoded by IScheduleRecurrence helpers.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.datasourcerefresh.DatasourceRefreshMode;
import com.elverel.datasourcerefresh.ExtractRefreshType;
import com.elverel.datasourcerefresh.ScheduleRecurrence;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ScheduleFrequencyBuilder;

class ThriftConversion {
    /**
     * A null argument throws a NullPointerException at the switch; there is no null branch.
     */
    static ExtractRefreshType toThrift(final com.elverel.domain.content.ExtractRefreshType refreshType) {
        switch (refreshType) {
            case FULL:
                return ExtractRefreshType.FULL;
            case INCREMENTAL:
                return ExtractRefreshType.INCREMENTAL;
        }
        // Reached for any domain constant other than FULL and INCREMENTAL.
        return ExtractRefreshType.UNKNOWN;
    }

    static DatasourceRefreshMode toThrift(
            final com.elverel.domain.content.datasources.DatasourceRefreshMode refreshMode) {
        switch (refreshMode) {
            case SERVER:
                return DatasourceRefreshMode.SERVER;
            case REMOTE:
                return DatasourceRefreshMode.REMOTE;
        }
        // Reached for any domain refresh mode other than SERVER and REMOTE.
        return DatasourceRefreshMode.UNKNOWN;
    }

    /**
     * The schedule type is carried as a name string and resolved back to the domain enum. The
     * isSet checks keep an unset Thrift field from being passed to the builder as its default
     * value.
     */
    static IScheduleRecurrence fromThrift(final ScheduleRecurrence scheduleRecurrence) {
        if (scheduleRecurrence == null) {
            return null;
        }

        final ScheduleFrequencyBuilder scheduleFrequencyBuilder = new ScheduleFrequencyBuilder()
            .withScheduleType(IScheduleRecurrence.ScheduleType.fromScheduleTypeName(scheduleRecurrence.scheduleType))
            .withStartTime(scheduleRecurrence.startTime);
        if (scheduleRecurrence.isSetEndTime()) {
            scheduleFrequencyBuilder.withEndTime(scheduleRecurrence.endTime);
        }
        if (scheduleRecurrence.isSetRecurrenceMinutes()) {
            scheduleFrequencyBuilder.withMinutes(scheduleRecurrence.recurrenceMinutes);
        }
        if (scheduleRecurrence.isSetDayOfMonthMask()) {
            // Decodes the integer mask into the set of month days that the builder expects.
            scheduleFrequencyBuilder.withDaysOfMonth(IScheduleRecurrence.DayOfMonth.fromIntMask(scheduleRecurrence.dayOfMonthMask));
        }
        if (scheduleRecurrence.isSetDayOfWeekMask()) {
            // The inverse of getDayOfWeekMask, which is used in toThrift below.
            scheduleFrequencyBuilder.withDaysOfWeek(IScheduleRecurrence.DayOfWeek.getScheduledDays(scheduleRecurrence.dayOfWeekMask));
        }

        return scheduleFrequencyBuilder.build();
    }

    /**
     * Uses null checks on the domain getters in place of isSet, so any field left null stays unset
     * on the Thrift object.
     */
    static ScheduleRecurrence toThrift(final IScheduleRecurrence iScheduleRecurrence) {
        if (iScheduleRecurrence == null) {
            return null;
        }

        final ScheduleRecurrence scheduleRecurrence = new ScheduleRecurrence();

        scheduleRecurrence.setScheduleType(
            IScheduleRecurrence.ScheduleType.toScheduleTypeName(iScheduleRecurrence.getScheduleType()));
        scheduleRecurrence.setStartTime(iScheduleRecurrence.getStartTime());

        if (iScheduleRecurrence.getEndTime() != null) {
            scheduleRecurrence.setEndTime(iScheduleRecurrence.getEndTime());
        }
        if (iScheduleRecurrence.getRecurrenceMinuteInterval() != null) {
            scheduleRecurrence.setRecurrenceMinutes(iScheduleRecurrence.getRecurrenceMinuteInterval());
        }
        if (iScheduleRecurrence.getRecurrenceDaysOfWeek() != null) {
            // Encodes the weekday set as an integer mask; fromThrift decodes it with
            // getScheduledDays.
            scheduleRecurrence.setDayOfWeekMask(
                IScheduleRecurrence.DayOfWeek.getDayOfWeekMask(iScheduleRecurrence.getRecurrenceDaysOfWeek()));
        }

        if (iScheduleRecurrence.getRecurrenceDaysOfMonth() != null) {
            scheduleRecurrence.setDayOfMonthMask(
                IScheduleRecurrence.DayOfMonth.getDayOfMonthMask(iScheduleRecurrence.getRecurrenceDaysOfMonth()));
        }

        return scheduleRecurrence;
    }
}
