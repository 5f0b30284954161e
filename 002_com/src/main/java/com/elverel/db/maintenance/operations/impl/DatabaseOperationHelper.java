package com.elverel.db.maintenance.operations.impl;

import com.google.common.base.Preconditions;
import com.elverel.db.maintenance.operations.DatabaseDoesNotExistException;
import com.elverel.db.maintenance.operations.SchemaDoesNotExistException;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class which implements functionality to create, drop, setOwner, addExtension to a database.
 */
public class DatabaseOperationHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseOperationHelper.class);

    /**
     * Creates database with the given name.
     * @param connection connection to the postgres database.
     * @param databaseName name of the Tableau database to create.
     * @return true if the database was created, otherwise false (usually if the database exists).
     * @throws SQLException on database exception.
     */
    public boolean createDatabase(Connection connection, String databaseName) throws SQLException {
        // An existing database is left untouched and reported as false.
        if (!doesDatabaseExist(connection, databaseName)) {
            LOGGER.info("Creating database {}.", databaseName);
            // DDL cannot take bind parameters, so the escaped name is formatted into a quoted
            // identifier, which also keeps its case.
            try (Statement statement = connection.createStatement()) {
                statement.execute(String.format("CREATE DATABASE \"%s\"", escapeIdentifier(databaseName)));
            }
            LOGGER.debug("Created database {}", databaseName);
            return true;
        } else {
            LOGGER.debug("Did not create database {} because it already existed", databaseName);
            return false;
        }
    }

    /**
     * Sets the database ownership for the database to the provided user.
     * @param connection connection to the postgres database.
     * @param databaseName name of the database to change.
     * @param ownerInfo details about the new owner.
     * @throws SQLException on database exception.
     * @throws DatabaseDoesNotExistException if this database does not exist.
     */
    public void setDatabaseOwnership(Connection connection, String databaseName, IBasicRepositoryUserInfo ownerInfo)
            throws SQLException, DatabaseDoesNotExistException {
        // Checked first so a missing database surfaces as DatabaseDoesNotExistException rather
        // than an SQLException.
        if (!doesDatabaseExist(connection, databaseName)) {
            String msg = String.format("Cannot set owner on database %s to %s because the database does not exist",
                    databaseName, ownerInfo);
            throw new DatabaseDoesNotExistException(msg);
        }

        try (Statement statement = connection.createStatement()) {
            statement.execute(String.format("ALTER DATABASE \"%s\" OWNER TO \"%s\"",
                escapeIdentifier(databaseName), escapeIdentifier(ownerInfo.getUsername())));
        }
    }

    /**
     * Sets the schema ownership for the schema to the provided user.
     * @param connection connection to the specific database.
     * @param schemaName name of the schema to change.
     * @param ownerInfo details about the new owner.
     * @throws SQLException on database exception.
     * @throws SchemaDoesNotExistException if this schema does not exist.
     */
    public void setSchemaOwnership(Connection connection, String schemaName, IBasicRepositoryUserInfo ownerInfo)
            throws SQLException, SchemaDoesNotExistException {
        // Only looks in the database the connection is on.
        if (!doesSchemaExist(connection, schemaName)) {
            String msg = String.format("Cannot set owner on schema %s to %s because the schema does not exist",
                    schemaName, ownerInfo);
            throw new SchemaDoesNotExistException(msg);
        }

        try (Statement statement = connection.createStatement()) {
            statement.execute(String.format("ALTER SCHEMA \"%s\" OWNER TO \"%s\"",
                        escapeIdentifier(schemaName), escapeIdentifier(ownerInfo.getUsername())));
        }
    }

    /**
     * Drop the given database.
     * @param connection connection to the Postgres database.
     * @param databaseName name of the database to drop.
     * @return true if a database was dropped
     * @throws SQLException on database exception.
     */
    public boolean dropDatabase(Connection connection, String databaseName) throws SQLException {
        if (!doesDatabaseExist(connection, databaseName)) {
            LOGGER.info("Not dropping database because database {} does not exist.", databaseName);
            return false;
        }

        // A limit of 0 blocks new connections while existing ones are terminated. The previous
        // value is kept so it can be restored if the drop fails.
        int currentConnectionLimit = setConnectionLimit(connection, databaseName, 0);
        LOGGER.info("Current connection limit={} for database {}.", currentConnectionLimit, databaseName);
        try {
            // Clients connecting after this point are refused by the zero limit, so the drop does
            // not race new sessions.
            int count = disconnectAllFromDatabase(connection, databaseName);
            LOGGER.info("Forced {} clients to disconnect from database {}", count, databaseName);

            // PostgreSQL doesn't allow positional parameter replacement in some statements, such as DROP DATABASE.
            LOGGER.info("Dropping database {}.", databaseName);
            try (Statement statement = connection.createStatement()) {
                statement.execute(String.format("DROP DATABASE \"%s\"", escapeIdentifier(databaseName)));
            }
            return true;
        } catch (SQLException e) {
            // The limit is restored only on failure, since a successful drop removes the database.
            // If the restore itself throws, that exception replaces the original one.
            LOGGER.info("Reverting connection limit to {} for database {}.", currentConnectionLimit, databaseName);
            setConnectionLimit(connection, databaseName, currentConnectionLimit);
            throw e;
        }
    }

    /**
     * @param databaseName the database to test the existence of.
     * @return true if the database exists, false otherwise.
     * @throws SQLException on database exception.
     */
    public boolean doesDatabaseExist(Connection connection, String databaseName) throws SQLException {
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(databaseName);

        try (PreparedStatement statement = connection.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?")) {
            statement.setString(1, databaseName);
            ResultSet results = statement.executeQuery();
            // Exactly one row with value 1 means a match; an empty result means none. A null name
            // is rejected before any query.
            return results.next() && results.getInt(1) == 1;
        }
    }

    public boolean doesSchemaExist(Connection connection, String schemaName) throws SQLException {
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(schemaName);

        try (PreparedStatement statement = connection.prepareStatement("SELECT 1 FROM information_schema.schemata WHERE schema_name = ?")) {
            statement.setString(1, schemaName);
            ResultSet results = statement.executeQuery();
            return results.next() && results.getInt(1) == 1;
        }
    }

    /**
     * Adds a Postgres extension to a database.
     * @param connection connection to the specific database the extension will be added to.
     * @param extension name of the extension to add.
     * @return true once the statement has run.
     * @throws SQLException on database exception.
     */
    public boolean addExtension(Connection connection, String extension) throws SQLException {

        try (Statement stmt = connection.createStatement()) {
            // IF NOT EXISTS makes repeated calls no-ops, so the method returns true whether or not
            // the extension was new.
            stmt.execute(String.format("CREATE EXTENSION IF NOT EXISTS \"%s\"", escapeIdentifier(extension)));
            return true;
        }
    }

    /**
     * Set the connection limit for a database.
     * @param conn database connection
     * @param dbName database having new connection limit
     * @param newLimit the new connection limit, -1 for no limit
     * @return The previous limit.
     * @throws SQLException on database problem
     */
    public int setConnectionLimit(Connection conn, String dbName, int newLimit) throws SQLException {
        // Steps run in order: existence check, argument check, read of the old limit, alter. Any
        // failure before the alter leaves the limit unchanged. For example, setting 0 on an
        // unlimited database returns -1.
        int currentConnectionLimit = -1;
        if (!doesDatabaseExist(conn, dbName)) {
            throw new IllegalArgumentException("Database " + dbName + " does not exist; cannot set connection limit");
        }
        // -1, meaning no limit, is the lowest value accepted; -2 fails here before anything is
        // changed.
        Preconditions.checkArgument(newLimit >= -1, "Invalid connection limit " + newLimit);
        // Read the current connection limit to return it.
        try (PreparedStatement stmt = conn.prepareStatement("SELECT datconnlimit FROM pg_database where datname = ?")) {
            stmt.setString(1, dbName);
            ResultSet resultSet = stmt.executeQuery();
            if (resultSet.next()) {
                currentConnectionLimit = resultSet.getInt(1);
            } else {
                throw new IllegalArgumentException("Could not get current connection limit");
            }
        }
        try (Statement statement = conn.createStatement()) {
            String sql = String.format("ALTER DATABASE \"%s\" CONNECTION LIMIT %d", escapeIdentifier(dbName), newLimit);
            statement.execute(sql);
        }
        return currentConnectionLimit;
    }

    /**
     * Disconnect all users by doing a pg_terminate_backend for every PID that is on this database.
     * @param conn database connection
     * @param databaseName database to terminate connections on
     * @return number of PIDs terminated.
     */
    public int disconnectAllFromDatabase(Connection conn, String databaseName) throws SQLException {
        // The aggregate always yields one row, counting each backend matched on that database.
        try (PreparedStatement statement = conn.prepareStatement("SELECT count(pg_terminate_backend(pid)) FROM pg_stat_activity WHERE datname = ?")) {
            statement.setString(1, databaseName);
            ResultSet resultSet = statement.executeQuery();

            // Guards against an empty result; the value is 0 when no clients were connected.
            return resultSet.next() ? resultSet.getInt(1) : 0;
        }
    }

    // Doubles embedded double quotes so the value stays a single quoted identifier.
    private static String escapeIdentifier(String identifier) {
        // For example, a"b becomes a""b, which stays one identifier once wrapped in quotes. Null
        // is returned as null.
        return identifier == null ? null : identifier.replace("\"", "\"\"");
    }
}
