/*
 * Enumerates three task kinds: LinkedTask, FlowTask and All.
 */
package com.elverel.api.webclient;

public enum TaskType {
  LinkedTask,
  FlowTask,
  All
}
