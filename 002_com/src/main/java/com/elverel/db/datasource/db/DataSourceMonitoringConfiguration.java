/*
 * Reads two settings and returns either the given data source unchanged or one of two monitoring
 * wrappers around it. A disabled flag, a missing strategy and an unknown strategy all give back
 * the same instance, so callers can chain this with other configure steps without checking the
 * result.
 */
package com.elverel.db.datasource.db;

import com.elverel.db.connectionpool.monitoring.marker.ThreadMarkerDataSource;
import com.elverel.db.connectionpool.monitoring.snapshots.ThreadSnapshotterDataSource;
import com.vallalor.core.config.IAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a data source with the pool monitoring that "jdbc.connections.pool_monitoring.enabled"
 * and "jdbc.connections.pool_monitoring.strategy" (ThreadSnapshotter or ThreadMarker) select.
 * The close hook of the same strategy is set by {@link MonitoredConnectionFactory}.
 */
public final class DataSourceMonitoringConfiguration
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(DataSourceMonitoringConfiguration.class);

    private DataSourceMonitoringConfiguration()
    {
    }

    public static CloseableDataSource configure(CloseableDataSource dataSource, IAppConfig app)
    {
        // A missing flag reads as false, so monitoring stays off unless it is set explicitly.
        if (!app.getProperty("jdbc.connections.pool_monitoring.enabled", Boolean.class).orElse(false))
        {
            return dataSource;
        }
        String strategy = app.getProperty("jdbc.connections.pool_monitoring.strategy", String.class).orElse("");
        // Matching is exact and case-sensitive: "threadmarker" or a missing value (read as "")
        // falls to the default branch, which only warns and returns the input.
        switch (strategy)
        {
            case "ThreadSnapshotter":
                S_LOGGER.info("JDBC connection pool monitoring with thread snapshots");
                return new ThreadSnapshotterDataSource(dataSource);
            case "ThreadMarker":
                S_LOGGER.info("JDBC connection pool monitoring with thread markers");
                return new ThreadMarkerDataSource(dataSource);
            default:
                S_LOGGER.warn("JDBC Connection Pool Monitoring was enabled but no valid strategy was set: {}", strategy);
                return dataSource;
        }
    }
}
