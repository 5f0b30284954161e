/*
 * Maps REST schedule type labels to domain scheduled actions and back. The static block keys each
 * constant by its display name lowercased, so fromString matches labels case-insensitively, while
 * fromScheduledAction scans values() for the constant with the same action. Either lookup returns
 * null when nothing matches, including for null input.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.backgroundjobs.ISchedule;

import java.util.Map;

public enum RestApiScheduleType {
    EXTRACT                 (ISchedule.ScheduledAction.EXTRACT, "Extract"),
    SUSBCRIPTION            (ISchedule.ScheduledAction.SUBSCRIPTION, "Subscription"),
    AD_SYNC                 (ISchedule.ScheduledAction.AD_SYNC, "ActiveDirectorySync"),
    FLOW                    (ISchedule.ScheduledAction.FLOW, "Flow"),
    DATA_ACCELERATION       (ISchedule.ScheduledAction.DATA_ACCELERATION, "DataAcceleration"),
    SYSTEM                  (ISchedule.ScheduledAction.SYSTEM, "System");

    private final ISchedule.ScheduledAction m_action;
    private final String m_name;
    /**
     * Keyed by display name, not constant name: activedirectorysync finds AD_SYNC, but ad_sync
     * finds nothing.
     */
    private static final Map<String, RestApiScheduleType> STRING_TO_ENUM = Maps.newHashMap();

    static {
        for(RestApiScheduleType scheduleType : values()) {
            STRING_TO_ENUM.put(scheduleType.getName().toLowerCase(), scheduleType);
        }
    }

    RestApiScheduleType(ISchedule.ScheduledAction action, String name) {
        m_action = action;
        m_name = name;
    }

    public ISchedule.ScheduledAction getScheduledAction() {
        return m_action;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Each of the six actions appears on exactly one constant, so scan order does not change the
     * result.
     */
    public static RestApiScheduleType fromScheduledAction (ISchedule.ScheduledAction action) {
        for(RestApiScheduleType scheduleType : values()) {
            if (scheduleType.getScheduledAction() == action)
                return scheduleType;
        }
        return null;
    }

    public static RestApiScheduleType fromString (String scheduleType) {
        return (scheduleType == null) ? null : STRING_TO_ENUM.get(scheduleType.toLowerCase());
    }
}
