/*
 * Installs, configures and runs a file service as a control-service application. `main` hands the
 * base class a factory that builds the service from its `ServiceEnvironment`. The install and
 * configure commands load the configuration settings into `m_configSettings`, then deploy
 * ZooKeeper client stores, ports, configuration files, JMX files and an application properties
 * file. Later steps read those settings, so `buildGeneratedConfigWithRemoteSecrets` must run
 * first. `start` boots a Spring context that scans this package and receives the service
 * environment as a bean, and `stop` shuts that context down.
 */
package com.elverel.clientfileservice;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.sun.jna.Platform;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.commandline.Command;
import com.elverel.files.PropertiesFile;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.service.helpers.JmxConfigurationDeployer;
import com.elverel.service.helpers.JmxKeystoreDeployer;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.service.helpers.ZooKeeperKeystoreAndTruststoreDeployer;
import com.elverel.tabadmin.configuration.ApplicationPropertiesUpdater;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.configuration.discovery.ControlAppRegistrationHelper;
import com.elverel.tabadmin.configuration.ports.ControlAppPortsHelper;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.configuration.ports.PortUtils;
import com.elverel.tabadmin.exceptions.ConfigurationException;
import com.elverel.tabadmin.installer.InstallerReporter;
import com.elverel.tabadmin.security.IFilePermissions;
import com.elverel.tabadmin.security.IPermissionsAdministrator;
import com.elverel.tabadmin.security.PermissionsException;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

public class ClientFileService extends ControlServiceApp {
    /**
     * File name resolved against the config directory: `start` logs its path, and
     * `generateApplicationProperties` reads, merges and rewrites it.
     */
    static final String APPLICATION_PROPERTIES = "clientfileservice.properties";

    /**
     * Assigned only by `start` and handed to `SpringApplication.exit` by `stop`, so `stop` relies
     * on `start` having run first.
     */
    private ApplicationContext m_appContext;

    /**
     * Keys whose changed values make `generateApplicationProperties` restart the service when
     * restart is enabled. The set is immutable, so that method copies it before adding the
     * ZooKeeper password keys and the concrete worker host key for the local `worker_id`.
     */
    private static final Set<String> CFS_CORE_PROPERTIES_REQUIRING_RESTART = ImmutableSet.of(
            // service
            "coordinationservice.hosts",
            "cluster.id",
            "install.dir",
            "config.name",
            "data.dir",
            "host",
            "clientfileservice.port",
            // other
            "clientfileservice.zookeeper.password",
            "clientfileservice.zookeeper.username",
            "clientfileservice.status.port",
            "disableServiceReliabilityFeaturesForTests",
            // jmx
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
            // filestore
            "ha2.filestore.enabled",
            "coordinationservice.hosts",
            "coordinationservice.operationretrylimit",
            "coordinationservice.operationretrydelay",
            "coordinationservice.operationtimeout",
            "coordinationservice.sessiontimeout",
            "filestore.maxentriesinfilestofetch",
            "filestore.transferreportintervalms",
            "filestore.reapholdoffms",
            "filestore.inusereapholdoffms",
            "clientfileservice.filetypes",
            "filestore.allfileprocessingholdoffms",
            "filestore.somefileprocessingholdoffms",
            "filestore.reapfailedtransfersholdoffms",
            "filestore.maxservertimeoffsetms",
            "filestore.orphanhostregistrationreapintervalms",
            // worker keys
            "worker.hosts",
            "mode.standalone.enabled",
            "worker%d.host",
            "worker_id"
            );

    public static void main(String[] args) {
        // The anonymous factory lets the base class decide when to construct the service, once it
        // has built a `ServiceEnvironment` from the command-line arguments.
        ClientFileService.executeCommandWithApp(
                new ControlServiceAppFactory() {
                    @Override
                    public ControlServiceApp newInstance(ServiceEnvironment environment) {
                        return new ClientFileService(environment);
                    }
                },
                args
                );
    }

    public ClientFileService(ServiceEnvironment environment) {
        super(environment, true);
    }

    @Override
    protected boolean isJavaService() {
        return true;
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
        // The log4j2 file is deployed first, and the same deployer is passed to
        // `JavaServiceConfiguration` in its set of helpers.
        Log4j2ConfigurationDeployer log4j2Deployer = m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);
        log4j2Deployer.deployTsmLog4j2Xml();
        new JavaServiceConfiguration(m_serviceEnvironment, m_configSettings, ImmutableSet.of(log4j2Deployer)) {

            @Override
            protected String getOutputFileName() {
                // Produces, for example, "clientfileservice.runjavaservice.json" when the base
                // service name is "clientfileservice".
                return m_baseServiceName + ".runjavaservice.json";
            }

            @Override
            protected List<String> getExtraJVMOptions() {
                List<String> jvmOptions = super.getExtraJVMOptions();

                // With ZooKeeper mutual TLS enabled, the `netty.maxorder` setting becomes a JVM
                // system property; a value of "9" yields "-Dio.netty.allocator.maxOrder=9"
                // appended to the parent's options.
                if (m_settings.getBoolean("features.ZkMTLS")) {
                    String maxOrder = m_settings.getString("netty.maxorder");
                    jvmOptions.add("-Dio.netty.allocator.maxOrder=" + maxOrder);
                }

                return jvmOptions;
            }

        }.save();
    }

    @Override
    protected List<PortSelector> getRequiredPorts() {
        // Always requests a primary and a status port, then appends the JMX port selectors derived
        // from the current settings, so `m_configSettings` must already be loaded.
        ImmutableList.Builder<PortSelector> listBuilder = ImmutableList.<PortSelector> builder();
        listBuilder.add(
                PortSelector.builder("primary").build(),
                PortSelector.builder("status").build()
        );

        listBuilder.addAll(PortUtils.getJmxPortSelectors(this.m_configSettings));
        return listBuilder.build();
    }

    @Override
    protected ControlAppRegistrationHelper createRegistrationHelper() {
        return new ControlAppRegistrationHelper(m_tabServiceEnvironment) {
            @Override
            protected ServiceRegistrationInfo createServiceRegistrationInfo(IConfigurationSettings configSettings) {
                // Builds the record other services discover: the host comes from the per-worker
                // host key, and the ports come from the extractor for this service's node and
                // instance.
                String service = m_tabServiceEnvironment.getBaseName();
                PortConfigurationExtractor portExtractor = new PortConfigurationExtractor(configSettings);
                // A non-numeric `worker_id` makes `parseInt` throw `NumberFormatException`. A
                // value of "2" selects the host key "worker2.host" below.
                int workerId = Integer.parseInt(configSettings.getString("worker_id"));
                String nodeId = portExtractor.getLocalWorkerN();

                // The primary port is resolved per instance id, while the status port is looked up
                // by the selector name "status" used in `getRequiredPorts`.
                int primaryPort = portExtractor.getPrimaryPortForServiceInstance(service, nodeId, m_tabServiceEnvironment.getInstanceId());
                int statusPort = portExtractor.getPortForServiceInstance(service, nodeId, "status");
                return new ServiceRegistrationInfo.Builder()
                        .service(service)
                        .host(configSettings.getString(String.format("worker%d.host", workerId)))
                        .port(StandardPort.PRIMARY, primaryPort)
                        .port(StandardPort.STATUS, statusPort)
                        .build();
            }
        };
    }

    @Override
    public void start() {
        Path cfsApplicationPropertiesPath = m_serviceEnvironment.getConfigDir().resolve(APPLICATION_PROPERTIES);
        s_logger.info("App config path is " + cfsApplicationPropertiesPath);

        // Create the SpringApplication container, and set our application startup logic.
        SpringApplication app = new SpringApplication(ClientFileServiceApplication.class);
        app.setMainApplicationClass(ClientFileServiceApplication.class);
        // The bean factory post-processor runs during context refresh, before beans are created.
        // Scanned components can therefore inject the service environment under the name
        // "serviceEnvironment".
        app.addInitializers((ApplicationContextInitializer<ConfigurableApplicationContext>) applicationContext ->
                applicationContext.addBeanFactoryPostProcessor((ConfigurableListableBeanFactory beanFactory) ->
                        beanFactory.registerSingleton("serviceEnvironment", m_serviceEnvironment)));

        // The returned context is kept so that `stop` can close it later.
        m_appContext = app.run();
    }

    @Override
    public void stop() {
        // Closes the context created by `start` through Spring's exit handling.
        SpringApplication.exit(m_appContext);
    }

    @Override
    public Commands executingCommandClassHook() {
        // Supplies the command set below, bound to this service instance.
        return new ClientFileServiceCommands();
    }

    /**
     * The class has no members. Its annotations alone make Spring scan the whole
     * com.elverel.clientfileservice package for beans.
     */
    @ComponentScan(basePackages = {"com.elverel.clientfileservice"})
    @Configuration
    public static class ClientFileServiceApplication {


    }

    protected class ClientFileServiceCommands extends Commands {
        public ClientFileServiceCommands() {
            // Binds the commands to the enclosing service so that the inherited command handling
            // acts on it.
            super(ClientFileService.this);
        }

        @Override
        @Command(description="Installs the service environment.")
        public void install(String... args) {
            // Installation has two phases: configuration work whose failure exits the process with
            // a result code, then permissions and service registration whose failure is reported
            // and rethrown.
            s_logger.info("Installing " + m_serviceEnvironment.getBaseName());

            try {

                // The result starts as `UNKNOWN` and becomes `SUCCESS` only after every step in
                // the block has finished. The ports helper is closed before the result is checked.
                ServiceEnvironmentConfigurationResult result = ServiceEnvironmentConfigurationResult.UNKNOWN;
                try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment)) {
                    preInstall();
                    // Settings are assigned here, before any step below reads `m_configSettings`.
                    m_configSettings = buildGeneratedConfigWithRemoteSecrets();

                    if (m_configSettings.getBoolean("features.ZkMTLS")) {
                        // If ZooKeeper authentication is required, create client keystore and truststore files for TSM.
                        s_logger.debug("Writing ZooKeeper client certificates to directory {}", m_serviceEnvironment.getConfigDir());
                        ZooKeeperKeystoreAndTruststoreDeployer.deployClient(m_serviceEnvironment, m_configSettings);
                    }

                    // Ports are selected on the same helper that is later passed to
                    // `generateConfigurationFiles`, so selection must come first.
                    portsHelper.selectPorts(getRequiredPorts(), m_configSettings,
                            m_bootstrapConfig.get(), m_appConfigurationBuilder.get());


                    ControlAppRegistrationHelper registrationHelper = createRegistrationHelper();

                    generateConfigurationFiles(portsHelper, registrationHelper, true);
                    // Restart is disabled during install; changed restart keys are still computed
                    // but ignored.
                    generateApplicationProperties(false);

                    JmxKeystoreDeployer.deployKeystore(m_serviceEnvironment, m_configSettings);

                    grantRunAsUserPermissionsForServiceEnvironment();
                    secureServiceDirectory();

                    s_logger.info("Installed " + m_serviceEnvironment.getBaseName());
                    result = ServiceEnvironmentConfigurationResult.SUCCESS;
                } catch (ConfigurationException e) {
                    s_logger.error("Exception while installing process.", e);
                    result = e.getErrorCode();
                } catch (Throwable e) {
                    s_logger.error("Exception while installing process.", e);
                    result = ServiceEnvironmentConfigurationResult.FAILED;
                }

                // Every non-success outcome ends the process with that result's code. The
                // permission and service steps below therefore run only after a successful
                // configuration.
                if(result != ServiceEnvironmentConfigurationResult.SUCCESS) {
                    System.exit(result.getErrorCode());
                }

                // Auto-unboxing here throws if the setting yields `null`. The negated flag is
                // passed as the reliability switch to the service manager install.
                Boolean isInTestEnvironment = m_configSettings.getBoolean("disableServiceReliabilityFeaturesForTests");
                Boolean productionServiceReliability = !isInTestEnvironment;

                // The same account name receives the file permissions and is used to install the
                // service, keeping the two consistent.
                String accountName = RunAsUserProviderFactory.newInstance(m_configSettings).getNetworkServiceAccountName();

                IPermissionsAdministrator permissionsAdministrator = PermissionsAdministratorFactory.newAdministrator();
                try {
                    permissionsAdministrator.apply(accountName, m_serviceEnvironment);

                    // Some permissions have to be applied separately
                    // than the normal ACLs.
                    if (Platform.isWindows()) {
                        Set<Path> paths = ImmutableSet.of(
                                m_serviceEnvironment.getDataDir(),
                                m_serviceEnvironment.getConfigDir(),
                                m_serviceEnvironment.getLogDir(),
                                m_serviceEnvironment.getServiceDir(),
                                m_serviceEnvironment.getTempDir());
                        s_logger.info(String.format("Granting NetworkService full permissions to %s", paths.toString()));
                        IFilePermissions filePermissions = PermissionsAdministratorFactory.newFilePermissions();
                        filePermissions.grantNetworkServiceFullPermissions(paths);
                    }
                } catch (Exception e) {
                    // Any failure while applying permissions is logged and rethrown as a
                    // `PermissionsException` with code `APPLY_FILE_PERMISSIONS_ERROR` carrying the
                    // service environment.
                    String error = String.format("Failed to apply file permissions on %s", m_serviceEnvironment);
                    s_logger.error(error, e);
                    throw PermissionsException.builder(PermissionsException.Code.APPLY_FILE_PERMISSIONS_ERROR, e)
                            .withServiceEnvironment(m_serviceEnvironment)
                            .build();
                }

                // The JMX access and password files are written for the network service account
                // after its permissions are in place.
                new JmxConfigurationDeployer(
                        m_serviceEnvironment,
                        m_configSettings,
                        JmxConfigurationDeployer.RunAsUserType.NETWORK_SERVICE).deployAccessAndPasswordFiles();

                getServiceManager().install(accountName, null, productionServiceReliability);
            } catch (Exception e) {
                // The error is saved for the installer report and rethrown unchecked, since
                // `install` declares no checked exceptions.
                InstallerReporter.saveErrorMessage(e);
                throw new RuntimeException(e);
            }
        }

        @Override
        @Command(description="Configures the service.")
        public void configure(String... args) {
            // The outcome is stored in a field rather than a local. Unlike install, a failure ends
            // the process only when `m_exitOnConfigurationCompleted` is set.
            m_configurationResult = ServiceEnvironmentConfigurationResult.UNKNOWN;
            // Ports are not reselected here; the helper is only passed to
            // `generateConfigurationFiles`.
            try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment)) {
                s_logger.info("Configuring {}", m_serviceEnvironment.getBaseName());
                m_configSettings = buildGeneratedConfigWithRemoteSecrets();

                if (m_configSettings.getBoolean("features.ZkMTLS")) {
                    // If ZooKeeper authentication is required, create client keystore and truststore files for TSM.
                    s_logger.debug("Writing ZooKeeper client certificates to directory {}", m_serviceEnvironment.getConfigDir());
                    ZooKeeperKeystoreAndTruststoreDeployer.deployClient(m_serviceEnvironment, m_configSettings);
                }

                ControlAppRegistrationHelper registrationHelper = createRegistrationHelper();
                generateConfigurationFiles(portsHelper, registrationHelper, false);

                JmxKeystoreDeployer.deployKeystore(m_serviceEnvironment, m_configSettings);
                // Runs with restart enabled, so a changed restart key can restart the service
                // before `postConfigure` is reached.
                generateApplicationProperties(true);
                new JmxConfigurationDeployer(
                        m_serviceEnvironment,
                        m_configSettings,
                        JmxConfigurationDeployer.RunAsUserType.NETWORK_SERVICE)
                        .deployAccessAndPasswordFiles();

                postConfigure(args);

                // Reached only when every step above, including `postConfigure`, returned
                // normally.
                m_configurationResult = ServiceEnvironmentConfigurationResult.SUCCESS;
            } catch (ConfigurationException e) {
                s_logger.error("Exception while configuring process.", e);
                m_configurationResult = e.getErrorCode();
            } catch (Exception e) {
                s_logger.error("Exception while configuring process.", e);
                m_configurationResult = ServiceEnvironmentConfigurationResult.FAILED;
            }

            if (m_exitOnConfigurationCompleted) {
                System.exit(m_configurationResult.getErrorCode());
            }
        }


        /**
         * Merges the current settings into the properties file. When requested, it restarts the
         * service if any restart-relevant key changed value.
         */
        private void generateApplicationProperties(boolean enableRestart) {
            try {
                // The cluster id is copied into the settings so that it is written to the file and
                // compared like the other restart keys.
                m_configSettings.put("cluster.id", m_serviceEnvironment.getClusterId());
                Path propertiesFile = m_serviceEnvironment.getConfigDir().resolve(APPLICATION_PROPERTIES);

                // The crypto provider is built from the settings and used both to read the
                // existing file and to write the updated values.
                IConfigurationCryptoProvider cryptoProvider = CryptoProviderFactory.constructConfigurationCryptoProviderFromWorkgroupConfigSettings(m_configSettings);
                Properties encryptedApplicationProperties = ApplicationPropertiesUpdater.getReencryptedApplicationPropertiesFromFile(propertiesFile, cryptoProvider);
                Set<String> updatedPropertiesRequiringRestart = addZkMTLSKeysIfFeatureFlagEnabled(CFS_CORE_PROPERTIES_REQUIRING_RESTART,
                        m_configSettings);
                // Adds the concrete host key for this worker, for example "worker1.host" when
                // `worker_id` is "1".
                updatedPropertiesRequiringRestart.add("worker" + m_configSettings.getString("worker_id") + ".host");
                // Changed restart keys are computed against the values loaded from the file, so
                // this must run before `updateApplicationProperties` applies the new settings.
                Set<String> updatedRequiringRestartConfigs =
                        ApplicationPropertiesUpdater.getUpdatedProperties(m_configSettings, encryptedApplicationProperties,
                                cryptoProvider, updatedPropertiesRequiringRestart);
                ApplicationPropertiesUpdater.updateApplicationProperties(m_configSettings, encryptedApplicationProperties, cryptoProvider);
                // The merged properties are written back to the same file in sorted order.
                PropertiesFile.storeSorted(propertiesFile, encryptedApplicationProperties);

                // A restart happens only when the caller enables it and at least one restart key
                // changed. An empty result means no restart.
                if (enableRestart && updatedRequiringRestartConfigs.size() > 0) {
                    s_logger.info("Core CFS configuration has changed. Restarting. Updated keys: " + updatedRequiringRestartConfigs);
                    restart();
                }
            } catch (ConfigurationException e) {
                s_logger.error("Exception while configuring process.", e);
                // Failures here end the process directly with the exception's code or `FAILED`, so
                // the callers' catch blocks never see them.
                System.exit(e.getErrorCode().getErrorCode());
            } catch (Exception e) {
                s_logger.error("Exception while configuring process.", e);
                System.exit(ServiceEnvironmentConfigurationResult.FAILED.getErrorCode());
            }
        }

        /** 
         * Add the ZooKeeper keystore and truststore password keys to a set of keys if the "features.ZkMTLS"
         * flag is enabled. Returns a new set; does not mutate the original set of keys.
         */
        private Set<String> addZkMTLSKeysIfFeatureFlagEnabled(Set<String> keys,
                                                              IConfigurationSettings config) {
            // Copying into a `HashSet` is required because the core key set is immutable and would
            // reject the additions.
            Set<String> result = new HashSet<String>(keys);

            if (config.getBoolean("features.ZkMTLS")) {
                result.add("zookeeper.client.keystore.password");
                result.add("zookeeper.truststore.password");
            }

            return result;
        }
    }
}
