/*
 * Runs the backgrounder as a Java control service. main hands executeCommandWithApp a factory,
 * which builds the app once a ServiceEnvironment is available. Configuration generation runs in a
 * fixed order: BackgrounderConfigurationDeployer runs first, and its app config is wrapped in
 * WebappConfigurationSettings and stored in m_configSettings. That settings object then feeds the
 * log4j2, OpenTelemetry and instrumentation providers, the Hyper client deployer and finally the
 * Tomcat configuration that is saved. The enable command deploys the war just before starting, and
 * only when the service is not already running.
 */
package com.elverel.backgrounder;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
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
import com.elverel.service.helpers.TomcatServiceWarDeployer;
import com.elverel.tabadmin.configuration.WebappConfigurationSettings;
import com.elverel.tabadmin.configuration.ports.PortSelector;

import java.util.List;

public class BackgrounderApp extends ControlServiceApp {

  /**
   * @param serviceEnvironment builds {@link BackgrounderApp}
   */
  BackgrounderApp(ServiceEnvironment serviceEnvironment) {
    // Delegates with exitOnConfigurationCompleted set to true, so a configuration command ends the
    // process normally; main's factory uses this package-private constructor.
    this(serviceEnvironment, true);
  }

  /**
   * @param serviceEnvironment builds {@link BackgrounderApp}
   * @param exitOnConfigurationCompleted - exit normally after running a configuration command
   */
  public BackgrounderApp(ServiceEnvironment serviceEnvironment, boolean exitOnConfigurationCompleted) {
    super(serviceEnvironment, exitOnConfigurationCompleted);
    // Sets m_isLicensed to true after the superclass constructor has run, and the delegating
    // constructor above reaches this path too.
    m_isLicensed = true;
  }

  /**
   * @param serviceEnvironment builds {@link BackgrounderApp}
   * @param applyConfigurationPermissions - to apply config permissions within app upon config
   * @param exitOnConfigurationCompleted - exit normally after running a configuration command
   */
  public BackgrounderApp(ServiceEnvironment serviceEnvironment, boolean applyConfigurationPermissions,
      boolean exitOnConfigurationCompleted) {
    super(serviceEnvironment, applyConfigurationPermissions, exitOnConfigurationCompleted);
    // Sets the licensed flag here as well, so every construction path leaves m_isLicensed true.
    m_isLicensed = true;
  }

  public static void main(String[] args) {
    // The anonymous factory defers construction until executeCommandWithApp has a
    // ServiceEnvironment to pass in.
    executeCommandWithApp(new ControlServiceAppFactory() {
      @Override
      public ControlServiceApp newInstance(ServiceEnvironment serviceEnvironment) {
        return new BackgrounderApp(serviceEnvironment);
      }
    }, args);
  }

  /**
   * The backgrounder is a Java service.
   */
  @Override
  protected boolean isJavaService() {
    return true;
  }

  @Override
  protected void generateExtendedConfigurationFiles(boolean isSetup) throws Exception {
    TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);

    // let's start by having the configuration deployer generate what it can
    final BackgrounderConfigurationDeployer configDeployer = new BackgrounderConfigurationDeployer(tabServiceEnvironment);
    // The deployer must run first because its getAppConfig result feeds every later step; the
    // third argument reports whether the service is running right now.
    configDeployer.deploy(isSetup, true, this.isServiceRunning());

    WebappConfigurationSettings appConfig = new WebappConfigurationSettings(tabServiceEnvironment, configDeployer.getAppConfig());
    // m_configSettings must be assigned before the next three statements, since the log4j2,
    // OpenTelemetry and instrumentation providers all read it.
    m_configSettings = appConfig;
    Log4j2ConfigurationDeployer log4j2ConfigurationDeployer =
      m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);
    final OpenTelemetryJavaConfigurationProvider otlpAgentConfigurationProvider =
      new OpenTelemetryJavaConfigurationProvider(m_serviceEnvironment, m_configSettings);
    final InstrumentationJavaConfigurationProvider instrumentationConfigurationProvider =
      new InstrumentationJavaConfigurationProvider(m_serviceEnvironment, m_configSettings);

    // Deploy Hyper client configuration
    HyperClientConfigurationDeployer hyperConfigDeployer = new HyperClientConfigurationDeployer(tabServiceEnvironment, appConfig);
    // Receives the same appConfig object that was stored in m_configSettings.
    hyperConfigDeployer.deploy();

    // Write out the tomcat configuration file(s)
    final TomcatServiceConfiguration backgrounderConfiguration =
      new TomcatServiceConfiguration(m_serviceEnvironment, appConfig, ImmutableSet.of(log4j2ConfigurationDeployer,
        otlpAgentConfigurationProvider,
        instrumentationConfigurationProvider));
    // The flag is set before save so the written Tomcat configuration reflects it.
    backgrounderConfiguration.setReleaseFreeHeap(false);
    backgrounderConfiguration.save();
  }

  @Override
  protected List<PortSelector> getRequiredPorts() {
    // Prepare the port selectors for the Java service app.
    List<PortSelector> backgrounderAppPortSelectors =
        Lists.newArrayList(
            PortSelector.builder("recommendations.trainer").build(),
            PortSelector.builder("grpc").build()
        );
    // Common selectors come first, followed by "recommendations.trainer" and "grpc", and the
    // returned list is immutable.
    return new ImmutableList.Builder<PortSelector>()
        .addAll(getCommonPortSelectors())
        .addAll(backgrounderAppPortSelectors)
        .build();
  }

  @Override
  protected boolean consumesAssetKeys() {
    return true;
  }

  @Override
  protected boolean shouldWriteSearchServerTrustStore() {
    return true;
  }

  @Override
  public Commands executingCommandClassHook() {
    return new Commands(this) {
      @Override
      @Command(description = "Starts the service app")
      public void enable(String... args) {
        // Skipping the war deployment when the service is up avoids replacing it under a live
        // service; super.enable runs in both cases.
        if (!BackgrounderApp.this.isServiceRunning()) {
          // deploy the war right before bringing the service up if it isn't already running
          final TomcatServiceWarDeployer warDeployer =
            new TomcatServiceWarDeployer(new BackgrounderConfigurationDeployer(m_tabServiceEnvironment));
          warDeployer.deployWar();
        }

        super.enable(args);
      }
    };
  }

}
