package com.elverel.cluster.status;

/** The status of a repository instance: its state and its process id. */
public class PostgresStatus {
    private final PostgresState m_state;
    private final int m_pid;

    public PostgresStatus(PostgresState state, int pid) {
        m_state = state;
        m_pid = pid;
    }

    public PostgresState getState() {
        return m_state;
    }

    /** The process id, or -1 when unknown. */
    public int getPid() {
        return m_pid;
    }

    @Override
    public String toString() {
        return "PostgresStatus(state:" + m_state + ", pid:" + m_pid + ")";
    }
}
