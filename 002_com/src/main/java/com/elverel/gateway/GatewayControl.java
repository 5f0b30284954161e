/*
 * Command-line control application for the gateway service: main builds it through a factory and
 * runs the command given in args. Its configuration step declares one primary port, runs
 * GatewayConfigurationDeployer, stores the resulting settings in m_configSettings and saves a
 * GatewayConfiguration with a log4j2 provider. setHttpdBindCapability reads m_configSettings, so
 * it relies on those settings having been stored. Before install it moves leftover local web data
 * connectors out of htdocs, and its command hook adds a command that prints the SSL key passphrase
 * and one that removes the gateway firewall rules.
 */
package com.elverel.gateway;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.sun.jna.Platform;
import com.elverel.commandline.Command;
import com.elverel.exec.LoggerSinkProcessor;
import com.elverel.exec.StringSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.configuration.ports.DefaultPorts;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.exceptions.ConfigurationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class GatewayControl extends ControlServiceApp {
    public GatewayControl(ServiceEnvironment environment) {
        // Defaults exitOnConfigurationCompleted to true.
        this(environment, true);
    }

    public GatewayControl(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
        super(environment, exitOnConfigurationCompleted);
    }

    public GatewayControl(ServiceEnvironment environment, boolean applyPermissions, boolean exitOnConfigurationCompleted) {
        super(environment, applyPermissions, exitOnConfigurationCompleted);
    }

    public static void main(String[] args) {
        // The anonymous factory builds each instance through the one-argument constructor.
        executeCommandWithApp(new ControlServiceAppFactory(){
            @Override
            public ControlServiceApp newInstance(ServiceEnvironment env) {
                return new GatewayControl(env);
            }
        }, args);
    }

    @Override
    protected boolean isJavaService() {
        return true;
    }

    @Override
    protected List<PortSelector> getRequiredPorts(){
        // Declares a single port named primary that cannot be remapped and must stay consistent;
        // its defaults are looked up by the service base name and can be replaced through the
        // gateway.port.defaults key.
        return ImmutableList.of(
                PortSelector.builder("primary")
                        .setIsRemappable(false)
                        .setIsConsistent(true)
                        .setDefaultPorts(DefaultPorts.getDefaultPortsForService(m_tabServiceEnvironment.getBaseName()))
                        .setDefaultPortsOverrideKey("gateway.port.defaults")
                        .build());
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
        // This uses the one-argument constructor, so internal mTLS files are written only if the
        // deployer's feature flag field gets set some other way.
        final GatewayConfigurationDeployer gatewayConfigurationDeployer = new GatewayConfigurationDeployer(m_tabServiceEnvironment);
        gatewayConfigurationDeployer.deploy(isInstall);
        // This must be assigned before the log4j2 deployer and GatewayConfiguration are built,
        // since both take it and setHttpdBindCapability reads it afterwards.
        m_configSettings = gatewayConfigurationDeployer.getAppConfig();
        Log4j2ConfigurationDeployer log4j2Deployer = m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);
        final GatewayConfiguration gatewayConfiguration = new GatewayConfiguration(m_serviceEnvironment, m_configSettings, ImmutableSet.of(log4j2Deployer));
        gatewayConfiguration.save();
    }

    @Override
    protected void preInstall() throws Exception {
        removeLocalWebDataConnectors();
    }

    @Override
    protected void installConfiguredCallback() throws Exception {
        setHttpdBindCapability();
    }

    /**
     * All three guards must pass: for example, on Linux with saas.enabled true and
     * worker0.gateway.port 443 it goes on, while a port of 8000 returns early.
     */
    private void setHttpdBindCapability() throws Exception {
        if (!Platform.isLinux()) {
            return;
        }

        // Only needed when saas or public is enabled
        if (!m_configSettings.getBoolean("saas.enabled") && !m_configSettings.getBoolean("public.enabled")) {
            return;
        }

        // Not needed for ports from 1024 up
        if (m_configSettings.getInteger("worker0.gateway.port") >= 1024) {
            return;
        }

        Path httpdPath = m_tabServiceEnvironment.getServiceDir().resolve("apache").resolve("bin").resolve("httpd");

        StringBuilder output = new StringBuilder();

        // The three-second getcap run writes its output into the builder, which is not appended
        // to, so output holds only this run's lines.
        final int result = TabProcessRunner.newInstance()
                .withCommands("/sbin/getcap", httpdPath.toString())
                .withLineProcessor(new StringSinkProcessor(output, /*append*/false))
                .execute(Duration.ofSeconds(3));

        s_logger.info(String.format("Called '/sbin/getcap %s' and returned '%d': %s", httpdPath.toString(), result, output.toString()));

        // setcap runs only when getcap succeeded and the capability is missing, so a non-zero
        // getcap result is logged and nothing else happens.
        if (result == 0 && !output.toString().contains("cap_net_bind_service+ep")) {
            s_logger.info("Setting cap_net_bind_service on httpd");

            // Setting the capability needs sudo and is given up to twenty seconds.
            final int setCapResult = TabProcessRunner.newInstance()
                    .withSudo()
                    .withCommands("/sbin/setcap", "cap_net_bind_service=+ep", httpdPath.toString())
                    .withLineProcessor(new LoggerSinkProcessor(s_logger))
                    .execute(Duration.ofSeconds(20));

            s_logger.debug("Exit value {} from setcap", setCapResult);

            // A non-zero setcap exit fails installation with FAILED_SUDO_SETCAP.
            if (setCapResult != 0) {
                throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_SUDO_SETCAP);
            }
        }
    }

    @VisibleForTesting
    public void removeLocalWebDataConnectors() throws IOException {
        Path wdcPath = m_serviceEnvironment.getDataDir().resolve("htdocs").resolve("webdataconnectors");
        Path wdcTemporaryPath = m_serviceEnvironment.getDataDir().resolve("webdataconnectors");
        Path wdcFinalPath = m_serviceEnvironment.getDataDir().resolve("legacy_local_webdataconnectors");
        // Without a connector folder there is nothing to move or document.
        if (!Files.exists(wdcPath))
            return;

        File wdcFile = wdcPath.toFile();
        // Delete the folder if it is empty
        if (wdcFile.isDirectory()
                && wdcFile.list().length == 0) {
            FileUtils.deleteQuietly(wdcFile);
            return;
        }
        // Move the folder to data folder as 'webdataconnectors'
        s_logger.info("Local Web Data Connector folder found. The folder and its contents " +
                "will be moved to " + wdcFinalPath);
        // With createDestDir false, the data directory must already exist; the folder lands at
        // dataDir/webdataconnectors, which is wdcTemporaryPath, and is then renamed to its final
        // name.
        FileUtils.moveDirectoryToDirectory(wdcFile, m_serviceEnvironment.getDataDir().toFile(), false);
        Files.move(wdcTemporaryPath, wdcFinalPath, StandardCopyOption.REPLACE_EXISTING);

        // Write a README explaining the moved WDCs
        writeWDCReadme(wdcFinalPath);
    }

    /**
     * Overwrites any existing README and encodes the text with the platform default charset.
     */
    private void writeWDCReadme(Path directoryPath) throws IOException {
        Path filePath = directoryPath.resolve("README.txt");
        StringBuilder sb = new StringBuilder();
        sb.append("Importing Web Data Connectors to Tableau Server is no longer supported. ");
        sb.append("This directory contains the WDCs that were uploaded to Tableau Server before this change.\n");
        sb.append("For details, see the documentation at ");
        sb.append("https://help.vallalor.com/current/server/en-us/datasource_wdc.htm\n");
        Files.write(filePath, sb.toString().getBytes());
    }

    @Override
    public ControlServiceApp.Commands executingCommandClassHook() {
        // The anonymous subclass adds gateway-only commands to the base command set.
        return new ControlServiceApp.Commands(this) {
            @Command(description = "Gets the SSL key passphrase")
            public void getSSLKeyPassphrase(String... args) {
                // The configuration is loaded with remote secrets so the passphrase is available,
                // and it is printed to standard output.
                final IConfigurationSettings config = loadWorkgroupConfigWithRemoteSecrets();
                System.out.println(config.getString("ssl.key.passphrase"));
            }

            @Override
            protected void deleteFirewallRule() {
                // Passing false closes the ports, and the same two guard settings apply, so
                // nothing is removed when either of them is false.
                GatewayConfigurationDeployer.configureFirewallSettings(m_tabServiceEnvironment, loadWorkgroupConfig(), false);
            }
        };
    }
}
