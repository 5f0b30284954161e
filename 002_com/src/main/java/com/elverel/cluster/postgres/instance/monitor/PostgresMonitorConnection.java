package com.elverel.cluster.postgres.instance.monitor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/** Creates and maintains JDBC connection for {@link AbstractPostgresMonitor}. */
public class PostgresMonitorConnection implements IPostgresMonitorConnection {
  private static final long CONNECTION_RETRY_DELAY = 100; // 100 milliseconds
  private final String m_adminUser;
  private final String m_adminPassword;
  private final String m_host;
  private final int m_port;
  private final boolean m_sslEnabled;
  /**
   * Cached between calls. It is null until createConnection succeeds and again after
   * closeConnection.
   */
  private Connection m_conn;

  public PostgresMonitorConnection(
      String host, int port, boolean sslEnabled, String adminUser, String adminPassword) {
    this.m_host = host;
    this.m_port = port;
    this.m_sslEnabled = sslEnabled;
    this.m_adminUser = adminUser;
    this.m_adminPassword = adminPassword;
  }

  /**
   * Creates connection if none exists yet, otherwise returns the existing one.
   *
   * @return the connection
   * @throws SQLException if unable to create a connection
   */
  @Override
  public Connection createConnection() throws SQLException {
    // The existing connection is returned even if it has broken. Callers must closeConnection
    // first to get a new one.
    if (m_conn == null) {
      String query =
          m_sslEnabled
            ? "?ssl=true&sslmode=verify-ca&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory"
            : "";
      String url = String.format("jdbc:postgresql://%s:%d/workgroup%s", m_host, m_port, query);
      // An absent setting is left out; Properties takes no null value.
      Properties props = new Properties();
      if (m_adminUser != null) {
        props.setProperty("user", m_adminUser);
      }
      if (m_adminPassword != null) {
        props.setProperty("password", m_adminPassword);
      }

      this.m_conn = DriverManager.getConnection(url, props);
    }
    return this.m_conn;
  }

  /**
   * Creates connection with a retry policy that continues until connection is established or the
   * timeout expires.
   *
   * @param timeout to wait for the connection in Milliseconds.
   * @return the connection
   * @throws Exception if could not create a connection within the given timeout period.
   */
  @Override
  public Connection waitForConnection(long timeout) throws Exception {
    // A new policy on every call, with a 100 ms sleep after each failed attempt and no abort
    // check.
    return new ConnectionRetryPolicy(timeout, CONNECTION_RETRY_DELAY).doWithRetry(this::createConnection);
  }

  @Override
  public Connection getConnection() {
    return m_conn;
  }

  /**
   * Closes connection for {@link AbstractPostgresMonitor#stop()}.
   *
   * @throws SQLException if unable to close a connection
   */
  @Override
  public void closeConnection() throws SQLException {
    if (this.m_conn != null) {
      // If close throws, m_conn stays set and the next createConnection returns the same
      // connection.
      this.m_conn.close();
      this.m_conn = null;
    }
  }
}
