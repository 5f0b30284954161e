package com.elverel.service.repository.connection;

import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Builds connections to a repository database of some flavor of PostgreSQL.
 */
public interface IFlavoredConnectionBuilder {

    /** Whether a connection string carries the TLS settings or leaves them to the properties. */
    enum ConnectionStringOptions {
        INCLUDE_SSL,
        EXCLUDE_SSL
    }

    IFlavoredConnectionBuilder withFlavor(RepositoryFlavor flavor);

    String getConnectionString(ConnectionStringOptions options);

    Properties getConnectionProperties();

    IBasicRepositoryUserInfo resolveUser();

    Connection buildConnection() throws SQLException;
}
