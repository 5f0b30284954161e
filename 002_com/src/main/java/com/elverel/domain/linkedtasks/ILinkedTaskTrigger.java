package com.elverel.domain.linkedtasks;

/**
 * A linked task trigger registers a dependency from a linked task to a kickoff task.
 */
public interface ILinkedTaskTrigger {
  int getId();
  String getLuid();
  int getSiteId();
  Integer getTaskId();
  int getLinkedTaskId();
}
