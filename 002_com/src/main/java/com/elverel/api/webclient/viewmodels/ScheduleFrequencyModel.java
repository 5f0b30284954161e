/*
 * Holds a schedule type name and its details as Jackson reads them from JSON through the annotated
 * constructor, and returns both unchanged through getters.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ScheduleFrequencyModel
{
    /**
     * Null when the JSON has no "scheduleDetails" key.
     */
    private final ScheduleDetailsViewModel m_scheduleDetails;
    private final String m_scheduleType;

    @JsonCreator
    public ScheduleFrequencyModel(@JsonProperty("scheduleDetails") ScheduleDetailsViewModel scheduleDetails,
            @JsonProperty("scheduleType") String scheduleType)
    {
        m_scheduleDetails = scheduleDetails;
        m_scheduleType = scheduleType;
    }

    public ScheduleDetailsViewModel getScheduleDetails()
    {
        return m_scheduleDetails;
    }

    public String getScheduleType()
    {
        return m_scheduleType;
    }
}
