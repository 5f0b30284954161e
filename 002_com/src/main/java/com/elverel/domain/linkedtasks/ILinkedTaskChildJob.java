/*
 * One background job run as part of a linked task job, tied to a step, with its completion time
 * and finish code.
 */
package com.elverel.domain.linkedtasks;

import java.util.Date;

public interface ILinkedTaskChildJob {
  int getId();
  String getLuid();
  int getSiteId();
  int getLinkedTaskId();
  int getLinkedTaskJobId();
  int getBackgroundJobId();
  int getLinkedTaskStepId();
  Date getCompletedAt();
  ILinkedTaskService.FinishCode getFinishCode();
}
