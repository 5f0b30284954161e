package com.elverel.cluster.postgres.instance.monitor;

import com.elverel.cluster.util.process.interfaces.ISpawnProcess;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This implementation of {@link AbstractPostgresMonitor} works with JDBC connection to master
 * databases by executing an update statement every test loop. See {@link AbstractPostgresMonitor}
 * for information about the health responsiveness test.
 */
public class MasterPostgresMonitor extends AbstractPostgresMonitor {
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
  public MasterPostgresMonitor(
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
    // When the process is down, no SQL is run. The failure is recorded, the process tree is
    // killed, and null is returned, which run() and start() treat as a failed iteration.
    if (!getPostgresProcess().isRunning()) {
      logFailure(
        "Postgres postmaster process is not running.", new RuntimeException("Could not detect running postgres.")
      );
      getPostgresProcess().killProcessTree();
    } else {
      if (conn == null) {
        // Thrown as SQLException so run() passes it to handleMonitorSQLException, which rebuilds
        // the connection.
        throw new SQLException("The JDBC connection is null", "ISNUL", 0);
      }
      // Closing the statement also closes the result sets opened through it.
      try (final Statement stmt = conn.createStatement()) {
        result = new HashMap<>();
        // The SELECT timestamp is read before the heartbeat write.
        result.put(MonitoredEvent.SELECT, currentTimestamp(stmt));
        // Writing before reading makes UPDATE reflect this run. If row id 1 is missing, no row
        // changes and UPDATE is null.
        stmt.executeUpdate("update postgres_heartbeat set last_update = current_timestamp where id = 1");
        result.put(MonitoredEvent.UPDATE, lastUpdateTimestamp(stmt));
      }
    }
    return result;
  }
}
