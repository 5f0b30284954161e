/*
 * Fixed set of allowed schedule repeat intervals, each stored as a count of minutes;
 * fromHoursAndMinutes adds hours and minutes and looks the total up in a map built once from those
 * counts.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;

import java.util.Map;

public enum RestApiScheduleTimeInterval {
    MINUTES_15(15),
    MINUTES_30(30),
    HOURS_1(60),
    HOURS_2(120),
    HOURS_4(240),
    HOURS_6(360),
    HOURS_8(480),
    HOURS_12(720);

    final Integer m_minutes;
    private static final Map<Integer, RestApiScheduleTimeInterval> INT_TO_ENUM = Maps.newHashMap();

    static {
        for(RestApiScheduleTimeInterval scheduleTimeInterval : values()) {
            INT_TO_ENUM.put(scheduleTimeInterval.getMinutes(), scheduleTimeInterval);
        }
    }

    RestApiScheduleTimeInterval(Integer minutes) {
        m_minutes = minutes;
    }

    public int getMinutes() {
        return m_minutes;
    }
    
    public static RestApiScheduleTimeInterval fromHoursAndMinutes (Integer hours, Integer minutes) {
        Integer totalMinutes = 0;
        if (hours != null)
            totalMinutes += hours * 60;
        if (minutes != null)
            totalMinutes += minutes;
        // Only exact totals match: 1 hour plus 30 minutes gives 90 and returns null, 0 hours plus
        // 120 minutes returns HOURS_2, and two nulls give 0 and return null.
        return INT_TO_ENUM.get(totalMinutes);
    }
}
