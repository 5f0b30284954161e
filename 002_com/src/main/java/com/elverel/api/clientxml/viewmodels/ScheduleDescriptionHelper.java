/*
 * Turns a schedule into a localized, human-readable description by choosing a message key from the
 * schedule's type and recurrence, then filling it with formatted times and day names from the
 * injected localized strings. getDescription branches on hourly, daily, weekly and monthly types,
 * and any other type gets the invalid message. It uses getTimeString to render minute-of-day
 * values and, for weekly schedules, getWeeklyDaysList to collapse common day sets into a single
 * key. The helper keeps no state beyond the strings source, so calls are independent.
 */
package com.elverel.api.clientxml.viewmodels;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfMonth;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfWeek;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.ScheduleType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

public class ScheduleDescriptionHelper  {

    public ScheduleDescriptionHelper(ILocalizedStrings iLocalizedStrings) {
        this.m_localizedStrings = iLocalizedStrings;
    }

    /**
     * The locale string is wrapped in a LanguageCode that is used for every lookup. The returned
     * text comes entirely from the localized string table, so any key built here needs a matching
     * entry there.
     */
    String getDescription(ISchedule schedule, String locale) {
        String description = null;
        LanguageCode languageCode = new LanguageCode(locale);
        ScheduleType st = schedule.getScheduleType();
        if (st == ScheduleType.HOURLY) {
            int recurrenceMinuteInterval = schedule.getRecurrenceMinuteInterval();
            // The interval in minutes splits into whole hours and leftover minutes: 150 gives hour
            // 2 and min 30, and 90 gives hour 1 and min 30.
            int hour = recurrenceMinuteInterval / 60;
            int min = recurrenceMinuteInterval % 60;
            int startTime = schedule.getStartTime();
            int endTime = schedule.getEndTime();
            // Equal start and end times select the beginning form of the message; any other pair
            // selects the between form.
            String intervalKey = (startTime == endTime) ? "beginning" : "between";

            String intervalStr;
            List<String> args = new ArrayList<>();
            int descriptionNum;
            // This picks the key variant and the number used for pluralization. 150 gives
            // hours_minutes with args [2, 30, start, end], and 90 gives hour_minutes with [30,
            // start, end]. 120 gives hour with [2, start, end], while 60 gives hour with only
            // [start, end], because a count of 1 is not added below. 15 gives minute.
            if (hour > 1 && min > 0) {
                intervalStr = "hours_minutes";
                descriptionNum = min;
                args.add(Integer.toString(hour));
            } else if (hour > 0 && min > 0) {
                intervalStr = "hour_minutes";
                descriptionNum = min;
            } else if (hour > 0) {
                intervalStr = "hour";
                descriptionNum = hour;
            } else {
                intervalStr = "minute";
                descriptionNum = min;
            }
            if (descriptionNum > 1) {
                args.add(Integer.toString(descriptionNum));
            }
            String startTimeString = getTimeString(startTime);
            String endTimeString = getTimeString(endTime);
            args.add(startTimeString);
            args.add(endTimeString);
            String localizedKey = "schedules.descriptions." + intervalStr + "." + intervalKey;

            // descriptionNum chooses the plural form, and args fill the placeholders in the order
            // they were added above. Reordering the adds changes what each placeholder receives.
            description = m_localizedStrings.getPluralized(localizedKey, languageCode, descriptionNum, args.toArray());

        } else if (st == ScheduleType.DAILY) {
            String time = getTimeString(schedule.getStartTime());
            description = m_localizedStrings.get("schedules.descriptions.daily", languageCode, time);
        } else if (st == ScheduleType.WEEKLY) {
            EnumSet<DayOfWeek> scheduledDays = schedule.getRecurrenceDaysOfWeek();
            int startTime = schedule.getStartTime();
            List<String> weeklyDaysList = getWeeklyDaysList(scheduledDays);
            String time = getTimeString(startTime);
            // A single entry covers one named day as well as the collapsed weekend, weekday and
            // every-day keys. Otherwise each day is localized separately and the list size picks
            // the key: MON and WED give weekly.list2 with [monday text, wednesday text, time].
            if (weeklyDaysList.size() == 1) {
                description = m_localizedStrings.get("schedules.descriptions.weekly." + weeklyDaysList.get(0), languageCode, time);
            } else {
                int listCount = weeklyDaysList.size();
                Object[] args = new String[listCount + 1];
                for (int i = 0; i < listCount; i++) {
                    args[i] = m_localizedStrings.get("schedules.descriptions.weekly.days." + weeklyDaysList.get(i), languageCode);
                }
                args[listCount] = getTimeString(startTime);
                description = m_localizedStrings.get("schedules.descriptions.weekly.list" + listCount, languageCode, args);
            }
        } else if (st == ScheduleType.MONTHLY) {
            String time = getTimeString(schedule.getStartTime());
            // Only the first day in the set is read, and the set must not be empty, since
            // toArray()[0] would throw. A value of 0 selects the last-day message, and any other
            // value picks an ordinal key such as ordinal15.
            int dateValue = ((DayOfMonth) schedule.getRecurrenceDaysOfMonth().toArray()[0]).getValue();
            if (dateValue == 0) {
                description = m_localizedStrings.get("schedules.descriptions.monthly.last", languageCode, time);
            } else {
                String ordinal = m_localizedStrings.get("schedules.descriptions.monthly.ordinals.ordinal" + Integer.toString(dateValue), languageCode);
                Object[] args = new String[2];
                args[0] = ordinal;
                args[1] = time;
                description = m_localizedStrings.get("schedules.descriptions.monthly.day", languageCode, args);
            }
        } else {
            description = m_localizedStrings.get("schedules.descriptions.invalid", languageCode);
        }
        return description;
    }

    /**
     * The value is minutes since midnight, converted to milliseconds and formatted in GMT so no
     * local offset shifts it. For example, 570 becomes 34,200,000 ms and prints as 09:30AM.
     */
    private String getTimeString(int time) {
        Date date = new Date(time * 60 * 1000);
        DateFormat df = new SimpleDateFormat("hh:mma");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(date);
    }

    /**
     * Exactly Saturday and Sunday collapse to weekend_day, exactly Monday to Friday collapse to
     * weekday, and any seven-day set becomes day. Any other set yields one lower-cased toString
     * entry per day, in the set's iteration order. An empty set yields an empty list, which the
     * weekly branch turns into the list0 key.
     */
    private List<String> getWeeklyDaysList(EnumSet<DayOfWeek> daysOfWeek) {
        List<String> daysSchedule = new ArrayList<>();
        if (daysOfWeek.size() == 2 && daysOfWeek.containsAll(WEEKEND_DAYS)) {
            daysSchedule.add("weekend_day");
        } else if (daysOfWeek.size() == 5 && daysOfWeek.containsAll(WORK_WEEK_DAYS)) {
            daysSchedule.add("weekday");
        } else if (daysOfWeek.size() == 7) {
            daysSchedule.add("day");
        } else {
            for (DayOfWeek dow : daysOfWeek) {
                daysSchedule.add(dow.toString().toLowerCase());
            }
        }
        return daysSchedule;
    }

    private final ILocalizedStrings m_localizedStrings;

    private static final List<DayOfWeek> WEEKEND_DAYS = Arrays.asList(DayOfWeek.SAT, DayOfWeek.SUN);
    private static final List<DayOfWeek> WORK_WEEK_DAYS = Arrays.asList(DayOfWeek.MON, DayOfWeek.TUE, DayOfWeek.WED, DayOfWeek.THU, DayOfWeek.FRI);
}
