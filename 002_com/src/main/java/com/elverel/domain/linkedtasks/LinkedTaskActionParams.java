/*
 * Input for a linked task action, holding its action type, run condition and content type in final
 * fields that the constructor sets and the getters return unchanged. LinkedTaskStepParams holds
 * one of these per step.
 */
package com.elverel.domain.linkedtasks;

public class LinkedTaskActionParams {
  private final ILinkedTaskAction.ActionType m_actionType;
  private final ILinkedTaskAction.RunCondition m_runCondition;
  private final ILinkedTaskAction.ContentType m_contentType;

  public LinkedTaskActionParams(ILinkedTaskAction.ActionType actionType,
                                ILinkedTaskAction.RunCondition runCondition,
                                ILinkedTaskAction.ContentType contentType) {
    this.m_actionType = actionType;
    this.m_runCondition = runCondition;
    this.m_contentType = contentType;
  }

  public ILinkedTaskAction.ActionType getActionType() {
    return m_actionType;
  }

  public ILinkedTaskAction.ContentType getContentType() {
    return m_contentType;
  }

  public ILinkedTaskAction.RunCondition getRunCondition() {
    return m_runCondition;
  }
}
