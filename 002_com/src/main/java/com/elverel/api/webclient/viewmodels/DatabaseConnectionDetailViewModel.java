/*
 * Database flavour of the connection detail view. It fixes the type to "database" and reads
 * server, port, username, role, instance URL and password presence straight from the wrapped
 * connection on each call.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.datasources.IUnifiedDataConnection;

/**
 * Represents database connection info in an API friendly structure
 */
public class DatabaseConnectionDetailViewModel extends DatasourceConnectionDetailViewModel {
    private static final String CONNECTION_TYPE = "database";

    public DatabaseConnectionDetailViewModel(IUnifiedDataConnection dataConnection) {
        super(dataConnection, CONNECTION_TYPE);
    }

    public String getInstanceUrl() {
        return m_unifiedDataConnection.getInstanceUrl();
    }

    public String getServerName() {
        return m_unifiedDataConnection.getServer();
    }

    /**
     * A null port stays null; otherwise it is rendered as text, for example 5432 becomes "5432".
     */
    public String getServerPort() {
        if (m_unifiedDataConnection.getPort() ==  null) {
            return null;
        } else {
            return m_unifiedDataConnection.getPort().toString();
        }
    }

    public String getDatabaseUsername() {
        return m_unifiedDataConnection.getUsername();
    }

    /**
     * Reports only whether a password exists; no getter here returns the password itself.
     */
    public boolean getHasEmbeddedPassword() {
        return m_unifiedDataConnection.hasPassword();
    }

    public String getRole() {
        return m_unifiedDataConnection.getRole();
    }
}
