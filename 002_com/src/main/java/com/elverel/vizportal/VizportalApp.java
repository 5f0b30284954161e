/*
 * Defines the control app for the vizportal service: main builds it through an anonymous factory,
 * hands the command-line arguments to executeCommandWithApp, and then exits the process. When
 * configuration files are generated, a VizportalConfigurationDeployer runs first, and its updated
 * settings replace m_configSettings. The log4j2, OpenTelemetry, instrumentation and hyper client
 * steps, and the saved service configuration, therefore all read the deployed settings. The
 * boolean overrides switch on base-class behaviours, getRequiredPorts lists the service's named
 * ports ahead of the common ones, and the enable command deploys the war before starting when the
 * service is not running.
 */
package com.elverel.vizportal;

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
 * Provides application level operations for the vizportal application.
 */
public class VizportalApp extends ControlServiceApp {
  /**
   * Package-private constructor used by main's factory; it passes true for
   * exitOnConfigurationCompleted.
   */
  VizportalApp(ServiceEnvironment environment) {
    this(environment, true);
  }

  public VizportalApp(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
    super(environment, exitOnConfigurationCompleted);
    // Both public constructors set m_isLicensed only after the base constructor has finished.
    m_isLicensed = true;
  }

  public VizportalApp(ServiceEnvironment environment, boolean applyPermissions, boolean exitOnConfigurationCompleted) {
    super(environment, applyPermissions, exitOnConfigurationCompleted);
    m_isLicensed = true;
  }

  public static void main(String[] args) {
    // Starts at 1 so that if the command throws, the finally block exits with a failure status.
    int exitStatus = 1;
    try {
      executeCommandWithApp(new ControlServiceAppFactory() {
        @Override
        public ControlServiceApp newInstance(ServiceEnvironment environment) {
          return new VizportalApp(environment);
        }
      }, args);
      exitStatus = 0;
    } finally {
      // Runs whether the command returns or throws, so the process always ends; status 0 only when the command returned.
      System.exit(exitStatus);
    }
  }

  @Override
  protected boolean isJavaService() {
    return true;
  }

  @Override
  protected boolean deployMessageBusConfigurations() {
    return true;
  }

  @Override
  protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
    // One environment wrapper is built here and shared by the vizportal config deployer and the
    // hyper client deployer.
    TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);

    // Configure the Vizportal.
    TomcatServiceConfigurationDeployer vizportalConfigDeployer =
      new VizportalConfigurationDeployer(tabServiceEnvironment, m_configSettings);
    // The second argument is writeProperties. The third tells the deployer whether the service is
    // up, and the deployer redeploys shared logging jars and microservice wars only on install or
    // when the service is stopped.
    vizportalConfigDeployer.deploy(isInstall, true, isServiceRunning());
    // Use the settings as updated by the deploy from here on.
    WebappConfigurationSettings appConfig = vizportalConfigDeployer.getAppConfig();
    // Must come before the log4j2 deployer and the two providers are built, because they read
    // m_configSettings and would otherwise get the settings from before the deploy.
    m_configSettings = appConfig;

    Log4j2ConfigurationDeployer log4j2Deployer = m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);

    OpenTelemetryJavaConfigurationProvider otelProvider = new OpenTelemetryJavaConfigurationProvider(m_serviceEnvironment, m_configSettings);
    InstrumentationJavaConfigurationProvider instrumentationProvider = new InstrumentationJavaConfigurationProvider(m_serviceEnvironment, m_configSettings);

    HyperClientConfigurationDeployer hyperClientDeployer = new HyperClientConfigurationDeployer(tabServiceEnvironment, appConfig);
    hyperClientDeployer.deploy();


    // The three providers go in as one immutable set alongside appConfig; Guava's ImmutableSet.of
    // throws on a null element, so each must be non-null.
    TomcatServiceConfiguration vizportalConfiguration = new TomcatServiceConfiguration(m_serviceEnvironment, appConfig,
      ImmutableSet.of(log4j2Deployer, otelProvider, instrumentationProvider));
    vizportalConfiguration.setReleaseFreeHeap(false);
    vizportalConfiguration.save();

  }

  @Override
  protected List<PortSelector> getRequiredPorts() {
    ImmutableList.Builder<PortSelector> listBuilder = ImmutableList.builder();
    // ImmutableList keeps insertion order, so these seven named selectors always come before the
    // common selectors added next.
    listBuilder.add(
        PortSelector.builder("authentication").build(),
        PortSelector.builder("authorization").build(),
        PortSelector.builder("maintenance").build(),
        PortSelector.builder("publishing").build(),
        PortSelector.builder("monolith_grpc").build(),
        PortSelector.builder("microservice.extensions").build(),
        PortSelector.builder("recommendations").build());
    listBuilder.addAll(getCommonPortSelectors());
    return listBuilder.build();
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
    // Returns an anonymous Commands subclass bound to this app that changes only enable.
    return new Commands(this) {

      @Command(description = "Starts the service app")
      @Override
      public void enable(String... args) {
        // If we're enabling, we need to make sure the service has been deployed.
        if (!isServiceRunning()) {
          // A fresh config deployer is created just to give to the war deployer, and its deploy is
          // not called here, so no CFS download or customization runs on this path.
          TomcatServiceWarDeployer warDeployer = new TomcatServiceWarDeployer(
            new VizportalConfigurationDeployer(m_tabServiceEnvironment, m_configSettings));
          warDeployer.deployWar();
        }

        // Then run the base class's enable.
        super.enable(args);
      }
    };
  }
}
