package com.elverel.tabadmin.webapp.repository;

/**
 * A connection to the database maintenance service of the node of a repository instance, with
 * the identity of that instance.
 */
public class DbMaintenanceConnectionInfo implements AutoCloseable {
    private final DatabaseMaintenanceClientProxy m_client;
    private final String m_pgsqlIdentity;

    public DbMaintenanceConnectionInfo(DatabaseMaintenanceClientProxy client, String pgsqlIdentity) {
        m_client = client;
        m_pgsqlIdentity = pgsqlIdentity;
    }

    public DatabaseMaintenanceClientProxy getClient() {
        return m_client;
    }

    public String getPgsqlIdentity() {
        return m_pgsqlIdentity;
    }

    @Override
    public void close() {
        m_client.close();
    }
}
