/*
 * One run of a linked task, with its current step id, user id, creation and completion times and
 * finish code.
 */
package com.elverel.domain.linkedtasks;

import java.util.Date;

public interface ILinkedTaskJob {
  int getId();
  String getLuid();
  int getSiteId();
  Date getCompletedAt();
  int getLinkedTaskId();
  ILinkedTaskService.FinishCode getFinishCode();
  int getCurrentStepId();
  int getUserId();
  Date getCreatedAt();
}
