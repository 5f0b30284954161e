package com.elverel.service.control;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elverel.commandline.Command;
import com.elverel.service.IServiceImplementation;
import com.elverel.service.IServiceManager;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceManagerFactory;
import com.elverel.service.SystemServiceManagerCommands;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.NewRelicConfigurationDeployer;
import com.elverel.tabadmin.backup.BackupResult;
import com.elverel.tabadmin.backup.ServiceInstanceBackupBuilder;
import com.elverel.tabadmin.backup.ServiceInstanceBackupEstimateMapper;
import com.elverel.tabadmin.backup.ServiceInstanceBackupParams;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.builder.AppConfigurationBuilder;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;
import com.elverel.tabadmin.configuration.ports.ControlAppPortsHelper;
import com.elverel.tabadmin.restore.RestoreCommandHandler;
import com.elverel.tabadmin.restore.RestoreRequirements;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.tabadmin.status.ServiceManagerStatusQueryService;
import com.elverel.tabadmin.status.StatusServiceByConfiguration;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;
import com.elverel.tabadmin.util.RemoteConfigSecretsHelper;
import com.elverel.tabadmin.ziplogs.ServiceInstanceZipLogBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The commands every service's control app offers on top of the service manager's install,
 * enable, disable, restart and run: building and writing the service's configuration (the
 * workgroup.yml in its config directory), status, ziplogs, backup and restore.
 */
public class BaseTableauServiceCommands extends SystemServiceManagerCommands {
    private static final Logger s_logger = LoggerFactory.getLogger(BaseTableauServiceCommands.class);

    static final String WORKGROUP_YML = "workgroup.yml";
    private static final long DISABLE_POLL_INTERVAL_MS = 500;

    protected final TabServiceEnvironment m_tabServiceEnvironment;
    protected final IServiceImplementation m_serviceImplementation;
    /** The bootstrap configuration, built once on first use. */
    protected final Supplier<IConfigurationSettings> m_bootstrapConfig;
    /** The builder of the service's workgroup configuration, made once on first use. */
    protected final Supplier<AppConfigurationBuilder> m_appConfigurationBuilder;

    public BaseTableauServiceCommands(ServiceEnvironment serviceEnvironment,
                                      IServiceImplementation serviceImplementation) {
        super(serviceEnvironment, serviceImplementation, () -> ServiceManagerFactory.newInstance(serviceEnvironment));
        m_serviceImplementation = serviceImplementation;
        m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
        m_bootstrapConfig = Suppliers.memoize(() -> {
            try {
                return new BootstrapConfigurationBuilder(m_tabServiceEnvironment).build();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        m_appConfigurationBuilder = Suppliers.memoize(() -> new AppConfigurationBuilder(m_tabServiceEnvironment));
    }

    protected Path getWorkgroupYmlPath() {
        return m_serviceEnvironment.getConfigDir().resolve(WORKGROUP_YML);
    }

    /**
     * Builds the service's workgroup configuration from the bootstrap configuration and the
     * cluster's configuration. Nothing is written.
     */
    public IConfigurationSettings buildWorkgroupConfig() throws Exception {
        return m_appConfigurationBuilder.get().buildConfigurations(m_bootstrapConfig.get());
    }

    /**
     * Builds the workgroup configuration and writes it to the service's workgroup.yml.
     *
     * @return the written configuration, its secrets decrypted (as readWorkgroupYml reads it)
     */
    public IConfigurationSettings buildAndWriteWorkgroupConfig() throws Exception {
        IConfigurationSettings config = buildWorkgroupConfig();
        Path target = getWorkgroupYmlPath();
        Files.createDirectories(target.getParent());
        config.writeToFile(target);
        return readWorkgroupYml();
    }

    /**
     * Reads the workgroup.yml that the last configure wrote.
     */
    public IConfigurationSettings readWorkgroupYml() throws Exception {
        return CryptoWorkgroupFile.load(getWorkgroupYmlPath());
    }

    /**
     * The written workgroup.yml when there is one, else a freshly built configuration.
     */
    public IConfigurationSettings getGeneratedConfigEfficient() throws Exception {
        if (Files.exists(getWorkgroupYmlPath())) {
            return readWorkgroupYml();
        }
        return buildWorkgroupConfig();
    }

    /**
     * A copy of the configuration with the secrets kept outside of it added.
     */
    public IConfigurationSettings addRemoteSecrets(IConfigurationSettings config) {
        return RemoteConfigSecretsHelper.addRemoteConfigSecretsToConfig(config);
    }

    public IConfigurationSettings buildGeneratedConfigWithRemoteSecrets() throws Exception {
        return addRemoteSecrets(buildWorkgroupConfig());
    }

    /**
     * Writes the service's local configuration: the ports file, from the given configuration (or
     * a freshly built one), then the workgroup.yml, which is built after the ports are known.
     *
     * @return the written configuration with the remote secrets added
     */
    protected IConfigurationSettings generateLocalConfigs(Optional<IConfigurationSettings> prevWorkgroupConfig,
                                                          ControlAppPortsHelper portsHelper) throws Exception {
        IConfigurationSettings portsConfig = prevWorkgroupConfig.isPresent() ? prevWorkgroupConfig.get() : buildWorkgroupConfig();
        portsHelper.writePortsFile(portsConfig, m_bootstrapConfig.get());
        return addRemoteSecrets(buildAndWriteWorkgroupConfig());
    }

    /**
     * Writes the New Relic agent configuration of this service.
     */
    public void buildAndWriteNewRelicConfig(IConfigurationSettings config) throws Exception {
        new NewRelicConfigurationDeployer(m_tabServiceEnvironment, config).deploy();
    }

    /**
     * Adds the search server's certificate to the service's Java trust store when the search
     * server talks TLS.
     */
    protected void writeSearchServerTrustStore(IConfigurationSettings config) throws Exception {
        if (!config.getBoolean("features.SolrSSL")) {
            s_logger.debug("Search server TLS is off; no search server trust store written.");
            return;
        }
        new com.elverel.service.helpers.JavaTrustStoreDeployer(m_serviceEnvironment, m_bootstrapConfig.get(), config)
                .deployJavaTrustStore();
    }

    /**
     * Disables the service and waits until the service manager no longer reports it running,
     * for at most the manifest's disable timeout.
     */
    protected void disableAndWaitForDisable() {
        disable();
        IServiceManager serviceManager = getServiceManager();
        long deadline = System.nanoTime()
                + TimeUnit.SECONDS.toNanos(m_serviceEnvironment.getManifest().getDisableTimeoutSeconds());
        while (serviceManager.isRunning()) {
            if (System.nanoTime() > deadline) {
                throw new IllegalStateException("Timed out waiting for " + m_serviceEnvironment.getIdentity() + " to stop");
            }
            try {
                Thread.sleep(DISABLE_POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted waiting for " + m_serviceEnvironment.getIdentity() + " to stop", e);
            }
        }
    }

    /**
     * Disables the service, waits for it to stop, and enables it again.
     */
    protected void restartAndWaitForDisable() {
        disableAndWaitForDisable();
        enable();
    }

    protected ServiceInstanceStatus queryStatus() {
        return StatusServiceByConfiguration.getServiceStatus(m_serviceEnvironment, new ServiceManagerStatusQueryService(), null);
    }

    protected ServiceInstanceZipLogBuilder getZipLogBuilder() {
        return new ServiceInstanceZipLogBuilder(m_serviceEnvironment);
    }

    /**
     * The service's backup builder; services without data to back up have none.
     */
    public ServiceInstanceBackupBuilder getBackupBuilder() {
        throw new UnsupportedOperationException(m_serviceEnvironment.getBaseName() + " has no data to back up");
    }

    /**
     * The service's restore handler; services without data to restore have none.
     */
    protected RestoreCommandHandler getRestoreCommandHandler() {
        throw new UnsupportedOperationException(m_serviceEnvironment.getBaseName() + " has no data to restore");
    }

    @Command(description = "Prints the status of the service as JSON.")
    public void status(String... args) throws IOException {
        System.out.println(ServiceInstanceStatusBuilder.toJson(queryStatus()));
    }

    @Command(description = "Collects the service's logs and prints the path of the collection.")
    public void ziplogs(String... args) throws Exception {
        System.out.println(getZipLogBuilder().collectAndGetServiceLogs());
    }

    @Command(description = "Backs up the service's data as the backup parameters file says, printing the result."
            + " 'backup estimate [--file <path>]' prints (or writes) the expected size in bytes.")
    public void backup(String... args) throws IOException {
        if (args == null || args.length == 0) {
            // The backup-restore service writes the parameters to this file before running the action.
            Path paramsFile = m_serviceEnvironment.getTempDir().resolve("backupParams")
                    .resolve(m_serviceEnvironment.getUniqueName() + ".backupParams.properties");
            ObjectMapper mapper = new ObjectMapper();
            ServiceInstanceBackupParams params = mapper.readValue(paramsFile.toFile(), ServiceInstanceBackupParams.class);
            BackupResult result = getBackupBuilder().build(params);
            System.out.println(result.serializeOutput(mapper));
            if (result.getStatus() != BackupResult.Status.SUCCESS) {
                System.exit(1);
            }
            return;
        }
        if (args.length == 1 && "estimate".equals(args[0])) {
            System.out.println(getBackupBuilder().estimateBackupSize());
            return;
        }
        if (args.length == 3 && "estimate".equals(args[0]) && "--file".equals(args[1])) {
            Files.write(Paths.get(args[2]),
                    ServiceInstanceBackupEstimateMapper.serialize(getBackupBuilder().estimateBackupSize()));
            return;
        }
        throw new IllegalArgumentException("Invalid arguments " + Arrays.toString(args)
                + ", should be: backup, or backup estimate [--file <path>]");
    }

    @Command(description = "Restores the service's data: restore (begin|commit|rollback|requirements) <path>,"
            + " or restore determine-required <manifest> <output file>")
    public void restore(String... args) throws IOException {
        if (args != null && args.length == 3 && "determine-required".equals(args[0])) {
            writeRequiredFiles(getRestoreCommandHandler().determineRequired(Paths.get(args[1])), Paths.get(args[2]));
            return;
        }
        if (args == null || args.length != 2) {
            throw new IllegalArgumentException("Invalid arguments " + Arrays.toString(args)
                    + ", should be: restore (begin|commit|rollback|requirements) <path>"
                    + " or restore determine-required <manifest> <output file>");
        }
        RestoreCommandHandler handler = getRestoreCommandHandler();
        Path path = Paths.get(args[1]);
        switch (args[0]) {
            case "begin":
                handler.begin(path);
                break;
            case "commit":
                handler.commit(path);
                break;
            case "rollback":
                handler.rollback(path);
                break;
            case "requirements":
                System.out.println(new ObjectMapper().writeValueAsString(handler.determineRequired(path)));
                break;
            default:
                throw new IllegalArgumentException("Unknown restore step " + args[0]);
        }
    }

    /**
     * Writes the requirements the way the backup-restore service reads them: the data directory
     * and the bytes needed there, tab-separated, then one required file per line.
     */
    private void writeRequiredFiles(RestoreRequirements requirements, Path outputFile) throws IOException {
        java.util.List<String> lines = new java.util.ArrayList<>();
        lines.add(m_serviceEnvironment.getDataDir().toAbsolutePath() + "\t" + requirements.getSpaceRequired());
        lines.addAll(requirements.getRequiredFiles());
        Files.write(outputFile, lines, java.nio.charset.StandardCharsets.UTF_8);
    }
}
