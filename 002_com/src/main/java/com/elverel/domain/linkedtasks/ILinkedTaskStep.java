/*
 * One step in a linked task: its step number, content id and type, task id, whether to stop
 * downstream steps on failure, and its flow data.
 */
package com.elverel.domain.linkedtasks;

public interface ILinkedTaskStep {
  int getId();
  String getLuid();
  int getSiteId();
  int getLinkedTaskId();
  Integer getTaskId();
  int getStepNumber();
  boolean getStopDownstreamOnFailure();
  int getContentId();
  ContentType getContentType();
  FlowData getFlowData();

  enum ContentType {
    Flow,
    Extract,
  }
}
