/*
 * Opens a PostgreSQL-protocol JDBC connection to the engine and runs SQL text on it. The
 * constructor logs in with the optional user and password and reports the endpoint's user agent as
 * the application name. It then attaches the database files listed in the dbname parameter, and if
 * parsing or attaching fails it closes the JDBC connection before throwing. Commands and scalar
 * queries each use a fresh Statement that is closed after use, and their SQLExceptions become
 * HyperExceptions. The Catalog shares this object's JDBC connection.
 */
package com.vallalor.hyperapi;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Properties;

/**
 * A connection to the engine, which speaks the PostgreSQL wire protocol on its TCP endpoint.
 * Parameters: "user", "password" and optionally "dbname", a JSON array of
 * {"path","alias","access_mode"} objects naming database files to attach once connected.
 */
public class Connection implements AutoCloseable {
    private static final String PARAM_USER = "user";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_DBNAME = "dbname";

    private final java.sql.Connection m_jdbc;
    private final Catalog m_catalog;

    public Connection(Endpoint endpoint, Map<String, String> parameters) {
        Properties props = new Properties();
        if (parameters.get(PARAM_USER) != null) {
            props.setProperty(PARAM_USER, parameters.get(PARAM_USER));
        }
        if (parameters.get(PARAM_PASSWORD) != null) {
            props.setProperty(PARAM_PASSWORD, parameters.get(PARAM_PASSWORD));
        }
        props.setProperty("ApplicationName", endpoint.getUserAgent());
        // Asks the PostgreSQL driver to send statements with the simple query protocol.
        props.setProperty("preferQueryMode", "simple");
        String url = String.format("jdbc:postgresql://%s:%d/", endpoint.getHost(), endpoint.getPort());
        try {
            m_jdbc = DriverManager.getConnection(url, props);
        } catch (SQLException e) {
            throw toHyperException(e);
        }
        // Attaching runs only once the JDBC connection is open, since each ATTACH goes through
        // executeCommand.
        m_catalog = new Catalog(this);
        String databases = parameters.get(PARAM_DBNAME);
        // A missing or empty dbname attaches nothing, and so does an empty JSON array.
        if (databases != null && !databases.isEmpty()) {
            attachDatabases(databases);
        }
    }

    private void attachDatabases(String json) {
        List<Map<String, String>> entries;
        try {
            entries = new ObjectMapper().readValue(json, new TypeReference<List<Map<String, String>>>() { });
        } catch (java.io.IOException e) {
            close();
            throw new IllegalArgumentException("Invalid dbname parameter", e);
        }
        try {
            for (Map<String, String> entry : entries) {
                // The entry {"path":"a.db","alias":"a","access_mode":"readonly"} becomes ATTACH
                // DATABASE "a.db" AS "a" WITH (access_mode = 'readonly'); without an alias, or
                // with another access mode, those parts are left out.
                StringBuilder sql = new StringBuilder("ATTACH DATABASE ").append(Sql.escapeName(entry.get("path")));
                if (entry.get("alias") != null) {
                    sql.append(" AS ").append(Sql.escapeName(entry.get("alias")));
                }
                if ("readonly".equals(entry.get("access_mode"))) {
                    sql.append(" WITH (access_mode = 'readonly')");
                }
                executeCommand(sql.toString());
            }
        } catch (HyperException e) {
            close();
            throw e;
        }
    }

    public boolean isOpen() {
        try {
            return !m_jdbc.isClosed();
        } catch (SQLException e) {
            // If the state can't be read, the connection counts as closed.
            return false;
        }
    }

    /**
     * Runs one SQL command; gives the affected row count when the command reports one.
     */
    public OptionalLong executeCommand(String sql) {
        try (Statement statement = m_jdbc.createStatement()) {
            // execute returns true when the command yields rows, and such a command has no update
            // count.
            if (statement.execute(sql)) {
                return OptionalLong.empty();
            }
            long count = statement.getLargeUpdateCount();
            // The driver gives -1 when there is no update count; a DELETE that removes 3 rows
            // gives 3.
            return count < 0 ? OptionalLong.empty() : OptionalLong.of(count);
        } catch (SQLException e) {
            throw toHyperException(e);
        }
    }

    /**
     * Runs a query and gives the value of its first column in its first row; empty when there is
     * no row or the value is null.
     */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> executeScalarQuery(String sql) {
        try (Statement statement = m_jdbc.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
            // The cast to T is unchecked, so a wrong type shows up as a ClassCastException where
            // the caller uses the value.
            return rows.next() ? Optional.ofNullable((T) rows.getObject(1)) : Optional.empty();
        } catch (SQLException e) {
            throw toHyperException(e);
        }
    }

    public Catalog getCatalog() {
        return m_catalog;
    }

    java.sql.Connection getJdbcConnection() {
        return m_jdbc;
    }

    static HyperException toHyperException(SQLException e) {
        return new HyperException(e.getMessage(), e.getSQLState(), e);
    }

    @Override
    public void close() {
        try {
            m_jdbc.close();
        } catch (SQLException e) {
            throw toHyperException(e);
        }
    }
}
