/*
 * An action tied to a linked task step, with its type, the success or failure condition that runs
 * it, and its content kind.
 */
package com.elverel.domain.linkedtasks;

public interface ILinkedTaskAction {
  int getId();
  String getLuid();
  int getSiteId();
  int getLinkedTaskId();
  int getLinkedTaskStepId();
  ActionType getActionType();
  RunCondition getRunCondition();
  ContentType getContentType();

  enum ActionType {
    SendEmail,
  }

  enum RunCondition {
    Success,
    Failure,
  }

  enum ContentType {
    Flow,
    Extract,
  }
}
