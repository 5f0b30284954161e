package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;

/**
 * Read-only view of a schedule for the web client. Most values are computed once in the
 * constructor.
 */
public class SelfServiceScheduleViewModel
{
    protected final IScheduleWithTaskCount m_schedule;
    protected final String m_id;
    protected final String m_scheduleType;
    protected final ScheduleDetailsViewModel m_scheduleDetails;
    protected final Integer m_serverTimezoneOffset;
    protected final TimeZone m_serverTimeZone;
    static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    protected String m_nextRunAt;
    protected final String m_scheduledActionName;
    protected final Integer m_scheduleTaskCount;
    protected final String m_timeZoneDisplayName;
    protected ISchedule.DefinedBy m_definedBy;

    /**
     * Built from JSON with no backing schedule. The id is "0", the task count and offset are 0,
     * and next-run and time zone names are null.
     */
    @JsonCreator
    public SelfServiceScheduleViewModel(@JsonProperty("scheduledAction") String scheduledActionName,
            @JsonProperty("scheduleType") String scheduleType,
            @JsonProperty("scheduleDetails") ScheduleDetailsViewModel scheduleDetails)
    {
        m_schedule = null;
        m_scheduledActionName = scheduledActionName;
        m_scheduleType = scheduleType;
        m_scheduleDetails = scheduleDetails;
        m_id = "0"; // Default ID
        m_scheduleTaskCount = 0;
        m_serverTimeZone = null;
        m_serverTimezoneOffset = 0;
        m_definedBy = ISchedule.DefinedBy.SELF_SERVICE;
        m_timeZoneDisplayName = null;
    }

    /**
     * schedule and serverTimeZone must not be null. Both are dereferenced below.
     */
    public SelfServiceScheduleViewModel(IScheduleWithTaskCount schedule, TimeZone serverTimeZone,
            boolean isAdminSelfServiceSchedulesEnabled)
    {
        m_serverTimeZone = serverTimeZone;
        m_schedule = schedule;
        m_id = Integer.toString(m_schedule.getId());
        m_scheduledActionName = WebClientAppUtils.toScheduledActionName(m_schedule.getScheduledAction());
        m_scheduleTaskCount = m_schedule.getTaskCount();
        m_scheduleType = IScheduleRecurrence.ScheduleType
                .toScheduleTypeName(m_schedule.getScheduleType());
        // Inactive schedules leave the next run time null.
        if(m_schedule.isActive())
        {
            // The XXX pattern writes the offset as, for example, "+05:30", or "Z" at zero.
            DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_ISO8601);
            dateFormat.setTimeZone(m_serverTimeZone);
            m_nextRunAt = dateFormat.format(m_schedule.getRunNextAt());
        }
        m_scheduleDetails = new ScheduleDetailsViewModel(schedule,
                                                          schedule.getDefinedBy(), isAdminSelfServiceSchedulesEnabled);
        // Always SELF_SERVICE here; ScheduleViewModel overwrites it.
        m_definedBy = ISchedule.DefinedBy.SELF_SERVICE;

        // The offset is taken for the current instant in the server zone. The offset
        // includes daylight saving in force now. It is converted from milliseconds to minutes, so
        // 19800000 ms gives 330.
        DateTime now = DateTime.now();
        m_serverTimezoneOffset = serverTimeZone.getOffset(now.getMillis()) / 1000 / 60;
        // The schedule's own zone takes precedence over the server zone. TimeZone.getTimeZone
        // returns GMT for an unknown id.
        String timeZoneId = schedule.getTimeZoneId();
        m_timeZoneDisplayName = timeZoneId == null ?
                WebClientAppUtils.getTimeZoneDisplayName(m_serverTimeZone) :
                WebClientAppUtils.getTimeZoneDisplayName(TimeZone.getTimeZone(timeZoneId));
    }

    /**
     * Returns the id of the schedule
     */
    public String getId()
    {
        return m_id;
    }

    /**
     * Returns the next run at time of the schedule
     */
    public String getRunNextAt()
    {
        return m_nextRunAt;
    }

    /**
     * Returns the type of the schedule
     */
    public String getScheduleType()
    {
        return m_scheduleType;
    }

    /**
     * Returns the attached tasks count of the schedule
     */
    public Integer getTaskCount()
    {
        return m_scheduleTaskCount;
    }

    /**
     * Returns the action name of the schedule
     */
    public String getScheduledAction()
    {
        return m_scheduledActionName;
    }

    /**
     * Returns the details of the schedule
     */
    public ScheduleDetailsViewModel getScheduleDetails()
    {
        return m_scheduleDetails;
    }

    /**
     * Minutes east of UTC, taken when this object was built.
     */
    public Integer getServerTimezoneOffset()
    {
        return m_serverTimezoneOffset;
    }

    /**
     * Returns the identifier of the defined by of the schedule
     */
    public String getDefinedBy()
    {
        return m_definedBy.name();
    }

    /**
     * Returns the time zone display name of the schedule
     */
    public String getTimeZoneDisplayName()
    {
        return m_timeZoneDisplayName;
    }
}
