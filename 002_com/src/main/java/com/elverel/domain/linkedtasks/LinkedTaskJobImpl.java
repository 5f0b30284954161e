/*
 * Exposes a LinkedTaskJobEntity as an ILinkedTaskJob; each getter reads the wrapped entity at call
 * time, including its finish code, completion time and current step id.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.linkedtasks.entity.LinkedTaskJobEntity;

import java.util.Date;

public class LinkedTaskJobImpl implements ILinkedTaskJob {

  /**
   * Assigned once in the constructor; every getter relies on it being non-null.
   */
  private LinkedTaskJobEntity m_linkedTaskJob;

  public LinkedTaskJobImpl(LinkedTaskJobEntity linkedTaskJob) {
    m_linkedTaskJob = linkedTaskJob;
  }

  @Override
  public int getId() { return m_linkedTaskJob.getId(); }

  @Override
  public String getLuid() { return m_linkedTaskJob.getLuid(); }

  @Override
  public int getSiteId() { return m_linkedTaskJob.getSiteId(); }

  @Override
  public Date getCompletedAt() { return m_linkedTaskJob.getCompletedAt(); }

  @Override
  public int getLinkedTaskId() { return m_linkedTaskJob.getLinkedTaskId(); }

  @Override
  public ILinkedTaskService.FinishCode getFinishCode() { return m_linkedTaskJob.getFinishCode(); }

  @Override
  public int getCurrentStepId() { return m_linkedTaskJob.getCurrentStepId(); }

  @Override
  public int getUserId() { return m_linkedTaskJob.getUserId(); }

  @Override
  public Date getCreatedAt() { return m_linkedTaskJob.getCreatedAt(); }
}
