package com.elverel.domain.content;

import com.elverel.domain.backgroundjobs.ITask;

/**
 * IDatasourceService.updateExtract takes its refresh type as a String, not as this enum.
 */
public enum ExtractRefreshType {
    UNKNOWN,
    FULL,
    INCREMENTAL;

    /**
     * The refresh an extract task runs: REFRESH_EXTRACT is a full refresh, INCREMENT_EXTRACT an
     * incremental one; any other task type (or null) is UNKNOWN.
     */
    public static ExtractRefreshType convertFrom(ITask.TaskType taskType) {
        if (taskType == ITask.TaskType.REFRESH_EXTRACT) {
            return FULL;
        }
        if (taskType == ITask.TaskType.INCREMENT_EXTRACT) {
            return INCREMENTAL;
        }
        return UNKNOWN;
    }
}
