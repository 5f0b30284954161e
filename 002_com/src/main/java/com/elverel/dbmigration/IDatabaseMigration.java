package com.elverel.dbmigration;

import java.sql.Connection;
import java.sql.SQLException;

public interface IDatabaseMigration
{

    /**
     * Migrate using the provided connection.
     *
     * @param connection
     * @throws SQLException
     */
    void migrate(Connection connection) throws SQLException;

    /**
     * The key used to order migrations and to match them against the applied versions. Two
     * migrations must not share a number.
     */
    long getNumber();

    /**
     * When true, the driver runs the migration on the privileged connection, and it fails if no
     * privileged data source exists.
     */
    boolean isRunningPrivileged();

    /**
     * Allows a migration to be "repeatable", so that it will be run every time.
     */
    boolean isIdempotent();

    /**
     * Indicates if a migration operates on shared data in the database
     *
     * Global migrations are skipped unless global migrations are enabled
     *
     * @return true if this is a global migration
     */
    boolean isGlobalMigration();

    Integer maxTablesLocked();

    /**
     * Only consulted when the context is SITEIMPORT.
     */
    default boolean skipOnSiteImport()
    {
        return false;
    }
}
