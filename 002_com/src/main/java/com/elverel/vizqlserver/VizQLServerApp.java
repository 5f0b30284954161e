/*
 * Runs the vizqlserver process under the control-service framework: main passes a factory to
 * executeCommandWithApp, which builds this app and dispatches the command-line command to the
 * Commands object supplied here. The enable command deploys the war before running the base
 * enable. The stop command asks a running process to drain its sessions over gRPC, but only while
 * the orderly-shutdown feature is on. Configuration generation deploys the service's config files
 * and stores the resulting app config in m_configSettings. getRequiredPorts reads that field to
 * decide which extra ports to request, including the gRPC control port that stop later looks up by
 * the same name.
 */
package com.elverel.vizqlserver;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.vallalor.grpc.interceptors.authentication.ISecretKeySupplier;
import com.elverel.commandline.Command;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.HyperClientConfigurationDeployer;
import com.elverel.service.helpers.InstrumentationJavaConfigurationProvider;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.service.helpers.OpenTelemetryJavaConfigurationProvider;
import com.elverel.service.helpers.TomcatServiceConfiguration;
import com.elverel.service.helpers.TomcatServiceConfigurationDeployer;
import com.elverel.service.helpers.TomcatServiceWarDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.WebappConfigurationSettings;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.vizqlserver.grpc.ControlAppGrpc;

import io.grpc.StatusRuntimeException;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

public class VizQLServerApp extends ControlServiceApp {

    /**
     * Port name shared by getRequiredPorts, which requests the port, and stop, which resolves the
     * port assigned to this instance under the same name.
     */
    private static final String CONTROL_SERVICE_GRPC = "control_app_grpc";
    /**
     * Feature flag that gates both the stop-time drain and the request for the gRPC control port;
     * stop reads it from the workgroup config and getRequiredPorts reads it from m_configSettings.
     */
    private static final String ORDERLY_SHUTDOWN_FEATURE = "features.VQLSessionDrainBeforeShutdown";
    private static final String EPS_STATIC_SERVER = "eps.static_server";
    private static final String EPS_WEB_AUTHORING_FEATURE = "features.EPSWebAuthoring";

    public VizQLServerApp(ServiceEnvironment environment) {
        // Defaults exitOnConfigurationCompleted to true.
        this(environment, true);
    }

    VizQLServerApp(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
        super(environment, exitOnConfigurationCompleted);
        // Set after the super call, so it overrides whatever the base constructor left in
        // m_isLicensed; all three constructors end with this flag true.
        m_isLicensed = true;
    }

    public VizQLServerApp(ServiceEnvironment environment, boolean applyPermissions, boolean exitOnConfigurationCompleted) {
        super(environment, applyPermissions, exitOnConfigurationCompleted);
        m_isLicensed = true;
    }

    public static void main(String[] args) {
        // The anonymous factory lets the shared executeCommandWithApp construct a VizQLServerApp
        // for whatever environment it supplies.
        executeCommandWithApp(new ControlServiceAppFactory() {
            @Override
            public ControlServiceApp newInstance(ServiceEnvironment environment) {
                return new VizQLServerApp(environment);
            }
        }, args);
    }

    @Override
    public ControlServiceApp.Commands executingCommandClassHook() {
        return new ControlServiceApp.Commands(this) {

            @Command(description = "Stops the service process")
            public void stop(String... args) {
                final IConfigurationSettings workgroupConfig = loadWorkgroupConfig();
                // With the feature off, stop returns without draining and logs only at debug
                // level.
                if(!workgroupConfig.getBoolean(ORDERLY_SHUTDOWN_FEATURE)) {
                    s_logger.debug("Orderly Shutdown not enabled");
                    return;
                }

                s_logger.info("Stopping vizqlserver");
                final PortConfigurationExtractor portConfigurationExtractor = new PortConfigurationExtractor(workgroupConfig);
                // Resolves this instance's port for the control gRPC name, which getRequiredPorts
                // requests only while the same flag is on.
                final int assignedPort = portConfigurationExtractor.getPortForServiceInstance(
                        ServiceConfiguration.VIZQLSERVER.getServiceName(),
                        CONTROL_SERVICE_GRPC,
                        m_serviceEnvironment.getInstanceId());

                // The drain deadline is the manifest's disable timeout minus a small padding.
                int padToEnsureCleanup = 2; // two seconds to make sure we clean up grpc process
                int disableTimeoutSeconds = m_serviceEnvironment.getManifest().getDisableTimeoutSeconds();
                // Example: a 30-second disable timeout gives a 28-second drain deadline; a timeout
                // of 2 seconds or less gives 0 or below, and the drain is skipped.
                int deadlineSeconds = disableTimeoutSeconds - padToEnsureCleanup;
                if(deadlineSeconds <= 0) {
                    s_logger.info("Skipping stop command - disable timeout too short: {} seconds", disableTimeoutSeconds);
                    return;
                }
                // Failures in client setup and in the drain call are logged inside
                // initiateDrainMode rather than thrown from stop.
                initiateDrainMode(assignedPort, deadlineSeconds);
            }

            @Override
            @Command(description = "Starts the service app")
            public void enable(String... args) {
                if (!isServiceRunning()) {
                    //deploy the war file only if the service is not already running
                    TomcatServiceWarDeployer warDeployer = new TomcatServiceWarDeployer(
                            new VizQLServerConfigurationDeployer(m_tabServiceEnvironment));
                    warDeployer.deployWar();
                }
                // The base enable runs whether or not the war was deployed above.
                super.enable(args);
            }

        };
    }

    /**
     * Builds a client for the local control port, using secrets from the workgroup config loaded
     * with remote secrets, then makes one blocking drain call bounded by deadlineSeconds.
     */
    private void initiateDrainMode(int assignedPort, int deadlineSeconds) {
        final IConfigurationSettings secretsConfig = loadWorkgroupConfigWithRemoteSecrets();
        ControlAppGrpc.Builder builder = ControlAppGrpc.builder();
        try {
            // setSecrets calls both suppliers immediately and throws IllegalArgumentException if
            // either secret is null or empty; the catch below then logs the error and returns
            // before any channel is opened.
            builder.setPort(assignedPort).setSecrets(
                    new ISecretKeySupplier() {
                        @Override
                        public String getRequestSecretKey() {
                            return secretsConfig.getString("grpc.request.secret");
                        }

                        @Override
                        public String getResponseSecretKey() {
                            return secretsConfig.getString("grpc.response.secret");
                        }
                    })
                    .setDrainDeadline(Duration.ofSeconds(deadlineSeconds));
        } catch(IllegalArgumentException e) {
            s_logger.error("Unable to create grpc client", e);
            return;
        }

        s_logger.debug("Sending stop request over grpc to port {}", assignedPort);
        // try-with-resources closes the client, which shuts down its channel at once, whether
        // drain succeeds or throws.
        try(final ControlAppGrpc client = builder.build()) {
            s_logger.info("Starting to drain sessions from {}", m_serviceEnvironment.getIdentity());
            client.drain();
        } catch(StatusRuntimeException e) {
            s_logger.info("Unable to make grpc call for drain request", e);
        } catch(IOException e) {
            s_logger.info("Unable to communicate over grpc to run-vizqlserver for drain request", e);
        }
    }

    @Override
    protected boolean isJavaService() {
        return true;
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
        // A fresh TabServiceEnvironment wraps m_serviceEnvironment for the deployers, while the
        // enable command uses m_tabServiceEnvironment instead.
        final TabServiceEnvironment env = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
        final TomcatServiceConfigurationDeployer vizqlServerConfigDeployer = new VizQLServerConfigurationDeployer(env);
        // Passes writeProperties as true and the current running state of the service.
        vizqlServerConfigDeployer.deploy(isInstall, true, isServiceRunning());

        final WebappConfigurationSettings appConfig = vizqlServerConfigDeployer.getAppConfig();
        // Replaces m_configSettings with the deployed app config, so the Log4j2 deployer, both
        // Java configuration providers and getRequiredPorts all read the same settings.
        m_configSettings = appConfig;

        final Log4j2ConfigurationDeployer log4j2Deployer = m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);
        final OpenTelemetryJavaConfigurationProvider otelProvider =
                new OpenTelemetryJavaConfigurationProvider(m_serviceEnvironment, m_configSettings);
        final InstrumentationJavaConfigurationProvider instrumentationProvider =
                new InstrumentationJavaConfigurationProvider(m_serviceEnvironment, m_configSettings);

        final HyperClientConfigurationDeployer hyperClientDeployer =
            new HyperClientConfigurationDeployer(env, appConfig);
        // The hyper client configuration is deployed before the Tomcat service configuration is
        // saved.
        hyperClientDeployer.deploy();

        // The Log4j2 deployer and the OpenTelemetry and instrumentation providers are handed to
        // the Tomcat configuration as one immutable set.
        final TomcatServiceConfiguration serviceConfiguration = new TomcatServiceConfiguration(
                m_serviceEnvironment,
                appConfig,
                ImmutableSet.of(log4j2Deployer, otelProvider, instrumentationProvider));

        // don't release free heap
        serviceConfiguration.setReleaseFreeHeap(false);

        serviceConfiguration.save();
    }

    @Override
    protected List<PortSelector> getRequiredPorts() {
        final ImmutableList.Builder<PortSelector> listBuilder = ImmutableList.builder();
        listBuilder.addAll(getCommonPortSelectors());
        // Reads m_configSettings rather than the workgroup config, so the requested ports follow
        // whatever app config was last assigned to that field.
        if (m_configSettings.getBoolean(ORDERLY_SHUTDOWN_FEATURE)) {
            listBuilder.add(PortSelector.builder(CONTROL_SERVICE_GRPC).build());
        }
        // The EPS static server port is requested only while web authoring is enabled.
        if (m_configSettings.getBoolean(EPS_WEB_AUTHORING_FEATURE)) {
            listBuilder.add(PortSelector.builder(EPS_STATIC_SERVER).build());
        }
        return listBuilder.build();
    }

    @Override
    protected boolean consumesAssetKeys() {
        return true;
    }

    /**
     * Whether a search-server truststore should be written for this service.
     * @return true
     */
    @Override
    protected boolean shouldWriteSearchServerTrustStore() {
        return true;
    }

}
