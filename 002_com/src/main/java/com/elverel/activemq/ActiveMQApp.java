/*
 * Runs ActiveMQ as a non-Java control service, with main handing executeCommandWithApp a factory
 * for this app and the command-line arguments. Configuration generation deploys the server
 * keystore and truststore, then the ActiveMQ configuration files, then writes run and stop scripts
 * from the freshly deployed settings. The disable command runs the generated stop script under a
 * time limit before the inherited disable logic.
 */
package com.elverel.activemq;

import com.google.common.collect.ImmutableList;
import com.elverel.commandline.Command;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.ActiveMQServerKeystoreDeployer;
import com.elverel.service.helpers.ActiveMQServerTruststoreDeployer;
import com.elverel.tabadmin.configuration.ports.PortSelector;

import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;

/**
 * Encapsulates runtime control for ActiveMQ
 *
 * This app is capable of updating and installing ActiveMQ server
 * configuration and keys. It is also capable of starting and stopping the
 * ActiveMQ service.
 *
 */
public class ActiveMQApp extends ControlServiceApp {
    /**
     * Base name of the ActiveMQ launcher; ActiveMQConfiguration uses it as a folder under the
     * service dir and, with .bat appended on Windows, as the file in its bin folder.
     */
    public static final String EXECUTABLE_NAME = "activemq";
    /**
     * Timeout in milliseconds for the stop script watchdog in disable, i.e. 30 seconds, after
     * which the watchdog kills the script process.
     */
    public static final int WAIT_TIME_TO_STOP = 30000;

    public ActiveMQApp(ServiceEnvironment environment) {
        super(environment, true);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String ... args) {
        executeCommandWithApp(new ControlServiceAppFactory() {
            @Override
            public ControlServiceApp newInstance(ServiceEnvironment environment) {
                return new ActiveMQApp(environment);
            }
        }, args);
    }

    @Override
    protected boolean isJavaService() {
        return false;
    }

    @Override
    protected List<PortSelector> getRequiredPorts() {
        return ImmutableList.of(
                PortSelector.builder("primary").build(),
                PortSelector.builder("openwire").build());
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
        // set up keystore and truststore
        try {
            // A failure of either deployer is only logged, so configuration deployment below still
            // runs; both deployers see m_configSettings as it was before it is replaced by the
            // deployed config.
            new ActiveMQServerKeystoreDeployer(m_serviceEnvironment, m_configSettings).deployKeyStores();
            new ActiveMQServerTruststoreDeployer(m_serviceEnvironment, m_configSettings).deployTruststore();
            s_logger.info("ActiveMQ Server Keystore and Truststore Deployment Succeeded");
        } catch (Exception e) {
            s_logger.error("ActiveMQ Server Keystore and Truststore Deployment Failed", e);
        }

        ActiveMQConfigurationDeployer configDeployer =
                new ActiveMQConfigurationDeployer(m_tabServiceEnvironment);
        configDeployer.deploy(isInstall);
        // Replaced before the script writer is built, so the scripts read activemqserver.vmopts
        // from the just-deployed settings.
        m_configSettings = configDeployer.getAppConfig();
        new ActiveMQConfiguration(m_serviceEnvironment, m_configSettings).saveRunCommandScript();
    }

    /**
     * Gets command class of ControlApp whose disable command runs the generated stop script
     * @return a customized {@link Commands} instance for ActiveMQApp
     */
    @Override
    public Commands executingCommandClassHook() {
        return new Commands(this) {
            @Command(description="Stops the service app")
            @Override
            public void disable(String ... args) {
                s_logger.info("Stopping {}", m_serviceEnvironment.getBaseName());

                // Same path ActiveMQConfiguration writes its stop script to: the data dir plus
                // stop-, the instance name and the platform command file extension.
                CommandLine cmdLine = new CommandLine(m_tabServiceEnvironment.getDataDir()
                        .resolve(String.format("stop-%s%s",
                                m_tabServiceEnvironment.getInstanceName(), Services.getCmdFileExtension()))
                        .toString());
                DefaultExecutor executor = new DefaultExecutor();
                executor.setWatchdog(new ExecuteWatchdog(WAIT_TIME_TO_STOP));

                // If execute throws, this keeps its -1 initial value, so the logged exit code is
                // -1 in that case.
                int exitValue = -1;
                try {
                    exitValue = executor.execute(cmdLine);
                } catch (Exception e) {
                    s_logger.error("Failed to disable service. Exit code: {}. Detailed message: {}.",
                            exitValue, e.getMessage());
                }

                // Runs whether the stop script succeeded, failed or timed out.
                super.disable(args);
            }
        };
    }
}
