/*
 * Runs a background agent service and its control commands from one entry point. `main` picks the
 * logging setup from the first argument, then hands the arguments to a `SwitchCommand` built over
 * a `Commands` object. `ServiceImpl` starts and stops a Spring application context whose
 * properties come from the service's application.properties file. `Commands` adds `install`,
 * `configure` and `uninstall` to the inherited service commands. Install and configure both end in
 * `configureImpl`, which re-encrypts and rewrites application.properties, deploys key stores, JMX
 * files and log configuration, and saves the run configuration. On an upgrade, install also waits
 * for the new agent to report itself running and rolls back when it does not.
 */
package com.elverel.tabadmin.agent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.vallalor.discovery.app.DiscoveryServiceApplication;
import com.elverel.commandline.Command;
import com.elverel.commandline.SwitchCommand;
import com.elverel.files.PropertiesFile;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.IServiceImplementation;
import com.elverel.service.IServiceManager;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.StartupHelpers;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.BaseTableauServiceCommands;
import com.elverel.service.control.ServiceSecureFiles;
import com.elverel.service.helpers.ConfigurationFactory;
import com.elverel.service.helpers.IndexAndSearchServerTrustStoreDeployer;
import com.elverel.service.helpers.JavaTrustStoreDeployer;
import com.elverel.service.helpers.JmxConfigurationDeployer;
import com.elverel.service.helpers.JmxKeystoreDeployer;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.service.helpers.ThriftKeystoreAndTruststoreDeployer;
import com.elverel.service.helpers.ZooKeeperKeystoreAndTruststoreDeployer;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.state.ServiceStateFileSinkBase;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.ApplicationPropertiesUpdater;
import com.elverel.tabadmin.configuration.ControlAppZkConnection;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.configuration.SecretsList;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.configuration.WatchedResourcePropertySource;
import com.elverel.tabadmin.configuration.builder.AppConfigurationBuilder;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;
import com.elverel.tabadmin.configuration.ports.ControlAppPortsHelper;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.configuration.ports.PortUtils;
import com.elverel.tabadmin.exceptions.ConfigurationException;
import com.elverel.tabadmin.security.IFilePermissions;
import com.elverel.tabadmin.security.PermissionsException;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.status.ServiceManagerStatusQueryService;
import com.elverel.tabadmin.status.StatusServiceByConfiguration;
import com.elverel.tabadmin.storage.zookeeper.ZookeeperStorage;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.util.CryptoPropertiesFile;
import com.elverel.tabadmin.util.CryptoUtils;
import com.elverel.tabadmin.webapp.exceptions.ServiceOperationTimeoutException;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.StatusStore;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyRequiredServices;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.ziplogs.ServiceInstanceZipLogBuilder;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.PathResource;

/**
 * Serves two roles: the Spring configuration source passed to `SpringApplication` in
 * `ServiceImpl.start`, and the holder of the process entry point. The scanned packages decide
 * which beans the agent context contains.
 */
@Configuration
@Import(MonitoringShimConfig.class)
@ComponentScan(basePackages = {
        "com.elverel.tabadmin.agent",
        "com.elverel.tabadmin.configuration",
        "com.elverel.tabadmin.service.state",
        "com.elverel.tabadmin.status"
})
public class TabadminAgent {
    // Not final because `main` assigns it only after the log4j2 configuration has been chosen, so
    // the logging framework starts with the right setup. Until then it is null.
    private static Logger s_logger;
    // Keys that force a restart when `configure` finds their value changed between the stored
    // application.properties and the new configuration. When `features.ZkMTLS` is on,
    // `addZkMTLSKeysIfFeatureFlagEnabled` adds two ZooKeeper key store password keys to a copy of
    // this set.
    private static final Set<String> PROPERTIES_REQUIRING_RESTART = ImmutableSet.of("coordinationservice.hosts",
        "zookeeper.tsm.authentication.method",
        "zookeeper.tsm.username",
        "zookeeper.tsm.password",
        "tabadminagent.tsm_package_cleaner.cron_schedule",
        "service.jmx_enabled",
        "jmx.ssl.enabled",
        "jmx.security.enabled",
        "jmx.user.password",
        "jmx.ssl.keystore.password",
        "jmx.ssl.key.passphrase",
        "jmx.ssl.cert.bytes",
        "jmx.ssl.key.file_bytes",
        "jmx.user.access",
        "jmx.ssl.require_client_auth",
        "secrets_management.change",
        "tabadminagent.externalservice.status_monitoring.enabled");
    // Keys whose changes `logSecuritySensitiveChanges` reports as warnings. Keys that
    // `SecretsList` marks as secret are reported by name only, without values.
    private static final Set<String> SENSITIVE_PROPERTIES = ImmutableSet.of("features.SecureSecretStorage",
        "zookeeper.tsm.authentication.method",
        "zookeeper.tsm.username",
        "zookeeper.tsm.password");

    public static void main(String[] args) {
        // Set first, so the system property is already present when any later code reads it.
        System.setProperty("jna.nosys", "true");

        try {
            ServiceEnvironment environment = StartupHelpers.inferTabServiceEnvironment();

            // Figure out if this command is one of the control-app commands (e.g. "start", "stop"
            // etc), in which case we want to set up the use of a control-app-specific log4j2.xml config.
            boolean isControlAppLike = args.length > 0 && !args[0].equalsIgnoreCase("run");
            // With args ["run"] the flag is false and the default logging setup stays. With
            // ["start"] or ["stop"] it is true. With no args at all it is false.
            if (isControlAppLike) {
                StartupHelpers.setLog4j2ConfigurationForControlApp(environment);
            }

            // The logger is created only here, after the control-app log4j2 setup may have been
            // applied.
            s_logger = LoggerFactory.getLogger(TabadminAgent.class);
            s_logger.info("Executing command with args [{}]", Arrays.toString(args));
            s_logger.info("Service directory is " + environment.getServiceDir());

            // The agent instance exists only to create the inner `Commands` and `ServiceImpl`,
            // which need an enclosing `TabadminAgent`.
            TabadminAgent tabadminAgent = new TabadminAgent();

            // The switch is named and described from the environment's instance name and manifest,
            // and its sub-commands come from the `Commands` object.
            SwitchCommand mainSwitch = SwitchCommand.fromCommandObject(
                    environment.getInstanceName(),
                    environment.getManifest().getDescription(),
                    tabadminAgent.getCommands(environment));

            // The value returned by the selected command is printed to standard output.
            System.out.println(mainSwitch.execute(args));
        }
        catch (Exception e) {
            // Every startup failure, checked or not, ends here. The logger passed in is still null
            // if the failure happened before it was created.
            StartupHelpers.handleStartupException(s_logger, e);
        }
    }

    // Each call builds a fresh `Commands` wired to a fresh `ServiceImpl` over the same
    // environment.
    Commands getCommands(ServiceEnvironment environment) {
        return new Commands(environment, new ServiceImpl(environment));
    }

    // Owns the Spring context of the running agent: `start` creates it and `stop` closes it.
    // `m_appContext` is null until `start` succeeds, so calling `stop` first passes null to
    // `SpringApplication.exit`.
    private class ServiceImpl implements IServiceImplementation {
        private ApplicationContext m_appContext;

        private final ServiceEnvironment m_serviceEnvironment;

        public ServiceImpl(ServiceEnvironment environment) {
            m_serviceEnvironment = environment;
        }

        @Override
        public void start() {
            final Path configPath;
            try {
                // `toRealPath` resolves links and fails when the file does not exist, so a missing
                // application.properties stops startup with a `RuntimeException` here.
                configPath = m_serviceEnvironment.getConfigDir().resolve("application.properties").toRealPath();
            } catch (IOException e) {
                throw new RuntimeException("Couldn't resolve config path", e);
            }

            s_logger.info("App config path is " + configPath);

            Properties applicationProperties;

            try {
                // These properties are read only to test the discovery feature flag. The running
                // context reads the same file again through the property source added below.
                applicationProperties = CryptoPropertiesFile.loadApplicationProperties(configPath);
            } catch (IOException ioe) {
                throw new RuntimeException("Could not load application properties from config path " + configPath, ioe);
            }

            /*
            * Load Columbo (Discovery) if the discovery feature flag is enabled.
            */
            SpringApplication app = Boolean.valueOf(applicationProperties.getProperty("features.Columbo")) ? new SpringApplication(TabadminAgent.class, DiscoveryServiceApplication.class) : new SpringApplication(TabadminAgent.class);

            // `Boolean.valueOf` is true only for "true" in any case. For example,
            // `features.Columbo=TRUE` adds the discovery application as a second source, while a
            // missing key or "yes" starts the agent class alone.
            app.setMainApplicationClass(TabadminAgent.class);
            // The agent serves no web pages (its file server and discovery server open their own ports).
            app.setWebApplicationType(WebApplicationType.NONE);

            // Initializers run before the context is refreshed, so the file's properties are
            // visible when beans are created. `addLast` gives the file the lowest precedence, so
            // system properties and environment variables with the same name win.
            app.addInitializers((ApplicationContextInitializer<ConfigurableApplicationContext>) applicationContext -> {
                try {
                    applicationContext.getEnvironment().getPropertySources().addLast(
                            new WatchedResourcePropertySource(m_serviceEnvironment, new PathResource(configPath)));
                } catch (Exception e) {
                    throw new RuntimeException("Couldn't property source.", e);
                }
            });

            // Runs without arguments and keeps the context so that `stop` can close it.
            m_appContext = app.run();
        }

        @Override
        public void stop() {
            // Closes the context and its beans. The exit code that `exit` returns is not used.
            SpringApplication.exit(m_appContext);
        }
    }

    // Control commands for this service, built on the inherited base commands. Both suppliers are
    // memoized, so each `Commands` instance builds its bootstrap configuration and app
    // configuration builder at most once, on first use.
    protected class Commands extends BaseTableauServiceCommands {
        /**
         * Assigned in the constructor, after the field initializer of `m_bootstrapConfig` has
         * already created its lambda. This works because the lambda reads the field only when
         * `get()` is first called.
         */
        private TabServiceEnvironment m_tabServiceEnvironment;
        private final Supplier<AppConfigurationBuilder> m_appConfigurationBuilder;
        /**
         * An `IOException` while building the bootstrap configuration surfaces as a
         * `RuntimeException` from the `get()` call that triggered the build.
         */
        private final Supplier<IConfigurationSettings> m_bootstrapConfig = Suppliers.memoize(() -> {
            try {
                return new BootstrapConfigurationBuilder(m_tabServiceEnvironment).build();
            }
            catch (IOException e) {
                throw new RuntimeException(e);
            }
        });

        public Commands(ServiceEnvironment serviceEnvironment, IServiceImplementation serviceImplementation) {
            super(serviceEnvironment, serviceImplementation);

            m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
            // Built from the plain service environment rather than the tab environment, and only
            // when port selection first asks for it.
            m_appConfigurationBuilder = Suppliers.memoize(() -> {
                return new AppConfigurationBuilder(serviceEnvironment);
            });
        }

        /**
         * Steps, in order: ensure the crypto key store exists; build the configuration, choose
         * ports and run configure; reset file permissions; write the JMX files; install the
         * service with retries. On an upgrade, it then waits for the new agent and rolls back when
         * it fails.
         */
        @Command(description = "Installs the service environment.")
        public void install(String... args) {
            // If a new TOKS crypto keystore was generated, copy the cluster's keystore to this agent
            // if it doesn't exist yet.
            if (CryptoUtils.generateToksCryptoKeystoreIfDoesntExist(m_serviceEnvironment)) {
                CryptoUtils.copyToksCryptoKeystoreFromClusterToAgentIfDoesntExist(m_serviceEnvironment);
            }

            final IServiceManager serviceManager = getServiceManager();
            // Read before anything is installed. The result both forces JMX port reuse during port
            // selection and selects the rollback path below.
            final boolean isUpgrade = serviceManager.isInstalled();
            s_logger.info("Installing service, first choosing ports for tabadminagent");

            IConfigurationSettings config = null;
            // The ports helper is closed by try-with-resources once ports are chosen and configure
            // has run, even when either step throws.
            try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment)) {
                config = buildGeneratedConfigWithRemoteSecrets();

                if (config.getBoolean("features.ZkMTLS")) {
                    s_logger.debug("Writing ZooKeeper client certificates to directory {}", m_serviceEnvironment.getConfigDir());
                    ZooKeeperKeystoreAndTruststoreDeployer.deployClient(m_serviceEnvironment, config);
                }

                // On an upgrade, `isUpgrade` becomes `forcePortReuse`, which only affects the JMX
                // port selectors.
                portsHelper.selectPorts(getRequiredPorts(config, isUpgrade), config, m_bootstrapConfig.get(), m_appConfigurationBuilder.get());

                s_logger.info("Running configure for tabadminagent during initial install.");
                // Passes the built configuration as the previous configuration and `false` for
                // `allowRestart`, so install never restarts the service here even when a
                // restart-requiring key changed. Later steps use the configuration this call
                // returns.
                config = configureImpl(Optional.of(config), portsHelper, false, Optional.empty());
            } catch (Exception e) {
                // Unchecked exceptions propagate unchanged. Checked ones are wrapped, because this
                // command method declares no checked exceptions.
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            }

            // The privileged account is used both for the permission reset and as the account the
            // service is installed under.
            String accountName = RunAsUserProviderFactory.newInstance(config).getPrivilegedAccountName();

            // Reset file permissions for the service
            final IFilePermissions filePermissions = PermissionsAdministratorFactory.newFilePermissions();
            try {
                // Permissions for the environment are applied first, then the locked-down file set
                // is secured. An `IOException` from either becomes a `PermissionsException` with
                // `APPLY_FILE_PERMISSIONS_ERROR`.
                filePermissions.applyFilePermissions(m_serviceEnvironment, accountName);
                filePermissions.secureServiceDirectory(ServiceSecureFiles.getLockedDownFileSet(m_serviceEnvironment.getServiceDir()));
            } catch (IOException e) {
                String error = String.format("Failed to apply file permissions on %s", m_serviceEnvironment);
                s_logger.error(error, e);
                throw PermissionsException.builder(PermissionsException.Code.APPLY_FILE_PERMISSIONS_ERROR, e)
                        .withServiceEnvironment(m_serviceEnvironment)
                        .build();
            }

            // Create JMX access and password files.
            try {
                // These files are written after the permission reset above.
                new JmxConfigurationDeployer(m_serviceEnvironment, config,
                        JmxConfigurationDeployer.RunAsUserType.PRIVILEGED_USER)
                        .deployAccessAndPasswordFiles();
            } catch (Exception e) {
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            }

            // Service reliability features are turned off when running in a test environment
            Boolean isInTestEnvironment = config.getBoolean("disableServiceReliabilityFeaturesForTests");
            // For example, when `disableServiceReliabilityFeaturesForTests` is true, the service
            // is installed with reliability features off.
            Boolean productionServiceReliability = !isInTestEnvironment;
            s_logger.debug("Received auto-enable override key: {} therefore, setting enableService to: {}",
                    isInTestEnvironment.toString(), productionServiceReliability);

            // Builds the install action once, so every retry below calls the service manager with
            // the same arguments.
            Runnable install = () -> serviceManager.install(accountName, null, productionServiceReliability, true);
            // Retries on any throwable up to 3 times, for at most 4 attempts. The delay doubles
            // from 15 seconds and is capped at 60, so the waits are 15, 30 and 60 seconds.
            final RetryPolicy installRetryPolicy = new RetryPolicy()
                    .retryOn(Throwable.class)
                    .withMaxRetries(3)
                    .withBackoff(15, 60, TimeUnit.SECONDS);
            if (isUpgrade) {
                // The rollback action is obtained before any install attempt runs.
                Runnable rollback = serviceManager.getRollbackInstallAction(accountName, null, productionServiceReliability);
                // `onFailure` fires only after all retries are used up. `run` still throws the
                // failure afterwards, so monitoring is reached only when the install succeeded.
                Failsafe.with(installRetryPolicy)
                        .onRetry(failure -> s_logger.error("Failed to install, will retry.", failure))
                        .onFailure(failure -> {
                            s_logger.error("Failed to install. Will attempt to rollback.", failure);
                            attemptRollback(rollback);
                        })
                        .run(install::run);
                // After a successful upgrade install, waits for the new agent and rolls back if it
                // never comes up.
                monitorAndRollbackIfNeeded(config, rollback);
            } else {
                // A fresh install has no rollback action, so the last failure simply propagates to
                // the caller.
                Failsafe.with(installRetryPolicy)
                        .onRetry(failure -> s_logger.error("Failed to install, will retry.", failure))
                        .run(install::run);
            }
        }

        /**
         * Rolls back only when waiting times out and the state file still lists another version of
         * the agent. A successful wait, or an interruption, leaves the upgrade in place. The
         * watcher and its stores are closed by try-with-resources.
         */
        private void monitorAndRollbackIfNeeded(IConfigurationSettings config, Runnable rollback) {
            s_logger.info("Waiting for upgraded Agent to become Active.");
            try (ServiceStatusWatcher watcher = createStatusWatcher(config)) {
                boolean upgradeFailed = false;
                try {
                    s_logger.info("Waiting for service instance {} to start.", m_serviceEnvironment.getIdentity());
                    // Both filters are pinned to this node's id from the environment manifest.
                    // Only this service identity on this node is awaited, not the rest of the
                    // cluster.
                    watcher.getBuilder()
                            .withServiceFilter((nodeId, service) -> service.equals(m_serviceEnvironment.getIdentity()) &&
                                    nodeId.equals(m_serviceEnvironment.getEnvironmentManifest().getNodeId()))
                            .withNodeFilter(nodeId -> nodeId.equals(m_serviceEnvironment.getEnvironmentManifest().getNodeId()))
                            .waitForServices();
                } catch (ServiceOperationTimeoutException e) {
                    s_logger.warn("Timeout waiting for new Agent version to become Active.");
                    // On timeout, roll back only if the old version is still in the service state file;
                    // otherwise assume the new version started.
                    if (isOldTabadminAgentVersionInServiceStateFile()) {
                        upgradeFailed = true;
                        s_logger.warn("Service state file still contains original version for tabadminagent. This indicates that we can proceed with rollback attempt.");
                    } else {
                        s_logger.info("According to the service state file, new tabadminagent version has successfully started and has already removed the old version of tabadminagent.");
                    }
                } catch (InterruptedException e) {
                    // The interrupt is logged and not re-raised, and no rollback follows.
                    s_logger.warn("Thread interrupted why waiting to verify successful upgrade.");
                    // Leaving upgrade failed false to exit gracefully below
                }
                if (upgradeFailed) {
                    attemptRollback(rollback);
                }
            }
        }

        /**
         * Errors are logged, not thrown, so the failure handling in `install` still completes. The
         * state-file update and the rollback share one try block, so if the update throws, the
         * rollback does not run.
         */
        private void attemptRollback(Runnable rollback) {
            try {
                // Mark the install as failed in the service state file before rolling back
                updateServiceStateFile(Optional.of(AgentServiceStateMachine.AgentServiceState.INSTALL_FAILED), Optional.empty());
                rollback.run();
            } catch (RuntimeException e) {
                s_logger.warn("Exception while rolling back Agent upgrade.", e);
            }
        }

        /**
         * Builds just enough of the status stack to watch service states from outside the running
         * agent: ZooKeeper-backed node, topology and status stores over one shared connection. The
         * collaborators it does not build are passed as null. Each store blocks until it is
         * connected or ready before the next one is made.
         */
        private ServiceStatusWatcher createStatusWatcher(IConfigurationSettings config) {
            ObjectMapper objectMapper = new ObjectMapper();
            IConfigurationSettingsAdapter configAdapter = new IConfigurationSettingsAdapter(config);

            // The connection comes from a shared `ControlAppZkConnection` instance, built from the
            // configuration that install just produced.
            ZooKeeperConnection zkConnection = ControlAppZkConnection.getInstance().getZooKeeperConnection(configAdapter);
            NodeInfoProvider nodeInfoProvider = new NodeInfoProvider(m_serviceEnvironment);
            TabadminZNodeLayout zNodeLayout = new TabadminZNodeLayout(configAdapter, nodeInfoProvider);

            ServerNodeStore serverNodeStore = new ServerNodeStore(zkConnection, zNodeLayout, objectMapper);
            serverNodeStore.startAndWaitForConnection();
            NodeInfoService nodeInfoService = new NodeInfoService(serverNodeStore);

            ZookeeperStorage topologyStorage = new ZookeeperStorage(zkConnection, zNodeLayout);
            topologyStorage.startAndWaitForConnection();
            TopologyStore topologyStore = new TopologyStore(topologyStorage, zNodeLayout, objectMapper);
            TopologyRequiredServices topologyRequiredServices = new TopologyRequiredServices(null, configAdapter, null, null, null);

            TopologyService topologyService = new TopologyService(topologyStore, null ,nodeInfoService, null, null, null, null, null, topologyRequiredServices);
            StatusStore statusStore = new StatusStore(zkConnection, zNodeLayout, objectMapper);
            statusStore.startAndWaitUntilReady();

            return new ServiceStatusWatcher(statusStore, topologyService, null, configAdapter);
        }

        /**
         * Matches entries by base name and flags any whose version differs from this agent's. For
         * example, if this agent has version B and the file holds entries for version A and
         * version B, the result is true; if it holds only version B, the result is false. Entries
         * of other services are ignored.
         */
        private boolean isOldTabadminAgentVersionInServiceStateFile() {
            ServiceStateFileSinkBase stateFile = new ServiceStateFileSinkBase(m_serviceEnvironment.getDataDir().resolve(
                    "servicestate.json"));
            ServiceIdentity newAgentIdentity = m_serviceEnvironment.getIdentity();

            boolean oldVersionFound = false;
            // Look for a different version of the same service and log each match.
            for (Map.Entry<ServiceIdentity, ServiceStateFileSinkBase.ServiceStates> entry : stateFile.getServicesStates().entrySet()) {
                if (entry.getKey().getBaseName().equals(newAgentIdentity.getBaseName())) {
                    s_logger.info("Found {} in serviceState file with requested state {}", entry.getKey().toString(), entry.getValue().getRequestedState());
                    if (!entry.getKey().getVersion().equals(newAgentIdentity.getVersion())) {
                        oldVersionFound = true;
                    }
                }
            }
            return oldVersionFound;
        }

        /**
         * Reads the state file, merges, and writes back this service's entry. An empty Optional
         * keeps the value already in the file. The requested state is always carried over. For
         * example, `INSTALL_FAILED` with no mtime replaces only the current state. If the identity
         * has no entry, the kept fields come back as null from the maps.
         */
        private void updateServiceStateFile(Optional<AgentServiceStateMachine.AgentServiceState> deploymentState,
                                            Optional<Long> configurationMTime) {
            ServiceStateFileSinkBase stateFile = new ServiceStateFileSinkBase(m_serviceEnvironment.getDataDir().resolve(
                    "servicestate.json"));
            ServiceIdentity serviceIdentity = m_serviceEnvironment.getIdentity();

            if (deploymentState.isPresent()) {
                s_logger.info("Setting deployment state in {} to {} for {}", "servicestate.json", deploymentState.get(), serviceIdentity);
            }

            if (configurationMTime.isPresent()) {
                s_logger.info("Setting configurationMTime in {} to {} for {}", "servicestate.json", configurationMTime.get(), serviceIdentity);
            }

            ServiceStateFileSinkBase.ServiceStates serviceState =
                new ServiceStateFileSinkBase.ServiceStates(
                    deploymentState.orElse(stateFile.getServicesCurrentState().get(serviceIdentity)),
                    stateFile.getServicesRequestedState().get(serviceIdentity),
                    configurationMTime.orElse(stateFile.getConfigurationMTimes().get(serviceIdentity)));

            stateFile.updateServiceState(serviceIdentity, serviceState);
        }

        @Override
        @Command(description = "Uninstalls the service environment.")
        public void uninstall(String... args) {
            // The finally block always runs the inherited uninstall and deletes the state file,
            // even when unregistering ports fails. That failure is rethrown once the finally block
            // has finished.
            try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment)) {
                IConfigurationSettings configSettings = buildWorkgroupConfig();
                // Delete all ports that have a reservation by this service environment.
                portsHelper.unregisterPorts(configSettings);
            } catch (Exception e) {
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            } finally {
                super.uninstall(args);
                // Delete the service state file of this service environment.
                ServiceStateFileSink.cleanup(m_serviceEnvironment);
            }
        }

        /**
         * Unlike install, this path allows a restart. It forwards `--configuration-mtime` so that
         * a restart can record the value in the state file.
         */
        @Command(description = "Configure tabadminagent")
        public void configure(String... args) {
            s_logger.info("Executing configure command for tabadminagent.");
            Optional<Long> configurationMTime = parseConfigurationMTimeArgs(args);
            try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment)) {
                // This configuration is used here only to check the ZooKeeper mTLS flag and deploy
                // client certificates. `configureImpl` then receives `Optional.empty()` instead of
                // it.
                IConfigurationSettings config = buildGeneratedConfigWithRemoteSecrets();

                if (config.getBoolean("features.ZkMTLS")) {
                    s_logger.debug("Writing ZooKeeper client certificates to directory {}", m_serviceEnvironment.getConfigDir());
                    ZooKeeperKeystoreAndTruststoreDeployer.deployClient(m_serviceEnvironment, config);
                }
                configureImpl(Optional.empty(), portsHelper, true, configurationMTime);
            } catch (Exception e) {
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            }
        }

        /**
         * For example, ["--configuration-mtime", "12345"] gives `Optional.of(12345L)`. If the flag
         * appears twice, the last value wins. A flag with no following value is ignored, and a
         * non-numeric value throws `NumberFormatException`.
         */
        private Optional<Long> parseConfigurationMTimeArgs(String... args) {
            Optional<Long> configurationMTime = Optional.empty();
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i].equals("--configuration-mtime") && i + 1 < args.length) {
                        configurationMTime = Optional.of(Long.parseLong(args[i+1]));
                    }
                }
            }
            return configurationMTime;
        }

        /**
         * Any failure building the workgroup configuration or the builder is rethrown unchecked.
         */
        protected ServiceInstanceZipLogBuilder getZipLogBuilder() {
            try {
                IConfigurationSettings config = buildWorkgroupConfig();
                return new AgentZipLogBuilder(m_serviceEnvironment, config);
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Gets the list of ports required by tabadminagent, including the JMX ports.
         */
        private List<PortSelector> getRequiredPorts(IConfigurationSettings configurationSettings, boolean forcePortReuse) {
            // The list order is fixed: "filetransfer", then "columbo", then the JMX selectors.
            // `forcePortReuse` reaches only the JMX selectors.
            ImmutableList.Builder<PortSelector> listBuilder = ImmutableList.builder();

            listBuilder.add(PortSelector.builder("filetransfer").build());

            //tabadminagent columbo port
            listBuilder.add(PortSelector.builder("columbo").build());

            listBuilder.addAll(PortUtils.getJmxPortSelectors(configurationSettings, forcePortReuse));

            return listBuilder.build();
        }

        /**
         * If generating the local configuration fails for any reason, the process exits with the
         * `FAILED` code instead of throwing. The throw after `System.exit` exists only so the
         * method compiles.
         */
        private IConfigurationSettings configureImpl(Optional<IConfigurationSettings> prevWorkgroupConfig, ControlAppPortsHelper portsHelper, boolean allowRestart, Optional<Long> configurationMTime) {
            try {
                s_logger.info("Getting configuration settings for tabadminagent");

                // Gets the config settings.
                IConfigurationSettings config = generateLocalConfigs(prevWorkgroupConfig, portsHelper);

                return configureImpl(config, allowRestart, configurationMTime);
            }
            catch (Exception e) {
                s_logger.error("Exception while getting configuration settings.", e);
                System.exit(ServiceEnvironmentConfigurationResult.FAILED.getErrorCode());
                throw new IllegalStateException("This statement should be unreachable due to System.exit above");
            }
        }

        private void writeIndexAndSearchServerRootCert(IConfigurationSettings config) throws IOException {
            // If OpenSearch is enabled, write the OpenSearch root cert to the truststore
            if (config.getBoolean("features.OpenSearchEnabled")) {
                // Only runs when `features.OpenSearchEnabled` is on.
                new IndexAndSearchServerTrustStoreDeployer(m_serviceEnvironment, config).deployTrustStore();
            } else {
                s_logger.info("Not deploying Index And Search Server certificate because feature flag is off.");
            }
        }

        /**
         * Writes every configuration artifact, then restarts if allowed and needed. A
         * `ConfigurationException` exits the process with its own error code, and any other
         * failure exits with `FAILED`. The method therefore either returns the configuration or
         * ends the process.
         */
        private IConfigurationSettings configureImpl(IConfigurationSettings config, boolean allowRestart, Optional<Long> configurationMTime) {
            s_logger.info("Running configuration for tabadminagent");
            try {
                writeSearchServerTrustStore(config);
                writeIndexAndSearchServerRootCert(config);

                //selects appropriate hot-configurable config changes
                Path applicationPropertiesFile = m_serviceEnvironment.getConfigDir().resolve("application.properties");
                // An immutable snapshot of the file as stored, taken before re-encryption. It is
                // used only to log the old values of sensitive keys.
                Map<Object, Object> oldEncryptedAgentProperties = ImmutableMap.copyOf(PropertiesFile.loadOrDefault(applicationPropertiesFile));
                IConfigurationCryptoProvider cryptoProvider = CryptoProviderFactory.constructConfigurationCryptoProviderFromWorkgroupConfigSettings(config);
                // Re-encrypts the stored properties with a provider built from the new
                // configuration, so that comparison and update use the same provider.
                Properties encryptedApplicationProperties = ApplicationPropertiesUpdater.getReencryptedApplicationPropertiesFromFile(applicationPropertiesFile, cryptoProvider);
                logSecuritySensitiveChanges(encryptedApplicationProperties, oldEncryptedAgentProperties, config, cryptoProvider);
                Set<String> updatedPropertiesRequiringRestart = addZkMTLSKeysIfFeatureFlagEnabled(PROPERTIES_REQUIRING_RESTART, config);

                // Computed before `updateApplicationProperties` changes the properties. The
                // comparison is therefore between the stored values and the new configuration.
                // Done afterwards, it would find nothing changed.
                Set<String> updatedRequiringRestartConfigs = ApplicationPropertiesUpdater.getUpdatedProperties(
                        config, encryptedApplicationProperties, cryptoProvider, updatedPropertiesRequiringRestart);
                s_logger.info("Logging updated configs that require restart: {}", updatedRequiringRestartConfigs);

                ApplicationPropertiesUpdater.updateApplicationProperties(
                        config, encryptedApplicationProperties, cryptoProvider);
                // Only this call writes the updated properties back to disk, sorted.
                PropertiesFile.storeSorted(applicationPropertiesFile, encryptedApplicationProperties);

                // Deploy the java trust store if necessary.
                new JavaTrustStoreDeployer(m_serviceEnvironment, m_bootstrapConfig.get(), config).deployJavaTrustStore();

                // Deploy java keystore for JMX if necessary
                JmxKeystoreDeployer.deployKeystore(m_serviceEnvironment, config);

                // Create JMX access and password files.
                new JmxConfigurationDeployer(m_serviceEnvironment, config,
                        JmxConfigurationDeployer.RunAsUserType.PRIVILEGED_USER)
                        .deployAccessAndPasswordFiles();

                ThriftKeystoreAndTruststoreDeployer.deploy(m_serviceEnvironment, config);

                // Deploy SharedControl's log4j2.xml first, then log4j2-tsm.xml.
                Log4j2ConfigurationDeployer log4j2Deployer =
                        ConfigurationFactory.getInstance(m_tabServiceEnvironment).getLog4j2ConfigurationDeployer(config);

                // `deployTsmLog4j2Xml` runs second, after `deploySharedControlLog4j2Xml`.
                log4j2Deployer.deploySharedControlLog4j2Xml();
                log4j2Deployer.deployTsmLog4j2Xml();

                // Save the run java service configuration after the log4j2 files are written
                TabadminAgentConfiguration tabadminAgentConfiguration = new TabadminAgentConfiguration(
                        m_serviceEnvironment, config, ImmutableSet.of(log4j2Deployer));

                // `save` returns the path of the file it wrote, which is then logged.
                final Path destination = tabadminAgentConfiguration.save();

                s_logger.info("Generated tabadminagent runjavaservice configuration file {}", destination);

                s_logger.info("The configuration for tabadminagent has been updated.");
                // Restarts only from `configure`, because install passes `false`. For example, a
                // changed `jmx.ssl.enabled` restarts the service during configure, but not during
                // install.
                if (allowRestart && updatedRequiringRestartConfigs.size() > 0) {
                    s_logger.info("A non hot-configurable property has changed. Restarting.");
                    restartAndUpdateServiceStateFile(configurationMTime);
                }

                return config;
            }
            catch (ConfigurationException e) {
                s_logger.error("Exception while configuring process.", e);
                // Exits with the error code carried by the exception, not with the generic failure
                // code.
                System.exit(e.getErrorCode().getErrorCode());
            } catch (Exception e) {
                s_logger.error("Exception while configuring process.", e);
                System.exit(ServiceEnvironmentConfigurationResult.FAILED.getErrorCode());
            }

            // unreachable statement as System.exit is called above, but the compiler
            // wants to see the explicit exceptional flow path.
            throw new IllegalStateException("This statement should be unreachable due to System.exit above");
        }

        /**
         * Blocks until disable finishes, writes the mtime (when present) while the service is
         * down, then enables it. With no mtime, the state file is left untouched.
         */
        void restartAndUpdateServiceStateFile(Optional<Long> configurationMTime) {
            // Disable ourselves and block for as long as disable takes.
            disableAndWaitForDisable();

            // only update the service state file when configurationMTime is present
            if (configurationMTime.isPresent()) {
                updateServiceStateFile(Optional.empty(), configurationMTime);
            }

            enable();
        }

        protected ServiceInstanceStatus queryStatus() {
            ServiceManagerStatusQueryService service = new ServiceManagerStatusQueryService();
            // Queries status through the service manager, with null passed as the third argument.
            return StatusServiceByConfiguration.getServiceStatus(m_serviceEnvironment, service, null);
        }

        /**
         * Compares the sensitive keys between the stored file and the new configuration. Keys that
         * are not secret are logged with the stored value, as it appears in the file, and the
         * value from the new configuration. Secret keys are logged only as having changed.
         */
        private void logSecuritySensitiveChanges(Properties encryptedApplicationProperties, Map<Object, Object> oldEncryptedAgentConfiguration, IConfigurationSettings newConfiguration, IConfigurationCryptoProvider cryptoProvider) {
            Set<String> updatedSecuritySensitiveConfigs = ApplicationPropertiesUpdater.getUpdatedProperties(
                    newConfiguration, encryptedApplicationProperties, cryptoProvider, SENSITIVE_PROPERTIES);

            updatedSecuritySensitiveConfigs.stream()
                .filter(key -> !SecretsList.isSecret(key))
                .forEach(key -> s_logger.warn("{} has changed. Old value: {}, new value: {}", key, oldEncryptedAgentConfiguration.get(key), newConfiguration.get(key)));

            updatedSecuritySensitiveConfigs.stream()
                .filter(SecretsList::isSecret)
                .forEach(key -> s_logger.warn(key + " has changed."));
        }

        /**
         * Returns a mutable copy so the shared immutable set is never modified; adding to an
         * `ImmutableSet` would throw `UnsupportedOperationException`. When the flag is off, the
         * copy equals the input.
         */
        private Set<String> addZkMTLSKeysIfFeatureFlagEnabled(Set<String> keys, IConfigurationSettings config) {
            Set<String> result = new HashSet<>(keys);
            if (config.getBoolean("features.ZkMTLS")) {
                result.add("zookeeper.client.keystore.password");
                result.add("zookeeper.truststore.password");
            }
            return result;
        }
    }
}
