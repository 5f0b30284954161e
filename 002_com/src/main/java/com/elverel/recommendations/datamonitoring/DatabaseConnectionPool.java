/*
 * Supplies JDBC connections for data monitoring and creates the pooled DataSource lazily on first
 * use, after the database initializer has run. getConnection wraps each pooled connection in
 * CrossSiteProtectedConnection. That wrapper sets a site_id session setting when opened and resets
 * it when closed, so every statement on it runs with that site id set. If the reset fails and the
 * DataSource is a HikariDataSource, the raw connection is evicted so that a connection still
 * holding a site id is not reused.
 */
package com.elverel.recommendations.datamonitoring;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.recommendations.database.DataFetcherRepositoryUser;
import com.elverel.recommendations.database.DataMonitoringDataSourceFactory;
import com.elverel.recommendations.database.DatabaseInitializer;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.stereotype.Component;

@Component
public class DatabaseConnectionPool implements IDatabaseConnectionPool {

    /**
     * Package-visible and non-final for tests. It stays null until initialize runs, and the inner
     * class reads it when closing.
     */
    @VisibleForTesting
    DataSource  m_dataSource;
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseConnectionPool.class);
    private final ConfigurableEnvironment m_env;
    private final DatabaseInitializer m_dbInitializer;

    @Autowired
    public DatabaseConnectionPool(final ConfigurableEnvironment env,
                                  final DatabaseInitializer dbInitializer) {
        m_env = env;
        m_dbInitializer = dbInitializer;
    }

    /**
     * A dumb wrapper that will ensure the site id on each connection is always set.
     */
    public class CrossSiteProtectedConnection extends AbstractDelegatingConnection {
        /**
         * Formatted with %d from an int, so only a numeric value reaches the SQL text.
         */
        private static final String SET_CROSS_SITE_ID = "SET tableau.site_id = %d;";
        private static final String RESET_CROSS_SITE_ID = "RESET tableau.site_id;";

        /**
         * The setting is applied in the constructor. If it fails, the exception escapes before a
         * wrapper exists, and getConnection then closes the raw connection.
         */
        public CrossSiteProtectedConnection(final Connection conn, final int siteId) throws SQLException {
            super(conn);

            final Statement stmt = createStatement();
            stmt.execute(String.format(SET_CROSS_SITE_ID, siteId));
        }

        @Override
        public void close() throws SQLException {
            try {
                final Statement stmt = createStatement();
                stmt.execute(RESET_CROSS_SITE_ID);
            } catch(SQLException e) {
                // We have failed to clean up the connection. In this  case we must evict this connection from the
                // pool to ensure that we don't re-use it and create a cross-site leak.
                if (m_dataSource instanceof HikariDataSource) {
                    ((HikariDataSource) m_dataSource).evictConnection(m_conn);
                }
            }

            // Runs whether or not the reset succeeded, so the wrapped connection is always closed.
            super.close();
        }
    }

    /**
     * Example: if setting siteId 7 fails, the raw connection is closed, any close failure is
     * attached as suppressed, and the original exception is rethrown without ever handing out the
     * connection.
     */
    public Connection getConnection(final int siteId) throws SQLException {
        final Connection conn = getSitelessConnection();
        try {
            return new CrossSiteProtectedConnection(conn, siteId);
        } catch (SQLException | RuntimeException e) {
            try {
                conn.close();
            } catch (SQLException closeEx) {
                e.addSuppressed(closeEx);
            }
            throw e;
        }
    }

    /**
     * Returns a connection with no site id applied, running initialize first so the DataSource
     * exists.
     */
    public Connection getSitelessConnection() throws SQLException {
        initialize();
        return m_dataSource.getConnection();
    }

    /**
     * synchronized plus the null check makes the initializer and DataSource creation run once,
     * even with several concurrent first callers. Every later call still takes the lock before
     * returning.
     */
    public synchronized void initialize() {
        if (m_dataSource != null) {
            return;
        }
        LOGGER.debug("Initializing data monitoring database");
        m_dbInitializer.initialize();
        LOGGER.debug("Creating DataFetcher datasource for data monitoring");
        DataFetcherRepositoryUser dataFetcher = new DataFetcherRepositoryUser();
        m_dataSource = DataMonitoringDataSourceFactory.createDataSource(m_env, dataFetcher);
    }
}
