package com.elverel.db.maintenance;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.elverel.process.ISystemProcess;
import com.elverel.process.SystemProcessFactoryFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.IRole;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.service.repository.user.source.RepositoryUserNotConfiguredException;
import com.elverel.tabadmin.certmanager.PgsqlSecurityHelper;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.FtlTemplateFileProcessor;
import com.elverel.tabadmin.configuration.IAppConfigurationAdapter;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;
import com.elverel.tabadmin.util.RemoteConfigSecretsHelper;
import com.elverel.utils.jdbc.JdbcUtils;
import com.elverel.utils.time.SystemTimeZone;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.exec.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A DatabaseInstance represents the on-disk structure of a postgres instance: where its data, configuration, binaries
 * and logs live. It deploys configuration files and starts, stops, reloads and queries the status of the instance.
 * </p>
 * 
 * <p>
 * RunningInstances represent processes/resources that interact with the underlying instance and therefore represent
 * something that may transition from being up to down. The primary/secondary decision is made at RunningInstance
 * creation time.
 * </p>
 * 
 */
public class DatabaseInstance {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseInstance.class);
    public static final String PRIMARY_PGSQL_INSTANCE_PORT = "pgsql0.port";
    public static final String SECONDARY_PGSQL_INSTANCE_PORT = "pgsql1.port";

    protected final Path m_runDir;
    protected final Path m_dataDir;
    protected final Path m_configDir;
    protected final Path m_binDir;
    protected final Path m_logDir;

    /** configuration */
    protected IConfigurationSettings m_clusterConfiguration;
    protected IConfigurationSettings m_bootstrapConfig;

    protected TabServiceEnvironment m_environment;

    /** The reader used to read users from cluster config */
    protected final RepositoryUserInfoReader m_reader;

    public DatabaseInstance(ServiceEnvironment environment,
                            Path runDir,
                            Path dataDir,
                            Path configDir,
                            Path binDir,
                            Path logDir,
                            IConfigurationSettings configurationSettings) {
        m_runDir = runDir;
        m_dataDir = dataDir;
        m_configDir = configDir;
        m_binDir = binDir;
        m_logDir = logDir;

        m_environment = TabServiceEnvironment.newEnvironment(environment);
        m_clusterConfiguration = ConfigurationSettingsImpl.newConfigurationSettings(configurationSettings);

        m_reader = new RepositoryUserInfoReader(new IAppConfigurationAdapter(m_clusterConfiguration));

        try {
            // The bootstrap configuration is built once, here. A checked exception from the
            // builder is wrapped so the constructor can stay unchecked.
            m_bootstrapConfig = new BootstrapConfigurationBuilder(m_environment).build();
        } catch (Exception ex) {
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * This is the default layout: data lives under <data dir>/data, binaries under <service
     * dir>/pgsql/bin, and commands run in the service directory.
     */
    public DatabaseInstance(ServiceEnvironment environment) {
        this(environment,
                environment.getServiceDir(),
                environment.getDataDir().resolve("data"),
                environment.getConfigDir(),
                environment.getServiceDir().resolve("pgsql").resolve("bin"),
                environment.getLogDir(),
                readConfigurationFromDisk(environment.getConfigDir()));
    }

    protected static IConfigurationSettings readConfigurationFromDisk(Path configDir) {
        try {
            // workgroup.yml is read through CryptoWorkgroupFile. Any checked failure while reading
            // is rethrown as a RuntimeException.
            IConfigurationSettings config = CryptoWorkgroupFile.load(configDir.resolve("workgroup.yml"));
            config = addRemoteSecretsForDevInstalls(config);
            return config;
        } catch (Exception ex) {
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }
    }

    private static IConfigurationSettings addRemoteSecretsForDevInstalls(IConfigurationSettings config) {
        // development_mode defaults to false, so remote secrets are added only when the key is set
        // to true.
        if (config.getBoolean("development_mode", false)) {
            return RemoteConfigSecretsHelper.addRemoteConfigSecretsToConfig(config);
        }
        return config;
    }

    public IConfigurationSettings getClusterConfiguration() {
        return m_clusterConfiguration;
    }

    public IBasicRepositoryUserInfo getRepositoryUserInfo(IRepositoryUser user) {
        return m_reader.getUserInfoForFlavor(user, getFlavor());
    }

    public RepositoryFlavor getFlavor() {
        return RepositoryFlavor.PACKAGED;
    }

    /**
     * This always returns false here, because getFlavor returns PACKAGED. Only an override of
     * getFlavor can change it.
     */
    public boolean isExternal() {
        return !RepositoryFlavor.PACKAGED.equals(getFlavor());
    }

    public boolean isHosted() {
        return false;
    }

    public enum InstanceType {
        WORKGROUP, RELATIONSHIP
    }

    public InstanceType getType() {
        return InstanceType.WORKGROUP;
    }

    public Path getDataDir() {
        return m_dataDir;
    }

    public String getHostName() {
        return "localhost";
    }

    public int getPort() {
        return getPortForPostgresOnThisHost(getClusterConfiguration());
    }

    /**
     * Enables trusted local connections by deploying the configuration with trust turned on and reloading it if the
     * instance is running. The in-memory trust flag is reset afterwards, so later deployments turn trust off again.
     * Unexpected results may occur for other clients accessing the instance at the same time.
     */
    public void startLocalTrust() {
        // The flag is reset in memory even if deploying or reloading fails. The files already
        // written keep trust on until a later deployment, such as endLocalTrust, rewrites them
        // with the flag false.
        try {
            m_clusterConfiguration.putBoolean("pgsql.trust_main_server", true);
            deployDatabaseConfiguration();
            reloadDatabaseConfigurationIfRunning();
        } finally {
            m_clusterConfiguration.putBoolean("pgsql.trust_main_server", false);
        }
    }

    public void endLocalTrust() {
        m_clusterConfiguration.putBoolean("pgsql.trust_main_server", false);
        deployDatabaseConfiguration();
        reloadDatabaseConfigurationIfRunning();
    }

    /**
     * Issues a reload configuration command, assuming the underlying instance is running. Throws on failure, no action
     * taken if the underlying instance is stopped. Use this command carefully, as actively reloading the configuration
     * may result in unexpected behavior for other clients accessing the instance at the same time (since
     * pg_hba.conf/pg_ident.conf access entries are based on user roles and mapped to OS users).
     */
    public void reloadDatabaseConfigurationIfRunning() {
        if (isRunning()) {
            // Like every pg_ctl and postgres call in this class, this passes the config directory
            // with -D.
            RunningCommand result = runCommand("pgctl reload", ImmutableList.of(getPgCtlExecutable().toString(),
                    "reload",
                    "-D",
                    m_configDir.toString()), new DatabaseDiagnostics(m_dataDir, m_configDir, "Failed to reload configuration."));
            result.handleCompletion();
        } else {
            LOGGER.debug("Database instance isn't running, no need to reload.");
        }
    }

    /**
     * Deploys the config template files to the destination.
     */
    protected void deployDatabaseConfiguration() {
        try {
            generatePostgresTemplateConfigFiles(m_bootstrapConfig,
                    m_clusterConfiguration,
                    m_environment.getConfigTemplatesSourceDir());
        } catch (Exception exc) {
            Throwables.throwIfUnchecked(exc);
            throw new RuntimeException(exc);
        }
    }

    private void deploySSLFilesFromConfigIfNecessary(IConfigurationSettings appConfig) throws Exception {
        // An external repository needs no local certificate or key, so nothing is written to disk.
        if (appConfig.getBoolean("external.service.pgsql.enabled")) {
            LOGGER.debug("External repository is configured, skipping writing local ssl certificate and key.");
            return;
        }
        PgsqlSecurityHelper helper = new PgsqlSecurityHelper(m_environment.getConfigDir(), appConfig);
        if (appConfig.getBoolean("pgsql.ssl.enabled")) {
            LOGGER.info("PGSQL SSL is enabled. Deploying cert and key files.");
            // The values are checked before Base64 decoding, so a missing value fails with a
            // message naming the key.
            Preconditions.checkNotNull(appConfig.getString("pgsql.ssl.cert.bytes"),
                    "The config property %s cannot be null if %s is true.",
                    "pgsql.ssl.cert.bytes",
                    "pgsql.ssl.enabled");
            Preconditions.checkNotNull(appConfig.getString("pgsql.ssl.key.bytes"),
                    "The config property %s cannot be null if %s is true.",
                    "pgsql.ssl.key.bytes",
                    "pgsql.ssl.enabled");

            Files.createDirectories(helper.getCertDestinationDir());
            Files.write(helper.getCertFileDestinationPath(),
                    Base64.getDecoder().decode(appConfig.getString("pgsql.ssl.cert.bytes")));
            Files.write(helper.getKeyFileDestinationPath(),
                    Base64.getDecoder().decode(appConfig.getString("pgsql.ssl.key.bytes")));
            // The key file is limited to owner read and write, 0600. This happens only on Linux;
            // on other platforms the permissions are left as created.
            if (Platform.isLinux()) {
                LOGGER.info("Setting SSL key file permissions on {}.", helper.getKeyFileDestinationPath());
                Set<PosixFilePermission> perms = new HashSet<>();
                perms.add(PosixFilePermission.OWNER_READ);
                perms.add(PosixFilePermission.OWNER_WRITE);
                Files.setPosixFilePermissions(helper.getKeyFileDestinationPath(), perms);
            }
        }
    }

    /**
     * Generate postgres config files from templates.
     *
     *
     * @param bootstrapConfig bootstrap config we are running with.
     * @param appConfig target config values
     * @param configTemplateDir source directory where the values config templates are located.
     * @throws Exception thrown if the files cannot be deployed or generated
     */
    protected void generatePostgresTemplateConfigFiles(IConfigurationSettings bootstrapConfig, IConfigurationSettings appConfig, Path configTemplateDir) throws Exception {
        deploySSLFilesFromConfigIfNecessary(appConfig);
        LOGGER.info("Generating config files from templates.");
        // The SSL files are written before the templates are processed.
        Map<Path, Path> templateAndTargetFilePaths = getPgSqlTemplateAndTargetFilePaths(configTemplateDir, m_configDir);
        LOGGER.debug("  template and target file paths: " + templateAndTargetFilePaths.toString());

        // Usernames are written into a copy, so values normalized for this flavor reach only the
        // templates and never appConfig. A user that is not configured keeps whatever value the
        // config already had under its key.
        IConfigurationSettings tweakedConfigSettings = appConfig.newCopy();
        for (StandardRepositoryUser user : StandardRepositoryUser.values()) {
            try {
                IBasicRepositoryUserInfo repositoryUserInfo = getRepositoryUserInfo(user);
                tweakedConfigSettings.put(user.getUsernameKey(), repositoryUserInfo.getUsername());
            } catch (RepositoryUserNotConfiguredException e) {
                LOGGER.warn("User {} is not configured; not normalizing any values in temp config", user.name());
            }
        }

        FtlTemplateFileProcessor templFileProcessor = new FtlTemplateFileProcessor();
        templFileProcessor.generateConfigFiles(bootstrapConfig, tweakedConfigSettings, templateAndTargetFilePaths);

        // If we are running debug, also output (with the password redacted) the file contents
        boolean isDebug = LOGGER.isDebugEnabled();
        // Only the exact text "password=" followed by the admin password is redacted. Any other
        // way the password might appear in a generated file is logged as written.
        if (isDebug) {
            String password = appConfig.getString("pgsql.adminpassword");
            templateAndTargetFilePaths.forEach((k, v) -> {
                try {
                    String content = new String(Files.readAllBytes(v)).replace(
                            "password=" + password,
                            "password=<REDACTED `pgsql.adminpassword`>");
                    LOGGER.debug("target postgres config '{}' set to:\n{}", v, content);
                } catch (IOException ex) {
                    LOGGER.error("failed to load postgres config '{}'", v, ex);
                }
            });
        }
    }

    /** Start the primary instance, removing any standby signal file first. */
    public RunningInstance startPrimary() {
        LOGGER.info("Starting the primary instance of postgres.");
        final Path standbySignal = m_dataDir.resolve("standby.signal");
        try {
            // Postgres starts in standby mode while standby.signal exists in the data directory,
            // so it is removed before starting as primary. A missing file is not an error.
            if (Files.deleteIfExists(standbySignal)) {
                LOGGER.debug("Deleted {} to start as primary", standbySignal.toAbsolutePath().toString());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new RunningInstance(runCommand("Postgres Primary", ImmutableList.of(getPostgresExecutable().toString(),
                "-D",
                m_configDir.toString(),
                "-p",
                Integer.toString(getPortForPostgresOnThisHost(m_clusterConfiguration))),
                new DatabaseDiagnostics(m_dataDir, m_configDir, "Failed to start the primary instance of postgres. ")),
                this);
    }

    /** Start a StandBy instance. */
    public RunningInstance startSecondary() {
        LOGGER.info("Running the secondary instance of postgres.");
        // hot_standby and max_locks_per_transaction are passed with -c, which overrides the values
        // in the generated postgresql.conf for this process only.
        return new RunningInstance(runCommand("Postgres Secondary", ImmutableList.of(getPostgresExecutable().toString(),
                "-D",
                m_configDir.toString(),
                "-p",
                Integer.toString(getPortForPostgresOnThisHost(m_clusterConfiguration)),
                "-c",
                "hot_standby=on",
                "-c",
                "max_locks_per_transaction=128"),
                new DatabaseDiagnostics(m_dataDir, m_configDir, "Failed to start the secondary instance of postgres. ")),
                this);
    }

    /** Stop the running database instance. */
    public void stop() {
        // pgsql.command.stop.timeout_s must be set, because its value is turned into a string for
        // -t below.
        Integer stopTimeoutSeconds = m_clusterConfiguration.getInteger("pgsql.command.stop.timeout_s");
        LOGGER.info("Stopping postgres with a stop timeout of {}", stopTimeoutSeconds);

        // Fast mode disconnects clients and rolls back open transactions instead of waiting for
        // them. pg_ctl waits up to the timeout for shutdown to finish.
        RunningCommand result = runCommand("pgctl stop", ImmutableList.of(getPgCtlExecutable().toString(),
                "stop",
                "-D",
                m_configDir.toString(),
                "-m",
                "fast",
                "-t",
                stopTimeoutSeconds.toString()), new DatabaseDiagnostics(m_dataDir, m_configDir, "Failed to stop postgres. "));

        result.handleCompletion();
    }

    /** Determine if this instance is running as-is. */
    public boolean isRunning() {
        RunningCommand result = runCommand("pgctl status",
                ImmutableList.of(getPgCtlExecutable().toString(), "status", "-D", m_configDir.toString()), new DatabaseDiagnostics(m_dataDir, m_configDir,
                        "Failed to query postgres status. "));

        // A stopped server makes pg_ctl status exit non-zero. Passing false logs that code instead
        // of throwing, so only the exit code below decides the result: 0 means running, anything
        // else means not running.
        result.handleCompletion(false);

        if (result.getExitCode() == 0) {
            return true;
        } else {
            return false;
        }
    }

    Path getPostgresExecutable() {
        return m_binDir.resolve("postgres" + Services.getExecutableFileExtension());
    }

    Path getPgCtlExecutable() {
        return m_binDir.resolve("pg_ctl" + Services.getExecutableFileExtension());
    }

    /**
     * Starts the command as a system process, logging its output to a dated postgres stdout log file.
     */
    private RunningCommand runCommand(String name, List<String> commands, DatabaseDiagnostics diagnostics) {
        // The factory takes a single command line string, so each argument is quoted first to keep
        // paths that contain spaces intact.
        final String commandLine = commands.stream().map(StringUtils::quoteArgument).collect(Collectors.joining(" "));

        LOGGER.info("Starting command - Name: {}, CommandLine: {}, WorkingDirectory: {}",
                name,
                commandLine,
                m_runDir);

        ISystemProcess process;
        try {
            final int instanceId = m_environment.getInstanceId();
            final String nodeId = m_environment.getEnvironmentManifest().getNodeId();
            // The log file is named per node, instance and local day, for example
            // stdout_postgres_node1-0.<yyyy-MM-dd>.log for node node1 and instance 0. Every
            // command run on the same day appends to that one file.
            final String fileTimeStamp =
                    ZonedDateTime.now(SystemTimeZone.getSystemTimeZone().toZoneId()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            final Path logFile =
                    m_logDir.resolve(String.format("stdout_postgres_%s-%d.%s.log", nodeId, instanceId, fileTimeStamp));
            process = SystemProcessFactoryFactory
                    .newInstance()
                    .newInstance(name, commandLine, m_runDir.toString(), logFile.toString());
        } catch (FileNotFoundException ex) {
            LOGGER.error("Invalid working directory path: " + m_runDir + ". Aborting.", ex);
            LOGGER.error(diagnostics.diagnose());
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }

        // When start fails, the process is terminated and any error from terminate is attached as
        // suppressed, so the start failure stays the exception the caller sees.
        try {
            process.start();
        } catch (Exception e) {
            LOGGER.error("Failed trying to start the process. Will now stop the new process.", e);

            try {
                process.terminate();
            } catch (Exception ex) {
                e.addSuppressed(ex);
            }

            LOGGER.error(diagnostics.diagnose());
            throw e; // rethrow
        }

        return new RunningCommand(name, process, diagnostics);
    }

    /**
     * Simple utility class to get and wait on the result of running a Postgres commands.
     */
    class RunningCommand {

        private final String m_name;
        private final ISystemProcess m_systemProcess;
        private final DatabaseDiagnostics m_diagnostics;

        RunningCommand(RunningCommand command) {
            this(command.m_name, command.m_systemProcess, command.m_diagnostics);
        }

        RunningCommand(String name, ISystemProcess systemProcess, DatabaseDiagnostics diagnostics) {
            m_name = name;
            m_systemProcess = systemProcess;
            m_diagnostics = diagnostics;
        }

        /**
         * Checks the completed results of a process to see if it finished successfully.
         * <p>
         * Uses {@link DatabaseInstance.RunningCommand#getExitCode()} to block until the process has exited.
         * </p>
         *
         * @throws RuntimeException if waiting for the process failed, or if it exited with a non-zero code.
         */
        public void handleCompletion() {
            handleCompletion(true);
        }

        /**
         * Checks the completed results of a process to see if it finished successfully.
         * <p>
         * Uses {@link DatabaseInstance.RunningCommand#getExitCode()} to block until the process has exited.
         * </p>
         *
         * @param errorOnNonZero if true, this method will throw when the process returns a non-zero exit code, If
         *        false, the non-zero exit code is only logged.
         *
         * @throws RuntimeException if waiting for the process failed, or if it exited with a non-zero code and
         *         errorOnNonZero is true.
         */
        public void handleCompletion(boolean errorOnNonZero) {
            int exitCode;
            try {
                LOGGER.info("Handling completion for command [{}].", m_name);
                exitCode = getExitCode();
                // Only exit code 0 returns early. An exception while waiting is logged with the
                // diagnostics and rethrown as unchecked. A non-zero code is handled after the try.
                if (exitCode == 0) {
                    // success - postgres exited cleanly
                    return;
                }
            } catch (Exception exc) {
                LOGGER.error(m_diagnostics.diagnose());
                Throwables.throwIfUnchecked(exc);
                throw new RuntimeException(exc);
            }

            if (errorOnNonZero) {
                LOGGER.error("{} completed with exit code {}", m_name, exitCode);
                throw new RuntimeException(m_name + " stop process exited abnormally.");
            } else {
                LOGGER.info("{} completed with exit code {}", m_name, exitCode);
            }
        }

        /**
         * Indicates if this command exited. It does not indicate the exit code of the command.
         * 
         * @return true if the command has exited
         */
        public boolean hasCompleted() {
            // Unlike getExitCode, this does not block and does not tell success from failure.
            return !m_systemProcess.isRunning();
        }

        /**
         * This blocks until the process exits. If waiting fails, the process is terminated. An
         * error from terminate is rethrown only while the process is still running; otherwise the
         * exit code is read anyway.
         */
        public int getExitCode() {
            if (!m_systemProcess.waitForExit()) {
                LOGGER.info("Process {} failed to exit. Will now forcefully terminate.", m_systemProcess.getProcessId());

                try {
                    m_systemProcess.terminate();
                } catch (Exception e) {
                    if (m_systemProcess.isRunning()) {
                        LOGGER.error("Failed trying to stop the process, PID: {}. Will now stop the new process.",
                                m_systemProcess.getProcessId(),
                                e);

                        throw e;
                    }
                }
            }

            return m_systemProcess.getExitCode();
        }
    }

    /**
     * Maps the postgres config file templates to the config files they generate.
     * 
     * @param configTemplateDir directory containing the config file templates
     * @param configDir directory the generated config files are written to
     * 
     * @return mapping of config file templates to resulting target files
     */
    private Map<Path, Path> getPgSqlTemplateAndTargetFilePaths(Path configTemplateDir, Path configDir) {
        // The keys are template paths and the values are the files written. All three files are
        // regenerated on every deployment.
        Map<Path, Path> pathMap = new HashMap<>();
        pathMap.put(configTemplateDir.resolve("pg_hba.conf.ftl"), configDir.resolve("pg_hba.conf"));
        pathMap.put(configTemplateDir.resolve("pg_ident.conf.ftl"), configDir.resolve("pg_ident.conf"));
        pathMap.put(configTemplateDir.resolve("postgresql.conf.ftl"), configDir.resolve("postgresql.conf"));
        return pathMap;
    }

    /**
     * Analagous to {@link RunningInstance#isSslEnabled()}
     * 
     * @return if this running instance should disable ssl.
     */
    protected boolean disableSsl() {
        return false;
    }

    public static int getPortForPostgresOnThisHost(IConfigurationSettings configSettings) {
        String pgsqlPortKey = getPortConfigurationKeyForThisHost(configSettings);
        // Math.toIntExact throws ArithmeticException when the configured value does not fit in an
        // int, instead of wrapping it silently.
        return Math.toIntExact(configSettings.getLong(pgsqlPortKey));
    }

    /** Uses the secondary instance port when this host is the configured pgsql1 host, otherwise the primary one. */
    protected static String getPortConfigurationKeyForThisHost(IConfigurationSettings configSettings) {
        String localHostName = configSettings.getString("host");
        if (localHostName == null) {
            throw new IllegalArgumentException("Expected to find a value for host");
        }
        String pgsql1Host = configSettings.getString("pgsql1.host");
        if (localHostName.equalsIgnoreCase(pgsql1Host)) {
            return SECONDARY_PGSQL_INSTANCE_PORT;
        }
        return PRIMARY_PGSQL_INSTANCE_PORT;
    }

    public class RunningInstance implements IRunningInstance {

        protected final DatabaseInstance m_instance;

        private RunningCommand m_runningCommand;

        private final Map<String, BasicDataSource> m_dataSources = new HashMap<String, BasicDataSource>();

        public RunningInstance(DatabaseInstance instance) {
            m_instance = instance;
        }

        RunningInstance(RunningCommand command, DatabaseInstance instance) {
            this(instance);
            m_runningCommand = command;
        }

        public boolean isRunning() {
            LOGGER.info("Seeing if the postgres instance is running.");
            // we can skip querying the database if the process has stopped
            if (m_runningCommand != null && m_runningCommand.hasCompleted()) {
                return false;
            }
            boolean running = m_instance.isRunning();
            LOGGER.debug("Postgres was running [{}].", running);
            return running;
        }

        public RunningCommand getRunningCommand() {
            return m_runningCommand;
        }

        @Override
        public DatabaseInstance getInstance() {
            return m_instance;
        }

        /**
         * Get a pooled SQL DataSource to a SQL database. Data sources are cached per database and user.
         * 
         * @param databaseName the database to connect to.
         * @param user the user whose credentials are used if the connection pool must be created.
         * 
         * @return a connection pool to the SQL database.
         */
        @Override
        public DataSource getDatasource(String databaseName, IRepositoryUser user) throws SQLException {
            // Data sources are cached under "<db>_<user name>". For example, database db and user
            // X give db_X. The user's credentials are read only when no pool is cached yet.
            String dataSourceKey = getDataSourceKey(databaseName, user);
            BasicDataSource dataSource = m_dataSources.get(dataSourceKey);
            if (dataSource != null) {
                return dataSource;
            }
            IRepositoryUserInfo rawUserInfo = m_reader.getUserInfo(user);
            IRole userInfo = rawUserInfo.getPrimaryUser();
            long port = getPort();
            LOGGER.info("Getting connection to '{}' as '{}'. Port = {}, SSL = {}",
                    databaseName,
                    userInfo.getUsername(),
                    port,
                    isSslEnabled());

            IRole secondary = rawUserInfo.getSecondaryUser();
            String base = rawUserInfo.getBaseRole().getUsername();
            // The role is null when the primary login already is the base role, so no SET ROLE is
            // issued. Both fallback values are null when there is no secondary user, which turns
            // the fallback path off.
            dataSource = new SetRoleDataSourceWithFallback(userInfo.getUsername().equals(base) ? null : base,
                    secondary != null ? secondary.getLogin() : null,
                    secondary != null ? secondary.getSecret() : null);
            // Access to the underlying connection is allowed, so callers can unwrap the pooled
            // connection and reach the driver's own connection.
            dataSource.setAccessToUnderlyingConnectionAllowed(true);
            dataSource.setDriverClassName(m_instance.getClusterConfiguration().getString("jdbc.driverClassName"));
            dataSource.setUsername(userInfo.getLogin());
            dataSource.setPassword(userInfo.getSecret());
            // The pool waits at most jdbc.wg.timeout milliseconds for a free connection before
            // failing.
            dataSource.setMaxWaitMillis(m_instance.getClusterConfiguration().getLong("jdbc.wg.timeout"));
            dataSource.setValidationQuery("SELECT 1");
            dataSource.addConnectionProperty("tcpKeepAlive",
                    m_instance.getClusterConfiguration().getBoolean("jdbc.keepalive").toString());
            dataSource.setUrl(String.format("jdbc:postgresql://%s:%d/%s%s",
                    getHostName(),
                    port,
                    databaseName,
                    JdbcUtils.formatSslQuery(isSslEnabled(), getSslMode())));

            m_dataSources.put(dataSourceKey, dataSource);
            return dataSource;
        }

        @Override
        public boolean closeDataSourceQuietly(String dbName, IRepositoryUser user) throws SQLException {
            String dataSourceKey = getDataSourceKey(dbName, user);
            BasicDataSource dataSource = m_dataSources.get(dataSourceKey);
            if (dataSource == null) {
                return false;
            }
            // close runs before remove, so a pool whose close throws stays cached.
            dataSource.close();
            m_dataSources.remove(dataSourceKey);
            return true;
        }

        @Override
        public void closeDataSource(String dbName, IRepositoryUser user) throws SQLException {
            if (!closeDataSourceQuietly(dbName, user)) {
                LOGGER.error("Cannot close unopened datasource '{}' '{}'", dbName, user);
                throw new IllegalStateException("Cannot close unopened datasource.");
            }
        }

        @Override
        public void closeAllDataSources() throws SQLException {
            // The keys are copied first so entries can be removed while looping without a
            // ConcurrentModificationException.
            final Set<String> datasourceKeys = new HashSet<>(m_dataSources.keySet());
            for (String dataSourceKey : datasourceKeys) {
                final BasicDataSource dataSource = m_dataSources.get(dataSourceKey);
                if (dataSource != null) {
                    LOGGER.info("Closing datasource with key {}", dataSourceKey);
                    dataSource.close();
                }
                // The key is removed even when its value is null, so the map is empty after the
                // loop. If close throws, that entry and every entry not yet visited stay in the
                // map.
                m_dataSources.remove(dataSourceKey);
            }
        }

        /**
         * This is only valid for instances returned by startPrimary or startSecondary, which hold
         * the command that launched postgres.
         */
        public void handleCompletion() {
            if (m_runningCommand == null) {
                throw new IllegalStateException("Can't handle completion when this running instance wasn't created via local command.");
            }
            m_runningCommand.handleCompletion();
        }

        /**
         * This has the same precondition as handleCompletion: only instances started by this class
         * can answer.
         */
        public boolean hasCompleted() {
            if (m_runningCommand == null) {
                throw new IllegalStateException("Can't get completed status when this running instance wasn't created via local command.");
            }
            return m_runningCommand.hasCompleted();
        }

        /**
         * Both arguments must be non-null; a null fails with a NullPointerException before any
         * lookup.
         */
        private String getDataSourceKey(String dbName, IRepositoryUser user) {
            Preconditions.checkNotNull(dbName);
            Preconditions.checkNotNull(user);
            return String.format("%s_%s", dbName, user.name());
        }

        /**
         * Determine whether this running instance should enable SSL communications or not.
         *
         * @return if this running instance should enable ssl.
         */
        protected boolean isSslEnabled() {
            // A true result from disableSsl overrides pgsql.ssl.enabled; otherwise the cluster
            // setting decides.
            return m_instance.disableSsl() ? false : m_clusterConfiguration.getBoolean("pgsql.ssl.enabled");
        }

        protected String getSslMode() {
            return m_clusterConfiguration.getString("pgsql.ssl.sslmode");
        }
    }

    public static class SetRoleDataSourceWithFallback extends BasicDataSource {
        private final String m_role;
        private String m_otherUsername;
        private String m_otherSecret;

        SetRoleDataSourceWithFallback(String role, String otherUsername, String otherSecret) {
            m_role = role;
            m_otherUsername = otherUsername;
            m_otherSecret = otherSecret;
        }

        /**
         * While a fallback login is pending, the primary login is tried first. The first
         * SQLException switches the pool to the fallback credentials, restarts it so no connection
         * made with the old login is reused, and clears the fallback so the switch happens at most
         * once. After that, or when no fallback was given, a failure from the connection attempt
         * below reaches the caller unchanged.
         */
        @Override
        public Connection getConnection() throws SQLException {
            // While a fallback login is available, try the primary login first.
            Connection connection = null;
            try {
                if (m_otherUsername != null) {
                    connection = super.getConnection();
                }
            } catch (SQLException e) {
                LOGGER.info("Failed connecting with {}.", super.getUsername());
                // Login failed. We need to use the fallback login to access the server.
                super.setUsername(m_otherUsername);
                super.setPassword(m_otherSecret);
                super.restart(); // ensure the pool dumps everything and starts fresh.
                m_otherUsername = null;
                m_otherSecret = null;
            }

            if (connection == null) {
                connection = super.getConnection();
            }

            if (m_role != null) {
                LOGGER.info("Switching to role {}.", m_role);
                // Embedded double quotes are doubled so the role stays one quoted identifier. For
                // example, a"b becomes SET ROLE "a""b". This runs on every connection handed out,
                // because the role applies only to that session.
                try {
                    connection.createStatement().execute(String.format("SET ROLE \"%s\"", m_role.replace("\"", "\"\"")));
                } catch (SQLException e) {
                    try {
                        connection.close();
                    } catch (SQLException ex) {
                        e.addSuppressed(ex);
                    }
                    throw e;
                }
                LOGGER.debug("Switched to role {}.", m_role);
            }
            return connection;
        }
    }
}
