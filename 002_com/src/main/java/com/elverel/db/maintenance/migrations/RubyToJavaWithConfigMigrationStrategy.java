package com.elverel.db.maintenance.migrations;

import com.elverel.dbmigration.AbstractWithConfigDatabaseMigration;
import com.elverel.dbmigration.IDatabaseMigration;
import com.elverel.dbmigration.strategy.SimpleMigrationStrategy;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * An extension of {@link SimpleMigrationStrategy} that passes a {@link Properties} instance
 * to any instances of {@link AbstractWithConfigDatabaseMigration} before it performs the migration.
 */
public class RubyToJavaWithConfigMigrationStrategy extends SimpleMigrationStrategy {

    /**
     * Every config-aware migration gets this same reference, unchanged.
     */
    private Properties m_properties;

    /**
     * Constructs a {@code RubyToJavaWithConfigMigrationStrategy}.
     *
     * @param properties A {@link Properties} instance which will be passed to any instances of
     *                   {@link AbstractWithConfigDatabaseMigration}.
     */
    public RubyToJavaWithConfigMigrationStrategy(Properties properties) {
        m_properties = properties;
    }

    /**
     * Passes {@link Properties} to the migration then performs it.
     * @param migration The migration to perform.
     * @param connection The JDBC connection to use.
     * @throws SQLException if a database error occurs.
     */
    @Override
    public void migrate(IDatabaseMigration migration, Connection connection) throws SQLException {
        // Properties are set just before the migration runs, so it has them during execution.
        // Other migration types pass through untouched.
        if (migration instanceof AbstractWithConfigDatabaseMigration) {
            ((AbstractWithConfigDatabaseMigration) migration).setProperties(m_properties);
        }

        super.migrate(migration, connection);
    }
}
