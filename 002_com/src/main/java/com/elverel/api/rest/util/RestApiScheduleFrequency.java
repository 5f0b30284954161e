/*
 * Two-way mapping between REST schedule frequency values and domain schedule recurrence types. A
 * case-insensitive lookup map is filled once in the static block from the constant names, and a
 * linear scan over values() maps back from a domain type. Both lookups return null rather than
 * throwing when nothing matches.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;

import java.util.Map;

public enum RestApiScheduleFrequency {
    HOURLY(IScheduleRecurrence.ScheduleType.HOURLY, "Hourly"),
    DAILY(IScheduleRecurrence.ScheduleType.DAILY, "Daily"),
    WEEKLY(IScheduleRecurrence.ScheduleType.WEEKLY, "Weekly"),
    MONTHLY(IScheduleRecurrence.ScheduleType.MONTHLY, "Monthly");

    private IScheduleRecurrence.ScheduleType m_type;
    private String m_name;
    /**
     * Keys are the constant names lowercased, such as hourly, so fromString accepts HOURLY in any
     * letter case but no other spelling.
     */
    private static final Map<String, RestApiScheduleFrequency> STRING_TO_ENUM = Maps.newHashMap();

    static {
        for(RestApiScheduleFrequency scheduleFrequency : values()) {
            STRING_TO_ENUM.put(scheduleFrequency.toString().toLowerCase(), scheduleFrequency);
        }
    }

    RestApiScheduleFrequency(IScheduleRecurrence.ScheduleType type, String name) {
        m_type = type;
        m_name = name;
    }

    public IScheduleRecurrence.ScheduleType getScheduleType() {
        return m_type;
    }

    public String getName() {
        return m_name;
    }
    
    public static RestApiScheduleFrequency fromScheduleType (IScheduleRecurrence.ScheduleType type) {
    	for(RestApiScheduleFrequency frequency : values()) {
            if (frequency.getScheduleType() == type)
                return frequency;
        }
        // Reached for null or for any type that no constant carries.
        return null;    	
    }
    
    public static RestApiScheduleFrequency fromString (String scheduleFrequency) {
    	return (scheduleFrequency == null) ? null : STRING_TO_ENUM.get(scheduleFrequency.toLowerCase());
    }
}
