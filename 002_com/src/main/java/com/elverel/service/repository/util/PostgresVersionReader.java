package com.elverel.service.repository.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads the version of the PostgreSQL server a connection is open to.
 */
public class PostgresVersionReader {

    /**
     * The server's version number, e.g. "15.4": the server_version setting up to its first space
     * (distributions append their own text after it).
     */
    public String getVersionAsString(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SHOW server_version")) {
            if (!result.next()) {
                throw new SQLException("The server reported no version");
            }
            String version = result.getString(1).trim();
            int space = version.indexOf(' ');
            return space < 0 ? version : version.substring(0, space);
        }
    }
}
