/*
 * Converts a datasource remote refresh schedule into text for the client and can convert it back.
 * The constructor copies the cron definition and names the refresh type. When an agent time zone
 * is given, it also shows that zone and computes the next run in it, and the last extract refresh
 * time becomes lastRunAt. A schedule with a recurrence also fills scheduleDetails and
 * scheduleType, which toIScheduleRecurrence later reads to rebuild an IScheduleRecurrence.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ScheduleFrequencyBuilder;
import com.elverel.domain.online.remoteagents.IDatasourceRemoteRefreshSchedule;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.quartz.CronExpression;

public class RemoteRefreshScheduleViewModel {
    public String definition;
    public String refreshType;
    public String runNextAt;
    public String lastRunAt;
    public String timeZone;
    public ScheduleDetailsViewModel scheduleDetails;
    public String scheduleType;

    public RemoteRefreshScheduleViewModel(IDatasourceRemoteRefreshSchedule schedule, TimeZone remoteAgentTimeZone,
                                          Date extractsRefreshedAt) {
        definition = schedule.getDefinition();
        refreshType = WebClientAppUtils.toExtractRefreshTypeName(schedule.getRefreshType());
        if (remoteAgentTimeZone != null) {
            timeZone = WebClientAppUtils.getTimeZoneDisplayName(remoteAgentTimeZone);
        }
        runNextAt = null;
        lastRunAt = null;

        // Without an agent time zone, runNextAt stays null, because the cron expression is only
        // read in that zone.
        if (remoteAgentTimeZone != null) {
            Date nextRunAtDate = extractNextTimeFromCronExpression(schedule.getDefinition(), remoteAgentTimeZone);
            runNextAt = TimeFormats.ISO8601.formatDate(nextRunAtDate, remoteAgentTimeZone);
        }

        if (extractsRefreshedAt != null) {
            lastRunAt = TimeFormats.ISO8601.formatDate(extractsRefreshedAt);
        }

        // Without a recurrence, the constructor returns early and leaves scheduleDetails and
        // scheduleType null.
        IScheduleRecurrence iSchedule = schedule.getScheduleRecurrence();
        if (iSchedule == null) {
            return;
        }

        this.scheduleDetails = new ScheduleDetailsViewModel(iSchedule, ISchedule.DefinedBy.SELF_SERVICE, false);
        this.scheduleType = IScheduleRecurrence.ScheduleType.toScheduleTypeName(iSchedule.getScheduleType());
    }

    /**
     * This method needs scheduleType and scheduleDetails to be set; after the constructor has
     * returned early, scheduleDetails is null and this call throws.
     */
    public IScheduleRecurrence toIScheduleRecurrence() {
        return new ScheduleFrequencyBuilder()
                .withScheduleType(IScheduleRecurrence.ScheduleType.fromScheduleTypeName(scheduleType))
                .withStartTime(scheduleDetails.startTime)
                .withEndTime(scheduleDetails.endTime)
                .withMinutes(scheduleDetails.recurrenceMinutes)
                .withDaysOfMonth(IScheduleRecurrence.DayOfMonth.fromStringMask(scheduleDetails.recurrenceDayOfMonth))
                .withDaysOfWeek(ClientAppUtils.fromDayOfWeekNames(scheduleDetails.recurrenceDaysOfWeek))
                .build();
    }

    /**
     * Parses the definition as a Quartz cron expression, reads it in the agent's zone, and returns
     * the first fire time after now. For example, "0 0 6 * * ?" in a UTC+2 zone gives the next
     * 06:00 local time, which is 04:00 UTC. An invalid definition becomes an
     * IllegalArgumentException, and an expression with no future fire time gives null.
     */
    private Date extractNextTimeFromCronExpression(String expressionString, TimeZone remoteAgentTimeZone) {
        CronExpression expression;
        try {
            expression = new CronExpression(expressionString);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }

        expression.setTimeZone(remoteAgentTimeZone);

        return expression.getNextValidTimeAfter(new Date());
    }

    public RemoteRefreshScheduleViewModel() {}
}
