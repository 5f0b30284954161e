package com.elverel.cluster.postgres.instance.monitor;

import com.elverel.cluster.util.process.interfaces.ISpawnProcess;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This implementation of {@link AbstractPostgresMonitor} works by only reading timestamps from the
 * database to which it is connected.
 */
public class SlavePostgresMonitor extends AbstractPostgresMonitor {
  /**
   * Create a new Postgres DB Monitor from a JDBC connection. While the monitor can be used with
   * MASTER as well as SLAVE databases without any potential problem, a better association is:
   *
   * <ul>
   *   <li><strong>MASTER</strong>: master database should use MasterPostgresMonitor which will
   *       execute UPDATE query on each iteration to better gauge the responsiveness;
   *   <li><strong>SLAVE</strong>: slave database should use SlavePostgresMonitor to only retrieve
   *       timestamps from the connected database
   * </ul>
   *
   * @param conn the JDBC Connection from which the Monitor will attempt to execute queries
   * @param connectionTimeout to wait for the connection to become available
   * @param connectionAttempts to wait before a connection starts to fail
   */
  public SlavePostgresMonitor(
      ISpawnProcess procPostgres,
      IPostgresMonitorConnection conn,
      int connectionTimeout,
      int connectionAttempts) {
    super(procPostgres, conn, connectionTimeout, connectionAttempts);
  }

  @Override
  public Map<AbstractPostgresMonitor.MonitoredEvent, Date> executeMonitoringQuery(Connection conn) throws SQLException {
    // Postgres process isn't running - kill its process tree.
    Map<MonitoredEvent, Date> result = null;
    // Same handling as the master monitor: no query, record a failure, kill the process tree and
    // return null.
    if (!getPostgresProcess().isRunning()) {
      logFailure(
        "Postgres postmaster process is not running.", new RuntimeException("Could not detect running postgres.")
      );
      getPostgresProcess().killProcessTree();
    } else {
      if (conn == null) {
        // Thrown as SQLException so run() rebuilds the connection through
        // handleMonitorSQLException.
        throw new SQLException("The JDBC connection is null", "ISNULL", 0);
      }

      // Closing the statement also closes the result sets opened through it.
      try (final Statement stmt = conn.createStatement()) {
        result = new HashMap<>();
        result.put(MonitoredEvent.SELECT, currentTimestamp(stmt));
        // Read only. last_update changes only when something else writes that row, so on its own
        // this value does not advance between runs. A null entry is stored as-is when row id 1 is
        // missing.
        result.put(MonitoredEvent.UPDATE, lastUpdateTimestamp(stmt));
      }
    }
    return result;
  }
}
