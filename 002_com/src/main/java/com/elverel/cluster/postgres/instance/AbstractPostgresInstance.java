package com.elverel.cluster.postgres.instance;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.cluster.postgres.instance.datafolder.IDataFolderManager;
import com.elverel.cluster.postgres.instance.monitor.IPostgresMonitor;
import com.elverel.cluster.status.PostgresState;
import com.elverel.cluster.util.ProcessUtils;
import com.elverel.cluster.util.process.SpawnProcess;
import com.elverel.cluster.util.process.interfaces.ISpawnProcess;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides default functionality common to both master and slave postgres
 * instances
 */
public abstract class AbstractPostgresInstance implements IPostgresInstance {
  /** The SLF4J logger for this class */
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  /** Constant representing that we have no valid PID */
  private static final int NO_PID = -1;
  /** The command string to shutdown the postgres process via spawn */
  static final String SPAWN_SHUTDOWN_COMMAND_STRING = "\"%s stop -D \\\"%s\\\" -m fast\"";
  /** The path and executable name of pg_ctl */
  private final String m_pgctlApp;
  /** The path and executable of the postgres server */
  private final String m_postgresApp;
  /** The directory where the spawn files should live as well as the work dir */
  private final String m_workDir;
  /** The log location for spawn */
  private final String m_logDir;
  /** The pgsql data folder */
  private final String m_dataFolder;
  /** The directory to be used for backup during failover */
  private final String m_backupFolder;
  /** The Postgres configuration directory */
  private final String m_configDir;
  /** The location of Postgres PID file */
  private final String m_pidFile;
  /** Determines whether to use SSL on Postgres or not */
  private final boolean m_sslEnabled;
  /** The amount of time to wait for a connection to return on our SQL
   * query */
  private final int m_connectionTimeout;
  /** The number of times we'll make a new attempt the SQL query connection, if
   * it times out */
  private final int m_connectionAttempts;
  /** The administrative user used for connecting to Postgres */
  private final String m_adminUser;
  /** The administrative user's password used for connecting to Postgres */
  private final String m_adminPassword;
  /** The host to which this process should bind */
  private final String m_host;
  /** The port to which this process should bind */
  private final int m_port;
  /** Whether to use the new SpawnProcess implementation */
  private final boolean m_useNewSpawnProcess;
  /** The data folder manager */
  private final IDataFolderManager m_dataFolderManager;
  /** The Postgres spawned process that was started */
  private ISpawnProcess m_procPostgres;
  /** The Postgres process monitor */
  private IPostgresMonitor m_postgresMonitor;
  /** This is a flag that is set whenever a shutdown is observed */
  private volatile boolean m_shutDown = false;
  /**
   * Holds NO_PID (-1) whenever no process is held, otherwise the value read from the pid file
   * after a successful start. It is volatile so that getPid() callers on other threads see the
   * latest write.
   */
  private volatile int m_pid;
  /**
   * This is DOWN until startImpl completes, then the subclass's target state; stop() always resets
   * it to DOWN.
   */
  private volatile PostgresState m_state;

  /**
   * Builds the settings needed for this postgres instance
   * @param host                 The host to which our administrative user will
   *                             connect
   * @param port                 The port to which the process will bind
   * @param sslEnabled           Whether to connect to Postgres with SSL turned
   *                             on or not
   * @param connectionTimeout    The timeout for a monitoring query
   * @param connectionAttempts   The number of attempts to connect to the
   *                             Postgres server before assuming it is down
   * @param adminUser            The user with administrative access to
   *                             Postgres
   * @param adminPassword        The administrative user's password
   * @param dataFolderManager    A data folder manager that controls access to
   *                             the data folder
   * @param pidFile              The file path to where we expect Postgres to
   *                             write its PID
   * @param configDir            The Postgres configuration directory
   * @param dataFolder           The pgsql data folder
   * @param logDir               The directory to which the process should
   *                             write logs
   * @param pgctlApp             The path and executable for pg_ctl
   * @param postgresApp          The path and executable for postgres
   * @param workDir              The work directory
   * @param useNewSpawnProcess   A flag to determine what implementation of
   *                             SpawnProcess we should use
   */
  public AbstractPostgresInstance(String host, int port, boolean sslEnabled,
                                  int connectionTimeout, int connectionAttempts,
                                  String adminUser, String adminPassword,
                                  IDataFolderManager dataFolderManager, String pidFile,
                                  String configDir, String dataFolder, String logDir,
                                  String pgctlApp, String postgresApp, String workDir,
                                  boolean useNewSpawnProcess) {
    m_pgctlApp = pgctlApp;
    m_logDir = logDir;
    m_dataFolder = dataFolder;
    // Derived by suffix: a data folder of /var/pgsql/data gives /var/pgsql/data_backup.
    m_backupFolder = m_dataFolder + "_backup";
    m_workDir = workDir;
    m_postgresApp = postgresApp;
    m_configDir = configDir;
    m_port = port;
    m_host = host;
    m_pidFile = pidFile;
    m_sslEnabled = sslEnabled;
    m_adminUser = adminUser;
    m_adminPassword = adminPassword;
    m_connectionTimeout = connectionTimeout;
    m_connectionAttempts = connectionAttempts;
    m_dataFolderManager = dataFolderManager;
    m_useNewSpawnProcess = useNewSpawnProcess;

    // Initialize default state: Process is down, pid is -1.
    setState(PostgresState.DOWN);
    setPid(NO_PID);
  }

  protected Logger getLogger() {
    return m_logger;
  }

  protected String getWorkDir() {
    return m_workDir;
  }

  protected String getLogDir() {
    return m_logDir;
  }

  protected boolean useNewSpawnProcess() {
    return m_useNewSpawnProcess;
  }

  protected String getPgctlApp() {
    return m_pgctlApp;
  }

  protected String getPostgresApp() {
    return m_postgresApp;
  }

  protected String getConfigDir() {
    return m_configDir;
  }

  protected int getPort() {
    return m_port;
  }

  protected String getDataFolder() {
    return m_dataFolder;
  }

  protected String getBackupFolder() {
    return m_backupFolder;
  }

  protected String getHost() {
    return m_host;
  }

  protected int getConnectionTimeout() {
    return m_connectionTimeout;
  }

  protected int getConnectionAttempts() {
    return m_connectionAttempts;
  }

  protected boolean sslEnabled() {
    return m_sslEnabled;
  }

  protected String getAdminUser() {
    return m_adminUser;
  }

  protected String getAdminPassword() {
    return m_adminPassword;
  }

  protected String getPidFile() {
    return m_pidFile;
  }

  protected IDataFolderManager getDataFolderManager() {
    return m_dataFolderManager;
  }

  protected ISpawnProcess getSpawnedProcess() {
    return m_procPostgres;
  }

  protected void setShutdown() {
    m_shutDown = true;
  }

  // =========================================================================
  // Abstract methods
  // For sub-classes to implement
  // =========================================================================
  /**
   * Gets the spawn process for this Postgres instance
   */
  protected abstract ISpawnProcess createSpawnProcess();

  /**
   * Gets the state this instance should be in once started
   */
  protected abstract PostgresState getTargetPostgresState();

  /**
   * @return A Postgres Monitor suitable for ensuring this Postgres is healthy
   */
  protected abstract IPostgresMonitor createPostgresMonitor();

  // =========================================================================
  // Abstract methods
  // End abstract methods
  // =========================================================================
  protected void assertNotShutdown(String message) throws PostgresShutDownDuringStartException {
    // m_shutDown is only ever set to true, so after the first stop() every later start on this
    // object fails here. Starting again needs a new instance, as failoverToMaster builds.
    if (isShutdown()) {
      throw new PostgresShutDownDuringStartException(message);
    }
  }

  protected boolean isShutdown() {
    return m_shutDown;
  }

  @Override
  public PostgresState getState() {
    return m_state;
  }

  @Override
  public boolean isMonitorQueryHealthy() {
    // With no monitor, because it was never started or was stopped, this reports unhealthy rather
    // than throwing.
    IPostgresMonitor monitor = m_postgresMonitor;
    return (monitor == null) ? false : monitor
        .isMonitorQueryHealthy();
  }

  protected void setPostgresProcess(ISpawnProcess process) {
    m_procPostgres = process;
  }

  protected void setPid(int pid) {
    m_pid = pid;
    m_logger.debug("Set Postgres process id to {}", m_pid);
  }

  @Override
  public int getPid() {
    return m_pid;
  }

  protected void setState(PostgresState state) {
    m_state = state;
    m_logger.debug("Set PostgresState to {}", m_state);
  }

  protected void cleanupOrphans() {
    // This process is never started; only its stop path runs, in "orphans" mode, with the pg_ctl
    // fast-stop command for the data folder. That is why "command" can be "ignored".
    ISpawnProcess cleanupOrphansProc = new SpawnProcess.ProcessBuilder("Tableau Server Database Orphans Cleanup", getWorkDir(), getLogDir(), m_useNewSpawnProcess).addParamFormat("command", "ignored").addParam("shutdown.mode", "orphans")
        .addParamFormat("shutdown.command", SPAWN_SHUTDOWN_COMMAND_STRING, m_pgctlApp, m_dataFolder)
        .createProcess();

    cleanupOrphansProc.stop();
  }

  @Override
  public boolean isRunning() {
    ISpawnProcess process = m_procPostgres;
    return (process != null && process.isRunning());
  }

  /**
   * Launches the Postgres process
   */
  @VisibleForTesting
  protected void startPostgres() {
    getLogger().info("Starting Postgres {} on {}:{}", getRole(), getHost(), Integer.valueOf(getPort()));
    // The precondition is that m_procPostgres has been set through setPostgresProcess, which
    // startImpl does just before; a null process would throw here.
    if (!m_procPostgres.start()) {
      String msg = String.format("Failed to start Postgres %s on %s:%d", getRole().toString(), getHost(), getPort());
      throw new PostgresNotStartedException(msg);
    }
  }

  /**
   * Sets and starts the monitoring process that makes sure that the proper
   * Postgres instance is running
   */
  @VisibleForTesting
  protected void startMonitor() throws Exception {
    // Stop any existing monitor first in case this is called more than
    // once. Nulling the monitor ensures we don't re-stop the thread if
    // other exceptions are thrown.
    stopMonitor();
    getLogger().info("Starting the monitoring thread for {} Postgres instance on {}:{}", getRole(), getHost(), getPort());
    m_postgresMonitor = createPostgresMonitor();
    // The check comes after the monitor is created but before its thread starts, so a stop() that
    // arrived meanwhile keeps the thread from running. The resulting
    // PostgresShutDownDuringStartException is wrapped by startImpl and does not go through
    // handleMonitorStartException.
    assertNotShutdown("A stop request occurred before we could start the postgres monitor");
    m_postgresMonitor.start();
  }

  /**
   * Stops the existing monitor thread, if any and nulls the
   * m_postgresMonitor.
   */
  @VisibleForTesting
  protected void stopMonitor() throws Exception {
    if (m_postgresMonitor != null) {
      m_logger.info("Stopping the monitoring thread for {} Postgres instance on {}:{}", getRole(), m_host, m_port);
      m_postgresMonitor.stop();
      // Nulling makes a repeated stop a no-op, the timestamp getters return null and
      // isMonitorQueryHealthy report false.
      m_postgresMonitor = null;
    }
  }

  /**
   * Default method for handling a monitor exception. By default, it stops the
   * process, re-throws runtime exceptions unmodified and wraps any other
   * exception in a TableauRuntimeException
   *
   * @throws TableauRuntimeException
   */
  protected void handleMonitorStartException(Exception me) {
    // Stopping first means the process is not left running after a failed monitor start. It also
    // sets the shutdown flag, so this object cannot be started again.
    stop();

    // If this is a runtimeException, we re-throw it unmodified
    if (RuntimeException.class.isAssignableFrom(me.getClass())) {
      throw (RuntimeException) me;
    }

    // Checked exceptions are wrapped, so callers only ever see unchecked ones.
    throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1952104620), TableauErrorSource.NeedsClassification,
        TableauStatusCode.UNKNOWN), me);
  }

  // =========================================================================
  // IPostgresInstance methods
  // =========================================================================
  @Override
  public final void start() {
    // This runs outside the try, so a failure here propagates unwrapped and stop() is not called.
    cleanupOrphans();
    try {
      getLogger().info("Starting...");
      startImpl();
      // Even if startImpl completed, a stop() during it makes start report failure; the catch then
      // calls stop() again, which skips the already-null process.
      assertNotShutdown("A stop request was made while processing a start request on " + getRole());

    } catch (Exception e) {
      String msg = String.format("Failed to start %s Postgres instance on %s:%d", getRole().toString(), getHost(), getPort());

      // Try to clean up our proc and stop the monitor
      stop();

      // Every failure, including a PostgresNotStartedException from startImpl, is rewrapped with
      // the role, host and port in the message.
      throw new PostgresNotStartedException(msg, e);
    }
  }

  protected void startImpl() {
    assertNotShutdown("Got a shutdown request while preparing to start " + getRole());
    // The process must exist before startMonitor, because createPostgresMonitor hands
    // getSpawnedProcess() to the monitor.
    setPostgresProcess(createSpawnProcess());
    startPostgres();
    try {
      startMonitor();
    } catch (PostgresShutDownDuringStartException pe) {
      // A shutdown during monitor start is reported directly, so the master's override does not
      // attempt a promotion.
      throw new PostgresNotStartedException(pe);
    } catch (Exception e) {
      // A subclass override may return normally, as the master's does after promoting; execution
      // then continues to set the pid and state.
      handleMonitorStartException(e);
    }

    // The pid and target state are published only after the process and monitor are both up, so
    // getState() never shows the target state for a half-started instance.
    setPid(ProcessUtils.getPid(getPidFile()));
    setState(getTargetPostgresState());
  }

  @Override
  public void stop() {
    m_logger.info("Stopping {} Postgres on {}:{}", getRole(), m_host, m_port);
    // The flag is set first so a start running on another thread fails at its next
    // assertNotShutdown.
    setShutdown();

    // Try to stop the monitoring thread.
    // We still attempt to stop the process if we got an exception.
    try {
      stopMonitor();
    } catch (Exception e) {
      m_logger.warn("Exception while stopping the {} monitoring thread:", getRole(), e);
    }

    // The state becomes DOWN before the process is stopped, and stays DOWN even if stopping the
    // process fails.
    setState(PostgresState.DOWN);

    try {
      if (m_procPostgres != null) {
        // If stop() throws, m_procPostgres and the pid keep their values, so a later stop() tries
        // again.
        m_procPostgres.stop();
        m_procPostgres = null;
        setPid(NO_PID);
      }
    } catch (Exception ex) {
      m_logger.warn("Exception from SpawnProcess.stop", ex);
    }
  }

  @Override
  public Date getLastUpdateTimestamp() {
    // This returns null when no monitor is running, matching the interface's "never set" contract.
    IPostgresMonitor monitor = m_postgresMonitor;
    if (monitor != null) {
      return monitor.getLastUpdateTimestamp();
    }
    return null;
  }

  @Override
  public Date getLastSelectTimestamp() {
    IPostgresMonitor monitor = m_postgresMonitor;
    if (monitor != null) {
      return monitor.getLastSelectTimestamp();
    }
    return null;
  }

  // =========================================================================
  // IPostgresInstance methods
  // End IPostgresInstance methods
  // =========================================================================
}
