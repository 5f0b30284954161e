package com.elverel.cluster.status;

/** The status a cluster controller reports: its state, its process id and whether it leads. */
public class ControllerStatus {
    private final ControllerState m_state;
    private final int m_pid;
    private final boolean m_leader;

    public ControllerStatus(ControllerState state, int pid, boolean leader) {
        m_state = state;
        m_pid = pid;
        m_leader = leader;
    }

    public ControllerState getState() {
        return m_state;
    }

    /** The process id, or -1 when unknown. */
    public int getPID() {
        return m_pid;
    }

    public boolean isLeader() {
        return m_leader;
    }

    @Override
    public String toString() {
        return "ControllerStatus(state:" + m_state + ", PID:" + m_pid + ", leader:" + m_leader + ")";
    }
}
