/*
 * Maps the two extract background task types to the names the REST API uses, IncrementalRefresh
 * and FullRefresh, and maps a task back to its constant.
 */
package com.elverel.api.rest.util;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ITask.TaskType;

public enum RestApiExtractTaskType {
  INCREMENT_EXTRACT(TaskType.IncrementExtractTask, "IncrementalRefresh"),
  EXTRACT_REFRESH(TaskType.RefreshExtractTask, "FullRefresh");

  private final TaskType m_taskType;
  private final String m_name;

  private RestApiExtractTaskType(final TaskType taskType, final String name) {
    m_taskType = taskType;
    m_name = name;
  }

  public TaskType getTaskType() {
    return m_taskType;
  }

  @Override
  public String toString() {
    return m_name;
  }

  /**
   * Returns the constant whose task type is identical to the task's; any other task type gives
   * null, and a null task throws when getType is called.
   */
  public static RestApiExtractTaskType fromExtractRefreshTask(final ITask task) {
    final TaskType taskType = task.getType();

    for (final RestApiExtractTaskType type : RestApiExtractTaskType.values()) {
      if (type.getTaskType() == taskType) {
        return type;
      }
    }
    return null;
  }
}
