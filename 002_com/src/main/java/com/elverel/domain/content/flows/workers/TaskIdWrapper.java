package com.elverel.domain.content.flows.workers;

import java.util.Objects;

/**
 * Wraps a task ID, which may be null, so that it can be used as a map key.
 * `equals` and `hashCode` are based on the wrapped task ID.
 */
public class TaskIdWrapper {
    /**
     * The field is neither final nor private. Changing it while the wrapper is a map key strands
     * that entry.
     */
    Integer m_taskId;

    TaskIdWrapper(final Integer taskId) {
        m_taskId = taskId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaskIdWrapper)) {
            return false;
        }
        final TaskIdWrapper that = (TaskIdWrapper) o;
        // Two wrappers around null are equal, so a null task ID works as one distinct key.
        return Objects.equals(m_taskId, that.m_taskId);
    }

    @Override
    public int hashCode() {
        // Null does not throw: a null ID hashes to 31 and ID 5 hashes to 36.
        return Objects.hash(m_taskId);
    }
}
