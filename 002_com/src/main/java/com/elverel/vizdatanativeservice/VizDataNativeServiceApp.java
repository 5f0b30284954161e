/*
 * Control app for a service that runs as a native executable rather than a Java service. main
 * gives ControlServiceApp.executeCommandWithApp a factory, and the base class builds this app from
 * the environment it has set up. During configuration generation, the app renders the service's
 * YAML config through VizDataNativeServiceConfigurationDeployer and adopts the settings the
 * deployer produced. It then looks up this instance's primary port in those settings and writes
 * the run script through VizDataNativeServiceConfiguration. It also adds commands that print
 * selected workgroup config values, with remote secrets loaded, to standard output.
 */
package com.elverel.vizdatanativeservice;

import com.google.common.collect.ImmutableList;
import com.elverel.commandline.Command;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.ports.PortSelector;

import java.util.List;

public class VizDataNativeServiceApp extends ControlServiceApp
{

    public VizDataNativeServiceApp(ServiceEnvironment environment)
    {
        super(environment, true);
    }

    public static void main(String[] args)
    {
        // An anonymous factory is used so that construction waits until the base class has built
        // the ServiceEnvironment for the parsed command.
        ControlServiceApp.executeCommandWithApp(new ControlServiceAppFactory() {
            @Override
            public ControlServiceApp newInstance(ServiceEnvironment environment)
            {
                return new VizDataNativeServiceApp(environment);
            }
        }, args);
    }

    @Override
    protected boolean isJavaService()
    {
        return false; // vizdataservice is a native executable
    }

    @Override
    protected List<PortSelector> getRequiredPorts()
    {
        // Declares two named ports. The "primary" one is the port
        // generateExtendedConfigurationFiles later resolves and passes to the executable with -p.
        return ImmutableList.<PortSelector>of(PortSelector.builder("primary").build(), 
                                            PortSelector.builder("grpc_health_check").build());
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception
    {
        // The deployer is built on m_tabServiceEnvironment, and deploy(isInstall) must finish
        // before getAppConfig is read below.
        VizDataNativeServiceConfigurationDeployer vizdatanativeserviceConfigDeployer =
            new VizDataNativeServiceConfigurationDeployer(m_tabServiceEnvironment);
        vizdatanativeserviceConfigDeployer.deploy(isInstall);

        // Replaces m_configSettings with the deployer's settings, so the port lookup that follows
        // and later uses of the field see the freshly deployed configuration.
        m_configSettings = vizdatanativeserviceConfigDeployer.getAppConfig();
        PortConfigurationExtractor portConfig = new PortConfigurationExtractor(m_configSettings);

        // generate the run command scripts
        int port = portConfig.getPrimaryPortForServiceInstance(m_serviceEnvironment.getBaseName(),
                                                                     m_serviceEnvironment.getInstanceId());
        // The port resolved from this instance's base name and id goes into the run script's
        // command line, so changing the port lookup changes how the service is launched.
        new VizDataNativeServiceConfiguration(m_serviceEnvironment, m_configSettings, port)
                .saveRunCommandScript();


    }

    @Override
    public Commands executingCommandClassHook()
    {
        // Each @Command method takes no notice of its arguments and prints one line of the form
        // "key: value" for a fixed workgroup config key.
        return new Commands(this)
        {
            @Command(description = "get grpc request secret")
            public void getGrpcRequestSecret(String... args)
            {
                System.out.println("grpc.request.secret: " + getStringFromWorkgroupConfigOrEmpty("grpc.request.secret"));
            }

            @Command(description = "get previous grpc request secret")
            public void getPreviousGrpcRequestSecret(String... args)
            {
                System.out.println("previous.grpc.request.secret: " + getStringFromWorkgroupConfigOrEmpty("previous.grpc.request.secret"));
            }

            @Command(description = "get pending grpc request secret")
            public void getPendingGrpcRequestSecret(String... args)
            {
                System.out.println("pending.grpc.request.secret: " + getStringFromWorkgroupConfigOrEmpty("pending.grpc.request.secret"));
            }

            @Command(description = "get grpc response secret")
            public void getGrpcResponseSecret(String... args)
            {
                System.out.println("grpc.response.secret: " + getStringFromWorkgroupConfigOrEmpty("grpc.response.secret"));
            }

            @Command(description = "get previous grpc response secret")
            public void getPreviousGrpcResponseSecret(String... args)
            {
                System.out.println("previous.grpc.response.secret: " + getStringFromWorkgroupConfigOrEmpty("previous.grpc.response.secret"));
            }

            @Command(description = "get pending grpc response secret")
            public void getPendingGrpcResponseSecret(String... args)
            {
                System.out.println("pending.grpc.response.secret: " + getStringFromWorkgroupConfigOrEmpty("pending.grpc.response.secret"));
            }

            @Command(description = "get hyper connection init password")
            public void getHyperConnectionInitPassword(String... args)
            {
                System.out.println("hyper.connection.init_password: " + getStringFromWorkgroupConfigOrEmpty("hyper.connection.init_password"));
            }

            @Command(description = "get redis password")
            public void getRedisPassword(String... args)
            {
                System.out.println("redis.password: " + getStringFromWorkgroupConfigOrEmpty("redis.password"));
            }
        };
    }

    /**
     * Loads the workgroup config, with remote secrets, again on every call. A missing key (null)
     * prints as an empty string, so the output reads "redis.password: " rather than
     * "redis.password: null".
     */
    private String getStringFromWorkgroupConfigOrEmpty(String configKey) {
        String configStringValue = loadWorkgroupConfigWithRemoteSecrets().getString(configKey);
        return (configStringValue == null) ? "" : configStringValue;
    }
}
