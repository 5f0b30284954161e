/*
 * Describes when a schedule runs: type, start time, optional end time, minute interval, weekdays
 * or day of month.
 */
package com.elverel.domain.backgroundjobs;

import java.util.EnumSet;

public interface IScheduleFrequency {
  ISchedule.ScheduleType getType();
  int getStartTime();
  Integer getEndTime();
  Integer getMinutes();
  EnumSet<ISchedule.DayOfWeek> getDaysOfWeek();
  ISchedule.DayOfMonth getDayOfMonth();
}
