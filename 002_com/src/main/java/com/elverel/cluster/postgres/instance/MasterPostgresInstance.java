package com.elverel.cluster.postgres.instance;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.cluster.postgres.instance.datafolder.IDataFolderManager;
import com.elverel.cluster.postgres.instance.monitor.IPostgresMonitor;
import com.elverel.cluster.postgres.instance.monitor.MasterPostgresMonitor;
import com.elverel.cluster.postgres.instance.monitor.PostgresMonitorConnection;
import com.elverel.cluster.status.PostgresState;
import com.elverel.cluster.util.process.SpawnProcess;
import com.elverel.cluster.util.process.interfaces.ISpawnProcess;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The Postgres instance used on the master.
 */
public class MasterPostgresInstance extends AbstractPostgresInstance {

  /**
   * @see {@link AbstractPostgresInstance}
   */
  public MasterPostgresInstance(String host, int port, boolean sslEnabled,
                                int connectionTimeout, int connectionAttempts,
                                String adminUser, String adminPassword,
                                IDataFolderManager dataFolderManager, String pidFile,
                                String configDir, String dataFolder, String logDir,
                                String pgctlApp, String postgresApp, String workDir,
                                boolean useNewSpawnProcess){
    super(host, port, sslEnabled, connectionTimeout, connectionAttempts,
        adminUser, adminPassword, dataFolderManager, pidFile, configDir,
        dataFolder, logDir, pgctlApp, postgresApp, workDir, useNewSpawnProcess);
  }

  // =========================================================================
  // IPostgresInstance methods
  // =========================================================================
  @Override
  public PostgresRole getRole() {
    return PostgresRole.MASTER;
  }

  // =========================================================================
  // IPostgresInstance methods
  // End IPostgresInstance methods
  // =========================================================================
  // =========================================================================
  // AbstractPostgresInstance methods
  // =========================================================================
  @Override
  protected PostgresState getTargetPostgresState() {
    return PostgresState.ACTIVE;
  }

  @Override
  protected IPostgresMonitor createPostgresMonitor() {
    getLogger().info("Creating the monitoring thread for master Postgres instance on {}:{}", getHost(), getPort());
    return new MasterPostgresMonitor(getSpawnedProcess(), new PostgresMonitorConnection(
            getHost(), getPort(), sslEnabled(), getAdminUser(), getAdminPassword()), getConnectionTimeout(),
            getConnectionAttempts());
  }

  @Override
  protected ISpawnProcess createSpawnProcess() {
    SpawnProcess.ProcessBuilder builder = new SpawnProcess.ProcessBuilder("Tableau Server Database",
        getWorkDir(), getLogDir(), useNewSpawnProcess());
    // With postgres, /cfg and 5432 this yields "\"postgres\" -D \"/cfg\" -p 5432 ". -D gets the
    // configuration directory, while the shutdown command gets the data folder.
    builder.addParamFormat("command", "\"\\\"%s\\\" -D \\\"%s\\\" -p %d \"", getPostgresApp(), getConfigDir(), getPort());
    builder.addParam("shutdown.mode", "commandline");
    builder.addParamFormat("shutdown.command",
        AbstractPostgresInstance.SPAWN_SHUTDOWN_COMMAND_STRING,
        getPgctlApp(), getDataFolder());

    return builder.createProcess();
  }

  @Override
  public void startImpl() {
    // Remove standby.signal so that Postgres starts as primary
    Path standbySignal = Paths.get(getDataFolder(), "standby.signal");
    // PostgreSQL starts in standby mode while standby.signal is present, and pg_basebackup -R on a
    // slave writes it. It must go before super.startImpl launches the process. A missing file is
    // not an error.
    try {
      if (Files.deleteIfExists(standbySignal)) {
        getLogger().debug("Deleted {} to start as primary", standbySignal.toAbsolutePath().toString());
      }
    } catch (IOException e) {
      throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(777398454),
          TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
    }

    // The stale backup folder is removed only after a successful start; failing to delete it only
    // logs a warning.
    super.startImpl();
    // Clean up the stale pgsql backup folder if it is still around.
    if (!getDataFolderManager().deleteDataFolder(getBackupFolder())) {
      // We log a warning here because this is not critical. If this
      // folder exists it may prevent us from starting a slave server
      // later.
      getLogger().warn("Unable to delete the stale backup folder {}. This may " +
          "prevent this worker from starting a slave Postgres instance, if " +
          "it becomes necessary.", getBackupFolder());
    }
  }

  @Override
  protected void handleMonitorStartException(Exception me) {
    // Attempt to promote this instance to master.
    getLogger().warn("Monitoring thread for the master instance didn't start. Trying failover...", me);
    // Unlike the default handler, this does not stop the process. If the promotion returns,
    // startImpl goes on to publish the pid and ACTIVE.
    promoteToMaster();
  }

  /**
   * Sets and starts the failover process that makes our local slave master.
   *
   * @throws RuntimeException For any error status that occurred during
   *         execution or monitoring of the failover process.
   */
  @VisibleForTesting
  protected void promoteToMaster() {
    // isRunning checks this object's own process, so a caller must call setPostgresProcess first,
    // as failoverToMaster does.
    if (!isRunning()) {
      throw new PostgresNotStartedException(
          "Cannot failover Postgres process when it is not running");
    }

    getLogger().info("Promoting this Postgres to master at {}:{}",
        getHost(), getPort());
    assertNotShutdown("Shutdown occurred before promoting local instance to master");
    ISpawnProcess process = getPromoteProcess();
    // The pg_ctl promote run must finish before the monitor starts. startMonitor stops any monitor
    // already held, so calling it again here is allowed.
    if (!process.start()) {
      throw new PostgresNotStartedException("Could not start process to " +
          "promote local postgres to master");
    }

    try {
      process.waitForCompletion();
      // Now that the process is complete we can proceed with the rest of
      // our startup. We throw a failover exception if we're unable to start
      // the monitor.

      // Explicitly startMonitor here
      startMonitor();
    } catch (Exception e) {
      String msg = String.format("Failed to promote this instance to "
          + "master Postgres instance at %s:%d", getHost(), getPort());
      // Failures of the promote wait and of startMonitor both surface as
      // PostgresNotStartedException.
      throw new PostgresNotStartedException(msg, e);
    }
  }

  protected ISpawnProcess getPromoteProcess() {
    SpawnProcess.ProcessBuilder postgres = new SpawnProcess.ProcessBuilder(
        "Tableau Server Database Failover", getWorkDir(), getLogDir(),
        useNewSpawnProcess())
      .addParamFormat("command", "\"\\\"%s\\\" promote -D \\\"%s\\\"\"",
          getPgctlApp(), getDataFolder())
      .addParam("shutdown.mode", "commandline")
      .addParamFormat("shutdown.command",
          AbstractPostgresInstance.SPAWN_SHUTDOWN_COMMAND_STRING,
          getPgctlApp(), getDataFolder());

    return postgres.createProcess();
  }
  // =========================================================================
  // AbstractPostgresInstance methods
  // End AbstractPostgresInstance methods
  // =========================================================================
}
