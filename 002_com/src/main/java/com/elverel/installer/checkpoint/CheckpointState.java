/*
 * Plain bean that CheckpointHelper reads and writes as JSON through Jackson. It holds the version
 * being upgraded from, the version being upgraded to and the simple class names of completed
 * operations in run order. A stored state applies only while its new version equals the current
 * "version" property.
 */
package com.elverel.installer.checkpoint;

import java.util.List;
import java.util.Objects;

public class CheckpointState {
    private String m_oldVersionString;
    private String m_newVersionString;
    /**
     * CheckpointHelper appends to this list in place, so any new state must be given a mutable
     * list.
     */
    private List<String> m_completedOperations;

    public String getOldVersionString() {
        return m_oldVersionString;
    }

    public void setOldVersionString(String oldVersionString) {
        m_oldVersionString = oldVersionString;
    }

    public String getNewVersionString() {
        return m_newVersionString;
    }

    public void setNewVersionString(String newVersionString) {
        m_newVersionString = newVersionString;
    }

    public List<String> getCompletedOperations() {
        return m_completedOperations;
    }

    public void setCompletedOperations(List<String> completedOperations) {
        m_completedOperations = completedOperations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CheckpointState that = (CheckpointState) o;
        // All three fields must match, and list equality also compares the order of completed
        // operations.
        return Objects.equals(m_oldVersionString, that.m_oldVersionString) &&
                Objects.equals(m_newVersionString, that.m_newVersionString) &&
                Objects.equals(m_completedOperations, that.m_completedOperations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_oldVersionString, m_newVersionString, m_completedOperations);
    }
}
