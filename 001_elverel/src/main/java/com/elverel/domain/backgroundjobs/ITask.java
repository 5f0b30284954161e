package com.elverel.domain.backgroundjobs;

import java.util.Date;

public interface ITask {
  /*
   * Basic task information
   */
  TaskType getType();
  int getId();
  int getScheduleId();
  int getSiteId();
  int getPriority();
  TargetType getTargetType();
  int getTargetId();
  Date getRunNextAt();
  String getLuid();

  enum TaskType {
    INCREMENT_EXTRACT,
    REFRESH_EXTRACT,
    ACTIVE_DIRECTORY_SYNC
  }

  /**
   * Separate from ISubscription.TargetType: a task targets either a datasource or a workbook.
   */
  enum TargetType {
    DATASOURCE,
    WORKBOOK
  }

}
