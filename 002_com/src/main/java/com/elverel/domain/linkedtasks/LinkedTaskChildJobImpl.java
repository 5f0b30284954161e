/*
 * Wraps a LinkedTaskChildJobEntity as an ILinkedTaskChildJob, answering each getter by reading the
 * held entity when called.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.linkedtasks.entity.LinkedTaskChildJobEntity;

import java.util.Date;

public class LinkedTaskChildJobImpl implements ILinkedTaskChildJob {

  private LinkedTaskChildJobEntity m_linkedTaskChildJob;

  public LinkedTaskChildJobImpl(LinkedTaskChildJobEntity linkedTaskChildJob) {
    m_linkedTaskChildJob = linkedTaskChildJob;
  }

  @Override
  public int getId() { return m_linkedTaskChildJob.getId(); }

  @Override
  public String getLuid() { return m_linkedTaskChildJob.getLuid(); }

  @Override
  public int getSiteId() { return m_linkedTaskChildJob.getSiteId(); }

  /**
   * Unlike the action wrapper, the task, job, background job and step ids come straight from
   * fields on this entity, so no related entity has to be reached.
   */
  @Override
  public int getLinkedTaskId() { return m_linkedTaskChildJob.getLinkedTaskId(); }

  @Override
  public int getLinkedTaskJobId() { return m_linkedTaskChildJob.getLinkedTaskJobId(); }

  @Override
  public int getBackgroundJobId() { return m_linkedTaskChildJob.getBackgroundJobId(); }

  @Override
  public int getLinkedTaskStepId() { return m_linkedTaskChildJob.getLinkedTaskStepId(); }

  @Override
  public Date getCompletedAt() { return m_linkedTaskChildJob.getCompletedAt(); }

  @Override
  public ILinkedTaskService.FinishCode getFinishCode() { return m_linkedTaskChildJob.getFinishCode(); }
}
