package com.elverel.cluster.postgres.instance.monitor;

import java.sql.Connection;
import java.sql.SQLException;

/** Creates and maintains JDBC connection for {@link AbstractPostgresMonitor}. */
public interface IPostgresMonitorConnection {
  /**
   * Creates connection outright.
   *
   * @return the connection
   * @throws SQLException if unable to create a connection
   */
  Connection createConnection() throws SQLException;

  /**
   * Creates connection with a retry policy that continues until connection is established or the
   * timeout expires.
   *
   * @param timeout to wait for the connection in Milliseconds.
   * @return the connection
   * @throws Exception if the connection couldn't be created within the timeout.
   */
  Connection waitForConnection(long timeout) throws Exception;

  /**
   * Returns Connection or null
   *
   * @return connection
   */
  Connection getConnection();

  /**
   * Closes connection for {@link AbstractPostgresMonitor#stop()}.
   *
   * @throws SQLException if unable to close a connection
   */
  void closeConnection() throws SQLException;
}
