/*
 * Contract each strategy implements to apply one migration on a JDBC connection; wrapping
 * strategies delegate through it.
 */
package com.elverel.dbmigration.strategy;

import com.elverel.dbmigration.IDatabaseMigration;

import java.sql.Connection;
import java.sql.SQLException;

public interface IMigrationStrategy {
    void migrate(IDatabaseMigration migration, Connection connection) throws SQLException;
}
