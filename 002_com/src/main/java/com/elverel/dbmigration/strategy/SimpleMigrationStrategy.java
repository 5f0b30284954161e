/*
 * Runs the migration directly on the connection. On SQLException it rolls back the open
 * transaction when auto-commit is off, then rethrows the same exception.
 */
package com.elverel.dbmigration.strategy;

import com.elverel.dbmigration.IDatabaseMigration;

import java.sql.Connection;
import java.sql.SQLException;

public class SimpleMigrationStrategy implements IMigrationStrategy {
    @Override
    public void migrate(IDatabaseMigration migration, Connection connection) throws SQLException {
        try {
            migration.migrate(connection);
        } catch (SQLException e) {
            if (!connection.getAutoCommit()) {
                connection.rollback();
            }
            throw e;
        }
    }
}
