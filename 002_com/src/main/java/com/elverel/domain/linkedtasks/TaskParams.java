package com.elverel.domain.linkedtasks;

/**
 * A base class for specific TaskParams (e.g. FlowTaskParams)
 */
public abstract class TaskParams {
  public TaskParams() {

  }
}
