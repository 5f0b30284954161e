/*
 * Runs a Tomcat-hosted Java service whose settings come from the environment manifest. The
 * constructors read the microservice map, the per-microservice options and the extra port names,
 * and the overridden hooks pass them to the rest of the control flow. Configuration generation
 * hands these maps to a TomcatContainerServiceConfigurationDeployer, stores the resulting app
 * config in m_configSettings, and saves the Tomcat service configuration with logging,
 * OpenTelemetry and instrumentation providers. Port selection builds one selector per microservice
 * and per additional port. The enable and uninstall commands remove stale or all webapps before
 * delegating to the base commands.
 */
package com.elverel.tomcatcontainer;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elverel.commandline.Command;
import com.elverel.service.MicroserviceOptions;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.InstrumentationJavaConfigurationProvider;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.service.helpers.OpenTelemetryJavaConfigurationProvider;
import com.elverel.service.helpers.TomcatServiceConfiguration;
import com.elverel.service.helpers.TomcatServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.WebappConfigurationSettings;
import com.elverel.tabadmin.configuration.ports.PortSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TomcatContainerApp extends ControlServiceApp {
  private final static String MICROSERVICE_PORT_TYPE_PREFIX = "microservice.";

  /**
   * Maps each service name to its resolved WAR location. It is used both to build the deployer and
   * to name one port type per microservice.
   */
  Map<String, String> m_microservices;
  Map<String, MicroserviceOptions> m_microserviceOptions;
  /**
   * Extra port type names from the manifest. The field is never null after construction, because
   * getRequiredPorts streams it without a check.
   */
  List<String> m_additionalPorts;

  /**
   * Read from the manifest in the single-argument constructor and returned unchanged by
   * shouldWriteSearchServerTrustStore.
   */
  private boolean m_shouldWriteSearchServerTrustStore;

  public TomcatContainerApp(ServiceEnvironment serviceEnvironment) {
    super(serviceEnvironment);
    m_isLicensed = m_serviceEnvironment.getManifest().getRequiresLicense();
    m_shouldWriteSearchServerTrustStore = m_serviceEnvironment.getManifest().isWriteSearchServerTrustStore();
    m_microservices = Services.resolveMicroservicesInEnvironment(m_serviceEnvironment, m_serviceEnvironment.getManifest().getMicroservices());
    m_microserviceOptions = m_serviceEnvironment.getManifest().getMicroserviceOptions();
    m_additionalPorts = m_serviceEnvironment.getManifest().getAdditionalPorts();
    // A manifest without additional ports yields null here. Replacing it with an empty list lets
    // getRequiredPorts add nothing instead of failing.
    if (m_additionalPorts == null) {
      m_additionalPorts = new ArrayList<>();
    }
  }

  /**
   * Allows disabling of applying of permissions on files modified as part
   * of the service.
   */
  public TomcatContainerApp(
      ServiceEnvironment serviceEnvironment,
      boolean applyPermissions,
      boolean exitOnConfig) {
    super(serviceEnvironment, applyPermissions, exitOnConfig);
    m_microservices = Services.resolveMicroservicesInEnvironment(m_serviceEnvironment, m_serviceEnvironment.getManifest().getMicroservices());
    m_microserviceOptions = m_serviceEnvironment.getManifest().getMicroserviceOptions();
    m_additionalPorts = m_serviceEnvironment.getManifest().getAdditionalPorts();
    if (m_additionalPorts == null) {
      m_additionalPorts = new ArrayList<>();
    }
  }

  /**
   * The anonymous factory builds one TomcatContainerApp for the resolved environment, and
   * executeCommandWithApp runs the command selected by args against it.
   */
  public static void main(String[] args) {
    executeCommandWithApp(new ControlServiceAppFactory() {
      @Override
      public ControlServiceApp newInstance(ServiceEnvironment serviceEnvironment) {
        return new TomcatContainerApp(serviceEnvironment);
      }
    }, args);
  }

  @Override
  protected boolean isJavaService() {
    return true;
  }

  @Override
  protected boolean consumesAssetKeys() {
    // credentialsservice is the only custom java service (also those that inherit from TomcatContainerApp) that needs
    // to consume asset keys.
    if (m_serviceEnvironment.getManifest().getBaseName().equals("credentialsservice")) {
      return true;
    }

    return false;
  }

  @Override
  protected boolean shouldWriteSearchServerTrustStore() {
    return m_shouldWriteSearchServerTrustStore;
  }

    @Override
  protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
    TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
    TomcatServiceConfigurationDeployer tomcatServiceConfigDeployer =
        new TomcatContainerServiceConfigurationDeployer(tabServiceEnvironment, m_microservices, m_microserviceOptions);
    // Passing the live running state lets the deployer choose steps by it, for example skipping
    // the logging-jar copy when an already installed service is running.
    tomcatServiceConfigDeployer.deploy(isInstall, true, isServiceRunning());

    WebappConfigurationSettings appConfig = tomcatServiceConfigDeployer.getAppConfig();
    // Assigned before the providers below are built, because each of them takes m_configSettings;
    // building them first would give them whatever the field held earlier.
    m_configSettings = appConfig;

    // Declare log4j2 configuration deployer (for custom properties)
    Log4j2ConfigurationDeployer log4j2Deployer =
        m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);

    // Create the OpenTelemetry configuration object
    OpenTelemetryJavaConfigurationProvider otelProvider =
            new OpenTelemetryJavaConfigurationProvider(m_serviceEnvironment, m_configSettings);

    // Create the Tableau Instrumentation Layer configuration object
    InstrumentationJavaConfigurationProvider instrumentationProvider =
            new InstrumentationJavaConfigurationProvider(m_serviceEnvironment, m_configSettings);

    // Initialize the Tomcat service configuration object, including the OpenTelemetry configuration object
    TomcatServiceConfiguration tomcatServiceConfiguration = new TomcatServiceConfiguration(m_serviceEnvironment, appConfig, ImmutableSet.of(log4j2Deployer, otelProvider, instrumentationProvider));
    // Saves only after all three providers are attached; nothing is written if any earlier deploy
    // step throws.
    tomcatServiceConfiguration.save();
  }

  @Override
  protected List<PortSelector> getRequiredPorts() {
    // The list is ordered as microservice ports, then additional ports, then the common selectors.
    // A microservice named reports gives the port type microservice.reports, while an additional
    // port name is used without a prefix.
    return ImmutableList.<PortSelector>builder().addAll(
        m_microservices.keySet().stream()
            .map(microserviceName -> {
              PortSelector.ConfigurablePortSelector portSelector =
                  PortSelector.builder(MICROSERVICE_PORT_TYPE_PREFIX + microserviceName);
              return portSelector.build();
            }).collect(Collectors.toList())
    ).addAll(
        m_additionalPorts.stream()
            .map(additionalPort -> {
              PortSelector.ConfigurablePortSelector portSelector =
                  PortSelector.builder(additionalPort);
              return portSelector.build();
            })
            .collect(Collectors.toList())
    ).addAll(getCommonPortSelectors())
    .build();
  }

  @Override
  public Commands executingCommandClassHook() {
    // The anonymous Commands subclass overrides only enable and uninstall; every other command
    // keeps the base Commands behavior.
    return new Commands(this) {
      @Command(description = "Starts the service app")
      @Override
      public void enable(String... args) {
        TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);

        // Built from the same maps as configuration generation, so the webapps that cleanUpWebApps
        // keeps match the configured microservices.
        TomcatContainerServiceConfigurationDeployer tomcatServiceConfigDeployer =
            new TomcatContainerServiceConfigurationDeployer(tabServiceEnvironment, TomcatContainerApp.this.m_microservices, TomcatContainerApp.this.m_microserviceOptions);

        // Delete the WARs for previously enabled services that are no longer enabled.
        tomcatServiceConfigDeployer.cleanUpWebApps();

        // The WAR is copied only while the service is stopped. For a running service, only the
        // stale webapps are removed before the base enable runs.
        if (!TomcatContainerApp.this.isServiceRunning()) {
          TomcatContainerServiceWarDeployer tomcatServiceWarDeployer = new TomcatContainerServiceWarDeployer(tomcatServiceConfigDeployer);
          tomcatServiceWarDeployer.deployWar();
        }

        super.enable(args);
      }

      @Command(description = "Uninstalls the service environment.")
      @Override
      public void uninstall(String... args) {
        TomcatServiceConfigurationDeployer tomcatServiceConfigDeployer =
            new TomcatServiceConfigurationDeployer(TabServiceEnvironment.newEnvironment(m_serviceEnvironment));
        // The pattern matches every name, unlike cleanUpWebApps, which keeps the enabled services
        // and the manager app; the base uninstall runs only after this clearing.
        tomcatServiceConfigDeployer.clearWebApps(".*");
        super.uninstall(args);
      }
    };
  }
}
