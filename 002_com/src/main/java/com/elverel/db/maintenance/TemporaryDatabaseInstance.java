package com.elverel.db.maintenance;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an instance of postgres that is brought up somewhere other than its service directory, using its own
 * data, config and log directories, an adjusted configuration, and optionally a non-default port.
 */
class TemporaryDatabaseInstance extends DatabaseInstance {
    private static final Logger LOGGER = LoggerFactory.getLogger(TemporaryDatabaseInstance.class);
    /**
     * Startup is polled once a second for up to 60 seconds.
     */
    private static final int INSTANCE_START_WAIT_TIME_SECONDS = 60;
    private static final int START_WAIT_ITERATION_SECONDS = 1;

    private IConfigurationSettings m_connectionsConfig = null;
    private String m_tempDatabaseName = null;
    private Path m_tempInstanceLogsFolder = null;

    /**
     * Loads the existing cluster configuration from disk before constructing the TemporaryDatabaseInstance.
     *
     * @param environment the service environment
     * @param tempDatabasePath path to a directory containing the expected config/data/logs subdirectories
     * @param port port on which the temporary instance will listen, if present
     */
    TemporaryDatabaseInstance(ServiceEnvironment environment, String tempDatabasePath, Optional<Integer> port) {
        this(environment, readConfigurationFromDisk(environment.getConfigDir()), tempDatabasePath, port);
    }

    /**
     * Constructs a TemporaryDatabaseInstance that can be used as if it were a standard DatabaseInstance (for some maintenance tasks).
     *
     * @param environment the service environment
     * @param tempDatabasePath path to a directory containing the expected config/data/logs subdirectories
     * @param port port on which the temporary instance will listen, if present
     */
    TemporaryDatabaseInstance(ServiceEnvironment environment,
                              IConfigurationSettings configuration,
                              String tempDatabasePath,
                              Optional<Integer> port) {
        // verifyPath runs first, so a bad layout throws before any configuration is touched.
        this(environment, configuration, verifyPath(tempDatabasePath, environment.getConfigName()), port);
    }

    /**
     * Constructs a TemporaryDatabaseInstance that can be used as if it were a standard DatabaseInstance (for some maintenance tasks).
     *
     * @param environment the service environment
     * @param tempDatabase path to a directory containing the expected config/data/logs subdirectories
     * @param port port on which the temporary instance will listen, if present
     */
    private TemporaryDatabaseInstance(ServiceEnvironment environment,
                                      IConfigurationSettings configuration,
                                      Path tempDatabase,
                                      Optional<Integer> port) {
        // For a directory T and config name C, data is in T/data/C/data and config is in
        // T/data/C/config/<environment>. Binaries and the log dir stay the service's own.
        super(environment,
                environment.getServiceDir(),
                constructMockServerPath(environment, tempDatabase).resolve("data"),
                constructMockServerPath(environment, tempDatabase).resolve("config").resolve(environment.toString()),
                environment.getServiceDir().resolve("pgsql").resolve("bin"),
                environment.getLogDir(),
                configuration);
        // The last path element names the folder the logs are copied to on stop().
        m_tempDatabaseName = tempDatabase.getFileName().toString();
        m_tempInstanceLogsFolder = constructMockServerPath(environment, tempDatabase).resolve("logs");
        // This is an overridable call made during construction, so subclass overrides run before
        // the subclass's own fields are set.
        generateAndStoreTweakedConfigFiles(environment, tempDatabase, port);
    }

    /**
     * This method sets up the configuration for this temporary instance, using the info currently provided in both the base cluster's
     * configuration file and the connections.yml file.
     */
    protected void generateAndStoreTweakedConfigFiles(ServiceEnvironment environment,
            Path tempDatabase,
            Optional<Integer> port) {
        // workgroup.yml goes into the temporary config dir, and connections.yml goes into
        // T/data/C/services.
        Path workgroupYaml = m_configDir.resolve("workgroup.yml");
        Path connectionsYaml =
                constructMockServerPath(environment, tempDatabase)
                        .resolve("services")
                        .resolve("connections.yml");

        try {
            m_connectionsConfig =
                    ConfigurationSettingsImpl.newConfigurationSettingsFromFile(
                            connectionsYaml,
                            CryptoProviderFactory.getNoOpCryptoProvider());

            // The service directories are pointed at the temporary instance using forward slashes.
            m_clusterConfiguration.put("service.data.dir", resolvePathToConfigForm(m_dataDir.getParent()));
            m_clusterConfiguration.put("service.config.dir", resolvePathToConfigForm(m_configDir));
            m_clusterConfiguration.put("service.log.dir", resolvePathToConfigForm(m_tempInstanceLogsFolder));
            // This must follow loading m_connectionsConfig, because customizeConnections writes
            // into it.
            customizeConnections(port);
            // The file is written after all puts, using a crypto provider built from this same
            // configuration.
            m_clusterConfiguration.writeToFile(
                    workgroupYaml,
                    CryptoProviderFactory.constructConfigurationCryptoProviderFromWorkgroupConfigSettings(m_clusterConfiguration));
            m_connectionsConfig.writeToFile(
                    connectionsYaml,
                    CryptoProviderFactory.getNoOpCryptoProvider());

        } catch (Exception exc) {
            // Unchecked exceptions pass through unchanged; checked ones are wrapped in
            // RuntimeException.
            Throwables.throwIfUnchecked(exc);
            throw new RuntimeException(exc);
        }
    }

    /**
     * Sets the hostname to localhost for all connections, and updates the PGSQL port if non-empty.
     */
    protected void customizeConnections(Optional<Integer> port) {

        // Both files get the same host so the cluster and connections settings agree.
        m_clusterConfiguration.put("pgsql.host", "localhost");
        m_connectionsConfig.put("pgsql.host", "localhost");

        if (port.isPresent()) {
            // The cluster configuration uses a host-specific port key, while connections.yml uses
            // the flat "pgsql.port".
            final String pgsqlPortKey = getPortConfigurationKeyForThisHost(m_clusterConfiguration);
            m_clusterConfiguration.putLong(pgsqlPortKey, port.get());
            m_connectionsConfig.put("pgsql.port", port.get());
        }
    }

    @Override
    protected boolean disableSsl() {
        return true;
    }

    public RunningInstance startWithLocalTrust() {
        // The trust flag is set only while the pg configuration is deployed. The finally block
        // resets it to false even if deploy throws, so later writes of the configuration do not
        // carry it.
        try {
            // add temporary trust entry and deploy pg config file
            m_clusterConfiguration.putBoolean("pgsql.trust_main_server", true);
            deployDatabaseConfiguration();
        } finally {
            // restore original value in config object
            m_clusterConfiguration.putBoolean("pgsql.trust_main_server", false);
        }

        RunningInstance instance = startPrimary();

        long waitCompletionTime = System.nanoTime() + TimeUnit.SECONDS.toNanos(INSTANCE_START_WAIT_TIME_SECONDS);
        while (!instance.isRunning()) {
            // The deadline is checked before sleeping, so the total wait can reach about 61
            // seconds.
            if (System.nanoTime() > waitCompletionTime) {
                throw new RuntimeException(String.format("Database server failed to start in %d seconds",
                        INSTANCE_START_WAIT_TIME_SECONDS));
            }
            try {
                Thread.sleep(TimeUnit.SECONDS.toMillis(START_WAIT_ITERATION_SECONDS));
            } catch (InterruptedException interruptedEx) {
                // An interrupt stops the wait; the interrupt flag is restored and startup is
                // reported as failed.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted while waiting for database server to start", interruptedEx);
            } catch (Exception exc) {
                Throwables.throwIfUnchecked(exc);
                throw new RuntimeException(exc);
            }
        }
        return instance;
    }

    @Override
    public void stop() {
        // Logs are copied after the server stops, so they include its final output.
        super.stop();
        copyTempLogsToServiceDirectory();
    }

    private void copyTempLogsToServiceDirectory() {
        // Copy the temporary instance logs to the service directory
        Path destInstanceLogsFolder = m_logDir.resolve(m_tempDatabaseName);

        try {
            // createDirectory throws if the folder already exists, so a second stop under the same
            // name only logs a warning.
            Files.createDirectory(destInstanceLogsFolder);
            DatabaseInstanceDataTools.copyTree(m_tempInstanceLogsFolder, destInstanceLogsFolder);
        } catch (Exception e) {
            // A failed log copy is only logged; the operation itself is not aborted
            LOGGER.warn("Failed to copy logs for instance '{}' from {} to {}. Error: {}",
                    m_tempDatabaseName, m_tempInstanceLogsFolder.toString(), destInstanceLogsFolder.toString(), e.getMessage());
        }
    }

    /**
     * The temporary data dir is moved, not copied, over the destination's data dir.
     */
    public void copy(final DatabaseInstance destination) {
        try {
            // Retain a backup of the old instance until the new one is successfully moved into place
            Path existingBackup = null;
            // A backup is made only when the destination already has data. It goes in a temp dir
            // with the prefix "pgsql".
            if (java.nio.file.Files.exists(destination.getDataDir())) {
                existingBackup = java.nio.file.Files.createTempDirectory(m_environment.getTempDir(), "pgsql");
                LOGGER.info("Creating backup of {} to {}.", destination.getDataDir(), existingBackup);
                DatabaseInstanceDataTools.copyTree(destination.getDataDir(), existingBackup);
            }

            // Move the new instance into place
            try {
                LOGGER.info("Moving temporary DB {} to default instance {}.", m_dataDir, destination.getDataDir());
                DatabaseInstanceDataTools.deleteTree(destination.getDataDir());
                DatabaseInstanceDataTools.moveTree(m_dataDir, destination.getDataDir());
                // The temporary instance's pg configuration files are removed so they do not come
                // along into the destination.
                DatabaseInstanceDataTools.deleteFilesIfExist(destination.getDataDir(),
                        "pg_hba.conf", "pg_ident.conf", "postgresql.conf", "postgresql.auto.conf");

                // Remove the backup if it is no longer needed (i.e. the destination now contains the result of this operation)
                if (existingBackup != null) {
                    FileUtils.deleteQuietly(existingBackup.toFile());
                    // Clearing the reference marks the backup as no longer needed.
                    existingBackup = null;
                }
            } catch (IOException ioex) {
                LOGGER.warn("Failed to move database {} to pgsql data dir {}.", m_dataDir, destination.getDataDir());

                // Restore the destination
                if (existingBackup != null) {
                    LOGGER.info("Restoring backup from {}.", existingBackup);
                    try {
                        // The restore deletes the partial destination and then copies the backup
                        // back in.
                        DatabaseInstanceDataTools.deleteTree(destination.getDataDir());
                        DatabaseInstanceDataTools.copyTree(existingBackup, destination.getDataDir());
                    } catch (Exception e) {
                        // Want to shut down normally and be able to find the backup later without delay
                        LOGGER.warn("Could not restore existing backup, leaving it in " + existingBackup, e);
                        throw e;
                    }

                    // Leave folder in place if restore failed
                    if (existingBackup != null) {
                        FileUtils.deleteQuietly(existingBackup.toFile());
                    }
                } else {
                    LOGGER.info("No backup exists.");
                }

                // Even after a successful restore, the failed move is still reported to the
                // caller.
                throw new RuntimeException("Failed to move temporary instance to service directory.", ioex);
            }
        } catch (Exception ex) {
            // IOException from creating or copying the backup ends up wrapped here.
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }
    }

    private static Path verifyPath(String path, String configName) {
        Preconditions.checkNotNull(path);
        final Path tempDatabase = Paths.get(path);
        // A missing or non-directory path throws IllegalArgumentException; missing subdirectories
        // throw IllegalStateException.
        Preconditions.checkArgument(java.nio.file.Files.exists(tempDatabase) && java.nio.file.Files.isDirectory(tempDatabase));
        final Path workgroupDirectory = tempDatabase.resolve("data").resolve(configName);
        Preconditions.checkState(java.nio.file.Files.exists(workgroupDirectory));
        Preconditions.checkState(java.nio.file.Files.exists(workgroupDirectory.resolve("config")));
        Preconditions.checkState(java.nio.file.Files.exists(workgroupDirectory.resolve("data")));
        Preconditions.checkState(java.nio.file.Files.exists(workgroupDirectory.resolve("logs")));
        return tempDatabase;
    }

    private static Path constructMockServerPath(ServiceEnvironment environment, Path instancePath) {
        return instancePath.resolve("data").resolve(environment.getConfigName());
    }

    private String resolvePathToConfigForm(final Path path) {
        // As non-windows platform path separator is only / , we are just using that.
        return path.toString().replace("\\" , "/");
    }
}
