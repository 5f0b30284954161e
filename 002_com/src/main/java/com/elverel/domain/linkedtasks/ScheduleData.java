/*
 * Pairs a schedule and its task count with the time zone used alongside it, plus whether admin
 * self-service schedules are enabled. ILinkedTaskService.getLinkedTaskScheduleData returns one of
 * these. All three values sit in final fields that the constructor sets and the getters return
 * unchanged.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;

import java.util.TimeZone;

/**
 * Data type to pass both the timezone and the schedule when the two will be used together.
 */
public class ScheduleData {
  private final TimeZone m_timeZone;
  private final IScheduleWithTaskCount m_scheduleWithTaskCount;
  private final boolean m_adminSelfServiceSchedulesEnabled;

  public ScheduleData(TimeZone timeZone,
                      IScheduleWithTaskCount scheduleWithTaskCount,
                      boolean adminSelfServiceSchedulesEnabled) {
    m_timeZone = timeZone;
    m_scheduleWithTaskCount = scheduleWithTaskCount;
    m_adminSelfServiceSchedulesEnabled = adminSelfServiceSchedulesEnabled;
  }

  public TimeZone getTimeZone() {
    return m_timeZone;
  }

  public IScheduleWithTaskCount getScheduleWithTaskCount() {
    return m_scheduleWithTaskCount;
  }

  public boolean getAdminSelfServiceSchedulesEnabled() {
    return m_adminSelfServiceSchedulesEnabled;
  }
}
