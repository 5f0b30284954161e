/*
 * Reads the application config once to decide which connection monitoring features apply, then
 * wraps each connection handed to build to match. Three features are each optional: query logging,
 * a hold-time threshold, and an on-close callback that deregisters the holding thread from the
 * chosen pool-monitoring strategy. The fields stay empty or null when a feature is off.
 */
package com.elverel.db.datasource.db;

import com.vallalor.core.config.IAppConfig;
import com.elverel.db.connectionpool.monitoring.marker.ThreadMarkerDataSource;
import com.elverel.db.connectionpool.monitoring.snapshots.ThreadSnapshotterDataSource;
import com.elverel.jdbcquerylogger.QueryLoggingConfiguration;

import java.sql.Connection;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoredConnectionFactory {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(DataSourceMonitoringConfiguration.class);

  QueryLoggingConfiguration m_queryLoggingConfiguration = null;
  Optional<Double> m_connHoldTimeMsLogThreshold = Optional.empty();
  Consumer<Connection> m_onClose = null;

  public MonitoredConnectionFactory(IAppConfig app) {

    if (app.getBool("jdbcquerylogger.enabled")) {
      m_queryLoggingConfiguration = new QueryLoggingConfiguration(app);
    }

    Boolean shouldLogConnHoldTime = app.getBool("jdbc.connections.conn_hold_time_logging.enabled");
    if (shouldLogConnHoldTime) {
      Double connHoldTimeMsLogThreshold = app.getDouble("jdbc.connections.conn_hold_time_logging.threshold_ms");
      S_LOGGER.info("Connection Pool hold time threshold: " + connHoldTimeMsLogThreshold + " ms");
      m_connHoldTimeMsLogThreshold = Optional.of(connHoldTimeMsLogThreshold);
    }

    // Only ThreadSnapshotter and ThreadMarker are recognised. Any other strategy is logged and
    // leaves m_onClose null, so no thread is deregistered on close.
    boolean monitoringEnabled = app.getBool("jdbc.connections.pool_monitoring.enabled");
    if (monitoringEnabled) {
      String strategy = app.getString("jdbc.connections.pool_monitoring.strategy");
      switch (strategy) {
        case "ThreadSnapshotter":
          m_onClose = ThreadSnapshotterDataSource::deregisterConnectionHoldingThread;
          break;
        case "ThreadMarker":
          m_onClose = ThreadMarkerDataSource::deregisterConnectionHoldingThread;
          break;
        default:
          S_LOGGER.warn("JDBC Connection Pool Monitoring was enabled but no valid "
                  + "strategy was set: {}. Please configure jdbc.connections.pool_monitoring.strategy", strategy);
          break;
      }
    }
  }

  public Connection build(Connection conn) {
    // When all three features are off, the connection is returned as is and no wrapper is created.
    if (!m_connHoldTimeMsLogThreshold.isPresent() && m_onClose == null && m_queryLoggingConfiguration == null) {
      return conn;
    } else {
      Instant startTime = Instant.now();
      // Every wrapper shares the same settings, read at construction, so config changes made after
      // that do not reach new connections.
      return new MonitoredConnection(conn, m_connHoldTimeMsLogThreshold, m_queryLoggingConfiguration, m_onClose);
    }
  }
}
