/*
 * Wraps a LinkedTaskActionEntity as an ILinkedTaskAction; each getter reads the held entity at
 * call time, so values follow later changes to that entity.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.linkedtasks.entity.LinkedTaskActionEntity;

public class LinkedTaskActionImpl implements ILinkedTaskAction {

  /**
   * Set once in the constructor and the only source for every getter below.
   */
  private LinkedTaskActionEntity m_linkedTaskAction;

  public LinkedTaskActionImpl(LinkedTaskActionEntity linkedTaskAction) {
    m_linkedTaskAction = linkedTaskAction;
  }

  @Override
  public int getId() { return m_linkedTaskAction.getId(); }

  @Override
  public String getLuid() { return m_linkedTaskAction.getLuid(); }

  @Override
  public int getSiteId() { return m_linkedTaskAction.getSiteId(); }

  /**
   * Reaches the task id through the step and then its linked task, so both links must be set on
   * the entity or this call throws NullPointerException.
   */
  @Override
  public int getLinkedTaskId() { return m_linkedTaskAction.getLinkedTaskStep().getLinkedTask().getId(); }

  @Override
  public int getLinkedTaskStepId() { return m_linkedTaskAction.getLinkedTaskStep().getId(); }

  @Override
  public ActionType getActionType() { return m_linkedTaskAction.getActionType(); }

  @Override
  public RunCondition getRunCondition() { return m_linkedTaskAction.getRunCondition(); }

  @Override
  public ContentType getContentType() { return m_linkedTaskAction.getContentType(); }
}
