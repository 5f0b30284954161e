/*
 * Groups the settings passed when creating or updating a schedule, including its frequency.
 */
package com.elverel.domain.backgroundjobs;

public interface IScheduleAttributes {
  String getName();
  int getPriority();
  boolean isParallel();
  ISchedule.ScheduledAction getAction();
  IScheduleFrequency getFrequency();
  boolean isHidden();
}
