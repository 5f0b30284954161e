package com.elverel.service.control;

import com.google.common.collect.ImmutableList;
import com.elverel.commandline.Command;
import com.elverel.commandline.SwitchCommand;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.ICommandsHook;
import com.elverel.service.IServiceImplementation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceManagerFactory;
import com.elverel.service.StartupHelpers;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ConfigurationFactory;
import com.elverel.service.helpers.ZooKeeperKeystoreAndTruststoreDeployer;
import com.elverel.tabadmin.configuration.AppFirewallManager;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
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

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.SubstituteLogger;

/**
 * Base of the control app of one service: the program the service manager and the agent call to
 * install, configure, enable, disable and uninstall the service, and for Java services the
 * program whose "run" command runs the service itself ({@link #start()} / {@link #stop()}).
 * <p>
 * A control app's main hands a {@link ControlServiceAppFactory} and its arguments to
 * {@link #executeCommandWithApp}; the first argument names a command of the app's
 * {@link Commands} ({@link #executingCommandClassHook()}). Subclasses say what the service
 * needs: its ports ({@link #getRequiredPorts()}), its configuration files
 * ({@link #generateExtendedConfigurationFiles(boolean)}) and the optional steps of the hooks below.
 */
public abstract class ControlServiceApp implements IServiceImplementation, ICommandsHook {
    /**
     * Logs to nowhere until {@link #executeCommandWithApp} (or the first app made) has set up the
     * control app's logging, which must happen before the first real logger is created.
     */
    protected static final Logger s_logger = new SubstituteLogger(ControlServiceApp.class.getName(), null, true);

    protected final ServiceEnvironment m_serviceEnvironment;
    protected final TabServiceEnvironment m_tabServiceEnvironment;
    protected final ConfigurationFactory m_configurationFactory;
    protected final boolean m_applyPermissions;
    protected final boolean m_exitOnConfigurationCompleted;
    /** The service's current configuration: the workgroup configuration once built, then what the deployers made of it. */
    protected IConfigurationSettings m_configSettings;
    /** Whether the service runs only under a licence. */
    protected boolean m_isLicensed;
    /** The outcome of the last configure. */
    protected ServiceEnvironmentConfigurationResult m_configurationResult = ServiceEnvironmentConfigurationResult.UNKNOWN;

    protected ControlServiceApp(ServiceEnvironment serviceEnvironment) {
        this(serviceEnvironment, true, true);
    }

    protected ControlServiceApp(ServiceEnvironment serviceEnvironment, boolean exitOnConfigurationCompleted) {
        this(serviceEnvironment, true, exitOnConfigurationCompleted);
    }

    protected ControlServiceApp(ServiceEnvironment serviceEnvironment, boolean applyPermissions,
                                boolean exitOnConfigurationCompleted) {
        useRealLogger();
        m_serviceEnvironment = serviceEnvironment;
        m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
        m_configurationFactory = ConfigurationFactory.getInstance(m_tabServiceEnvironment);
        m_applyPermissions = applyPermissions;
        m_exitOnConfigurationCompleted = exitOnConfigurationCompleted;
        m_configSettings = loadWorkgroupConfigOrEmpty();
    }

    private static synchronized void useRealLogger() {
        SubstituteLogger logger = (SubstituteLogger) s_logger;
        if (logger.isDelegateNull() || logger.isDelegateNOP()) {
            logger.setDelegate(LoggerFactory.getLogger(ControlServiceApp.class));
        }
    }

    /**
     * Runs one command of a control app: finds the service environment from the process, sets up
     * the control app's logging (except for "run", which logs as the service), makes the app and
     * runs the command the arguments name, printing its result.
     */
    public static void executeCommandWithApp(ControlServiceAppFactory factory, String... args) {
        System.setProperty("jna.nosys", "true");
        Logger logger = null;
        try {
            ServiceEnvironment environment = StartupHelpers.inferTabServiceEnvironment();
            boolean isControlAppLike = args.length > 0 && !args[0].equalsIgnoreCase("run");
            if (isControlAppLike) {
                StartupHelpers.setLog4j2ConfigurationForControlApp(environment);
            }
            useRealLogger();
            logger = s_logger;
            logger.info("Executing command with args [{}]", Arrays.toString(args));
            logger.info("Service directory is {}", environment.getServiceDir());

            ControlServiceApp app = factory.newInstance(environment);
            SwitchCommand mainSwitch = SwitchCommand.fromCommandObject(environment.getInstanceName(),
                    environment.getManifest().getDescription(), app.executingCommandClassHook());
            System.out.println(mainSwitch.execute(args));
        } catch (Exception e) {
            StartupHelpers.handleStartupException(logger, e);
        }
    }

    // ---- what each service says about itself ----

    /** Whether the service is a Java process started from a runjavaservice configuration. */
    protected abstract boolean isJavaService();

    /** Writes the service's own configuration files from {@link #m_configSettings}. */
    protected abstract void generateExtendedConfigurationFiles(boolean isInstall) throws Exception;

    /** The ports the service needs; by default those of {@link #getCommonPortSelectors()}. */
    protected List<PortSelector> getRequiredPorts() {
        return getCommonPortSelectors();
    }

    /** The primary port and, when JMX is on, the JMX ports. */
    protected List<PortSelector> getCommonPortSelectors() {
        return ImmutableList.<PortSelector>builder()
                .add(PortSelector.builder("primary").build())
                .addAll(PortUtils.getJmxPortSelectors(m_configSettings))
                .build();
    }

    protected boolean consumesAssetKeys() {
        return false;
    }

    protected boolean shouldWriteSearchServerTrustStore() {
        return false;
    }

    protected boolean deployMessageBusConfigurations() {
        return false;
    }

    protected boolean shouldWritePortsFile() {
        return true;
    }

    protected boolean shouldWriteRegistrationFile() {
        return true;
    }

    /** When false, configure stops a running service first and starts it again afterwards. */
    protected boolean doesSupportConfigureWhileRunning() {
        return true;
    }

    public boolean isLicensed() {
        return m_isLicensed;
    }

    /** Runs before anything else of install. */
    protected void preInstall() throws Exception {
    }

    /** Runs during install once the configuration files are written. */
    protected void installConfiguredCallback() throws Exception {
    }

    /** Checks the written configuration; throws when the service cannot run with it. */
    protected void validateConfigurationFiles() throws ConfigurationException {
    }

    /** Deploys a service-specific log4j2 configuration of the control app. */
    protected void deployCustomControlLog4j2Xml(IConfigurationSettings bootstrapConfig, IConfigurationSettings appConfig) {
    }

    /** Applies the file permissions the service needs beyond those of its environment. */
    protected void applyCustomPermissions(IPermissionsAdministrator permissions, IConfigurationSettings serviceConfig) {
    }

    protected ControlAppRegistrationHelper createRegistrationHelper() {
        return new ControlAppRegistrationHelper(m_tabServiceEnvironment);
    }

    /**
     * Java services that run inside the control app override this; the others are run by their
     * service manager from the scripts the control app writes.
     */
    @Override
    public void start() {
        throw new UnsupportedOperationException(m_serviceEnvironment.getBaseName() + " is not run by its control app");
    }

    @Override
    public void stop() {
        throw new UnsupportedOperationException(m_serviceEnvironment.getBaseName() + " is not run by its control app");
    }

    @Override
    public Commands executingCommandClassHook() {
        return new Commands(this);
    }

    // ---- shared steps ----

    public boolean isServiceRunning() {
        return ServiceManagerFactory.newInstance(m_serviceEnvironment).isRunning();
    }

    /** The workgroup.yml the last configure wrote. */
    public IConfigurationSettings loadWorkgroupConfig() {
        try {
            return new BaseTableauServiceCommands(m_serviceEnvironment, this).readWorkgroupYml();
        } catch (Exception e) {
            throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED,
                    "Unable to read the workgroup configuration of " + m_serviceEnvironment.getBaseName(), e);
        }
    }

    public IConfigurationSettings loadWorkgroupConfigWithRemoteSecrets() {
        return new BaseTableauServiceCommands(m_serviceEnvironment, this).addRemoteSecrets(loadWorkgroupConfig());
    }

    private IConfigurationSettings loadWorkgroupConfigOrEmpty() {
        try {
            return new BaseTableauServiceCommands(m_serviceEnvironment, this).readWorkgroupYml();
        } catch (Exception e) {
            return com.elverel.tabadmin.configuration.ConfigurationSettingsImpl.newConfigurationSettings();
        }
    }

    /**
     * Writes the ports file, the workgroup.yml and the registration file, then the service's own
     * configuration files, and checks them.
     */
    protected void generateConfigurationFiles(ControlAppPortsHelper portsHelper,
                                              ControlAppRegistrationHelper registrationHelper,
                                              boolean isInstall) throws Exception {
        Commands commands = executingCommandClassHook();
        if (shouldWritePortsFile()) {
            portsHelper.writePortsFile(m_configSettings, commands.m_bootstrapConfig.get());
        }
        m_configSettings = commands.addRemoteSecrets(commands.buildAndWriteWorkgroupConfig());
        if (shouldWriteRegistrationFile()) {
            registrationHelper.writeRegistrationFile(m_configSettings);
        }
        if (shouldWriteSearchServerTrustStore()) {
            commands.writeSearchServerTrustStore(m_configSettings);
        }
        generateExtendedConfigurationFiles(isInstall);
        validateConfigurationFiles();
    }

    /** Gives the service's run-as account its rights on the service's directories. */
    protected void grantRunAsUserPermissionsForServiceEnvironment() {
        if (!m_applyPermissions) {
            return;
        }
        String accountName = RunAsUserProviderFactory.newInstance(m_configSettings).getTabSvcAccountName();
        IPermissionsAdministrator administrator = PermissionsAdministratorFactory.newAdministrator();
        try {
            administrator.apply(accountName, m_serviceEnvironment);
        } catch (Exception e) {
            throw PermissionsException.builder(PermissionsException.Code.APPLY_FILE_PERMISSIONS_ERROR, e)
                    .withServiceEnvironment(m_serviceEnvironment)
                    .build();
        }
        applyCustomPermissions(administrator, m_configSettings);
    }

    /** Takes the run-as account's write access away from the service's locked down files. */
    protected void secureServiceDirectory() {
        if (!m_applyPermissions) {
            return;
        }
        IFilePermissions filePermissions = PermissionsAdministratorFactory.newFilePermissions();
        try {
            filePermissions.secureServiceDirectory(ServiceSecureFiles.getLockedDownFileSet(m_serviceEnvironment.getServiceDir()));
        } catch (IOException e) {
            throw PermissionsException.builder(PermissionsException.Code.APPLY_FILE_PERMISSIONS_ERROR, e)
                    .withServiceEnvironment(m_serviceEnvironment)
                    .build();
        }
    }

    /**
     * The control app's commands. Subclasses hand out their own (anonymous) subclass from
     * {@link ControlServiceApp#executingCommandClassHook()} to add or change commands.
     */
    public class Commands extends BaseTableauServiceCommands {

        public Commands() {
            this(ControlServiceApp.this);
        }

        public Commands(ControlServiceApp app) {
            super(app.m_serviceEnvironment, app);
        }

        @Override
        @Command(description = "Installs the service environment.")
        public void install(String... args) {
            s_logger.info("Installing {}", m_serviceEnvironment.getBaseName());
            try {
                try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment)) {
                    preInstall();
                    m_configSettings = buildGeneratedConfigWithRemoteSecrets();
                    deployZooKeeperClientCertificates();
                    portsHelper.selectPorts(getRequiredPorts(), m_configSettings,
                            m_bootstrapConfig.get(), m_appConfigurationBuilder.get());
                    generateConfigurationFiles(portsHelper, createRegistrationHelper(), true);
                    installConfiguredCallback();
                }
                grantRunAsUserPermissionsForServiceEnvironment();
                secureServiceDirectory();

                boolean productionServiceReliability = !m_configSettings.getBoolean("disableServiceReliabilityFeaturesForTests");
                String accountName = RunAsUserProviderFactory.newInstance(m_configSettings).getTabSvcAccountName();
                getServiceManager().install(accountName, null, productionServiceReliability);
                s_logger.info("Installed {}", m_serviceEnvironment.getBaseName());
            } catch (Exception e) {
                s_logger.error("Exception while installing process.", e);
                InstallerReporter.saveErrorMessage(e);
                throw new RuntimeException(e);
            }
        }

        @Command(description = "Configures the service.")
        public void configure(String... args) {
            m_configurationResult = ServiceEnvironmentConfigurationResult.UNKNOWN;
            boolean restartAfterConfigure = false;
            try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment)) {
                s_logger.info("Configuring {}", m_serviceEnvironment.getBaseName());
                m_configSettings = buildGeneratedConfigWithRemoteSecrets();
                deployZooKeeperClientCertificates();
                if (!doesSupportConfigureWhileRunning() && isServiceRunning()) {
                    s_logger.info("Stopping {} to configure it", m_serviceEnvironment.getBaseName());
                    disableAndWaitForDisable();
                    restartAfterConfigure = true;
                }
                generateConfigurationFiles(portsHelper, createRegistrationHelper(), false);
                postConfigure(args);
                m_configurationResult = ServiceEnvironmentConfigurationResult.SUCCESS;
            } catch (ConfigurationException e) {
                s_logger.error("Exception while configuring process.", e);
                m_configurationResult = e.getErrorCode();
            } catch (Exception e) {
                s_logger.error("Exception while configuring process.", e);
                m_configurationResult = ServiceEnvironmentConfigurationResult.FAILED;
            } finally {
                if (restartAfterConfigure) {
                    enable();
                }
            }
            if (m_exitOnConfigurationCompleted) {
                System.exit(m_configurationResult.getErrorCode());
            }
        }

        /** Runs at the end of a successful configure. */
        protected void postConfigure(String... args) throws IOException {
        }

        @Override
        @Command(description = "Uninstalls the service environment.")
        public void uninstall(String... args) {
            try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment)) {
                portsHelper.unregisterPorts(getGeneratedConfigEfficient());
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                deleteFirewallRule();
                super.uninstall(args);
            }
        }

        protected AppFirewallManager getFirewallManager() {
            return AppFirewallManager.newInstance(loadWorkgroupConfig(), m_tabServiceEnvironment);
        }

        /** Removes the firewall exception that configure opened for the service, if any. */
        protected void deleteFirewallRule() {
            try {
                AppFirewallManager firewallManager = getFirewallManager();
                if (firewallManager != null) {
                    firewallManager.close();
                }
            } catch (Exception e) {
                s_logger.warn("Unable to remove the firewall exception of {}", m_serviceEnvironment.getBaseName(), e);
            }
        }

        private void deployZooKeeperClientCertificates() throws Exception {
            if (m_configSettings.getBoolean("features.ZkMTLS")) {
                s_logger.debug("Writing ZooKeeper client certificates to directory {}", m_serviceEnvironment.getConfigDir());
                ZooKeeperKeystoreAndTruststoreDeployer.deployClient(m_serviceEnvironment, m_configSettings);
            }
        }
    }
}
