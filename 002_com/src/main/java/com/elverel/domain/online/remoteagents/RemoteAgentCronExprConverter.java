package com.elverel.domain.online.remoteagents;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ScheduleFrequencyBuilder;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A static helper that converts between schedule recurrences and
 * cron expressions (for remote agents).
 */

public abstract class RemoteAgentCronExprConverter {
    private final static Logger LOGGER = LoggerFactory.getLogger(RemoteAgentCronExprConverter.class);

    public static final int MINUTES_IN_HOUR = 60;
    public static final int HOURS_A_DAY = 24;
    /**
     * This equals 1440, and it also serves as the interval value meaning once a day.
     */
    public static final int MINUTES_A_DAY = HOURS_A_DAY * MINUTES_IN_HOUR;

    public static final int MIDNIGHT = 0;
    static final String SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY = "should represent any minute in a 24 hour day";

    /**
     * These strings are used with String.split, contains and equals. Note that split reads its
     * argument as a regular expression.
     */
    private static final String CRON_EVERY = CronSpecial.Every.getStringValue();

    private static final String CRON_ANY = CronSpecial.Any.getStringValue();

    private static final String CRON_NTH = CronSpecial.Nth.getStringValue();

    private static final String CRON_RANGE = CronSpecial.Range.getStringValue();

    private static final String CRON_ALSO  = CronSpecial.Also.getStringValue();

    private static final String CRON_INCREMENT = CronSpecial.Increment.getStringValue();

    private static final String CRON_LAST = CronSpecial.LastMonthDay.getStringValue();

    /**
     * A value holder for a point in time during a day.
     */
    static class Time {

        //region Private fields

        /**
         * 0 - 23
         */
        private final int m_hour;

        /**
         * 0 - 59
         */
        private final int m_minute;

        //endregion

        //region Constructor and Getters

        Time(final int hour, final int minute) {
            // Out-of-range values fail with IllegalArgumentException, whereas parseInt returns
            // null instead.
            Preconditions.checkArgument(hour >= 0 && hour < HOURS_A_DAY, "hour should be in [0,23] range");
            Preconditions.checkArgument(minute >= 0 && minute < MINUTES_IN_HOUR, "minute should be in [0,59] range");
            m_hour = hour;
            m_minute = minute;
        }

        int getHour() {
            return m_hour;
        }

        int getMinute() {
            return m_minute;
        }

        //endregion

        //region Static helper utility methods

        /**
         * Parses an int (minutes elapsed from midnight) to a Time object.
         * @param minutesElapsedSinceMidnight minutes since midnight of current day (to be parsed)
         * @return null if input is negative or exceeds number of minutes elapsed since midnight for a day (so
         * its max boundary is parsed to 23:59).
         */
        static Time parseInt(final int minutesElapsedSinceMidnight) {
            if (!isTimeWithinBoundsOfADay(minutesElapsedSinceMidnight)) {
                return null;
            }
            // For example, 615 gives 10:15 and 1439 gives 23:59.
            return new Time(minutesElapsedSinceMidnight / MINUTES_IN_HOUR, minutesElapsedSinceMidnight % MINUTES_IN_HOUR);
        }

        static boolean isTimeWithinBoundsOfADay(int minutesElapsedSinceMidnight){
            return minutesElapsedSinceMidnight >= 0 && minutesElapsedSinceMidnight < MINUTES_A_DAY;
        }

        //endregion
    }

    //region CronSchedule to String converters

    /**
     * The main conversion entry point. It acts as a switch statement for the other APIs that
     * do the actual implementation of each of the cron string creation based on its type.
     *
     * @param scheduleRecurrence, Must not be null and its
     *                            {@link IScheduleRecurrence#getStartTime}  must be [0.. MINUTES_A_DAY)
     * @return set of single or multiple cron strings that can create the expected schedule.
     */
    public static Set<String> toCronExpr(final IScheduleRecurrence scheduleRecurrence) {
        // argument precondition
        Preconditions.checkNotNull(scheduleRecurrence);
        final EnumSet<IScheduleRecurrence.DayOfWeek> recurrenceDaysOfWeek = scheduleRecurrence
          .getRecurrenceDaysOfWeek();
        // represents minutes since midnight of the day (0-23:59)
        final int startTime = scheduleRecurrence.getStartTime();
        switch (scheduleRecurrence.getScheduleType()) {
            case WEEKLY:
                return getWeeklyCronExpr(startTime, recurrenceDaysOfWeek);
            case MONTHLY:
                // For monthly schedules, the days of week pick the weekday for an nth or last
                // occurrence.
                return getMonthlyCronExpr(startTime, scheduleRecurrence.getRecurrenceDaysOfMonth(),
                    recurrenceDaysOfWeek);
            // Every type other than WEEKLY and MONTHLY ends up here, so only these types read the
            // end time and the minute interval.
            default: // Scheduling unit type is MINUTE, HOURLY or DAILY
                return getHourlyCronExpr(startTime, scheduleRecurrence.getEndTime(),
                                         scheduleRecurrence.getRecurrenceMinuteInterval(), recurrenceDaysOfWeek);
        }
    }

    //endregion

    //region Client-Side Methods

    /**
     * Converts a Cron string from the Bridge into a MSE understandable schedule
     * @param cronString
     * @return ScheduleFrequency  represented by bridge cron string
     */
    public static IScheduleRecurrence convertBridgeCronStringToSchedule(String cronString) {
        // Malformed input fails here with INVALID_CRON_EXPRESSION rather than with a parse error
        // in the field readers below.
        if(!CronExpression.isValidExpression(cronString)) {
            throw new InvalidParameterException(SchedulingErrorCode.INVALID_CRON_EXPRESSION, "Unable to parse CronExpression!");
        }
        String[] cronParts = getCronParts(cronString);

        // Quartz fields are seconds, minutes, hours, day of month, month, day of week and an
        // optional year. Seconds, month and year are not read, so they have no effect on the
        // result.
        String cronMinute = cronParts[1];
        String cronHour = cronParts[2];
        String cronDayOfMonth = cronParts[3];
        String cronDayOfWeek = cronParts[5];

        // Fix for hourly cron strings, we pad the hour because we don't want to see a wildcard with hourly/minutely intervals
        if (cronMinute.equals("*")) cronMinute = "0/1";
        // After this padding, a "*" minute reads as an interval of 1. A "*" hour with a fixed
        // minute reads as 60 and as HOURLY, because getRecurrenceMinuteInterval and
        // getScheduleType read the number after the increment sign.
        if (cronHour.equals("*")) cronHour = "0/1";

        // A day of week with no specific value, on every day of the month, means every day of the week.
        if (cronDayOfWeek.equals(CRON_ANY) && cronDayOfMonth.equals(CRON_EVERY)) cronDayOfWeek = CRON_EVERY;

        // Evaluate the days of week that this schedule is valid for
        EnumSet<IScheduleRecurrence.DayOfWeek> dayOfWeekSet = getRecurrenceDaysOfWeek(cronDayOfWeek);
        EnumSet<IScheduleRecurrence.DayOfMonth> dayOfMonthSet = getRecurrenceDaysOfMonth(cronDayOfWeek, cronDayOfMonth);

        // Get the interval and start/end times
        int recurrenceMinuteInterval = getRecurrenceMinuteInterval(cronMinute, cronHour);
        int startTime = getTime(cronMinute, cronHour, true);
        // A once-a-day interval (daily, weekly or monthly) has no end time and always gets
        // MIDNIGHT.
        int endTime = (recurrenceMinuteInterval != MINUTES_A_DAY) ?
                getTime(cronMinute, cronHour, false) :
                MIDNIGHT;

        // Evaluate the Schedule Type (hourly, daily, weekly, monthly)
        IScheduleRecurrence.ScheduleType scheduleType = getScheduleType(cronHour, cronDayOfMonth, cronDayOfWeek);

        // Build the schedule frequency and return to client.
        return new ScheduleFrequencyBuilder()
                .withScheduleType(scheduleType)
                .withStartTime(startTime)
                .withEndTime(endTime)
                .withMinutes(recurrenceMinuteInterval)
                .withDaysOfWeek(dayOfWeekSet)
                .withDaysOfMonth(dayOfMonthSet)
                .build();
    }

    /**
     * Splits the cron string on spaces and returns its 6 or 7 parts as an array.
     * @param cronString
     * @return
     */
    private static String[] getCronParts(String cronString) {
        String[] cronParts = cronString.split(" ");

        // Quartz takes six fields, or seven with the year. Splitting on single spaces means
        // repeated spaces produce empty parts and change the count.
        if(cronParts.length < 6 || cronParts.length > 7) {
            throw new InvalidParameterException(SchedulingErrorCode.INVALID_CRON_EXPRESSION, "CronExpression has " + cronParts.length + " cronParts!");
        }

        return cronParts;
    }

    /**
     *  Builds the cron strings for a minute, hourly or daily recurrence
     * @param startTime, Must be [0.. MINUTES_A_DAY)
     * @param endTime, Must be [0.. MINUTES_A_DAY)
     * @param dailyIntervalMinutes, Must be interval at which we need to repeat
     * @param weekDayFilter
     * @return set of single or multiple cron strings that can create the expected schedule.
     */
    static Set<String> getHourlyCronExpr(int startTime,
                                         int endTime,
                                         int dailyIntervalMinutes,
                                         EnumSet<IScheduleRecurrence.DayOfWeek> weekDayFilter) {

        final Set<String> cronStrings = Sets.newHashSet();
        // When endTime < startTime the schedule runs past midnight, so it is split into
        // [startTime, midnight) and [midnight, endTime).
        // --note: an end time of 0 (minutesElapsedSinceMidnight = 00:00) means the end of the day
        if (endTime > 0 && endTime < startTime) {
            cronStrings.addAll(getHourlyCronExprPart(startTime, 0,
                dailyIntervalMinutes, weekDayFilter));
            cronStrings.addAll(getHourlyCronExprPart(0, endTime,
                dailyIntervalMinutes, weekDayFilter));
        }
        else {
            cronStrings.addAll(getHourlyCronExprPart(startTime, endTime,
                dailyIntervalMinutes, weekDayFilter));
        }
        return cronStrings;
    }

    private static Set<String> getHourlyCronExprPart(int startTime,
                                                      int endTime,
                                                      int dailyIntervalMinutes,
                                                      EnumSet<IScheduleRecurrence.DayOfWeek> weekDayFilter) {
        if (!Time.isTimeWithinBoundsOfADay(startTime)) {
            throwBadParameterException(SchedulingErrorCode.SCHEDULING_START_TIME_VALUE_INVALID, startTime, SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY);
        }
        if (!Time.isTimeWithinBoundsOfADay(endTime)) {
            throwBadParameterException(SchedulingErrorCode.SCHEDULING_END_TIME_VALUE_INVALID, endTime, SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY);
        }
        if (dailyIntervalMinutes <= 0) {
            throwBadParameterException(SchedulingErrorCode.SCHEDULING_RECURRENCE_MINUTES_VALUE_INVALID, dailyIntervalMinutes, "interval should be a positive integer");
        }
        // An equal start and end means a full day. For example, 9:00 to 9:00 becomes 9:00 to
        // midnight.
        final int correctedEndTime = (startTime == endTime) ? MIDNIGHT : endTime;
        if (dailyIntervalMinutes != MINUTES_A_DAY) {
            final int endTimeIndicatedByUserOrToday = (correctedEndTime != MIDNIGHT) ?
                                                      correctedEndTime : (MINUTES_A_DAY - 0);
            if (endTimeIndicatedByUserOrToday -  startTime < 0) {
                throwBadParameterException(SchedulingErrorCode.SCHEDULING_END_TIME_VALUE_INVALID, endTime, "end time should be equal to or larger than start time");
            }
        }
        if (weekDayFilter == null || weekDayFilter.isEmpty()) {
              throwBadParameterException(SchedulingErrorCode.SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_MISSING, weekDayFilter, "Scheduling requires a non-null, non-empty weekday set");
        }

        // Parse start time
        final Time startAt = Time.parseInt(startTime);
        // This holds because startTime was range-checked above and throwBadParameterException
        // always throws.
        assert startAt != null : "startTime was anticipated to be corrected and checked at the beginning of the method";
        final int startAtMinute = startAt.getMinute();
        final int startAtHour   = startAt.getHour();

        // Parse end time. If end time is whole day (eg, 9am to 9am), end time is corrected to midnight,
        // so endAtHourInclusive is 23 and not 8.
        final Time endAt = Time.parseInt(correctedEndTime);
        assert endAt != null : "endTime was anticipated to be corrected and checked at the beginning of the method";
        // This is the last hour that gets a run. An end of 17:00 makes it 16, so the range stops
        // before the end hour, but never below the start hour. An end at midnight or anywhere in
        // hour 23 makes it 23.
        final int endAtHourInclusive = (endAt.getHour() == MIDNIGHT || endAt.getHour() == 23) ? HOURS_A_DAY - 1 : Math.max(startAtHour, endAt.getHour() - 1);

        // Intervals under an hour step the minute field, which can need up to three expressions.
        if (dailyIntervalMinutes < MINUTES_IN_HOUR) {
            return getLessThanOneHourCronExpressions(startAt, endAt, dailyIntervalMinutes, weekDayFilter);
        }

        return executeConsumerWithCronExpressionBuilder((CronExpressionBuilder builder) -> {
              setWeekDayFilter(builder, weekDayFilter);
              final String endTimeVal = CronExpressionBuilder.formatFieldType(CronSpecial.Range, startAtHour, endAtHourInclusive);
              if (dailyIntervalMinutes > MINUTES_IN_HOUR) {
                  // Above an hour the step moves to the hour field and the minute stays fixed at
                  // the start minute, so only whole hours can be expressed.
                  if (dailyIntervalMinutes % MINUTES_IN_HOUR != 0) {
                      throwBadParameterException(SchedulingErrorCode.SCHEDULING_RECURRENCE_MINUTES_VALUE_INVALID, dailyIntervalMinutes, "Only multiples of 60 min increments are supported now for intervals greater than 1 hour.");

                  }
                  builder.setField(CronField.MINUTE, CronSpecial.Exact, startAtMinute);
                  final int numberOfHours = dailyIntervalMinutes / MINUTES_IN_HOUR;
                  if (numberOfHours == HOURS_A_DAY) { // 24-hour interval: runs once a day at the start hour
                      builder.setField(CronField.HOUR, CronSpecial.Exact, startAtHour);
                  } else if (numberOfHours > MINUTES_A_DAY / MINUTES_IN_HOUR/2) { // interval of 13 hours or more
                      throwBadParameterException(SchedulingErrorCode.SCHEDULING_RECURRENCE_MINUTES_VALUE_INVALID, dailyIntervalMinutes, "Hour increments of 13 or more do not make sense in a 'daily' scenario");
                  }
                  else {
                      // This runs at the start minute every numberOfHours hours within the hour
                      // range from the start hour to endAtHourInclusive.
                      builder.setField(CronField.HOUR, CronSpecial.Increment, numberOfHours, endTimeVal);
                  }
              } else if (dailyIntervalMinutes == MINUTES_IN_HOUR) {
                  // For exactly 60 minutes there is one run at the start minute in each hour of
                  // the range, and the range string is passed as the hour value.
                  builder.setField(CronField.MINUTE, CronSpecial.Exact, startAtMinute).setField(CronField.HOUR, CronSpecial.Exact, endTimeVal);
              }
        });
    }

    private static Set<String> getLessThanOneHourCronExpressions(final Time startAt,
                                                                 final Time endAt,
                                                                 final int dailyIntervalMinutes,
                                                                 final EnumSet<IScheduleRecurrence.DayOfWeek> weekDayFilter) {
        assert (startAt != null && endAt != null && dailyIntervalMinutes > 0);
        final int startAtMinute = startAt.getMinute();
        final int startAtHour = startAt.getHour();
        final int endAtMinute = endAt.getMinute();

        // an end hour of midnight is treated as the last hour of the day (23)
        final int endAtHour = (endAt.getHour() == MIDNIGHT) ? (HOURS_A_DAY - 1) : endAt.getHour();
        // The single expression and the middle leg use this. An end of 17:00 stops the hour range at 16,
        // and it never falls below the start hour.
        final int endAtHourInclusive = (endAt.getHour() == MIDNIGHT) ? (HOURS_A_DAY - 1) : Math.max(startAtHour, endAt.getHour() - 1);
        final boolean isLastHourDifferentFromFirstHour = !(endAtMinute == startAtMinute && endAtMinute == MIDNIGHT);
        // Several expressions are needed when the window spans more than one hour and does not
        // both start and end on the hour, because one minute step cannot begin at one minute in
        // the first hour and stop at another in the last. Example: 8:10 to midnight every 15
        // minutes gives minutes from 10 by 15 in hour 8, then minutes from 0 by 15 in hours 9
        // through 23. 8:00 to midnight fits one expression: minutes from 0 by 15 in hours 8
        // through 23.
        final boolean needMoreThanOneCronExpr  = (endAtHour > startAtHour && isLastHourDifferentFromFirstHour);
        if (!needMoreThanOneCronExpr) {
            return executeConsumerWithCronExpressionBuilder((CronExpressionBuilder builder) -> {
                setWeekDayFilter(builder, weekDayFilter);
                builder
                  .setField(CronField.MINUTE, CronSpecial.Increment, dailyIntervalMinutes, startAtMinute)
                  .setField(CronField.HOUR, CronSpecial.Range, startAtHour, endAtHourInclusive);
            });
        }
        else {
            return executeFunctionWithCronExpressionBuilder((CronExpressionBuilder builder) -> {
                final Set<String> cronExpressions = Sets.newHashSet();
                setWeekDayFilter(builder, weekDayFilter);
                // first leg, aka first hour, starting at the start minute
                cronExpressions.add(builder
                  .setField(CronField.MINUTE, CronSpecial.Increment, dailyIntervalMinutes, startAtMinute)
                  .setField(CronField.HOUR, CronSpecial.Exact, startAtHour).build());
                // middle leg, aka the hours in between starting hour and end hour, if any.
                final int hourDiff = endAtHourInclusive + 1 - startAtHour;
                // When the end minute is 0, the end hour gets no last leg of its own and the
                // middle range stops at endAtHourInclusive.
                final boolean includeLastHourInRange = endAtMinute == MIDNIGHT;
                if (hourDiff > 1) {
                    if (hourDiff == 2) {
                        builder
                          .setField(CronField.MINUTE, CronSpecial.Increment, dailyIntervalMinutes, MIDNIGHT)
                          .setField(CronField.HOUR, CronSpecial.Exact, startAtHour + 1);
                    }
                    else {
                        builder
                          .setField(CronField.MINUTE, CronSpecial.Increment, dailyIntervalMinutes, MIDNIGHT)
                          .setField(CronField.HOUR, CronSpecial.Range, startAtHour + 1, endAtHourInclusive);
                    }
                }
                // This add runs even when there is no middle leg. The builder then still holds the
                // first-leg fields, and the set keeps equal strings only once.
                cronExpressions.add(builder.build());
                // --last leg: when end minute is not zero, the end hour runs from minute 0 up to the end minute
                if (!includeLastHourInRange) {
                    final String minuteRange =  CronExpressionBuilder.formatFieldType(CronSpecial.Range, "0", endAtMinute);
                    // The end hour runs from minute 0 up to and including the end minute. For
                    // example, an end of 17:30 every 15 minutes gives 17:00, 17:15 and 17:30.
                    cronExpressions.add(builder
                      .setField(CronField.MINUTE, CronSpecial.Increment, dailyIntervalMinutes, minuteRange)
                      .setField(CronField.HOUR, CronSpecial.Exact, endAtHour).build());
                }
                return cronExpressions;
            });
        }
    }

    /**
     * Builds the cron string for a weekly recurrence at the given start time
     * on the given days of the week.
     * @param startTime, Must be [0.. MINUTES_A_DAY)
     * @param weekDayFilter
     * @return set of single or multiple cron strings that can create the expected schedule.
     */
    static Set<String> getWeeklyCronExpr(final int startTime,
                                         final EnumSet<IScheduleRecurrence.DayOfWeek> weekDayFilter) {
        if (!Time.isTimeWithinBoundsOfADay(startTime)) {
            throwBadParameterException(SchedulingErrorCode.SCHEDULING_START_TIME_VALUE_INVALID, startTime, SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY);
        }
        if(weekDayFilter == null || weekDayFilter.isEmpty()) {
            throwBadParameterException(SchedulingErrorCode.SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_MISSING, weekDayFilter, "weekly requires a non-null, non-empty weekday set");
        }
        return executeConsumerWithCronExpressionBuilder((CronExpressionBuilder builder) -> {
            setStartTime(builder, startTime);
            setWeekDayFilter(builder, weekDayFilter);
        });
    }

    private static void setWeekDayFilter(CronExpressionBuilder builder, EnumSet<IScheduleRecurrence.DayOfWeek> weekDayFilter){
        if(weekDayFilter != null && !weekDayFilter.isEmpty()) {
            // Quartz does not accept values in both day-of-month and day-of-week, so day of month
            // is set to Any whenever weekdays are given.
            builder
              .setField(CronField.DAY_OF_MONTH, CronSpecial.Any)
              .setField(CronField.DAY_OF_WEEK, CronSpecial.Also,
                (weekDayFilter.stream().map(weekDay -> weekDayToQuartzFormat(weekDay)).toArray()));
        }
    }

    /**
     * Converts a day of week to Quartz's day-of-week number, which is the
     * day's value plus one.
     * @param weekDay
     * @return
     */
    private static Integer weekDayToQuartzFormat(IScheduleRecurrence.DayOfWeek weekDay) {
        assert(weekDay != null);
        // Quartz numbers days 1 (Sunday) through 7, and DayOfWeek values are one lower.
        return weekDay.getValue() + 1;
    }

    /**
     * Builds the cron strings for a monthly recurrence, either on days of the month or,
     * when a single week day is given, on the nth (or last) such week day of the month.
     * @param startTime, Must be [0.. MINUTES_A_DAY)
     * @param daysOfMonth
     * @param weekDayFilter
     * @return set of single or multiple cron strings that can create the expected schedule.
     */
    static Set<String> getMonthlyCronExpr(final int startTime,
                                          final EnumSet<IScheduleRecurrence.DayOfMonth> daysOfMonth,
                                          final EnumSet<IScheduleRecurrence.DayOfWeek> weekDayFilter) {
        if (!Time.isTimeWithinBoundsOfADay(startTime)) {
            throwBadParameterException(SchedulingErrorCode.SCHEDULING_START_TIME_VALUE_INVALID, startTime, SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY);
        }

        // The builder is shared by the branches below, so the start time set here stays in every
        // string built from it.
        return executeFunctionWithCronExpressionBuilder((CronExpressionBuilder builder) -> {
            setStartTime(builder, startTime);
            final Set<String> cronExpressions = Sets.newHashSet();

            if(weekDayFilter == null || weekDayFilter.isEmpty()) {
                if (daysOfMonth == null || daysOfMonth.isEmpty()) {
                    throwBadParameterException(SchedulingErrorCode.SCHEDULING_RECURRENCE_DAY_OF_MONTH_VALUE_MISSING, daysOfMonth, "days of month can't be null/empty for given schedule");
                }
                // This copy keeps the removal of DAY_LAST from changing the caller's set.
                final EnumSet<IScheduleRecurrence.DayOfMonth> daysOfMonthCopy = daysOfMonth.clone();
                if (daysOfMonthCopy.contains(IScheduleRecurrence.DayOfMonth.DAY_LAST)) {
                    // The last day of the month gets its own expression instead of joining the
                    // numeric list. A set holding DAY_LAST and other days therefore yields two
                    // strings.
                    cronExpressions.add(builder.setField(CronField.DAY_OF_MONTH, CronSpecial.LastMonthDay, "").build());
                    daysOfMonthCopy.remove(IScheduleRecurrence.DayOfMonth.DAY_LAST);
                }
                if (daysOfMonthCopy.size() > 0) {
                    cronExpressions.add(builder
                      .setField(CronField.DAY_OF_MONTH, CronSpecial.Also, (daysOfMonthCopy.stream().map((day) -> day.getValue()).toArray()))
                      .build());
                }
            } else {
                // Only one weekday is accepted. The single day of month then says which occurrence
                // of it is meant, or DAY_LAST for the last one.
                if(weekDayFilter.size() !=1) {
                    throwBadParameterException(SchedulingErrorCode.SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_INVALID, weekDayFilter, "If weekday is specified for monthly recurrence only one day is allowed");
                }
                // with a week day, the day of month holds which occurrence of that week day is meant
                boolean hasValuesOutsideWeekDays = daysOfMonth.stream().anyMatch(day -> {
                    final int value = day.getValue();
                    return value > 7;
                });
                final boolean isLastInMonth = daysOfMonth.contains(IScheduleRecurrence.DayOfMonth.DAY_LAST);

                if(daysOfMonth.size() != 1 || hasValuesOutsideWeekDays) {
                    throwBadParameterException(SchedulingErrorCode.SCHEDULING_RECURRENCE_DAY_OF_MONTH_VALUE_INVALID, daysOfMonth, "If weekday is specified for monthly recurrence only one day[0,7] is allowed");
                }
                builder.setField(CronField.DAY_OF_MONTH, CronSpecial.Any);
                // The size check above guarantees that element 0 is the only weekday.
                Integer dayOfTheWeek = weekDayToQuartzFormat((IScheduleRecurrence.DayOfWeek) weekDayFilter.toArray()[0]);
                if(isLastInMonth) { // we checked # days have to be 1
                    cronExpressions.add(builder
                      .setField(CronField.DAY_OF_WEEK, CronSpecial.LastWeekDay, dayOfTheWeek)
                      .build());
                } else {
                    // After the size check this holds exactly one day, so exactly one expression
                    // is built.
                    daysOfMonth.forEach(day -> {
                        cronExpressions.add(builder
                          .setField(CronField.DAY_OF_WEEK, CronSpecial.Nth, day.getValue(), dayOfTheWeek)
                          .build());
                    });
                }
            }
            return cronExpressions;
        });
    }

    //endregion

    //region Helper utility methods

    /**
     * An execution wrapper over a lambda that configures the builder; returns the single built string.
     * @param action a lambda that accepts a CronExpressionBuilder instance as an argument.
     * @return set of cron expression strings (exactly 1)
     */
    private static Set<String> executeConsumerWithCronExpressionBuilder(Consumer<CronExpressionBuilder> action) {
        assert(action != null);
        final CronExpressionBuilder builder = new CronExpressionBuilder();
        action.accept(builder);
        // The result always holds exactly one string.
        return Sets.newHashSet(builder.build());
    }

    /**
     * Calls the lambda and also checks if one or more cron expressions were returned to be considered valid.
     * @param action
     * @return
     */
    private static Set<String> executeFunctionWithCronExpressionBuilder(Function<CronExpressionBuilder, Set<String>> action) {
        assert(action != null);
        final CronExpressionBuilder builder = new CronExpressionBuilder();
        final Set<String> resultSet = action.apply(builder);
        // A null or empty result fails with IllegalStateException, so every caller gets at least
        // one expression.
        Preconditions.checkState(resultSet != null && !resultSet.isEmpty(), "executeFunctionWithCronExpressionBuilder lambda should return a non-null set with at least 1 string");
        return resultSet;
    }

    /**
     * Sets the start time (one hour and minute) with the builder
     * @param builder
     * @param startTime to be parsed into int minute and int hour
     */
    private static void setStartTime(final CronExpressionBuilder builder, final int startTime) {
        assert(builder != null);
        assert(startTime >= 0 && startTime < MINUTES_A_DAY);
        // This is null only outside [0, 1440), which the assertion above already excludes.
        final Time timeAt = Time.parseInt(startTime);
        if (timeAt == null) {
            throwBadParameterException(SchedulingErrorCode.SCHEDULING_START_TIME_VALUE_INVALID, startTime, SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY);
        }
        builder
          .setField(CronField.MINUTE, CronSpecial.Exact, timeAt.getMinute())
          .setField(CronField.HOUR, CronSpecial.Exact, timeAt.getHour());
    }

    /**
     * Throws an exception when an invalid parameter is sensed.
     * @param code
     * @param invalidValue
     * @param extraInfo
     */
    private static void throwBadParameterException(SchedulingErrorCode code, Object invalidValue, String extraInfo) {
        // This always throws, so callers carry on as if the check passed, and the assertions after
        // those checks rely on that.
        throw new InvalidParameterException(code, String.format("%s: is invalid. %s", invalidValue == null ? "null" : invalidValue.toString(), extraInfo));
    }

    //endregion
    
    //region Code for converting Cron String to EnumSet<IScheduleRecurrence.DayOfWeek> and EnumSet<IScheduleRecurrence.DayOfMonth>

    /**
     * Expands the cron subfield under consideration (lists and ranges) and returns its values.
     * @param cronField of interest
     * @return List of argument field's values as actual raw Integer values and
     * not enum mapped ones.
     */
    private static List<Integer> getExpandedIntervalValues(final String cronField) {
        // Any piece that is not a number or a range throws NumberFormatException.
        String[] intervals = cronField.split(CRON_ALSO);
        List<Integer> value = new LinkedList<Integer>();
        for(int i = 0; i < intervals.length; i++) {
            if(!intervals[i].contains(CRON_RANGE)) {
                value.add(Integer.parseInt(intervals[i]));
            } else {
                String[] ranges = intervals[i].split(CRON_RANGE);
                int lowerLim = Integer.parseInt(ranges[0]);
                int upperLim = Integer.parseInt(ranges[1]);
                // Ranges include both ends, so "2,4-6" gives 2, 4, 5, 6. Order is kept, and
                // getTime relies on that to take the first and last values. An inverted range adds
                // nothing.
                IntStream.rangeClosed(lowerLim, upperLim).forEach((j) -> {
                    value.add(Integer.valueOf(j));
                });
            }
        }
        return value;
    }

    /**
     * Gets valid days of week for a schedule.
     * @param cronDayOfWeek, can be one of following formats
     * number
     * range ex. 4-7
     * union ex. 2,4,5.
     * @return
     */
    private static EnumSet<IScheduleRecurrence.DayOfWeek> getRecurrenceDaysOfWeek(String cronDayOfWeek) {
        EnumSet<IScheduleRecurrence.DayOfWeek> dayOfWeekSet = EnumSet.noneOf(IScheduleRecurrence.DayOfWeek.class);

        if(cronDayOfWeek.equals(CronSpecial.Every.getStringValue())) {
            // every day of the week
            for(IScheduleRecurrence.DayOfWeek day : EnumSet.allOf(IScheduleRecurrence.DayOfWeek.class)) {
                dayOfWeekSet.add(day);
            }
            return dayOfWeekSet;
        }

        // The nth, any and last forms are checked before list parsing, because
        // getExpandedIntervalValues only reads numbers, lists and ranges.
        if(cronDayOfWeek.contains(CRON_NTH)) {
            String[] specificDayOfWeek = cronDayOfWeek.split(CRON_NTH);
            int whichDay = Integer.parseInt(specificDayOfWeek[0]);
            // The part before the sign is the Quartz weekday, so "4#2" gives DayOfWeek value 3.
            dayOfWeekSet.add(IScheduleRecurrence.DayOfWeek.fromValue(whichDay - 1));
            return dayOfWeekSet;
        }

        if(cronDayOfWeek.contains(CRON_ANY)) {
            // no specific day of week
            return dayOfWeekSet;
        }

        if(cronDayOfWeek.contains(CRON_LAST)) {
            // The last given day of the week in the month, eg "6L"
            int lastDay = Integer.parseInt(cronDayOfWeek.substring(0, (cronDayOfWeek.length() - 1)));
            dayOfWeekSet.add(IScheduleRecurrence.DayOfWeek.fromValue(lastDay - 1));
            return dayOfWeekSet;
        }

        // Quartz days of week start from 1, the DayOfWeek values start from 0.
        for (final int day : getExpandedIntervalValues(cronDayOfWeek)) {
            dayOfWeekSet.add(IScheduleRecurrence.DayOfWeek.fromValue(day - 1));
        }

        return dayOfWeekSet;
    }

    /**
     * Gets valid days of month for a schedule from the day of week and day of month cron fields.
     * day of week     day of month
     * --------------- Possibilities
     * 4L              ?
     * 4#1             ?
     * ?               1
     * ?               L
     */
    private static EnumSet<IScheduleRecurrence.DayOfMonth> getRecurrenceDaysOfMonth(String cronDayOfWeek, String cronDayOfMonth) {
        if(cronDayOfMonth.equals(CRON_EVERY)) {
            // dayOfMonth '*' captures all days
            return EnumSet.allOf(IScheduleRecurrence.DayOfMonth.class);
        }

        EnumSet<IScheduleRecurrence.DayOfMonth> dayOfMonthSet = EnumSet.noneOf(IScheduleRecurrence.DayOfMonth.class);
        // cron string contains a nth sign
        if(cronDayOfWeek.contains(CRON_NTH)) {
            // The part after the sign is the occurrence, so "4#2" gives day-of-month value 2. If
            // that part is missing, the set stays empty.
            String[] specificDayOfMonth = cronDayOfWeek.split(CRON_NTH);
            if(specificDayOfMonth.length > 1) {
                int nthDay = Integer.parseInt(specificDayOfMonth[1]);
                dayOfMonthSet.add(IScheduleRecurrence.DayOfMonth.fromValue(nthDay));
            }
            return dayOfMonthSet;
        }

        // if last comes in the dayOfMonth or the dayOfWeek ends with last
        if(cronDayOfMonth.equals(CRON_LAST) || cronDayOfWeek.endsWith(CRON_LAST)) {
            dayOfMonthSet.add(IScheduleRecurrence.DayOfMonth.DAY_LAST);
            return dayOfMonthSet;
        }

        // no specific day of month
        if(cronDayOfMonth.equals(CRON_ANY)) {
            return dayOfMonthSet;
        }
        for (final int day: getExpandedIntervalValues(cronDayOfMonth)) {
            dayOfMonthSet.add(IScheduleRecurrence.DayOfMonth.fromValue(day));
        }
        return dayOfMonthSet;
    }

    /**
     * Gets the current minute interval from the cron string.
     * @param cronMinute number or range or 0/<val> or a union
     * @param cronHour number or range or 0/<val> or a union
     * @return the number of minutes between runs from the cron string
     */
    private static int getRecurrenceMinuteInterval(String cronMinute, String cronHour) {
        // If the correct string was picked for minute, we'd get a num>0 to the right of sign
        if(cronMinute.contains(CRON_INCREMENT)) {
            // For example, "0/15" gives 15. The minute step is read first, so it wins over an hour
            // step.
            String recurrenceMinute = cronMinute.split(CRON_INCREMENT)[1];
            return Integer.parseInt(recurrenceMinute);
        }

        // If the correct string was picked for hour, we'd get a num>0 to the right of sign
        if(cronHour.contains(CRON_INCREMENT)) {
            String recurrenceHour = cronHour.split(CRON_INCREMENT)[1];
            // For example, an hour field of "0/3" gives 180 minutes.
            return MINUTES_IN_HOUR * Integer.parseInt(recurrenceHour);
        }

        // An hour range without a step runs once per hour.
        if(cronHour.contains(CRON_RANGE)) {
            return MINUTES_IN_HOUR;
        }

        // The interval is once (ie daily/weekly/monthly). So a day's minutes is the interval
        return MINUTES_A_DAY;
    }

    /**
     * Get start or end time in minutes elapsed since midnight from the hour and minutes field of
     * Cron expression String.
     * @param cronMinute Minute field from cron expression
     * @param cronHour Hour field from cron expression
     * @param start flag to get start Time or end
     * @return Time (0-MINUTES_A_DAY-1) representing either start or end time in minutes elapsed
     */
    private static int getTime(String cronMinute, String cronHour,
                               boolean start) {
        List<Integer> minuteRange = getExpandedIntervalValues
          (cronMinute.split(CRON_INCREMENT)[0]);
        List<Integer> hourRange = getExpandedIntervalValues
          (cronHour.split(CRON_INCREMENT)[0]);
        if(start) {
            // The start is the first listed minute plus the first hour. For example, minute
            // "15/30" and hour "8-16" give 15 + 8*60 = 495.
            return (minuteRange.get(0).intValue() + hourRange.get(0).intValue()
              * MINUTES_IN_HOUR);
        }
        // The last hour is inclusive, so the end time is the start of the following hour;
        // a last hour of 23 or 0 maps to midnight.
        int endAtHour = hourRange.get(hourRange.size() - 1);
        // A last hour of 16 gives 17*60 = 1020, which is 17:00, and the end minute is not used. 0
        // means the end of the day, matching getHourlyCronExpr.
        return (endAtHour == 23 || endAtHour == 0) ? 0 : (endAtHour + 1) * MINUTES_IN_HOUR;
    }

    /**
     * Gets the Scheduling Unit/frequency for a schedule after parsing cron string to decide option - hourly, daily, weekly or monthly
     * @param cronHour hour field of cron string
     * @param cronDayOfMonth The day of the month for the schedule
     * @param cronDayOfWeek Day of the week(s) for the schedule
     * @return the schedule type
     */
    private static IScheduleRecurrence.ScheduleType getScheduleType(String cronHour, String cronDayOfMonth, String cronDayOfWeek) {
        if(cronHour.contains(CRON_INCREMENT)) {
            String[] hourIntervals = cronHour.split(CRON_INCREMENT);
            String frequency = hourIntervals[1];
            // Only a step of exactly "1" counts as hourly. Any other hour step is DAILY.
            if(frequency.equals("1")) {
                return IScheduleRecurrence.ScheduleType.HOURLY;
            }
            return IScheduleRecurrence.ScheduleType.DAILY;
        } else if(cronHour.contains(CRON_RANGE)) { // hour range
            return IScheduleRecurrence.ScheduleType.HOURLY;
        }

        // A specific day of month, an nth weekday or a last weekday makes the schedule monthly,
        // and this is checked before the weekday list.
        boolean isNotEveryDayOfMonth = !cronDayOfMonth.equals(CRON_ANY) && !cronDayOfMonth.equals(CRON_EVERY);
        if(isNotEveryDayOfMonth || cronDayOfWeek.contains(CRON_NTH)) {
            return IScheduleRecurrence.ScheduleType.MONTHLY;
        } else if(cronDayOfWeek.contains("L")) {
            return IScheduleRecurrence.ScheduleType.MONTHLY;
        } else {
            // Seven expanded weekdays, such as "1-7", count as daily.
            boolean isEveryDayOfWeek = (CRON_EVERY.equals(cronDayOfWeek) || CRON_EVERY.equals(cronDayOfMonth) || (getExpandedIntervalValues(cronDayOfWeek).size() == 7));
            if (isEveryDayOfWeek) return IScheduleRecurrence.ScheduleType.DAILY;
            if (cronDayOfWeek.equals(CRON_ANY) || cronDayOfWeek.contains(CRON_NTH))
                throw new InvalidParameterException();
            else return IScheduleRecurrence.ScheduleType.WEEKLY;
        }
    }
    //endregion

}
