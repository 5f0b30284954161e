/*
 * Exposes install, uninstall, configure, enable and disable as command-line commands and forwards
 * platform work to a controller picked once in the constructor: Windows when JNA reports Windows,
 * Linux otherwise. Install and configure share one pipeline. They build the workgroup
 * configuration, write ZooKeeper client certificates when that feature flag is on, and reserve the
 * vendor daemon port through a ControlAppPortsHelper. configureImpl then generates the local
 * configs and deploys the licensing and log4j2 files. Platform calls are interleaved with the
 * inherited base-class enable and disable, so each command's order of steps matters.
 */
package com.elverel.license;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.elverel.commandline.Command;
import com.elverel.license.linux.LinuxLicenseServicesController;
import com.elverel.license.win32.WindowsLicenseServicesController;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.control.BaseTableauServiceCommands;
import com.elverel.service.helpers.ConfigurationFactory;
import com.elverel.service.helpers.LicensingConfigurationDeployer;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.service.helpers.ZooKeeperKeystoreAndTruststoreDeployer;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.configuration.builder.AppConfigurationBuilder;
import com.elverel.tabadmin.configuration.ports.ControlAppPortsHelper;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.exceptions.ConfigurationException;
import com.elverel.tabadmin.installer.InstallerReporter;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts like a facade to isolate the control app from different platforms.
 */
public class LicenseServicesControllerFacade extends BaseTableauServiceCommands
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseServicesControllerFacade.class);

    /**
     * The same key is used to reserve the port and to read it back in didLicenseServicePortChange,
     * so both lookups must use this constant.
     */
    static final String VENDOR_DAEMON_PORT_TYPE = "vendor_daemon";

    /**
     * The licensing platform specific controller.
     */
    ILicenseServicesController m_platformController;

    /**
     * Creates the facade with the controller for the current platform.
     */
    public LicenseServicesControllerFacade(ServiceEnvironment serviceEnvironment)
    {
        super(serviceEnvironment, null);
        // The platform choice is fixed for the facade's lifetime, and every later command
        // delegates platform work to m_platformController.
        if (Platform.isWindows())
        {
            LOGGER.info("Creating Windows Specific controller for the licensing services.");
            WindowsLicenseServicesController controller =
                                         new WindowsLicenseServicesController(serviceEnvironment);
            m_platformController = controller;
        }
        else
        {
            LOGGER.info("Creating Linux Specific controller for the licensing services.");
            LinuxLicenseServicesController controller =
                                           new LinuxLicenseServicesController(serviceEnvironment);
            m_platformController = controller;
        }
    }

    @Command(description = "Installs the Tableau Server Licensing Components.")
    public void install(String... args)
    {
        // Any failure below is passed to InstallerReporter.saveErrorMessage and then rethrown
        // unchanged.
        try
        {
            IConfigurationSettings config;

            try
            {
                config = buildWorkgroupConfig();
            }
            catch (Exception e)
            {
                // Checked exceptions are wrapped in RuntimeException, so install needs no throws
                // clause and the outer catch can rethrow whatever it receives.
                throw new RuntimeException(e);
            }

            // try-with-resources closes the ports helper as soon as configuration finishes, before
            // the platform install starts.
            try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment))
            {
                // When features.ZkMTLS is true, the client keystore and truststore are written to
                // the config directory from the config with remote secrets added.
                if (config.getBoolean("features.ZkMTLS"))
                {
                    LOGGER.debug("Writing ZooKeeper client certificates to directory {}",
                                 m_serviceEnvironment.getConfigDir());
                    ZooKeeperKeystoreAndTruststoreDeployer.deployClient(m_serviceEnvironment, addRemoteSecrets(config));
                }

                // Ports are selected against the freshly built config before configureImpl
                // generates and deploys files from it.
                selectPorts(portsHelper, config);
                LOGGER.info("Running configure for license service during initial install.");
                configureImpl(Optional.of(config), portsHelper);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

            // The platform install runs only after configuration succeeded; on Linux it throws if
            // an lmgrd process is already running. It is followed by the base enable and then the
            // postInstall hook, which is empty on Linux.
            m_platformController.install(config);
            super.enable(args);
            m_platformController.postInstall();
        }
        catch (Exception e)
        {
            InstallerReporter.saveErrorMessage(e);
            throw e;
        }
    }

    @Command(description = "Uninstalls the Tableau Server Licensing Components.")
    public void uninstall(String... args)
    {
        IConfigurationSettings config = null;
        try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment))
        {
            // The generated config supplies the port registrations that must be released.
            config = getGeneratedConfigEfficient();
            portsHelper.unregisterPorts(config);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            // Runs even when reading the config or unregistering ports fails, so the service is
            // still disabled and the platform uninstall still runs; the wrapped exception
            // propagates afterwards.
            super.disable(args);
            m_platformController.uninstall();
        }
    }

    @Command(description = "Configures the Tableau Server Licensing Components.")
    public void configure(String... args)
    {
        // Starts empty, so a failed read leaves an empty previous config;
        // didLicenseServicePortChange then reports a change and the service is restarted.
        IConfigurationSettings previousConfig = ConfigurationSettingsImpl.newConfigurationSettings();

        try
        {
            previousConfig = readWorkgroupYml();
        }
        catch (Exception e)
        {
            // Not fatal; continue with an empty previous configuration.
            LOGGER.warn("Unable to read previous workgroup.yml. NOTE: This is unexpected, but not a fatal error," +
                        "especially if it's a one-off occurrence. If this happens repeatedly, it's likely an indicator of a" +
                        "more serious problem.", e);
        }

        try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment))
        {
            IConfigurationSettings newConfig = buildWorkgroupConfig();

            if (newConfig.getBoolean("features.ZkMTLS"))
            {
                LOGGER.debug("Writing ZooKeeper client certificates to directory {}",
                             m_serviceEnvironment.getConfigDir());
                ZooKeeperKeystoreAndTruststoreDeployer.deployClient(m_serviceEnvironment, addRemoteSecrets(newConfig));
            }

            LOGGER.info("Running configure for license service.");
            newConfig = configureImpl(Optional.of(newConfig), portsHelper);

            // Example: a previous vendor_daemon port of 27000 and a new one of 27001 trigger a
            // restart; equal ports skip it.
            if (didLicenseServicePortChange(previousConfig, newConfig))
            {
                LOGGER.info("Restarting license service due to port change.");
                restart(new String[0]);
            }
        }
        catch (ConfigurationException e)
        {
            LOGGER.error("Exception while configuring process.", e);
            // configure never throws to its caller: a ConfigurationException ends the process with
            // its own error code, and any other failure ends it with the FAILED code.
            System.exit(e.getErrorCode().getErrorCode());
        }
        catch (Exception e)
        {
            LOGGER.error("Exception while configuring process.", e);
            System.exit(ServiceEnvironmentConfigurationResult.FAILED.getErrorCode());
        }
    }

    @Override
    @Command(description = "Starts the Tableau Server Licensing Components.")
    public void enable(String... args)
    {
        // The platform step runs before the base enable; on Linux the platform enable is empty, so
        // only the base step has effect.
        m_platformController.enable();
        super.enable(args);
    }

    @Override
    @Command(description = "Stops the Tableau Server Licensing Components.")
    public void disable(String... args)
    {
        // Same order as enable: the platform stop first, then the base disable.
        m_platformController.disable();
        super.disable(args);
    }

    /**
     * @return A list of required ports for this process.
     */
    private List<PortSelector> getRequiredPorts()
    {
        // Only one port is requested, the vendor daemon port, with the builder's defaults.
        return ImmutableList.of(PortSelector.builder(VENDOR_DAEMON_PORT_TYPE).build());
    }

    /**
     * Indicate the set of ports required by this process.
     *
     * @param portsHelper An output parameter. Used to query for and indicate ports.
     * @param config The "candidate" configuration. This is what we're in the process of generating.
     *
     * @throws Exception if port selection fails.
     */
    protected void selectPorts(ControlAppPortsHelper portsHelper, IConfigurationSettings config) throws Exception
    {
        portsHelper.selectPorts(getRequiredPorts(), config,
                                (IConfigurationSettings) m_bootstrapConfig.get(),
                                (AppConfigurationBuilder) m_appConfigurationBuilder.get());
    }

    // Generates the local configuration, deploys the licensing config files and the shared
    // control log4j2 configuration.
    IConfigurationSettings configureImpl(Optional<IConfigurationSettings> prevWorkgroupConfig,
            ControlAppPortsHelper portsHelper) throws Exception
    {
        // Generation must come first because both deployers below read the generated config. The
        // returned value is what configure compares ports against.
        IConfigurationSettings generatedConfig = generateLocalConfigs(prevWorkgroupConfig, portsHelper);

        deployLicensingConfigFiles(generatedConfig);

        Log4j2ConfigurationDeployer log4j2Deployer =
                ConfigurationFactory.getInstance(m_tabServiceEnvironment)
                                    .getLog4j2ConfigurationDeployer(generatedConfig);

        log4j2Deployer.deploySharedControlLog4j2Xml();

        return generatedConfig;
    }

    @VisibleForTesting
    void deployLicensingConfigFiles(IConfigurationSettings generatedConfig)
    {
        // The deployer receives both the generated config and the bootstrap config.
        LicensingConfigurationDeployer deployer =
            new LicensingConfigurationDeployer(m_tabServiceEnvironment, generatedConfig,
                        (IConfigurationSettings) m_bootstrapConfig.get());
        deployer.deploy();
    }

    private boolean didLicenseServicePortChange(IConfigurationSettings prevConfig,
                                                IConfigurationSettings newConfig)
    {
        // A null or empty previous config counts as a change, which forces a restart after
        // configure.
        if (prevConfig != null && !prevConfig.isEmpty())
        {
            PortConfigurationExtractor prevPortExtractor = new PortConfigurationExtractor(prevConfig);
            // Only the vendor_daemon port of this service's base name is compared; other config
            // changes never cause a restart here.
            int prevPort = prevPortExtractor.getPortForServiceInstance(m_serviceEnvironment.getBaseName(),
                                                                       VENDOR_DAEMON_PORT_TYPE);

            PortConfigurationExtractor newPortExtractor = new PortConfigurationExtractor(newConfig);
            int newPort = newPortExtractor.getPortForServiceInstance(m_serviceEnvironment.getBaseName(),
                                                                     VENDOR_DAEMON_PORT_TYPE);
            return prevPort != newPort;
        }
        return true;
    }
}
