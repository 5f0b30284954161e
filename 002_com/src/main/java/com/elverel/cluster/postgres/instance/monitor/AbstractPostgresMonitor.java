package com.elverel.cluster.postgres.instance.monitor;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.cluster.postgres.instance.PostgresShutDownDuringStartException;
import com.elverel.cluster.status.HealthSlidingWindow;
import com.elverel.cluster.util.process.interfaces.ISpawnProcess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPostgresMonitor implements IPostgresMonitor {
  /**
   * Milliseconds to sleep between failed attempts in both retry phases of start().
   */
  public static final long CONNECTION_RETRY_DELAY = 100;
  public static final int DEFAULT_CONNECTION_TIMEOUT = 3000; // 3 seconds

  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final IPostgresMonitorConnection m_conn;
  protected final ISpawnProcess m_procPostgres;
  private final IMonitorScheduler m_monitorScheduler;
  /**
   * Read and written only through the synchronized accessors, so a stop() on another thread is
   * seen by the abort checks inside start().
   */
  private boolean m_stopRequested;
  /**
   * Replaced as a whole after each successful run and never changed in place. It is null until the
   * first successful scheduled run.
   */
  private Map<MonitoredEvent, Date> m_lastUpdate;
  /**
   * Counts consecutive failures and only throttles logging. Health decisions come from
   * m_queryHealthWindow.
   */
  private int m_failureCount;
  private HealthSlidingWindow m_queryHealthWindow;
  private final int m_connectionTimeout;
  private final int m_connectionAttempts;

  /**
   * Create a new Postgres DB Monitor from a JDBC connection. The monitor will execute queries
   * against the connection at a constant rate.
   *
   * <p>Monitor uses two timestamps. First is a current timestamp for the database as seen by the
   * connection. The second timestamp is read from the 'last_update' column in the
   * 'postgres_heartbeat' table with 'id' set to 1. First timestamp is used to inform outside
   * observers that the query Monitor can execute on that database. Second timestamp is used for
   * database replication purposes.
   *
   * <p>To create new query Monitor, use the appropriate implementations based on database status:
   *
   * <ul>
   *   <li><strong>MASTER</strong>: master database should use MasterPostgresMonitor which will
   *       execute UPDATE query on each iteration to better gauge the responsiveness against the
   *       'last_update' test;
   *   <li><strong>SLAVE</strong>: slave database should use SlavePostgresMonitor to only retrieve
   *       timestamps from the connected database
   * </ul>
   *
   * @param conn the JDBC Connection from which the Monitor will attempt to execute queries
   * @param connectionAttempts the number of failed connection attempts before fail with
   *     exception.
   * @param connectionTimeout the time to wait for the connection
   */
  protected AbstractPostgresMonitor(
      ISpawnProcess procPostgres,
      IPostgresMonitorConnection conn,
      int connectionTimeout,
      int connectionAttempts) {
    this(procPostgres, conn, connectionTimeout, connectionAttempts, null);
  }

  /**
   * Create a new Postgres DB Monitor from a JDBC connection using a specific scheduler.
   *
   * <p>Monitor uses two timestamps. First is a current timestamp for the database as seen by the
   * connection. The second timestamp is read from the 'last_update' column in the
   * 'postgres_heartbeat' table with 'id' set to 1. First timestamp is used to inform outside
   * observers that the query Monitor can execute on that database. Second timestamp is used for
   * database replication purposes.
   *
   * <p>To create new query Monitor, use the appropriate implementations based on database status:
   *
   * <ul>
   *   <li><strong>MASTER</strong>: master database should use MasterPostgresMonitor which will
   *       execute UPDATE query on each iteration to better gauge the responsiveness against the
   *       'last_update' test;
   *   <li><strong>SLAVE</strong>: slave database should use SlavePostgresMonitor to only retrieve
   *       timestamps from the connected database
   * </ul>
   *
   * @param conn the JDBC Connection from which the Monitor will attempt to execute queries
   * @param connectionAttempts the number of failed connection attempts before fail with
   *     exception.
   * @param connectionTimeout the time to wait for the connection
   * @param monitorScheduler an optional {@link #m_monitorScheduler} when non-null is used in tests
   */
  @VisibleForTesting
  protected AbstractPostgresMonitor(
      ISpawnProcess procPostgres,
      IPostgresMonitorConnection conn,
      int connectionTimeout,
      int connectionAttempts,
      IMonitorScheduler monitorScheduler) {
    m_procPostgres = procPostgres;
    m_conn = conn;
    m_connectionTimeout = connectionTimeout;
    m_connectionAttempts = connectionAttempts;
    // Milliseconds in a minute / time to wait for connection
    long longIters = 60 * 1000L / m_connectionTimeout;

    if (longIters > Integer.MAX_VALUE || longIters < 0) {
      throw new IllegalStateException("Unable to convert window size to integer");
    } else {
      int iters = (int) longIters;
      // Set the window size to what we expect over a minute.
      m_queryHealthWindow = new HealthSlidingWindow(iters);
      if (m_logger.isDebugEnabled()) {
        m_logger.debug(String.format("Created query health window with size %d", longIters));
      }
    }
    // Must run after the window exists because it records a success in it. The window therefore
    // starts with one success.
    resetFailureCount();
    // A null scheduler means the default one, which runs on a single daemon thread.
    m_monitorScheduler = (monitorScheduler == null) ? new DefaultMonitorScheduler(getClass())
        : monitorScheduler;
  }

  /**
   * Return the logger used by this class.
   *
   * @return the logger.
   */
  Logger getLogger() {
    return m_logger;
  }

  /**
   * Block while attempting to connect to the database, and then monitor it. NOT thread-safe.
   *
   * @throws Exception if we can't connect to the database or there's a problem grabbing the initial
   *     timestamp
   */
  @Override
  public void start() throws Exception {
    m_logger.debug("Starting monitor");
    // Total budget for each start phase, e.g. 5 attempts x 3000 ms = 15000 ms.
    final long timeout = m_connectionAttempts * m_connectionTimeout;
    // Phase one: retry until a connection exists and one monitoring query returns a map. A stop()
    // during this phase aborts with PostgresShutDownDuringStartException. The map returned here is
    // discarded, so m_lastUpdate is set only by run().
    new ConnectionRetryPolicy(timeout, CONNECTION_RETRY_DELAY)
        .withAbortCheck(() -> isStopRequested() ? new PostgresShutDownDuringStartException() : null)
        .doWithRetry(
            () -> {
              m_conn.waitForConnection(m_connectionTimeout);

              // If we failed to execute the monitoring query, closing the connection so that it
              // retries.
              if (executeMonitoringQuery(m_conn.getConnection()) == null) {
                // createConnection reuses any open connection, so it is closed here to make the
                // next waitForConnection build a new one.
                m_conn.closeConnection();
                throw new Exception("Failed to execute monitoring query");
              }
              return null;
            });

    try {
      // The first run is immediate. Later runs start m_connectionTimeout ms after the previous run
      // finishes, not on a fixed rate.
      m_monitorScheduler.scheduleMonitor(this, 0, m_connectionTimeout, TimeUnit.MILLISECONDS);

      // Lets wait for a non-null update timestamp.
      new ConnectionRetryPolicy(timeout, CONNECTION_RETRY_DELAY)
          .withAbortCheck(
              () -> isStopRequested() ? new PostgresShutDownDuringStartException() : null)
          .doWithRetry(
              () -> {
                // Phase two waits for a scheduled run() to store an UPDATE timestamp. A missing
                // heartbeat row keeps this null until the budget runs out.
                if (getLastUpdateTimestamp() == null) {
                  throw new Exception("Cannot get the update timestamp");
                }
                return null;
              });
    } catch (Exception e) {
      // Stops the scheduled runs so a failed start does not leave the monitor thread querying.
      m_monitorScheduler.shutdownNow();
      throw e;
    }
  }

  /**
   * Returns the process that is running Postgres.
   *
   * @return the process that is running Postgres.
   */
  ISpawnProcess getPostgresProcess() {
    return m_procPostgres;
  }

  /**
   * Report the most recent timestamp of the 'last_update' column in the 'postgres_heartbeat' table
   * that was read by the connected DB instance. It is still possible that a SQL call will be
   * executed after the timestamp is read.
   *
   * @return the most recently read timestamp, null if there is no timestamp
   */
  @Override
  public synchronized Date getLastUpdateTimestamp() {
    // Null before the first successful run, or when the heartbeat row was missing on the latest
    // run.
    return m_lastUpdate == null ? null : m_lastUpdate.get(MonitoredEvent.UPDATE);
  }

  /**
   * Report the most recent timestamp read by a SELECT call (or any other statement that returns
   * results back) from the connected DB instance. It is still possible that a SQL call will be
   * executed after the timestamp is read.
   *
   * @return the most recently announced timestamp, null if there is no timestamp
   */
  @Override
  public synchronized Date getLastSelectTimestamp() {
    return m_lastUpdate == null ? null : m_lastUpdate.get(MonitoredEvent.SELECT);
  }

  /**
   * Shutdown the Monitor thread pool.
   *
   * @throws Exception for potential IO operations
   */
  @Override
  public void stop() throws Exception {
    m_logger.debug("Stopping");
    // The flag is set before shutdown so a start() still in a retry loop aborts at its next check
    // rather than waiting out its budget.
    setStopRequested();
    m_monitorScheduler.shutdownNow();
    m_conn.closeConnection();
  }

  /**
   * Runs on the scheduler thread. Only SQLException is caught here. Any other exception would stop
   * all later scheduled runs, as scheduleWithFixedDelay suppresses further executions after one
   * throws.
   */
  @Override
  public void run() {
    m_logger.trace("Monitor is trying to execute monitoring query.");
    try {
      Map<MonitoredEvent, Date> lastUpdate = executeMonitoringQuery(m_conn.getConnection());
      // A null map means the subclass already logged a failure. The previous timestamps are kept
      // and the failure count is not reset.
      if (lastUpdate != null) {
        m_logger.trace("Monitor executed monitoring query: {}", lastUpdate);
        synchronized (this) {
          m_lastUpdate = lastUpdate;
        }
        resetFailureCount();
      }
    } catch (SQLException monitorQueryProblem) {
      handleMonitorSQLException(monitorQueryProblem);
    }
  }

  public void handleMonitorSQLException(SQLException monitorQueryProblem) {
    // The error code is zero-padded to five digits, e.g. 0 becomes "00000".
    String baseMessage = "Error while executing %s query (SQLState %s, ErrorCode %05d):";
    String message =
        String.format(
            baseMessage,
            this.getClass().getSimpleName(),
            monitorQueryProblem.getSQLState(),
            monitorQueryProblem.getErrorCode());
    logFailure(message, monitorQueryProblem);

    try {
      // Closing must come first because createConnection returns the cached connection while one
      // exists. If closing throws, no new connection is made on this run.
      m_conn.closeConnection();
      m_conn.createConnection();
    } catch (SQLException replaceConnectionProblem) {
      logFailure(
          "Error while replacing the database connection for the monitoring query:",
          replaceConnectionProblem);
    }
  }

  protected synchronized boolean isStopRequested() {
    return m_stopRequested;
  }

  protected synchronized void setStopRequested() {
    m_stopRequested = true;
  }

  /**
   * Run defined query against the JDBC connection provided to the constructor and generate a map of
   * monitored timestamps.
   *
   * @param conn the JDBC connection to use
   * @return map of timestamps collected by this query
   * @throws SQLException when required timestamps cannot be read
   */
  protected abstract Map<MonitoredEvent, Date> executeMonitoringQuery(Connection conn)
      throws SQLException;

  /**
   * <code>MonitoredEvent</code> enum describes which events does the Postgres Monitor track in
   * order to gauge the DB health.
   */
  public enum MonitoredEvent {
    /**
     * <code>SELECT</code> event happens on every run of the queries executed on the <code>
     * Connection</code> that is given to the {@link AbstractPostgresMonitor}.
     */
    SELECT,

    /**
     * <code>UPDATE</code> event carries the 'last_update' timestamp read from the
     * 'postgres_heartbeat' table, which the master monitor updates on every run.
     */
    UPDATE
  }

  interface IMonitorScheduler {
    /**
     * Schedule a job to fire and re-execute at a fixed delay. See {@link
     * java.util.concurrent.ScheduledExecutorService#scheduleWithFixedDelay(Runnable, long, long,
     * TimeUnit)}
     */
    void scheduleMonitor(Runnable command, long initialDelay, long delay, TimeUnit unit);
    /**
     * This method shutsdown the scheduler. This will not wait for pending tasks to complete.
     *
     * @see java.util.concurrent.ExecutorService#shutdownNow
     */
    void shutdownNow();
  }

  /**
   * Logs the 1st consecutive failure and then every 100th one after it (counts 0, 100, 200...), so
   * a long outage does not flood the log. Every failure is still added to the health window.
   */
  protected void logFailure(String message, Exception e) {
    // The first failure is logged.
    if (m_failureCount == 0) {
      m_logger.error(message, e);
    } else if (m_failureCount % 100 == 0) {
      // For running failures, log every 100 times at an error level so that by default they appear in logs
      m_logger.error(String.format("Still failing: %s", message), e);
    }

    m_failureCount += 1;
    m_queryHealthWindow.addFailure();
  }

  /**
   * Called on every successful run, so each success is also added to the health window, not just
   * the first one after a failure.
   */
  protected void resetFailureCount() {
    m_failureCount = 0;
    m_queryHealthWindow.addSuccess();
  }

  @Override
  public boolean isMonitorQueryHealthy() {
    return m_queryHealthWindow.isHealthy();
  }

  /**
   * Standard method for current timestamp in every implementation.
   *
   * @param stmt the statement to create query from
   * @return Timestamp result of select current_timestamp, or null if result set is empty
   * @throws SQLException on any database problem
   */
  protected Timestamp currentTimestamp(Statement stmt) throws SQLException {
    // Only the first row's first column is read. An empty result gives null.
    return parseTimestamp(stmt.executeQuery("select current_timestamp"));
  }

  /**
   * Standard method for reading the last update timestamp out of Postgres. See class JavaDocs for
   * more details
   *
   * @param stmt the statement to create query from
   * @return Timestamp of read from confirmation table update, null if result set is empty
   * @throws SQLException on any database problem
   */
  protected Timestamp lastUpdateTimestamp(Statement stmt) throws SQLException {
    // Expects a row with id 1 in postgres_heartbeat. Without it the result is null and start()
    // cannot finish its second phase.
    return parseTimestamp(
        stmt.executeQuery("select last_update from postgres_heartbeat where id = 1"));
  }

  /**
   * Standard method for reading timestamps from around all possible ResultSets.
   *
   * @param rs the ResultSet to expect at least one row of
   * @return a Timestamp, or null if ResultSet was empty
   * @throws SQLException on any database problem
   */
  private Timestamp parseTimestamp(final ResultSet rs) throws SQLException {
    Timestamp lastUpdate = null;
    // A null ResultSet is treated like an empty one. The ResultSet is closed along with the
    // Statement that produced it.
    if (rs != null) {
      if (rs.next()) {
        lastUpdate = rs.getTimestamp(1);
      }
    }
    return lastUpdate;
  }

  static class DefaultMonitorScheduler implements IMonitorScheduler {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(DefaultMonitorScheduler.class);

    /**
     * Shared by every scheduler in the JVM so thread names stay unique, e.g.
     * "MasterPostgresMonitor-monitor-0", then "-1".
     */
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger(0);
    ScheduledExecutorService m_executor;

    public DefaultMonitorScheduler(final Class<?> usingClass) {
      m_executor =
          Executors.newSingleThreadScheduledExecutor(
              new ThreadFactory() {
                // Correctly setup thread name and daemon-flag. This thread will not block if we
                // can't reach Postgres DB instance!
                @Override
                public Thread newThread(Runnable r) {
                  Thread thread = new Thread(r);
                  thread.setName(usingClass.getSimpleName() + "-monitor-" + THREAD_COUNT.getAndIncrement());
                  // Daemon, so a run blocked on an unreachable database does not keep the JVM
                  // alive.
                  thread.setDaemon(true);
                  return thread;
                }
              });
    }

    /**
     * Schedules the task to fire and re-execute at a fixed delay using a scheduled executor
     * service. See {@link
     * java.util.concurrent.ScheduledExecutorService#scheduleWithFixedDelay(Runnable, long, long,
     * TimeUnit)}
     */
    @Override
    public void scheduleMonitor(Runnable command, long initialDelay, long delay, TimeUnit unit) {
      m_executor.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    /**
     * This method shuts down the scheduler. This will not wait for pending tasks to complete.
     *
     * @see java.util.concurrent.ExecutorService#shutdownNow
     */
    @Override
    public void shutdownNow() {
      S_LOGGER.debug("Shutting down");
      // Interrupts a run in progress and returns without waiting for it to end. The executor
      // cannot be rescheduled afterwards.
      m_executor.shutdownNow();
    }
  }
}
