/*
 * Prepares the on-disk Tomcat layout for a container that hosts one or more microservice WARs. The
 * constructor adds lib to the Tomcat directories and turns the service-to-WAR map into
 * service-to-deployed-name entries, honouring a urlprefix option. deploy runs the base deployment,
 * then the optional shared logging jars, the tomcat-users file and the required stores. Conf
 * templates are layered, with the shared tomcatcontainer directory first and the service's own
 * directory on top. server.xml receives the instance port and, for some services, a generated SSL
 * connector, and cleanUpWebApps uses the deployed names to decide which webapps survive.
 */
package com.elverel.tomcatcontainer;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashBiMap;
import com.elverel.service.MicroserviceOptions;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.RegexUtils;
import com.elverel.service.helpers.TomcatServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.AppFileCustomizer;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.exceptions.ConfigurationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TomcatContainerServiceConfigurationDeployer extends TomcatServiceConfigurationDeployer {
  private static final Logger LOGGER = LoggerFactory.getLogger(TomcatContainerServiceConfigurationDeployer.class);
  public static final String TOMCAT_MANAGER_APP_NAME = "manager";
  public static final String DEFAULT_TEMPLATE_DIR = "tomcatcontainer";
  private static final String SSL_CONNECTOR_PLACEHOLDER = "<!--SSL_CONNECTOR_PLACEHOLDER-->";
  private static final String RELATIONSHIP_SERVICE_SSL_CONNECTOR_PLACEHOLDER = "<!--RELATIONSHIP_SERVICE_SSL_CONNECTOR_PLACEHOLDER-->";

  /** serviceName -> warName map */
  private Map<String, String> m_microservices;

  /** serviceName -> deployedName map. May be same as warName. */
  private final Map<String, String> m_deployedMicroserviceNames;

  /**
   * generateDeployedMicroservicesNames runs here, so a microservice path that is not an existing
   * .war file makes construction throw ConfigurationException rather than fail later during
   * deploy.
   */
  public TomcatContainerServiceConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment, Map<String, String> microservices, Map<String,MicroserviceOptions> microserviceOptions) {
    super(tabServiceEnvironment);
    m_tomcatDirectories.add("lib");
    m_microservices = microservices;
    m_deployedMicroserviceNames = generateDeployedMicroservicesNames(microservices, microserviceOptions);
  }

  @Override
  public void deploy(boolean isInstall, boolean writeProperties, boolean isServiceRunning) throws Exception {
    super.deploy(isInstall, writeProperties, isServiceRunning);

    // Logging jars are copied on a fresh install or while the service is stopped, so a
    // reconfiguration of a running service skips them. The users file and stores below are
    // deployed on every call.
    if (isInstall || !isServiceRunning) {
      if (m_tabServiceEnvironment.getManifest().getEnableLoggingJarDeployment()) {
        deploySharedLoggingJars(DEFAULT_TEMPLATE_DIR);
      } else {
        LOGGER.info("Skipping logging jar deployment because disableLoggingJarDeployment is set to true.");
      }
    }

    deployResolvedTomcatUsersConfig();

    // Deploy any stores required
    new TomcatContainerServiceStoresDeployer(m_tabServiceEnvironment, getAppConfig()).deploy();
  }

  @Override
  protected void deployWarIfInIndependentContainer() {
    // Copies the WAR during configuration only for an independent container; otherwise the enable
    // command deploys it while the service is stopped.
    if (isIndependentContainer()) {
      LOGGER.info("Deploying WAR on install as this is in a container.");
      TomcatContainerServiceWarDeployer tomcatServiceWarDeployer = new TomcatContainerServiceWarDeployer(this);
      tomcatServiceWarDeployer.deployWar();
    }
  }

  /**
   * Remove the WARs and expanded directories in the webapps folder for microservices that have been disabled.
   * Named microservices are allowed.
   * The 'manager' app is allowed.
   */
  public void cleanUpWebApps() {
    // Starts from the deployed WAR file names and adds each one's unpacked directory name, so both
    // the archive and its expanded directory survive. The manager app is kept as well, and every
    // other webapp entry is cleared.
    Set<String> microserviceFileNames = new HashSet<>(m_deployedMicroserviceNames.values());
    m_deployedMicroserviceNames.values().stream()
        .map(deployedName -> Paths.get(deployedName))
        .map(this::getUnpackedWarDirNameFromWarPath)
        .forEach(microserviceFileNames::add);
    microserviceFileNames.add(TOMCAT_MANAGER_APP_NAME);

    clearWebApps(RegexUtils.allFilesExcept(microserviceFileNames));
  }

  protected Map<String,String> getMicroservices() { return m_microservices; }
  protected Map<String, String> getDeployedMicroservicesNames() { return m_deployedMicroserviceNames; }

  /**
   * Generate serviceName -> deployedName map. If a microservice is configured with a urlprefix,
   * the name of the war file will be urlPrefix.war, otherwise, it is the original name of the war for that microservice.
   *
   */
  private Map<String, String> generateDeployedMicroservicesNames(Map<String, String> microservices, Map<String, MicroserviceOptions> microserviceOptions) {
    return microservices.entrySet().stream()
        .filter(entry -> isWarFile(Paths.get(entry.getValue())))
        .collect(Collectors.toMap(Map.Entry::getKey, e -> {
          String serviceName = e.getKey();
          // options is null for a service with no options entry, so the Optional chain yields a
          // null urlprefix and falls back to the WAR file name. For example, urlprefix reports
          // gives reports.war, and with no options a path /x/svc-1.war gives svc-1.war.
          MicroserviceOptions options = microserviceOptions.get(serviceName);

          String urlprefix = Optional.ofNullable(options)
              .map(MicroserviceOptions::getUrlprefix)
              .orElse(null);
          return Optional.ofNullable(urlprefix)
              // deployed names have ".war" extensions while urlprefixes do not, so append the extension manually.
              .map(s -> s + ".war")
              .orElse(getFileName(e.getValue()));
        }));
  }

  private static String getFileName(String pathStr) {
    return Paths.get(pathStr).getFileName().toString();
  }

  /**
   * Never returns false: it returns true or throws. The filter above therefore drops nothing
   * silently, and a missing file or a name not ending in .war aborts with FAILED_DEPLOY_WAR.
   */
  static boolean isWarFile(Path serviceWar) {
    boolean result = Files.isRegularFile(serviceWar) && serviceWar.toString().endsWith(".war");
    if (!result) {
      throw new ConfigurationException(
          ServiceEnvironmentConfigurationResult.FAILED_DEPLOY_WAR,
          "War file not found: " + serviceWar);
    }
    return result;
  }

  private void deployResolvedTomcatUsersConfig() {
    final String tomcatUsers = "tomcat-users.xml";
    Path tomcatUsersSourcePath = m_tabServiceEnvironment.getConfigDir().resolve(tomcatUsers);
    // A missing source file throws IllegalStateException, whereas a failed copy below is only
    // logged and deploy goes on.
    Preconditions.checkState(tomcatUsersSourcePath.toFile().exists(), "tomcat-users was not found");

    Path tomcatUsersDestPath = m_tabServiceEnvironment.getDataDir().resolve("conf");
    try {
      FileUtils.copyFileToDirectory(tomcatUsersSourcePath.toFile(), tomcatUsersDestPath.toFile());
    }catch (IOException e){
      LOGGER.error("could not deploy tomcat-users configuration", e);
    }

  }

  @Override
  protected void createInstanceSpecificServerXmlFile(Path sourceConfigDir, Path targetDir, int pid) throws IOException {
    String serviceName = m_tabServiceEnvironment.getBaseName();
    PortConfigurationExtractor portConfiguration = new PortConfigurationExtractor(getAppConfig());
    int port = portConfiguration.getPrimaryPortForServiceInstance(serviceName, pid);
    // The template carries an empty port attribute. For a primary port of 8080, the literal
    // port="" becomes port="8080" in every line that contains it.
    String basePort = "port=\"" + "\"";
    String newPort =  "port=\"" + Long.toString(port) + "\"";

    LOGGER.debug("Swapping {} baseport {} with newport {}", serviceName, basePort, newPort);
    populatePlaceholderFile(sourceConfigDir, targetDir, basePort, newPort);
  }

  private void populatePlaceholderFile(Path sourceConfigDir, Path targetDir, String basePort, String newPort) throws IOException {

    String microservicesSSLConnector = "";
    String sslConnectorPlaceholder = "";
    String serviceName = m_tabServiceEnvironment.getManifest().getBaseName();

    // Only the service matching APIGATEWAY gets its own secure connector; relationship and
    // interactive services share the relationship-service connector, and any other service gets
    // none.
    if (ServiceConfiguration.APIGATEWAY.getServiceName().equals(serviceName)) {
      microservicesSSLConnector = getServiceSSLConnector(serviceName);
      sslConnectorPlaceholder = SSL_CONNECTOR_PLACEHOLDER;
    } else if (ServiceConfiguration.RELATIONSHIPSERVICE.getServiceName().equals(serviceName) || ServiceConfiguration.INTERACTIVE.getServiceName().equals(serviceName)) {
      microservicesSSLConnector = getRelationshipServiceSSLConnector();
      sslConnectorPlaceholder = RELATIONSHIP_SERVICE_SSL_CONNECTOR_PLACEHOLDER;
    }

    final String basePortFinal = basePort;
    final String newPortFinal = newPort;
    final String microservicesSSLConnectorFinal = microservicesSSLConnector;
    final String sslConnectorPlaceholderFinal = sslConnectorPlaceholder;

    AppConfigUtils.populatePlaceholderFile(new AppFileCustomizer(sourceConfigDir.resolve("server.xml"), targetDir.resolve("server.xml")){
      @Override
      public String replace(String line){
        // replace treats both arguments as literal text, not as regular expression or
        // replacement patterns.
        line = line.replace(basePortFinal, newPortFinal)
                .replace(sslConnectorPlaceholderFinal, microservicesSSLConnectorFinal);
        return line;
      }
    });
  }

  private String getServiceSSLConnector(final String service) {
    String tomcatSSLConnector = "";
    try {
      // For example, service svc with service.instance_id 2 reads the key svc_2.secure.port. Any
      // exception while reading settings or building the connector is logged, and the empty string
      // is returned, so the placeholder is replaced with nothing.
      final String servicePortKey = service + "_" + getAppConfig().getInteger("service.instance_id") + ".secure.port";
      final int orchestratorInternalPort = getAppConfig().getInteger(servicePortKey);
      tomcatSSLConnector = TomcatSSLConnector.build(orchestratorInternalPort,
              getAppConfig().getString(service + ".ssl.path.truststore"),
              getAppConfig().getString(service + ".ssl.truststore.password"),
              getAppConfig().getString(service + ".ssl.path.keystore"),
              getAppConfig().getString(service + ".ssl.key.passphrase"),
              getAppConfig().getString("ssl.protocols"),
              getAppConfig().getString("ssl.ciphersuite"));
      LOGGER.debug("Tomcat SSL Connector generation succeeded for {} service at port {}.", service, orchestratorInternalPort);
    }
    catch (Exception e) {
      LOGGER.error("Tomcat SSL Connector generation failed for {} service.", service, e);
    }

    return tomcatSSLConnector;
  }

  private String getRelationshipServiceSSLConnector() {
    String tomcatSSLConnector = "";
    try {
      // The feature flag defaults to false. When it is on, the interactive service uses its own
      // base name for the internal port key but still reads the relationshipservice SSL settings.
      final boolean isInternalGraphQLEndpointEnabled = getAppConfig().getBoolean("features.InternalGraphQLEndpoint", false);
      final String serviceName = m_tabServiceEnvironment.getManifest().getBaseName();

      // If internal graphql endpoint is enabled and service is relationship or interactive then only configure ssl
      if(isInternalGraphQLEndpointEnabled
              && (serviceName.equals(ServiceConfiguration.RELATIONSHIPSERVICE.getServiceName())
              || serviceName.equals(ServiceConfiguration.INTERACTIVE.getServiceName()))) {
          final String servicePortKey = serviceName + "_" + getAppConfig().getInteger("service.instance_id") + ".internal.port";
          final int relationshipServiceInternalPort = getAppConfig().getInteger(servicePortKey);
          tomcatSSLConnector = TomcatSSLConnector.build(relationshipServiceInternalPort,
                  getAppConfig().getString("relationshipservice.ssl.path.truststore"),
                  getAppConfig().getString("relationshipservice.ssl.truststore.password"),
                  getAppConfig().getString("relationshipservice.ssl.path.keystore"),
                  getAppConfig().getString("relationshipservice.ssl.key.passphrase"),
                  getAppConfig().getString("ssl.protocols"),
                  getAppConfig().getString("ssl.ciphersuite"));
          LOGGER.debug("Tomcat SSL Connector generation succeeded for relationship service at port {}.", relationshipServiceInternalPort);
      }
    }
    catch (Exception e) {
      LOGGER.error("Tomcat SSL Connector generation failed for relationship service.", e);
    }

    return tomcatSSLConnector;
  }

  /**
   * For the Tomcat files in conf/, first copy the templates from tomcatcontainer then again from the service to enable the service to
   * override the defaults
   */
  @Override
  protected void populateTomcatConfDirectory() {
    Path sourceTemplateDir = m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve(m_serviceName).resolve("template").resolve("conf");
    Path defaultSourceTemplateDir = m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve(DEFAULT_TEMPLATE_DIR).resolve("template").resolve("conf");
    Path targetDir = m_tabServiceEnvironment.getDataDir().resolve("conf");
    Path sourceConfigDir = m_tabServiceEnvironment.getConfigTargetDir();
    try {
      // The defaults are copied first, so service-specific files with the same name overwrite
      // them; the service template directory is optional.
      FileUtils.copyDirectory(defaultSourceTemplateDir.toFile(), targetDir.toFile());
      if (sourceTemplateDir.toFile().exists()) {
        FileUtils.copyDirectory(sourceTemplateDir.toFile(), targetDir.toFile());
      }

      // Runs only after both copies, so the files it writes into targetDir are not overwritten by
      // template content.
      createInstanceSpecificConfFiles(sourceConfigDir, targetDir);
    } catch (IOException e) {
      // Any IOException from the copies or from the instance files becomes a
      // ConfigurationException with FAILED_WRITE_SERVICE_CONF_FILES.
      throw new ConfigurationException(
          ServiceEnvironmentConfigurationResult.FAILED_WRITE_SERVICE_CONF_FILES,
          "Creating process specific files failed: " + e.getMessage(),
          e);
    }
  }

  @Override
  protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
    HashBiMap<Path, Path> pathMap = HashBiMap.create();

    Path defaultServiceTemplatesDir = m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve(DEFAULT_TEMPLATE_DIR);
    Path configTargetDir = m_tabServiceEnvironment.getConfigTargetDir();

    Map<Path,Path> defaultPathMap = createConfigTemplateAndTargetPaths(defaultServiceTemplatesDir, configTargetDir);
    Map<Path, Path> servicePathMap = super.getConfigTemplateAndTargetPaths();

    // The order matters: forcePut replaces the value for a repeated template key and also drops
    // any entry that already targets the same path. A service template writing the same target as
    // a default one therefore wins, and the default mapping is discarded.
    forcePutAll(pathMap, defaultPathMap);
    forcePutAll(pathMap, servicePathMap);

    if(m_tabServiceEnvironment.getManifest().getRequiresLicense()) {
      // Added only when the manifest requires a license, and it displaces any earlier mapping to
      // the same tableau.lic target.
      pathMap.forcePut(getTableauLicTemplPath(), configTargetDir.resolve("tableau.lic"));
    }

    return pathMap;
  }

  /**
   * putAll on a BiMap throws when a value is already bound to another key; this loop uses forcePut
   * so later entries overwrite instead.
   */
  private static <K, V> void forcePutAll(HashBiMap<K,V> biMap, Map<K, V> map) {
    for(Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
      biMap.forcePut(e.getKey(), e.getValue());
    }
  }
}
