/*
 * Immutable record of one server connection, holding the process id, state, client endpoint,
 * backend, transaction and query start times, and the query text, plus whether the connection was
 * killed. Its only behaviour is toString, which PostgresConnectionKiller writes to the log once
 * per killed connection.
 */
package com.elverel.db.maintenance.util;

import java.sql.Timestamp;

/**
 * 
 * Object to track killed postgres connections for logging purposes
 */
public class PostgresConnectionInfo
{
    private final boolean m_killed;
    private final int m_pid;
    private final String m_state;
    private final String m_applicationName;
    private final String m_clientAddress;
    private final String m_clientHostname;
    private final int m_clientPort;
    private final Timestamp m_backendStart;
    private final Timestamp m_transactionStart;
    private final Timestamp m_queryStart;
    private final String m_query;


    public PostgresConnectionInfo(boolean killed, int pid, String state, String applicationName,
            String clientAddress, String clientHostname, int clientPort, Timestamp backendStart,
            Timestamp transactionStart, Timestamp queryStart, String query)
    {
        m_killed = killed;
        m_pid = pid;
        m_state = state;
        m_applicationName = applicationName;
        m_clientAddress = clientAddress;
        m_clientHostname = clientHostname;
        m_clientPort = clientPort;
        m_backendStart = backendStart;
        m_transactionStart = transactionStart;
        m_queryStart = queryStart;
        m_query = query;
    }

    @Override
    public String toString()
    {
        // Text fields are wrapped in single quotes, and null fields print as the bare word null.
        // Timestamps use Timestamp.toString, giving output such as m_pid=42, m_state='idle'.
        return "PostgresConnectionInfo{" +
                "m_killed=" + m_killed +
                ", m_pid=" + m_pid +
                ", m_state='" + m_state + '\'' +
                ", m_applicationName='" + m_applicationName + '\'' +
                ", m_clientAddress='" + m_clientAddress + '\'' +
                ", m_clientHostname='" + m_clientHostname + '\'' +
                ", m_clientPort=" + m_clientPort +
                ", m_backendStart=" + m_backendStart +
                ", m_transactionStart=" + m_transactionStart +
                ", m_queryStart=" + m_queryStart +
                ", m_query='" + m_query + '\'' +
                '}';
    }
}
