package com.elverel.db.maintenance.migrations;

import com.google.common.collect.ImmutableList;
import com.elverel.db.maintenance.DatabaseMaintenanceAppEnvironment;
import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.dbmigration.MigrationContext;
import com.elverel.dbmigration.MigrationDriver;
import com.elverel.dbmigration.MigrationException;
import com.elverel.dbmigration.MigrationUtil;
import com.elverel.dbmigration.strategy.IMigrationStrategy;
import com.elverel.service.external.services.ExternalPostgresConfiguration;
import com.elverel.service.repository.user.StandardRepositoryUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link IMigrationFramework} that runs ruby-to-java migrations.
 *
 * <h1>Lifecycle</h1>
 * <ol>
 *     <li>{@link #setup()} should be called once.
 *     <li>At this point, {@link #getAvailableMigrations()} may be called.
 *     <li>{@link #runMigrations(IRunningInstance, MigrationContext, Optional)} may be called multiple times as long as
 *         the underlying database server is running during those calls.
 * </ol>
 */
public class RubyToJavaMigrationFramework implements IMigrationFramework {

    private static final Logger LOGGER = LoggerFactory.getLogger(RubyToJavaMigrationFramework.class);

    private final IMigrationStrategy m_strategy;
    private final Collection<Path> m_jars;
    private final ExternalPostgresConfiguration m_externalPostgresConfiguration;
    /**
     * Stays null until setup() runs, so getAvailableMigrations() returns null if called before
     * setup().
     */
    private Set<Long> m_availableMigrations;

    /**
     * Target database when runMigrations gets an empty dbName. Global migrations are switched off
     * only when a name is given, not by this default.
     */
    static final String DEFAULT_DBNAME = "workgroup";

    /**
     * Constructs a {@code RubyToJavaMigrationFramework}.
     *
     * @param env a {@link DatabaseMaintenanceAppEnvironment}
     * @param externalPostgresConfiguration an {@link ExternalPostgresConfiguration} instance or {@code null}
     */
    RubyToJavaMigrationFramework(DatabaseMaintenanceAppEnvironment env, ExternalPostgresConfiguration externalPostgresConfiguration) {
        // Reads <configDir>/<baseName>.properties. A missing or unreadable file makes construction
        // fail with MigrationException instead of continuing with empty settings.
        Properties properties = new Properties();
        File propsFile = env.getServiceEnvironment().getConfigDir()
            .resolve(env.getServiceEnvironment().getBaseName() + ".properties").toFile();

        try (FileInputStream fs = new FileInputStream(propsFile)) {
            properties.load(fs);
        } catch (IOException exc) {
            throw new MigrationException("Couldn't read properties file: " + propsFile.getAbsolutePath(), exc);
        }

        m_externalPostgresConfiguration = externalPostgresConfiguration;
        m_strategy = new RubyToJavaWithConfigMigrationStrategy(properties);
        // setup() and runMigrations use this same single-jar list, so the versions reported as
        // available match the ones the driver can apply.
        m_jars = ImmutableList.of(env.getServiceEnvironment().getServiceDir()
                .resolve("databasemaintenance").resolve("tab-server-ruby-migrations-latest.jar"));
    }

    /**
     * Performs setup that must occur before calling {@link #runMigrations(IRunningInstance, MigrationContext, Optional)}
     * and {@link #getAvailableMigrations()}. This method can be run while the underlying database server is stopped. Once the
     * migration framework has been set up, the database server can be started.
     */
    @Override
    public void setup() {
        // Keeps only the map's keys, the migration versions, wrapped read-only. The empty
        // prototype-jar list matches the one given to the driver.
        m_availableMigrations = Collections.unmodifiableSet(MigrationUtil.getAvailableMigrations(m_jars, Collections.emptyList()).keySet());
        LOGGER.info("Ruby-to-Java migrations available: {}", m_availableMigrations);
    }

    /**
     * Runs all the startup and post-startup migrations for a running instance.
     *
     * @param runningInstance The currently-running instance.
     * @param context         The context object for the migrations.
     * @param dbName          The name of the database to migrate, or absent to migrate globally.
     */
    @Override
    public void runMigrations(IRunningInstance runningInstance, MigrationContext context, Optional<String> dbName) {
        String databaseName = dbName.orElse(DEFAULT_DBNAME);

        try {
            final DataSource datasource = runningInstance.getDatasource(databaseName, StandardRepositoryUser.APPUSER);
            // The tracking table is created before the driver is built. The IF NOT EXISTS clauses
            // make this repeatable on every call.
            createSchemaMigrations(datasource);

            // Global migrations run only when no database name was passed, even though the
            // connection then targets DEFAULT_DBNAME.
            MigrationDriver.Builder builder = MigrationDriver.builder()
                .withDataSource(datasource)
                .withStrategy(m_strategy)
                .withJars(m_jars)
                .withPrototypeJars(Collections.emptyList())
                .withGlobalMigrations(!dbName.isPresent())
                .withMigrationContext(context);

            // Hosted instances use the app user data source as the privileged one; otherwise the admin user is used.
            if (runningInstance.getInstance().isHosted()) {
                builder.withPrivilegedDataSource(datasource).build().migrateAll();
            } else {
                // The admin data source is opened for this call only and released once migrateAll
                // returns or throws.
                final DataSource privilegedDatasource = runningInstance.getDatasource(databaseName, StandardRepositoryUser.ADMIN);
                try {
                    builder.withPrivilegedDataSource(privilegedDatasource).build().migrateAll();
                } finally {
                    // Close it, because we no longer need it.
                    runningInstance.closeDataSource(databaseName, StandardRepositoryUser.ADMIN);
                }
            }
        } catch (SQLException e) {
            // SQLException from opening the data sources is rethrown unchecked, so callers need
            // not handle it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the schema_migrations table in the given database.
     */
    private void createSchemaMigrations(DataSource datasource) {
        try (Connection connection = datasource.getConnection(); Statement statement = connection.createStatement()) {
            // Pins the schema so the unqualified table and index below land in public, whatever
            // this user's default search path is.
            statement.execute("SET SEARCH_PATH TO public");
            statement.execute("CREATE TABLE IF NOT EXISTS schema_migrations (version varchar(255) NOT NULL)");
            // Ensures each migration version is recorded only once.
            statement.execute("CREATE UNIQUE INDEX IF NOT EXISTS unique_schema_migrations ON schema_migrations (version)");
        } catch (SQLException e) {
            throw new MigrationException("Cannot create schema_migrations", e);
        }
    }

    /**
     * Returns null before setup() has run. The set cannot be modified by callers.
     */
    @Override
    public Set<Long> getAvailableMigrations() {
        return m_availableMigrations;
    }
}
