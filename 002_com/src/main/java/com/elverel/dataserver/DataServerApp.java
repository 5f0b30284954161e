/*
 * Runs the data server as a Java control service. `main` hands a factory to
 * `executeCommandWithApp`, which creates the app from its environment. During configuration,
 * `generateExtendedConfigurationFiles` deploys the data server's Tomcat settings and keeps the
 * resulting app config in `m_configSettings`. It then writes the client, logging, telemetry and
 * instrumentation setup from that config and saves the Tomcat service configuration.
 * `getRequiredPorts` later reads the same stored config. The overridden `enable` command deploys
 * the WAR before starting when the service is down.
 */
package com.elverel.dataserver;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elverel.commandline.Command;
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
import com.elverel.tabadmin.configuration.WebappConfigurationSettings;
import com.elverel.tabadmin.configuration.ports.PortSelector;

import java.util.List;

/**
 * Tableau Cluster Data Server Management System.
 *
 */
public class DataServerApp extends ControlServiceApp {
	              /**
	               * Package-private constructor used by the factory in `main`; it passes
	               * `exitOnConfigurationCompleted` as true, so the two-argument constructor also
	               * sets `m_isLicensed`.
	               */
	              DataServerApp(ServiceEnvironment environment) {
		              this(environment, true);
	}

	public DataServerApp(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
		super(environment, exitOnConfigurationCompleted);
		// Set after `super` returns, so base construction runs before the flag is true.
		m_isLicensed = true;
	}

	public DataServerApp(ServiceEnvironment environment, boolean applyPermissions, boolean exitOnConfigurationCompleted) {
		super(environment, applyPermissions, exitOnConfigurationCompleted);
		m_isLicensed = true;
	}

	public static void main(String[] args) {
		// The anonymous factory defers construction until `executeCommandWithApp` supplies an
		// environment; `args` pass through unchanged.
		executeCommandWithApp(new ControlServiceAppFactory() {
			public ControlServiceApp newInstance(ServiceEnvironment environment) {
				return new DataServerApp(environment);
			}

		}, args);
	}

	protected boolean isJavaService() { return true; }

	protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
		TabServiceEnvironment env = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);

		// Deploy configuration files
		TomcatServiceConfigurationDeployer dataServerConfigDeployer = new DataServerConfigurationDeployer(env);
		// Passes `writeProperties` as true along with the current running state. The overridden
		// `deploy` also downloads files from CFS before returning.
		dataServerConfigDeployer.deploy(isInstall, true, isServiceRunning());
		// Read only after `deploy`, which produces the app config used by every later step here.
		WebappConfigurationSettings appConfig = dataServerConfigDeployer.getAppConfig();

		// Store configuration which will be loaded by DataServerApp
		m_configSettings = appConfig;

		// Retrieve Deployers
		Log4j2ConfigurationDeployer log4j2Deployer = m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);
		// These providers read `m_configSettings`, so the assignment above must come first or they
		// would see the previous config.
		OpenTelemetryJavaConfigurationProvider otelProvider = new OpenTelemetryJavaConfigurationProvider(m_serviceEnvironment, m_configSettings);
		InstrumentationJavaConfigurationProvider instrumentationProvider = new InstrumentationJavaConfigurationProvider(m_serviceEnvironment, m_configSettings);

		// Generate configuration needed by DataServer
		HyperClientConfigurationDeployer hyperClientDeployer = new HyperClientConfigurationDeployer(env, appConfig);
		// Writes the hyper client configuration from the same app config before the Tomcat
		// configuration is saved.
		hyperClientDeployer.deploy();

		TomcatServiceConfiguration dataServerConfiguration =
				new TomcatServiceConfiguration(m_serviceEnvironment, appConfig, ImmutableSet.of(log4j2Deployer, otelProvider, instrumentationProvider));
		// Turns off free-heap release for this service before saving.
		dataServerConfiguration.setReleaseFreeHeap(false);
		dataServerConfiguration.save();
	}

	protected List<PortSelector> getRequiredPorts() {
		ImmutableList.Builder<PortSelector> listBuilder = ImmutableList.builder();
		// The service port is added only when the feature flag is true and always precedes the
		// common selectors. For example, with the flag false the list holds only the common
		// selectors.
		if (m_configSettings.getBoolean("features.DataserverGrpcDeploy")) {
			listBuilder.add(PortSelector.builder("microservice.dataServerService").build());
		}
		listBuilder.addAll(getCommonPortSelectors());
		return listBuilder.build();
	}

	protected boolean consumesAssetKeys() {
		return true;
	}

	protected boolean shouldWriteSearchServerTrustStore() { return true; }

	@Override
	public Commands executingCommandClassHook() {
		// Returns a `Commands` subclass bound to this app, so command dispatch reaches the
		// overridden `enable`.
		return new Commands(this) {
			// Deploys the war before starting when the service is not already running
			@Command(description = "Starts the service app")
			@Override
			public void enable(String... args) {
				// The WAR is deployed only when the service is stopped. The base `enable` then
				// runs in either case.
				if (!DataServerApp.this.isServiceRunning()) {
					// Builds a fresh configuration deployer from `m_tabServiceEnvironment` rather
					// than reusing the one from configuration generation.
					TomcatServiceWarDeployer warDeployer = new TomcatServiceWarDeployer(new DataServerConfigurationDeployer(m_tabServiceEnvironment));
					warDeployer.deployWar();
				}

				super.enable(args);
			}
		};
	}
}
