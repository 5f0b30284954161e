package com.elverel.model.workgroup.util;

import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_END_TIME_VALUE_INVALID;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_INVALID;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_MISSING;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_RECURRENCE_DAY_OF_MONTH_VALUE_INVALID;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_RECURRENCE_DAY_OF_MONTH_VALUE_MISSING;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_RECURRENCE_MINUTES_VALUE_INVALID;
import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_START_TIME_VALUE_INVALID;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfMonth;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfWeek;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains helper methods to convert a job schedule specified by IScheduleRecurrence to Cron Expressions
 */
public abstract class ScheduleCronExprConverter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduleCronExprConverter.class);

    public static final int MINUTES_IN_HOUR = 60;
    public static final int HOURS_A_DAY = 24;
    /**
     * 1440. Schedule times are minutes from the start of the day, in [0,1440].
     */
    public static final int MINUTES_A_DAY = MINUTES_IN_HOUR * HOURS_A_DAY;
    /**
     * Cron hours count midnight as 0, while schedules may give it as 1440.
     */
    public static final int MIDNIGHT = 0;

    // All Numbered values in Cron expressions are 1 based: SUN = 1..SAT = 7 as opposed to SUN = 0..SAT = 6
    static final String DAILY_INTERVAL_LIMIT = "Hour increments of 13 or more do not make sense in a 'daily' scenario";
    static final String HOUR_LIMIT = "Hour should be in [0,23] range";
    static final String INTERVAL_SHOULD_BE_POSITIVE = "Interval should be a positive integer";
    static final String INTERVAL_LIMIT = "Only multiples of 60 min increments are supported now for intervals greater than 1 hour.";
    private static final String MINUTE_LIMIT = "Minute should be in [0,59] range";
    static final String NTH_DAY_OF_MONTH_LIMIT = "If weekday is specified for a monthly recurrence only one DayOfMonth[0,5] value is allowed";
    static final String SHOULD_HAVE_DAY_OF_MONTH = "Days of month can't be null/empty for given schedule";
    static final String SHOULD_HAVE_WEEKDAY = "Scheduling requires a non-null, non-empty weekday set";
    static final String SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY = "Should represent any minute in a 24 hour day";
    static final String WEEKDAY_LIMIT = "For monthly recurrence at most one weekday is allowed";

    /**
     * Time class allows us to verify shared constraints when converting to/from minutes and hour(s) and minute(s)
     */
    static class Time
    {
        private final int m_hour;
        private final int m_minute;

        /**
         * Creates an instance of Time. Check both: hour is within [0,23] and minute within [0,59] otherwise throws
         * IllegalArgumentExceptions
         * 
         * @param hour
         *            the hour
         * @param minute
         *            the minute
         */
        Time(int hour, int minute)
        {
            // Both checks throw IllegalArgumentException, so every Time holds an hour in [0,23]
            // and a minute in [0,59].
            Preconditions.checkArgument(hour >= 0 && hour < HOURS_A_DAY, HOUR_LIMIT);
            Preconditions.checkArgument(minute >= 0 && minute < MINUTES_IN_HOUR, MINUTE_LIMIT);
            m_hour = hour;
            m_minute = minute;
        }

        int getHour()
        {
            return m_hour;
        }

        int getMinute()
        {
            return m_minute;
        }

        /**
         * Attempts to init a Time object from an integer representing time in a day. If time in a day is outside of
         * 24hrs constraint, returns null
         *
         * @param timeInDay
         *            minute(s) in 24hrs: [0,1440] inclusive on both ends
         * @return Time object initialized with corresponding hr(s) and min(s) or null if outside bounds
         */
        static Time parseInt(int timeInDay)
        {
            // Example: 615 gives hour 10 and minute 15. Values below 0 or above 1440 return null
            // instead of throwing.
            if (!isTimeWithinBoundsOfADay(timeInDay))
                return null;

            return new Time(timeInDay / MINUTES_IN_HOUR, timeInDay % MINUTES_IN_HOUR);
        }

        /**
         * Is time (time of day minute representation: [0,1440]) within bounds of a 1440 inclusive day?
         * 
         * @param minuteValue
         *            time of day minute representation [0,1440]
         * @return returns true if minutes in range [0,1440] inclusive
         */
        static boolean isTimeWithinBoundsOfADay(int minuteValue)
        {
            return minuteValue >= 0 && minuteValue <= MINUTES_A_DAY;
        }
    }


    /**
     * Constructs a set of valid Cron Expressions that cover all possible recurrence configurations. Some configurations
     * (e.g. a schedule that spans the midnight to next day in some proportion) may require more than one Cron
     * Expression. Schedules leveraging an 'Interval' greater than 60 minutes require the interval to be a multiple
     * of 60. Output must be a valid QUARTZ expression.
     *
     * @param scheduleRecurrence
     *            all schedule and recurrence constraints(e.g. time of day range, interval, recurrence type, days of
     *            week(s) or month(s)
     * @return a set of one or more Cron Expressions that cover all possible scheduling requests
     */
    public static Set<String> toCronExpr(IScheduleRecurrence scheduleRecurrence)
    {
        Preconditions.checkNotNull(scheduleRecurrence);

        // Both 1440 and 0 mean midnight, but cron hours run 0 to 23. So 1440 is folded to 0 here,
        // before any branch uses it.
        int startTime = scheduleRecurrence.getStartTime() == MINUTES_A_DAY ? 0 : scheduleRecurrence.getStartTime();
        int endTime = scheduleRecurrence.getEndTime() == MINUTES_A_DAY ? 0 : scheduleRecurrence.getEndTime();

        switch(scheduleRecurrence.getScheduleType())
        {
            case WEEKLY:
                return getWeeklyCronExpr(startTime, scheduleRecurrence.getRecurrenceDaysOfWeek());
            case MONTHLY:
                return getMonthlyCronExpr(startTime, scheduleRecurrence.getRecurrenceDaysOfMonth(), scheduleRecurrence.getRecurrenceDaysOfWeek());
            default:
                // Every type other than weekly or monthly uses the window and the interval. The
                // weekly and monthly paths use only the start time and ignore endTime and the
                // interval.
                return getHourlyCronExpr(startTime, endTime, scheduleRecurrence.getRecurrenceMinuteInterval(), scheduleRecurrence.getRecurrenceDaysOfWeek());
        }
    }

    /**
     * Creates a set of cron expressions that best match an hourly, daily or weekly (within day) recurrence
     * 
     * @param startTime
     *            the start of day (range: 0-1440)
     * @param endTime
     *            the end of day (range: 0-1440)
     * @param interval
     *            the interval: amount of time between each job instance
     * @param daysOfWeek
     *            the recurrence:daysOfWeek
     * @return Set<String> that lists all cron expression strings that cover all valid recurrence configurations
     */
    static Set<String> getHourlyCronExpr(int startTime, int endTime, int interval, EnumSet<DayOfWeek> daysOfWeek)
    {
        // A window that wraps past midnight, or whose start equals its end, is split at midnight
        // into parts that each stay inside one day. An endTime of 0 with a later start takes the
        // single-part path instead, where getHourlyCronExprPart reads it as the end of the day.
        Set<String> cronStrings = Sets.newHashSet();
        // 0 is midnight for Cron expressions.
        // The conversion from Schedule (which uses 1440 for midnight) is expected to have been done already,
        // see: toCronExpr
        if (startTime == endTime || (endTime > 0 && endTime <= startTime))
        {
            // Walks the runs from startTime until one reaches or passes 1440. Example: start 19:00
            // (1140) with interval 180 gives runs at 1140 and 1320, then nextRunTime 1500, so
            // lastRunBeforeMidnight is 1320 (22:00).
            int previousRunTime = startTime;
            int nextRunTime = startTime;
            while (nextRunTime < MINUTES_A_DAY)
            {
                previousRunTime = nextRunTime;
                nextRunTime += interval;
            }
            // The first part ends at the last run before midnight, so its hour range never passes
            // hour 23.
            int lastRunBeforeMidnight = previousRunTime;
            // Example above: 1500 - 1440 gives 60 (01:00). A second part is added only when this
            // first run after midnight falls at or before endTime. With an end of 03:00 a second
            // expression covers 01:00 to 03:00; with an end of 00:30 there is none.
            int firstRunAfterMidnight = nextRunTime - MINUTES_A_DAY;

            // one expr covering from (interval)-ly from (start) to  <= 1440
            cronStrings.addAll(getHourlyCronExprPart(startTime, lastRunBeforeMidnight, interval, daysOfWeek));

            // another covering any additional run up to (end)
            if (firstRunAfterMidnight <= endTime)
                cronStrings.addAll(getHourlyCronExprPart(firstRunAfterMidnight, endTime, interval, daysOfWeek));
        }
        else
            cronStrings.addAll(getHourlyCronExprPart(startTime, endTime, interval, daysOfWeek));

        return cronStrings;
    }

    /**
     * Most recurrence configurations can be represented in one Cron Expression. However, schedule configurations like
     * (19:00-03:00) with an interval that has runs on both sides of midnight require two Cron Expressions each
     * covering ranges: [19:00,23:59] and [00:00-03:00]. When correcting for midnight in getHourlyCronExpr we will
     * partition schedules that cross midnight into one or two partial recurrences that stay within the bounds of one
     * single day
     * 
     * @param startTime
     *            start hour:min of a partial recurrence (within day)
     * @param endTime
     *            end hour:min of partial recurrence (within day)
     * @param interval
     *            the (minute) interval for the partial recurrence
     * @param recurrenceDaysOfWeek
     *            the recurrence daysOfWeek from the original schedule
     * @return a non-empty set containing one cron expression string (two for some intervals under an hour)
     */
    private static Set<String> getHourlyCronExprPart(int startTime, int endTime, int interval, EnumSet<DayOfWeek> recurrenceDaysOfWeek)
    {
        if (!Time.isTimeWithinBoundsOfADay(startTime))
            throwBadParameterException(SCHEDULING_START_TIME_VALUE_INVALID, startTime, SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY);

        if (!Time.isTimeWithinBoundsOfADay(endTime))
            throwBadParameterException(SCHEDULING_END_TIME_VALUE_INVALID, endTime, SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY);

        if (interval <= 0)
            throwBadParameterException(SCHEDULING_RECURRENCE_MINUTES_VALUE_INVALID, interval, INTERVAL_SHOULD_BE_POSITIVE);

        // An end of 0 means midnight at the close of the day, so it is compared as 1440. Otherwise
        // a range such as 19:00 to 00:00 would be rejected. A once-a-day interval of 1440 skips
        // this ordering check.
        int correctedEndTimeForMidnight = (endTime == MIDNIGHT) ? MINUTES_A_DAY : endTime;
        if (interval != MINUTES_A_DAY && correctedEndTimeForMidnight - startTime < 0)
            throwBadParameterException(SCHEDULING_END_TIME_VALUE_INVALID, endTime, "end time should be equal to or larger than start time");

        // Hourly and daily windows also need at least one weekday, because no set of days is
        // filled in by default.
        if (recurrenceDaysOfWeek == null || recurrenceDaysOfWeek.isEmpty())
            throwBadParameterException(SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_MISSING, recurrenceDaysOfWeek, SHOULD_HAVE_WEEKDAY);

        Time startAt = Time.parseInt(startTime);
        // Start and end were bounds-checked above, so parseInt does not return null here.
        assert (startAt != null) : "startTime was anticipated to be corrected and checked at the beginning of the method";
        final int startAtMinute = startAt.getMinute();
        final int startAtHour = startAt.getHour();

        Time endAt = Time.parseInt(endTime);
        assert (endAt != null) : "endTime was anticipated to be corrected and checked at the beginning of the method";

        if (interval < MINUTES_IN_HOUR)
            return getLessThanOneHourCronExpressions(startAt, endAt, interval, recurrenceDaysOfWeek);

        return executeConsumerWithCronExpressionBuilder((CronExpressionBuilder builder) ->
        {
            setWeekDayFilter(builder, recurrenceDaysOfWeek);

            // First format the hour range
            final String endTimeVal = CronExpressionBuilder.formatFieldType(CronSpecial.Range, startAtHour,
                endAt.getMinute() < startAtMinute ? (endAt.getHour() + HOURS_A_DAY - 1) % HOURS_A_DAY : endAt.getHour());

            // Then: either an interval greater than 60 minutes or an interval of exactly 60 minutes
            if (interval > MINUTES_IN_HOUR)
            {
                // Then build a daily Cron Expression
                if (interval % MINUTES_IN_HOUR != 0)
                    throwBadParameterException(SCHEDULING_RECURRENCE_MINUTES_VALUE_INVALID, interval, INTERVAL_LIMIT);

                // The interval-limit check only reaches here for whole hours, so 90 is rejected
                // while 120 is accepted. Every run falls on the start minute.
                builder.setField(CronField.MINUTE, CronSpecial.Exact, startAtMinute);

                // Example: an interval of 180 gives 3, so the hour field steps by 3 across the
                // start-to-end hour range at the start minute. A value of 24 runs once a day at
                // the start hour, and 13 to 23 are rejected.
                final int numberOfHours = interval / MINUTES_IN_HOUR;
                if (numberOfHours == HOURS_A_DAY)
                    builder.setField(CronField.HOUR, CronSpecial.Exact, startAtHour);
                else if (numberOfHours <= 12)
                    builder.setField(CronField.HOUR, CronSpecial.Increment, numberOfHours, endTimeVal);
                else
                    throwBadParameterException(SCHEDULING_RECURRENCE_MINUTES_VALUE_INVALID, interval, DAILY_INTERVAL_LIMIT);
            }
            // Or: minute interval == 60 minutes
            else if (interval == MINUTES_IN_HOUR)
                builder.setField(CronField.MINUTE, CronSpecial.Exact, startAtMinute).
                    setField(CronField.HOUR, CronSpecial.Exact, endTimeVal);
        });
    }

    /**
     * Builds a cron expression for a minute interval < 1 hour. Uses Special:Range for hours and Special:Increment for
     * minutes
     * 
     * @param startAt
     *            start hour:minute pair (start time hr, minute)
     * @param endAt
     *            end hour:minute pair (end time hr, minute)
     * @param interval
     *            interval (note: this is in minutes and must be positive integer)
     * @param daysOfWeek
     *            the week days filter
     * @return Set<String> that includes one or two strings: valid cron expressions
     */
    private static Set<String> getLessThanOneHourCronExpressions(Time startAt, Time endAt, int interval, EnumSet<DayOfWeek> daysOfWeek)
    {
        return executeFunctionWithCronExpressionBuilder((CronExpressionBuilder builder) ->
        {
            // Minutes step by the interval from the start minute, restarting in every hour of the
            // range. The end hour only runs up to the minute of endAt.
            // Example: 08:15 to 10:00 every 20 minutes gives minutes 15, 35 and 55 in hours 8
            // and 9.
            setWeekDayFilter(builder, daysOfWeek);
            Set<String> cronExpressions = Sets.newHashSet();
            // An endAt earlier than startAt is midnight at the close of the day, counted as hour 24
            final int endHour = (endAt.getHour() * MINUTES_IN_HOUR + endAt.getMinute() < startAt.getHour() * MINUTES_IN_HOUR + startAt.getMinute())
                ? HOURS_A_DAY : endAt.getHour();

            // at a minute level building: x minutes one hour at a time from start hr to the hr before end hr
            if (endHour > startAt.getHour())
                cronExpressions.add(builder.setField(CronField.MINUTE, CronSpecial.Increment, interval, startAt.getMinute()).
                    setField(CronField.HOUR, CronSpecial.Range, startAt.getHour(), endHour - 1).build());

            // then x minutes from start minute up to end minute within the end hr
            if (endHour < HOURS_A_DAY && endAt.getMinute() >= startAt.getMinute())
                cronExpressions.add(builder.setField(CronField.MINUTE, CronSpecial.Increment, interval,
                    CronExpressionBuilder.formatFieldType(CronSpecial.Range, startAt.getMinute(), endAt.getMinute())).
                    setField(CronField.HOUR, CronSpecial.Exact, endHour).build());
            return cronExpressions;
        });
    }

    /**
     * Builds out set of expressions for Weekly schedule. Note there is only one Weekly Cron Expression (a set is still
     * returned to match the Hourly/Monthly scheduling methods)
     *
     * @param startTime
     *            the time of day (event start): [0,1440]
     * @param weekDayFilter
     *            the recurrence week days filter: one or more days of week
     * @return a valid Cron Expression as a set with one value
     */
    static Set<String> getWeeklyCronExpr(int startTime, EnumSet<DayOfWeek> weekDayFilter)
    {
        if (!Time.isTimeWithinBoundsOfADay(startTime))
            throwBadParameterException(SCHEDULING_START_TIME_VALUE_INVALID, startTime, SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY);

        // Weekly scheduling requires a non-null, non-empty, set of daysOfWeek
        if (weekDayFilter == null || weekDayFilter.isEmpty())
            throwBadParameterException(SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_MISSING, weekDayFilter, SHOULD_HAVE_WEEKDAY);

        return executeConsumerWithCronExpressionBuilder((CronExpressionBuilder builder) ->
        {
            // setWeekDayFilter sets DAY_OF_MONTH to any, so only the weekday list chooses the
            // days.
            setStartTime(builder, startTime);
            setWeekDayFilter(builder, weekDayFilter);
        });
    }

    /**
     * Creates DayOfWeek field constraint
     * 
     * @param builder
     *            the builder in process (only incomplete cron expression at hand)
     * @param weekDayFilter
     *            wrapper for enum of a day of week starting with Sunday: 0... Saturday:6
     */
    private static void setWeekDayFilter(CronExpressionBuilder builder, EnumSet<DayOfWeek> weekDayFilter)
    {
        // nothing to do if no days of week filter
        if (weekDayFilter == null || weekDayFilter.isEmpty())
            return;

        // build DAY_OF_MONTH as *
        builder.setField(CronField.DAY_OF_MONTH, CronSpecial.Any);

        // Quartz numbers Sunday as 1, so each value is shifted up by one.
        Object[] daysAsListOfInts = weekDayFilter
            .stream()
            .map((DayOfWeek weekDay) -> weekDayToQuartzFormat(weekDay)).toArray();

        // build DAY_OF_WEEK and set Special to ","
        builder.setField(CronField.DAY_OF_WEEK, CronSpecial.Also, daysAsListOfInts);
    }

    /**
     * Build a set of one/more Cron Expressions
     *
     * @param startTimeOfDay
     *            time of day in minutes
     * @param daysOfMonth
     *            days of month for a monthly schedule. With a week day: a single value in [0,5] range or the last
     *            day. Otherwise any days of month, including the last day
     * @param weekDayFilter
     *            day of week for a monthly schedule: [0,6] range - corresponds to sun, mon.. sat. constraint: requires
     *            only 1(one) week day
     * @return a set of one/more Cron Expressions corresponding to valid monthly recurrence configurations
     */
    static Set<String> getMonthlyCronExpr(int startTimeOfDay, EnumSet<DayOfMonth> daysOfMonth, EnumSet<DayOfWeek> weekDayFilter)
    {
        if (!Time.isTimeWithinBoundsOfADay(startTimeOfDay))
            throwBadParameterException(SCHEDULING_START_TIME_VALUE_INVALID, startTimeOfDay, SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY);

        if (daysOfMonth == null || daysOfMonth.isEmpty())
            throwBadParameterException(SCHEDULING_RECURRENCE_DAY_OF_MONTH_VALUE_MISSING, daysOfMonth, SHOULD_HAVE_DAY_OF_MONTH);

        return executeFunctionWithCronExpressionBuilder((CronExpressionBuilder builder) ->
        {
            setStartTime(builder, startTimeOfDay);

            Set<String> cronExpressions = Sets.newHashSet();

            // will need to build one or more cron expressions depending on days of month specified and week day
            // configurations
            if (weekDayFilter != null && !weekDayFilter.isEmpty())
            {
                // Only one day of week is allowed
                if (weekDayFilter.size() != 1)
                    throwBadParameterException(SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_INVALID, weekDayFilter, WEEKDAY_LIMIT);

                // With a week day, days of month must stay within [0,5]
                boolean hasValuesOutsideWeekDays = daysOfMonth.stream().anyMatch((DayOfMonth day) ->
                {
                    final int value = day.getValue();
                    return (value > 5);
                });

                // Read before validation. Once the size check passes, this also tells whether the
                // single entry is DAY_LAST.
                final boolean isLastInMonth = daysOfMonth.contains(DayOfMonth.DAY_LAST);
                // With a weekday, exactly one day of month is allowed, and its value may not
                // exceed 5.
                if (daysOfMonth.size() != 1 || hasValuesOutsideWeekDays)
                    throwBadParameterException(SCHEDULING_RECURRENCE_DAY_OF_MONTH_VALUE_INVALID, daysOfMonth, NTH_DAY_OF_MONTH_LIMIT);

                // day of month is star
                builder.setField(CronField.DAY_OF_MONTH, CronSpecial.Any);

                // return QUARTZ format
                final Integer dayOfTheWeek = weekDayToQuartzFormat((DayOfWeek) weekDayFilter.toArray()[0]);

                // The size checks above leave exactly one weekday and one day of month. So
                // toArray()[0] is that weekday, and the Nth branch adds a single expression. Each
                // setField replaces DAY_OF_WEEK on the shared builder.
                if (isLastInMonth)
                    // set date to last week day of the month (i.e. last friday)
                    cronExpressions.add(builder.setField(CronField.DAY_OF_WEEK, CronSpecial.LastWeekDay, dayOfTheWeek).build());
                else
                    // set date to the Nth week day of the month, one expr per day of month given
                    // Note: # grammar is: dayOfWeek#dayOfTheMonth
                    daysOfMonth.forEach(day -> cronExpressions.add(
                        builder.setField(CronField.DAY_OF_WEEK, CronSpecial.Nth, day.getValue(), dayOfTheWeek).build()));
            }
            else
            {
                // Works on a copy, so removing DAY_LAST leaves the caller's set unchanged.
                EnumSet<DayOfMonth> daysOfMonthCopy = daysOfMonth.clone();
                // The same builder serves both expressions. The next setField on DAY_OF_MONTH
                // replaces the 'L' value before the second build.
                if (daysOfMonthCopy.contains(DayOfMonth.DAY_LAST))
                {
                    // day of month is last
                    // set date to:
                    // day of month's value of 'L' -> LastMonthDay:(L) (i.e. last day of the month)
                    cronExpressions.add(builder.setField(CronField.DAY_OF_MONTH, CronSpecial.LastMonthDay, "").build());
                    // skip the day value of last from way down below
                    daysOfMonthCopy.remove(DayOfMonth.DAY_LAST);
                }
                // one expr listing all remaining days of month
                if (daysOfMonthCopy.size() > 0)
                    // regular day specified day of month run
                    // set date to every (',' separator) specified day.
                    cronExpressions.add(builder.setField(CronField.DAY_OF_MONTH, CronSpecial.Also, daysOfMonthCopy.stream().map(day -> day.getValue()).toArray()).build());
            }
            return cronExpressions;
        });
    }

    /**
     * Helper that translates schedule day of week values (Sunday: 0... Saturday: 6) to Quartz Cron expression values
     * 
     * @param weekDay
     *            the given weekDay
     * @return the corresponding Quartz value (Sunday: 1... Saturday: 7)
     */
    private static Integer weekDayToQuartzFormat(DayOfWeek weekDay)
    {
        assert (weekDay != null);

        // Sunday 0 becomes 1 and Saturday 6 becomes 7.
        return weekDay.getValue() + 1;
    }

    /**
     * Runs a lambda populating a new CronExpressionBuilder and returns a set with the one Cron Expression built
     * 
     * @param action
     *            the lambda that populates the builder
     * @return a set including one Cron Expression
     */
    private static Set<String> executeConsumerWithCronExpressionBuilder(Consumer<CronExpressionBuilder> action)
    {
        assert (action != null);

        CronExpressionBuilder builder = new CronExpressionBuilder();

        action.accept(builder);
        // build is called once, after the consumer has set all fields, so the set always holds
        // exactly one expression.
        return Sets.newHashSet(builder.build());
    }

    /**
     * Runs a lambda that uses a new CronExpressionBuilder and returns a set with one or more Cron Expressions
     * 
     * @param action
     *            the lambda that populates the builder and returns one or more Cron Expressions
     * @return a set including one or more Cron Expressions
     */
    private static Set<String> executeFunctionWithCronExpressionBuilder(Function<CronExpressionBuilder, Set<String>> action)
    {
        assert (action != null);

        CronExpressionBuilder builder = new CronExpressionBuilder();

        Set<String> resultSet = action.apply(builder);

        // A lambda that returns null or an empty set fails here with IllegalStateException rather
        // than yielding no schedule.
        Preconditions.checkState(resultSet != null && !resultSet.isEmpty(), "executeFunctionWithCronExpressionBuilder lambda should return a non-null set with at least 1 string");

        return resultSet;
    }

    /**
     * Sets exact minute and hour constraints for the given start time
     *
     * @param builder
     *            the builder in process
     * @param startTimeOfDay
     *            time within day in minutes [0,1440) range
     */
    private static void setStartTime(CronExpressionBuilder builder, int startTimeOfDay)
    {
        assert (builder != null);
        // Assertions run only when enabled. The null check below still rejects values outside
        // [0,1440] at run time.
        assert (startTimeOfDay >= 0 && startTimeOfDay < MINUTES_A_DAY);

        Time timeAt = Time.parseInt(startTimeOfDay);
        if (timeAt == null)
            throwBadParameterException(SCHEDULING_START_TIME_VALUE_INVALID, startTimeOfDay, SHOULD_REPRESENT_ANY_MINUTE_IN_A_24_HOUR_DAY);

        builder
            .setField(CronField.MINUTE, CronSpecial.Exact, timeAt.getMinute()).
            setField(CronField.HOUR, CronSpecial.Exact, timeAt.getHour());
    }

    /**
     * Helper method to centralize exceptions thrown while converting schedule to Cron Exprs
     * 
     * @param errorCode
     *            the schedule error code
     * @param value
     *            the invalid value
     * @param extraMsg
     *            any extra messages to include
     * @throws InvalidParameterException
     */
    private static void throwBadParameterException(SchedulingErrorCode errorCode, Object value, String extraMsg) throws InvalidParameterException
    {
        // Always throws, even though it returns void. Callers rely on this to stop before using
        // the bad value. Example message: "90: is invalid. Only multiples of 60 min
        // increments..."; a null value prints as "null".
        throw new InvalidParameterException(errorCode, String.format("%s: is invalid. %s", value == null ? "null" : value.toString(), extraMsg));
    }
}
