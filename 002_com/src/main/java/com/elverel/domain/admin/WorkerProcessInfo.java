/*
 * Immutable value describing one worker process: its type, host, port and active, preferred and
 * external flags. It is built by the status helpers and read back through the interface getters.
 */
package com.elverel.domain.admin;

public class WorkerProcessInfo implements IWorkerProcessInfo {
    private final String m_host;
    private final int m_port;
    private final Type m_type;
    private final boolean m_active;
    private final boolean m_preferred;
    private final boolean m_external;

    /**
     * Stores each argument as given, with no null or range checks. Every field is final, so a
     * built instance never changes, and a changed flag needs a new object.
     */
    public WorkerProcessInfo(Type type, String host, int port, boolean active, boolean preferred, boolean external) {
        m_type = type;
        m_host = host;
        m_port = port;
        m_active = active;
        m_preferred = preferred;
        m_external = external;
    }

    @Override
    public Type getType() {
        return m_type;
    }

    /**
     * The host name for the worker, as a dot-separated alias (e.g. worker0000.corp.example)
     */
    @Override
    public String getHost() {
        return m_host;
    }

    @Override
    public int getPort() {
        return m_port;
    }

    @Override
    public boolean getIsActive() {
        return m_active;
    }

    public boolean isPreferred() {
        return m_preferred;
    }

    @Override
    public boolean isExternal() {
        return m_external;
    }
}
