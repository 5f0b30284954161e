package com.elverel.cluster.postgres.instance;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.cluster.postgres.instance.datafolder.IDataFolderManager;
import com.elverel.cluster.postgres.instance.monitor.IPostgresMonitor;
import com.elverel.cluster.postgres.instance.monitor.PostgresMonitorConnection;
import com.elverel.cluster.postgres.instance.monitor.SlavePostgresMonitor;
import com.elverel.cluster.status.PostgresState;
import com.elverel.cluster.util.ProcessUtils;
import com.elverel.cluster.util.process.SpawnProcess;
import com.elverel.cluster.util.process.interfaces.ISpawnProcess;

/**
 * A standby instance whose data folder is replaced by a fresh pg_basebackup from the master on
 * every start, then run as PASSIVE.
 */
public class SlavePostgresInstance extends AbstractPostgresInstance {
  // The master Postgres host
  private final String m_masterHost;
  // The pg_basebackup binary
  private final String m_backupBinary;
  // The port used to connect to the master Postgres
  private final int m_masterPort;

  /**
   * Constructor for the SlavePostgresInstance
   *
   * @param masterHost The master Postgres host
   * @param masterPort The master Postgres port
   * @param backupBinary The pg_basebackup binary
   * @see {@link AbstractPostgresInstance}
   */
  public SlavePostgresInstance(
      String masterHost, int masterPort, String backupBinary,
      String host, int port, boolean sslEnabled,
      int connectionTimeout, int connectionAttempts, String adminUser,
      String adminPassword, IDataFolderManager dataFolderManager,
      String pidFile, String configDir, String dataFolder, String logDir,
      String pgctlApp, String postgresApp, String workDir,
      boolean useNewSpawnProcesses) {
    super(host, port, sslEnabled, connectionTimeout, connectionAttempts, adminUser,
        adminPassword, dataFolderManager, pidFile, configDir, dataFolder,
        logDir, pgctlApp, postgresApp, workDir, useNewSpawnProcesses);

    m_masterHost = masterHost;
    m_masterPort = masterPort;
    m_backupBinary = backupBinary;
  }

  // =========================================================================
  // IPostgresInstance methods
  // =========================================================================
  @Override
  public PostgresRole getRole() {
      return PostgresRole.SLAVE;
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
    return PostgresState.PASSIVE;
  }

  @Override
  protected IPostgresMonitor createPostgresMonitor() {
    getLogger().info(
        "Creating the monitoring thread for slave Postgres instance on {}:{}",
        getHost(), getPort());
    return new SlavePostgresMonitor(
        getSpawnedProcess(),
        new PostgresMonitorConnection(
            getHost(),
            getPort(),
            sslEnabled(),
            getAdminUser(),
            getAdminPassword()),
        getConnectionTimeout(),
        getConnectionAttempts());
  }

  @Override
  protected ISpawnProcess createSpawnProcess() {
    // The check happens before anything is built, so a stop() issued during the base backup
    // prevents the launch.
    assertNotShutdown("Got a shutdown request while preparing to start slave");
    SpawnProcess.ProcessBuilder builder = new SpawnProcess.ProcessBuilder("Tableau Server Database",
        getWorkDir(), getLogDir(), useNewSpawnProcess());
    // With postgres, /cfg and 5432 this yields "\"postgres\" -D \"/cfg\" -p 5432 -c hot_standby=on
    // -c max_locks_per_transaction=128".
    builder
            .addParamFormat(
                "command",
                "\"\\\"%s\\\" -D \\\"%s\\\" -p %d "
                    + "-c hot_standby=on " // enable connection before
                                           // recovery is finished
                    + "-c max_locks_per_transaction=128"
                    + "\"",
                getPostgresApp(),
                getConfigDir(),
                getPort());
    builder.addParam("shutdown.mode", "commandline");
    builder.addParamFormat("shutdown.command",
        AbstractPostgresInstance.SPAWN_SHUTDOWN_COMMAND_STRING,
        getPgctlApp(), getDataFolder());

    // The password is passed via a sensitive environment variable
    String adminPassword = getAdminPassword();

    // A null or empty password sets no PGPASSWORD at all.
    if (adminPassword != null && !adminPassword.isEmpty()) {
      builder.addSensitiveEnvVar("PGPASSWORD", adminPassword);
    }

    return builder.createProcess();
  }

  @Override
  public void startImpl() {
    // The backup must complete before super.startImpl launches postgres on the same data folder.
    makeBaseBackup();
    super.startImpl();
  }
  // =========================================================================
  // AbstractPostgresInstance methods
  // End AbstractPostgresInstance methods
  // =========================================================================


  /**
   * Removes the existing data folder and fills it with a new base backup
   */
  @VisibleForTesting
  protected void makeBaseBackup() {
    // This path is the pg_basebackup destination and appears in the error messages.
    String pgsqlDataFolder = getDataFolderManager().getDataFolder();

    // To mirror an existing master, we must remove the current contents
    // of the directory. If the data folder exists and is full of data,
    // the backup will not run.
    if (!getDataFolderManager().deleteDataFolder()) {
      String msg = String
          .format(
              "Cannot delete the current content of backup data folder %s. This prevents "
                  + "the worker from taking a fresh backup from the master postgres instance.",
              pgsqlDataFolder);
      throw new PostgresNotStartedException(msg);
    }

    getLogger().info("Taking basebackup from primary Postgres server {}:{}", m_masterHost, m_masterPort);
    try {
      // The state is NOT_AVAILABLE while the folder is being rebuilt and DOWN on any failure;
      // success leaves it for startImpl to set.
      setState(PostgresState.NOT_AVAILABLE);
      ISpawnProcess pBackup = startBackupFromPrimaryInternal(m_masterHost, m_masterPort, pgsqlDataFolder);
      // The process result is not inspected; success is judged by the consistency check that
      // follows.
      pBackup.waitForCompletion();
      getLogger().info("Finished basebackup from primary Postgres server {}:{}", m_masterHost, m_masterPort);

      // Check the backup for consistency
      if (!getDataFolderManager().checkDataFolderConsistency()) {
        throw new PostgresNotStartedException("Backup failed consistency check");
      }
      getLogger().info("Backup finished successfully.");

      // Prepare the data folder for use
      if (!getDataFolderManager().prepareDataFolder()) {
        throw new PostgresNotStartedException("Could not prepare the data folder at " + pgsqlDataFolder);
      }
    } catch (Exception e) {
      setState(PostgresState.DOWN);
      // Rethrowing Exception compiles without a throws clause because the try body throws only
      // unchecked exceptions.
      throw e;
    }
    getLogger().info("Data folder {} is ready.", getDataFolder());
  }

  private ISpawnProcess startBackupFromPrimaryInternal(String masterHost, int masterPort, String destFolder) {
    ISpawnProcess pBackup = getBaseBackupSpawnProcess(masterHost, masterPort, destFolder);
    if (!pBackup.start()) {
      throw new PostgresNotStartedException("Basebackup didn't start");
    }
    return pBackup;
  }

  /**
   * Provides the spawn process that will launch a backup of the primary DB
   *
   * @param masterHost The master Postgres host
   * @param masterPort The port of the master Postgres database
   * @param destFolder The data folder that will store the replicated database
   * @return The SpawnProcess controlling the backup process
   */
  @VisibleForTesting
  protected ISpawnProcess getBaseBackupSpawnProcess(String masterHost, int masterPort, String destFolder) {
    // Now launch the pg basebackup executable with spawn
    SpawnProcess.ProcessBuilder backupBuilder = new SpawnProcess.ProcessBuilder("Tableau Server Database Replication",
        getWorkDir(), getLogDir(), useNewSpawnProcess());

    // With pg_basebackup, mhost, 5432, /data and admin this yields "\"pg_basebackup\" -h mhost -p
    // 5432 -D \"/data\" -U admin -w -R -X s". -w never prompts, so the password must come from
    // PGPASSWORD; -R writes the standby configuration; -X s streams WAL during the copy.
    backupBuilder
            .addParamFormat("command",
                            "\"\\\"%s\\\" -h %s -p %d -D \\\"%s\\\" -U %s -w -R -X s\"",
                            m_backupBinary,
                            masterHost, masterPort,
                            destFolder, getAdminUser());
    // There is no pg_ctl shutdown command here, since this process is not a running server.
    backupBuilder.addParam("shutdown.mode", "kill");

    // The password is passed via a sensitive environment variable
    String adminPassword = getAdminPassword();

    if (adminPassword != null && !adminPassword.isEmpty()) {
      backupBuilder.addSensitiveEnvVar("PGPASSWORD", adminPassword);
    }

    getLogger().info("Creating backupBuilder process with command {}", backupBuilder.getTaskYml(true));
    return backupBuilder.createProcess();
  }

  /**
   * Fails over this slave instance to master.
   *
   * @throws RuntimeException For any error status that occurred during
   *                          execution or monitoring of the failover process.
   * @return A master postgresInstance
   */
  public MasterPostgresInstance failoverToMaster() throws Exception {
    // The running server is reused and promoted in place. The new master skips startImpl, so there
    // is no orphan cleanup, standby.signal removal or backup-folder delete. This slave still
    // refers to the same process afterwards, so calling stop() on it after a success would stop
    // the master's server.
    MasterPostgresInstance master = null;
    try {
      // The slave monitor must be stopped before promotion, because the master starts its own
      // monitor on the same process.
      stopMonitor();

      try {
        master = new MasterPostgresInstance(
                getHost(),
                getPort(),
                sslEnabled(),
                getConnectionTimeout(),
                getConnectionAttempts(),
                getAdminUser(),
                getAdminPassword(),
                getDataFolderManager(),
                getPidFile(),
                getConfigDir(),
                getDataFolder(),
                getLogDir(),
                getPgctlApp(),
                getPostgresApp(),
                getWorkDir(),
                useNewSpawnProcess());

        // This must precede promoteToMaster, which refuses to run unless the master's own process
        // is set and running.
        master.setPostgresProcess(getSpawnedProcess());
        master.promoteToMaster();
        // The pid is reread from the pid file after promotion rather than copied from this slave.
        master.setPid(ProcessUtils.getPid(getPidFile()));
        master.setState(master.getTargetPostgresState());

        return master;
      } catch (Exception me) {
        if (master != null) {
          // This stops the shared process; the outer catch then calls this slave's stop(), which
          // stops the same process again through its own reference.
          master.stop();
        }

        throw me;
      }
    } catch (Exception se) {
      stop();
      throw se;
    }
  }
}
