/*
 * Runs the data-monitoring schema migrations with an admin data source when data monitoring is
 * enabled in configuration. initialize is synchronized and guarded by a flag, so concurrent
 * callers run one at a time, and calls after a success do nothing.
 */
package com.elverel.recommendations.database;

import com.vallalor.datamonitoring.data.db.MigrationRunner;
import com.elverel.recommendations.datamonitoring.DataMonitoringConfigs;
import com.elverel.service.repository.user.StandardRepositoryUser;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.stereotype.Component;

@Component
public class DatabaseInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseInitializer.class);

    private final ConfigurableEnvironment m_env;
    private final DataMonitoringConfigs m_configs;
    private final MigrationRunner m_migrationRunner;
    /**
     * Set only after migrations report success; it stays false when data monitoring is disabled,
     * so a later call checks the setting again.
     */
    private boolean m_initialized = false;

    @Autowired
    public DatabaseInitializer(ConfigurableEnvironment env, DataMonitoringConfigs configs,
                        MigrationRunner migrationRunner)
    {
        m_env = env;
        m_configs = configs;
        m_migrationRunner = migrationRunner;
    }

    /**
     * Initialize the database, unless it was already initialized.
     */
    public synchronized void initialize()
    {
        if (m_initialized)
            return;

        if (m_configs.isDataMonitoringEnabledFromTSM()) {
            LOGGER.info("Initializing Data Monitoring database.");
            // The admin user is not a DataFetcherRepositoryUser, so this data source connects with
            // the admin credentials and Hikari's default pool settings.
            DataSource adminDatasource = DataMonitoringDataSourceFactory.createDataSource(m_env, StandardRepositoryUser.ADMIN);
            // A false result leaves the flag false and throws, so the next call runs the
            // migrations again.
            m_initialized = m_migrationRunner.runMigrations(adminDatasource);
            if (!m_initialized) {
                throw new RuntimeException("Failed to complete migrations.");
            }
            LOGGER.info("Data Monitoring database initialized.");
        }
        else
        {
            LOGGER.info("Skipping initializing Data Monitoring database, because Data Monitoring is disabled.");
        }
    }
}
