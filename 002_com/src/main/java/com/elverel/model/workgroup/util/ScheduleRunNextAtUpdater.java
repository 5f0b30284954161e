package com.elverel.model.workgroup.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.Schedule;
import com.elverel.domain.backgroundjobs.ScheduleFrequencyBuilder;

import java.text.ParseException;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.IllegalFieldValueException;
import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Computes a schedule's next run time based on its current settings. This
 * implementation handles Hourly, Daily, Weekly and Monthly schedules.
 *
 */
public class ScheduleRunNextAtUpdater {
    public static final String SCHEDULE_NULL_ERROR = "Schedule can not be null";
    public static final String SERVER_TIME_ZONE_NULL_ERROR = "Server time zone can not be null";

    public static final int MINUTES_IN_HOUR = 60;
    public static final int MINUTES_IN_TWO_HOURS = 2 * MINUTES_IN_HOUR;
    public static final int HOURS_A_DAY = 24;
    public static final int MINUTES_A_DAY = HOURS_A_DAY * MINUTES_IN_HOUR;
    public static final int MINUTES_IN_HALF_DAY = MINUTES_A_DAY / 2;
    private static final Logger M_LOGGER = LoggerFactory.getLogger(ScheduleRunNextAtUpdater.class);

    /**
     * Returns null when any cron string fails to parse; the server time zone is only required when
     * the schedule's own zone ID cannot be used.
     */
    public static Date computeRunNextAt(Schedule sch, DateTime now, TimeZone serverTimeZone,
        boolean useCronStringsforAdminSchedules) {
        Preconditions.checkNotNull(sch, SCHEDULE_NULL_ERROR);
        Date runNextAt = null;
        if (useCronStringsforAdminSchedules
            || sch.getDefinedBy() == ISchedule.DefinedBy.SELF_SERVICE) {
            // sch timezone is only useful if using cron strings
            final String timeZoneId = sch.getTimeZoneId();
            ZonedDateTime zonedNow = null;
            if (Strings.isNullOrEmpty(timeZoneId)
                || Arrays.stream(TimeZone.getAvailableIDs()).noneMatch(tzId -> tzId.equals(timeZoneId))) {
                Preconditions.checkNotNull(serverTimeZone, SERVER_TIME_ZONE_NULL_ERROR);
                zonedNow = ZonedDateTime.ofInstant(now.toDate().toInstant(), serverTimeZone.toZoneId());
                if (sch.getDefinedBy() == ISchedule.DefinedBy.SELF_SERVICE) {
                    M_LOGGER.warn(String.format("timezoneid is either null or not valid for schedule %s",
                        sch.getName()));
                }
            }
            else {
                final TimeZone tz = TimeZone.getTimeZone(timeZoneId);
                zonedNow = ZonedDateTime.ofInstant(now.toDate().toInstant(), tz.toZoneId());
            }
            final ZonedDateTime zonedRunNextAt =
                computeRunNextAtWithCronString(sch, zonedNow, useCronStringsforAdminSchedules);

            //Convert back to Date
            runNextAt = zonedRunNextAt == null ? null : Date.from(zonedRunNextAt.toInstant());
        }
        else {
            runNextAt = computeRunNextAtWithoutCronString(sch, now).toDate();
        }

        return runNextAt;
    }

    /**
     * will return null if there is an error
     * whoever is calling this should make sure they do a null check before converting to Date
     * otherwise we will get NPE
     */
    private static ZonedDateTime computeRunNextAtWithCronString(final Schedule sch,
        final ZonedDateTime zonedNow, final boolean useCronStringsforAdminSchedules) {
        final Set<String> scheduleCronStrings;
        if (useCronStringsforAdminSchedules
            && sch.getDefinedBy().equals(ISchedule.DefinedBy.SYSTEM_ADMIN)) {
            // Admin schedules are normalized into a recurrence before being converted to cron strings
            final boolean isHourly =
                sch.getScheduleType().equals(IScheduleRecurrence.ScheduleType.HOURLY);
            final boolean isDaily =
                sch.getScheduleType().equals(IScheduleRecurrence.ScheduleType.DAILY);
            Integer startTime = sch.getStartTime();
            Integer endTime = sch.getEndTime();
            EnumSet<IScheduleRecurrence.DayOfWeek> daysOfWeek = sch.getRecurrenceDaysOfWeek();
            Integer minuteInterval = sch.getRecurrenceMinuteInterval();

            // For example, a daily admin schedule with interval 90 becomes 1440, while one with
            // 150 is kept and then passes through correctIllegalRecurrence below.
            if (isDaily && (minuteInterval == null || minuteInterval < MINUTES_IN_TWO_HOURS)) {
                // This is to ensure that any admin -defined daily cron job is defined as a daily occurring,
                // and will not be confused and launched multiple times a day if the schedule frequency
                // is inproperly interpreted as once every N minutes (instead of daily every N minutes)
                minuteInterval = MINUTES_A_DAY;
            }
            if (isHourly || isDaily) {
                // An empty or missing day set means every day of the week.
                if (daysOfWeek == null || daysOfWeek.isEmpty()) {
                    daysOfWeek = IScheduleRecurrence.DayOfWeek.getAllDaysInWeek();
                }

                minuteInterval = correctIllegalRecurrence(minuteInterval, sch);


            }

            final IScheduleRecurrence tmpFreq = new ScheduleFrequencyBuilder()
                .withScheduleType(sch.getScheduleType())
                .withDaysOfWeek(daysOfWeek)
                .withDaysOfMonth(sch.getRecurrenceDaysOfMonth())
                .withStartTime(startTime)
                .withEndTime(endTime)
                .withMinutes(minuteInterval)
                .build();

            scheduleCronStrings = ScheduleCronExprConverter.toCronExpr(tmpFreq);
        }
        else {
            scheduleCronStrings = ScheduleCronExprConverter.toCronExpr(sch);
        }

        return getNextValidTimeAfterWithMultipleCronExpressions(scheduleCronStrings, zonedNow,
            sch.getName());

    }


    /**
     * Intervals of a whole day or more, and of 60 minutes or less, pass through unchanged. Values
     * from 721 to 1439 become 720, and values from 61 to 720 drop to a whole hour, e.g. 150
     * becomes 120.
     */
    static int correctIllegalRecurrence(int minuteInterval, Schedule sch) {
        if (minuteInterval < MINUTES_A_DAY) {

            // This is to ensure that any admin-defined hourly schedule will be defined as every N hours,
            // and will not be confused and launched multiple times a day if the schedule frequency
            // is improperly interpreted as once N hours (instead of every N hours)
            if (minuteInterval > MINUTES_IN_HALF_DAY) {
                minuteInterval = MINUTES_IN_HALF_DAY;
                M_LOGGER.warn(String.format("Schedule: '%s' has a minute recurrence of %d. Intervals greater "
                    + "than half a day but less than a whole day are not allowed. Rounding down to 720 minutes.",
                    sch.getName(), sch.getRecurrenceMinuteInterval()));
            }
            else if (minuteInterval > MINUTES_IN_HOUR && (minuteInterval % MINUTES_IN_HOUR) > 0) {
                minuteInterval = minuteInterval - (minuteInterval % MINUTES_IN_HOUR);
                M_LOGGER.warn(String.format("Schedule: '%s' has a minute recurrence of %d. For intervals "
                    + "greater than 60 minutes the interval must be a multiple of 60. Rounding down to the "
                    + "nearest hour.", sch.getName(), sch.getRecurrenceMinuteInterval()));
            }
        }
        return minuteInterval;
    }

    /**
     * @param scheduleCronStrings - set of cron strings to try to parse into an expression
     * @param zonedNow - date from which we want the next valid date
     * @param scheduleName - shown if there is an error
     * @return next nextValidTimeAfter given zonedNow, among all valid cron Expressions
     */
    private static ZonedDateTime getNextValidTimeAfterWithMultipleCronExpressions(
        final Set<String> scheduleCronStrings, final ZonedDateTime zonedNow,
        final String scheduleName) {
        ZonedDateTime runNextAt = null;

        // An empty set leaves runNextAt null.
        for (String cronString : scheduleCronStrings) {
            CronExpression expression;
            try {
                expression = new CronExpression(cronString);
                // CronExpression evaluates its fields in a java.util.TimeZone, so the zone of
                // zonedNow is copied onto it before asking for the next time.
                TimeZone tz = TimeZone.getTimeZone(zonedNow.getZone().getId());
                expression.setTimeZone(tz);
                final Date nextRunTimeOfCronExpression =
                    expression.getNextValidTimeAfter(Date.from(zonedNow.toInstant()));
                final ZonedDateTime nextRunTimeofCronExpressionInZone =
                    ZonedDateTime.ofInstant(nextRunTimeOfCronExpression.toInstant(),
                        zonedNow.getZone());
                // the runNextAt should be the nearest of all next valid run times in the future
                if (runNextAt == null
                    || runNextAt.isAfter(nextRunTimeofCronExpressionInZone)) {
                    runNextAt = nextRunTimeofCronExpressionInZone;
                }
            }
            catch (ParseException e) {
                // One unparsable string discards every result, including ones already found, so
                // the caller gets null.
                M_LOGGER.error(String.format("ScheduleRunNextAtUpdater failed to parse cron string "
                    + "when creating cronExpression from schedule %s", scheduleName), e);
                runNextAt = null;
                break;
            }
        }

        return runNextAt;

    }

    static DateTime computeRunNextAtWithoutCronString(final Schedule sch, final DateTime now) {
        DateTime runNextAt = null;

        switch (sch.getScheduleType()) {
        case HOURLY:
            // intValue() unboxes the end time so the comparison is by value rather than by Integer
            // reference. An equal start and end means the window covers the whole day.
            if (sch.getStartTime() == sch.getEndTime().intValue()) {
                runNextAt = computeRunNextAtHourlyContinuous(sch, now);
            }
            else if (sch.getStartTime() < sch.getEndTime()) {
                runNextAt = computeRunNextAtHourlyInclusive(sch, now);
            }
            else {
                runNextAt = computeRunNextAtHourlyExclusive(sch, now);
            }
            break;
        case DAILY:
            // Midnight today in the zone of now; the start time is added below in minutes after
            // midnight.
            DateTime daily = new DateTime(now.getYear(), now.getMonthOfYear(),
                now.getDayOfMonth(), 0, 0, now.getZone());
            try {
                daily = daily.withHourOfDay(sch.getStartTime() / MINUTES_IN_HOUR);
                daily = daily.withMinuteOfHour(sch.getStartTime() % MINUTES_IN_HOUR);
            }
            catch (IllegalFieldValueException ex) {
                // Start times past 23:59 throw when used as an hour, e.g. 1500 gives hour 25, so
                // they are instead added as minutes, landing on the next day at 01:00.
                daily = daily.plusMinutes(sch.getStartTime());
            }
            // A run exactly at now is still due today.
            if (now.isAfter(daily)) {
                daily = daily.plusDays(1);
            }
            runNextAt = daily;
            break;

        case WEEKLY:
            // Joda weeks begin on Monday, so the Sunday that starts this week is one day before
            // this week's Monday.
            DateTime weekStart = now.getDayOfWeek() == DateTimeConstants.SUNDAY
                ? toMidnight(now)
                //  we need the midnight _before_ sunday
                : toMidnight(now).withDayOfWeek(DateTimeConstants.MONDAY).minusDays(1);

            DateTime runThisWeek = computeRunNextAtWeekly(sch, now, weekStart);
            DateTime runNextWeek = computeRunNextAtWeekly(sch, now, weekStart.plusDays(7));

            // Use this week if possible
            // otherwise run next week
            runNextAt = (runThisWeek == null) ? runNextWeek : runThisWeek;
            break;

        case MONTHLY:
            final DateTime thisMonthly = computeRunNextAtMonthly(sch, now);
            // A time equal to now counts as this month's run.
            if (!now.isAfter(thisMonthly)) {
                runNextAt = thisMonthly;
            }
            else {
                runNextAt = computeRunNextAtMonthly(sch, now.plusMonths(1));
            }
            break;
        }

        return runNextAt;
    }

    private static DateTime toMidnight(final DateTime dt) {
        return dt.withTimeAtStartOfDay();
    }

    private static DateTime computeRunNextAtHourlyContinuous(final Schedule sch,
        final DateTime now) {
        // Example: start 30 and interval 60 with now 10:15 steps from 00:30 up to 10:30. The
        // interval must be positive or the loop below never ends.
        DateTime hourly = toMidnight(now).plusMinutes(sch.getStartTime());
        // handle edge case for events spanning midnight
        if (now.isBefore(hourly)) {
            // Before today's start, the chain of runs began yesterday, so it is anchored there to
            // reach times just after midnight.
            hourly = hourly.minusDays(1);
        }
        while (now.isAfter(hourly)) {
            hourly = hourly.plusMinutes(sch.getRecurrenceMinuteInterval());
        }
        return hourly;
    }

    private static DateTime computeRunNextAtHourlyInclusive(final Schedule sch,
        final DateTime now) {
        // Same-day window (start < end), e.g. 480 to 1020 is 08:00 to 17:00.
        DateTime hourlyStart = toMidnight(now).plusMinutes(sch.getStartTime());
        if (!now.isAfter(hourlyStart)) {
            return hourlyStart;
        }

        final DateTime hourlyEnd = toMidnight(now).plusMinutes(sch.getEndTime());
        if (now.isAfter(hourlyEnd)) {
            return hourlyStart.plusDays(1);
        }

        while (hourlyStart.isBefore(now)) {
            hourlyStart = hourlyStart.plusMinutes(sch.getRecurrenceMinuteInterval());
        }
        // Steps past the end are capped at the end. With interval 120 and now 16:30, stepping
        // reaches 18:00, so 17:00 is returned.
        return hourlyStart.isBefore(hourlyEnd) ? hourlyStart : hourlyEnd;
    }

    /**
     * Window that crosses midnight (start > end), e.g. 1320 to 120 is 22:00 to 02:00 the next day.
     */
    private static DateTime computeRunNextAtHourlyExclusive(final Schedule sch,
        final DateTime now) {
        final DateTime hourlyStart = toMidnight(now).minusDays(1).plusMinutes(sch.getStartTime());
        final DateTime hourlyEnd = toMidnight(now).plusMinutes(sch.getEndTime());

        // Up to today's end time, the current window is the one that opened yesterday at the start
        // time.
        if (!now.isAfter(hourlyEnd)) {
            DateTime hourly = hourlyStart;
            while (hourly.isBefore(now)) {
                hourly = hourly.plusMinutes(sch.getRecurrenceMinuteInterval());
            }
            return hourly.isBefore(hourlyEnd) ? hourly : hourlyEnd;
        }

        // Between today's end and today's start, the next run is today's start.
        final DateTime hourlyStartToday = toMidnight(now).plusMinutes(sch.getStartTime());
        if (!now.isAfter(hourlyStartToday)) {
            return hourlyStartToday;
        }
        final DateTime hourlyStartForward = toMidnight(now).plusMinutes(sch.getStartTime());
        // After today's start, the open window runs until tomorrow's end time.
        final DateTime hourlyEndTomorrow = toMidnight(now).plusDays(1).plusMinutes(sch.getEndTime());

        DateTime hourly = hourlyStartForward;
        while (hourly.isBefore(now)) {
            hourly = hourly.plusMinutes(sch.getRecurrenceMinuteInterval());
        }
        return hourly.isBefore(hourlyEndTomorrow) ? hourly : hourlyEndTomorrow;
    }

    /**
     * The day mask uses bit 0 for day 1. The earliest set day is capped at the month's length, so
     * day 31 in February becomes day 28 or 29.
     */
    private static DateTime computeRunNextAtMonthly(final Schedule sch, final DateTime dt) {
        // Find the earliest day specified in the day mask,
        // if that day is after the last day of this month --
        // use the last day of this month.
        final int daysThisMonth = dt.dayOfMonth().getMaximumValue();

        // Edge case: day-of-month value of zero means the LAST day
        // of the month, e.g. Nov 30th or Feburary 28th (or 29th)
        int dayThisMonth = 1;

        // The structural object must be the workgroup Schedule, or this cast throws
        // ClassCastException.
        int mask = ((com.elverel.model.workgroup.Schedule) sch.getStructuralObject())
            .getDayOfMonthMask();
        if (mask == 0) {
            dayThisMonth = daysThisMonth;
        }
        else {
            // Find earliest day-of-month
            while ((mask & 1) != 1) {
                mask = mask >> 1;
                dayThisMonth += 1;
            }
            dayThisMonth = Math.min(dayThisMonth, daysThisMonth);
        }

        // Return this point itself,
        // and not any of the following days
        return toMidnight(dt)
            .withDayOfMonth(1)
            .plusDays(dayThisMonth - 1)
            .plusMinutes(sch.getStartTime());
    }

    /**
     * Bit i of the day-of-week mask is day i after weekStart (bit 0 is Sunday, bit 6 is Saturday).
     * Returns the first selected day whose start time is not before now.
     */
    private static DateTime computeRunNextAtWeekly(final Schedule schedule,
        final DateTime now, final DateTime weekStart) {

        for (int i = 0; i < 7; i++) {
            final int dowMask = 1 << i;

            // Found a day-of-week we're scheduled to run on
            if ((dowMask & ((com.elverel.model.workgroup.Schedule) schedule.getStructuralObject())
                .getDayOfWeekMask().intValue()) != 0) {
                // return the first scheduled time that is not in the past
                final DateTime weekly = weekStart.plusDays(i).plusMinutes(schedule.getStartTime());
                if (!now.isAfter(weekly)) {
                    return weekly;
                }
            }
        }

        // No selected day in this week is still ahead of now.
        return null;

    }

}
