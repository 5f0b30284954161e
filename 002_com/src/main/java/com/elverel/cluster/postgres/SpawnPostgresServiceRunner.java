package com.elverel.cluster.postgres;

import com.google.common.base.Supplier;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.config.ClusterControllerAppEnvironment;
import com.elverel.cluster.postgres.instance.IPostgresInstance;
import com.elverel.cluster.postgres.instance.MasterPostgresInstance;
import com.elverel.cluster.postgres.instance.PostgresNotStartedException;
import com.elverel.cluster.postgres.instance.SlavePostgresInstance;
import com.elverel.cluster.postgres.instance.datafolder.DefensiveDataFolderManager;
import com.elverel.cluster.postgres.instance.datafolder.IDataFolderManager;
import com.elverel.cluster.postgres.instance.datafolder.SimpleDataFolderManager;
import com.elverel.cluster.status.PostgresState;
import com.elverel.cluster.status.PostgresStatus;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs at most one Postgres instance, master or slave, held in m_postgresInstance. The field is
 * replaced on start and failover and is null after stop.
 */
@Component
public class SpawnPostgresServiceRunner implements IPostgresRunner
{
    private static Logger s_logger = LoggerFactory.getLogger(SpawnPostgresServiceRunner.class);

    /**
     * Default connect timeout of 3 seconds.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 3000;

    // service binaries
    private static final String POSTGRES_EXE = "postgres";
    private static final String PG_CTL_EXE = "pg_ctl";
    private static final String PG_BASEBACKUP_EXE = "pg_basebackup";

    /**
     * Sibling service directories are matched by this prefix, not by their full name.
     */
    private final static String PGSQL_SERVICE_NAME = "pgsql";

    // pgsql credentials
    private final String m_adminUser;
    private final String m_adminPassword;

    // Host, port and SSL config
    private final String m_host;
    private final int m_port;
    private final boolean m_sslEnabled;

    // Connection config
    private final int m_connectionTimeout;
    private final int m_connectionAttempts;

    private final IAppConfig m_app;
    private boolean m_useNewSpawnProcess;

    // The postgres instance currently running (null if none)
    private volatile IPostgresInstance m_postgresInstance;

    private ServiceEnvironment m_currentService;

    @Autowired
    public SpawnPostgresServiceRunner(ClusterControllerAppEnvironment cc, ServiceRegistrationHolder registration)
    {
        // All config is read once at construction, and later config changes are not seen.
        m_app = cc.getApp();

        m_adminUser = m_app.getString("pgsql.adminusername");
        m_adminPassword = m_app.getString("pgsql.adminpassword");
        m_connectionTimeout = m_app.getInt("clustercontroller.pgsql_connection_timeout_ms");
        m_connectionAttempts = m_app.getInt("clustercontroller.pgsql_connection_attempts");

        // The host comes from the service registration, and the port is looked up per host.
        m_host = registration.getInfo().getHost();
        m_port = ConfigUtils.getPgsqlPort(m_app, m_host);
        m_sslEnabled = m_app.getBool("pgsql.ssl.enabled");
        m_useNewSpawnProcess = ConfigUtils.isNewSpawnProcessFeatureEnabled(m_app);

        m_currentService = cc.getServiceEnvironment();
    }

    /**
     * Augments the current service environment provided by the CC, by finding the pgsql accompanying environment
     * among the siblings of the current service directory, using the <code>ServiceEnvironment</code> class.
     */
    private final Supplier<ServiceEnvironment> m_pgsqlService = () -> {

        // The lambda runs lazily, so m_currentService is already assigned by the constructor when
        // get() is first called. Nothing is cached: every getter below repeats this directory
        // listing.
        try (final Stream<Path> files = Files.list(m_currentService.getServiceDir().getParent()))
        {
            // Files.list defines no order, so if several directories start with "pgsql", which one
            // is picked is unspecified. Only IOException is wrapped. The not-found
            // IllegalStateException passes through unchanged.
            final Path pgsql = files//
                .filter(Files::isDirectory)//
                .filter(file -> file.getFileName().toString().startsWith(PGSQL_SERVICE_NAME))//
                .findFirst()//
                .orElseThrow(() -> new IllegalStateException("Unable to start postgres. Service not found on local machine."));

            return ServiceEnvironment.newEnvironmentFromDirectory(pgsql);
        }
        catch (final IOException io1)
        {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(215125806),
                                                                   TableauErrorSource.NeedsClassification,
                                                                   TableauStatusCode.UNKNOWN),
                                              io1);
        }
    };

    /**
     * Returns the data directory which is the target container for postgres, in which the database is initialized and stored.
     */
    protected String getPgSQLDataDir()
    {
        // The data directory is the "data" subfolder of the pgsql data dir, for example
        // <dataDir>/data.
        return convertPath(m_pgsqlService.get().getDataDir().resolve("data"/* subfolder */));
    }

    /**
     * Returns the required PID file location, which is the data folder of postgres, and not the default <code>run</code>
     * folder. The important consideration is that both the slave and the master's pid files are centralized in one
     * location.
     */
    protected String getPidFile()
    {
        // Master and slave both use <dataDir>/data/postmaster.pid, so either role finds the same
        // pid file.
        return convertPath(m_pgsqlService.get().getDataDir().resolve("data"/* subfolder */).resolve("postmaster.pid"));
    }

    /**
     * Service working directory, which is the pgsql service directory.
     */
    protected String getWorkDir()
    {
        return convertPath(m_pgsqlService.get().getServiceDir());
    }

    /**
     * Returns the log directory based on the PGSQL environment.
     */
    protected String getLogDir()
    {
        return convertPath(m_pgsqlService.get().getLogDir());
    }

    /**
     * Returns the config directory based on the PGSQL environment.
     */
    protected String getConfigDir()
    {
        return convertPath(m_pgsqlService.get().getConfigDir());
    }

    /**
     * Reconstructs the "pg_basebackup" binary's absolute path, based on the Postgres services' environment.
     *
     */
    protected String getBackupBinary()
    {
        return getExePath(PG_BASEBACKUP_EXE);
    }

    protected String getPgctlApp()
    {
        return getExePath(PG_CTL_EXE);
    }

    protected String getPostgresApp()
    {
        return getExePath(POSTGRES_EXE);
    }

    /**
     * Links to the pgsql bin directory that should contain all necessary executables.
     *
     * @return the path to the pgsql bin directory.
     */
    private Path getPgsqlBinDir()
    {
        // Executables are expected under <pgsql service dir>/pgsql/bin.
        return m_pgsqlService.get().getServiceDir().resolve("pgsql").resolve("bin");
    }

    /**
     * Returns the full qualified executable path for the given executable.
     *
     * @param exe the base name (without path) of an executable.
     * @return the full qualified executable path for the given executable base file, respecting the platform
     *         specific file extension.
     */
    private String getExePath(final String exe)
    {
        return convertPath(getPgsqlBinDir().resolve(exe + Services.getExecutableFileExtension()));
    }

    /**
     * Converts a given path to the (platform independent) format, so that all directory separators are normalized to be
     * <code>/</code>, example: <code>a/b/c</code>.
     */
    private String convertPath(final Path path)
    {
        // For example, C:\a\b becomes C:/a/b. Relative paths are made absolute first.
        return FilenameUtils.separatorsToUnix(path.toAbsolutePath().toString());
    }

    private IDataFolderManager getDataFolderManager()
    {
        // The config flag is read on every call. With defensive backup on, a data dir of /x/data
        // gets the backup folder /x/data_backup.
        return m_app.getBool("pgsql.standby_defensive_backup")
        ? new DefensiveDataFolderManager(getPgSQLDataDir(), getPgSQLDataDir() + "_backup")
        : new SimpleDataFolderManager(getPgSQLDataDir());
    }

    @Override
    public void startMaster()
    {
        s_logger.info("Creating a master postgres instance");

        // A leftover instance that is still running blocks the start. A non-running one is
        // replaced.
        if (m_postgresInstance != null)
        {
            if (m_postgresInstance.isRunning())
            {
                throw new IllegalStateException("There was already a running postgresInstance !");
            }
            else
            {
                // This can happen if a previous run had an exception and was not able to stop
                s_logger.warn("A non-running postgresInstance was detected;  a previous run did not clean up after itself properly");
            }
        }
        // Each path getter here rescans the service directory.
        m_postgresInstance = new MasterPostgresInstance(m_host, m_port, m_sslEnabled, m_connectionTimeout,
                                                        m_connectionAttempts, m_adminUser, m_adminPassword,
                                                        getDataFolderManager(), getPidFile(), getConfigDir(),
                                                        getPgSQLDataDir(), getLogDir(), getPgctlApp(), getPostgresApp(),
                                                        getWorkDir(), m_useNewSpawnProcess);
        try
        {
            m_postgresInstance.start();
        }
        catch (PostgresNotStartedException e)
        {
            // stop() clears the field so the next start is not blocked. Only
            // PostgresNotStartedException triggers this. Other exceptions leave the instance
            // assigned.
            stop();
            throw e;
        }
    }

    @Override
    public void startSlave(final String masterHost, final int masterPort)
    {
        s_logger.info("Creating a slave postgres instance");

        if (m_postgresInstance != null)
        {
            if (m_postgresInstance.isRunning())
            {
                throw new IllegalStateException("There was already a running postgresInstance !");
            }
            else
            {
                // This can happen if a previous run had an exception and was not able to stop
                s_logger.warn("A non-running postgresInstance was detected;  a previous run did not clean up after itself properly");
            }
        }

        // The master's host and port come from the caller. Local host and port come from config.
        m_postgresInstance = new SlavePostgresInstance(masterHost, masterPort, getBackupBinary(), m_host, m_port,
                                                       m_sslEnabled, m_connectionTimeout, m_connectionAttempts,
                                                       m_adminUser, m_adminPassword, getDataFolderManager(),
                                                       getPidFile(), getConfigDir(), getPgSQLDataDir(), getLogDir(),
                                                       getPgctlApp(), getPostgresApp(), getWorkDir(),
                                                       m_useNewSpawnProcess);
        try
        {
            m_postgresInstance.start();
        }
        catch (PostgresNotStartedException e)
        {
            stop();
            throw e;
        }
    }

    @Override
    public void stop()
    {
        s_logger.info("Stopping...");
        if (m_postgresInstance != null)
        {
            m_postgresInstance.stop();
            // Clearing the field is what lets the next startMaster or startSlave proceed without
            // the leftover warning.
            m_postgresInstance = null;
        }
        else
        {
            // This can happen if we are being stopped and the caller thought we were still running
            s_logger.warn("stop called when there was no running postgres instance.");
        }
    }

    @Override
    public void failover()
    {
        s_logger.info("Failing over...");
        if (!isRunning())
        {
            throw new IllegalStateException("Cannot failover Postgres process when it is not running");
        }

        // Only a running slave can be promoted.
        if (!(m_postgresInstance instanceof SlavePostgresInstance))
        {
            throw new IllegalStateException("Cannot failover Postgres process when we're not the slave");
        }

        try
        {
            // On success the slave reference is replaced by the returned instance, so getRole and
            // getStatus follow the new instance.
            m_postgresInstance = ((SlavePostgresInstance)m_postgresInstance).failoverToMaster();
        }
        catch (final Exception e)
        {
            s_logger.error("Failed to fail over master Postgres instance to {}:{}", m_host, m_port, e);
            // The instance is stopped and cleared before the wrapped exception is thrown.
            stop();
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1247107760),
                                                                   TableauErrorSource.NeedsClassification,
                                                                   TableauStatusCode.UNKNOWN),
                                              e);
        }
    }

    @Override
    public boolean isRunning()
    {
        final IPostgresInstance instance = m_postgresInstance;
        return instance != null && instance.isRunning();
    }

    @Override
    public Date getHeartbeatTimestamp()
    {
        final IPostgresInstance instance = m_postgresInstance;
        if (instance != null)
        {
            return instance.getLastUpdateTimestamp();
        }
        return null;
    }

    @Override
    public Date getLastReadTimestamp()
    {
        final IPostgresInstance instance = m_postgresInstance;
        if (instance != null)
        {
            return instance.getLastSelectTimestamp();
        }
        return null;
    }

    @Override
    public PostgresStatus getStatus()
    {
        // An active or passive instance whose monitor query is unhealthy is reported as DOWN.
        final IPostgresInstance instance = m_postgresInstance;
        final PostgresState state = instance == null ? PostgresState.DOWN : instance.getState();

        // With no instance, health defaults to true and pid to -1, so the result is plain DOWN
        // with pid -1.
        final boolean monitorHealthy = instance == null ? true : instance.isMonitorQueryHealthy();
        final int pid = instance == null ? -1 : instance.getPid();

        if ((PostgresState.ACTIVE.equals(state) || PostgresState.PASSIVE.equals(state)) && !monitorHealthy)
        {
            return new PostgresStatus(PostgresState.DOWN, pid);
        }

        return new PostgresStatus(state, pid);
    }

    @Override
    public IPostgresInstance.PostgresRole getRole()
    {
        // Null means no instance exists, not an unknown role.
        final IPostgresInstance instance = m_postgresInstance;
        return instance == null ? null : instance.getRole();
    }
}
