/*
 * Sets up and controls a Minerva service instance through the shared control-service framework.
 * main gives the command runner a factory for this app. generateExtendedConfigurationFiles does
 * the setup steps in a fixed order. First it deploys the Minerva parameter files through
 * MinervaConfigurationDeployer and makes the resulting settings the app's m_configSettings. That
 * same settings object is then used by the log4j2 deployers, the hyper client deployer, port
 * lookup and MinervaConfiguration, which writes the run script. Extra command-line commands print
 * status or values read from the workgroup configuration.
 */
package com.elverel.minerva;

import com.google.common.collect.Maps;
import com.elverel.commandline.Command;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.HyperClientConfigurationDeployer;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.tabadmin.configuration.FtlTemplateFileProcessor;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public class MinervaApp extends ControlServiceApp {

  private static final String LOG4J2_XML_FILENAME_CONTROL = "controlapp.log4j2.xml";
  private static final String LOG4J2_XML_FILENAME_CONTROL_CONSOLE = "controlapp.console.log4j2.xml";
  private static final String TEMPLATE_SUFFIX = ".ftl";

  public MinervaApp(ServiceEnvironment environment) {
    super(environment, true);
  }

  /**
   * The anonymous factory lets the shared command runner build a MinervaApp for whatever
   * environment it creates, and args pass through unchanged.
   */
  public static void main(String[] args) {
    executeCommandWithApp(new ControlServiceAppFactory() {
      @Override
      public ControlServiceApp newInstance(ServiceEnvironment environment) {
        return new MinervaApp(environment);
      }
    }, args);
  }

  /**
   * Picks the listening port in one of two ways. For the service named flowminerva it reads a
   * single setting. For every other service it indexes the primary port list by instance id. Both
   * paths throw a logged IllegalArgumentException when nothing fits.
   */
  private static int getServicePort(ServiceEnvironment serviceEnvironment,
                                    IConfigurationSettings settings) throws IllegalArgumentException {
    final String serviceName = serviceEnvironment.getBaseName();
    if ("flowminerva".equals(serviceName)) {
      // The port is read directly from the "<service>.port" setting for this service
      final String portKey = serviceName + ".port";
      // A missing key is logged and rejected before getInteger is called, so the failure names the
      // exact setting, for example flowminerva.port.
      if (!settings.containsKey(portKey)) {
        final String errorMessage = "Configuration setting for port missing: " + portKey;
        s_logger.error(errorMessage);
        throw new IllegalArgumentException(errorMessage);
      }

      return settings.getInteger(portKey);
    }

    // Each instance id selects its own entry. With ports [8000, 8001], instance 1 gets 8001.
    // Instance 2 fails the size check (2 <= 2) and throws.
    PortConfigurationExtractor portEx = new PortConfigurationExtractor(settings);
    List<Integer> ports = portEx.getPrimaryPortsForService(serviceName);

    final int instanceId = serviceEnvironment.getInstanceId();
    if (ports == null || ports.size() <= instanceId) {
      final String errorMessage =
          "No port configuration found for the minerva service with instance id = " + instanceId;
      s_logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    return ports.get(instanceId).intValue();
  }

  @Override
  protected boolean isJavaService() {
    return false;
  }

  @Override
  protected void deployCustomControlLog4j2Xml(IConfigurationSettings bootstrapConfig,
                                  IConfigurationSettings appConfig) {

    // Maps template path to output path and holds at most one entry, the chosen control-app log4j2
    // template.
    Map<Path, Path> fileMap = Maps.newHashMap();
    TabServiceEnvironment env = m_tabServiceEnvironment;
    String serviceBaseName = env.getBaseName();
    Path serviceTemplatesDir = env.getConfigTemplatesSourceDir().resolve(serviceBaseName);
    Path configTargetDir = env.getConfigTargetDir();

    // generic custom log4j2 config for control app
    String customLogConfig = LOG4J2_XML_FILENAME_CONTROL;

    String consoleLogKey = "EnableConsoleLogging";
    // Console logging is used only when the key exists and is true. An absent key or false keeps
    // the file-logging template.
    if (appConfig.containsKey(consoleLogKey) && appConfig.getBoolean(consoleLogKey)) {
      s_logger.info("Logging to console enabled");
      customLogConfig = LOG4J2_XML_FILENAME_CONTROL_CONSOLE;
    }

    // The template name gets the .ftl suffix, for example controlapp.console.log4j2.xml.ftl. If it
    // is missing, the method returns before the log file setting is stored and before anything is
    // generated.
    Path customLogConfigFile = serviceTemplatesDir.resolve(customLogConfig + TEMPLATE_SUFFIX);
    if (!customLogConfigFile.toFile().exists()) {
      s_logger.info("No custom log4j2 config file found, will use default.");
      return;
    }

    // The output is always named controlapp.log4j2.xml, so the console variant writes to the same
    // target file as the default one.
    fileMap.put(customLogConfigFile, configTargetDir
      .resolve(LOG4J2_XML_FILENAME_CONTROL));

    Path logDir = m_tabServiceEnvironment.getLogDir();

    // With base name minerva, node id node1 and instance id 0, the format gives
    // control_minerva_node1-0.log inside the log directory.
    Path logFilePath = logDir.resolve(getOutputFilename(
      "control_%s_%s-%d.log"));

    s_logger.info("Setting log file name: {}", logFilePath.toString());
    // The setting is stored in appConfig before generateConfigFiles runs, and that call receives
    // the same appConfig.
    appConfig.putString(
      "tsm.log.file_name_control", logFilePath.toString());

    s_logger.info("Deploying config files: {}", fileMap);
    new FtlTemplateFileProcessor().
      generateConfigFiles(bootstrapConfig, appConfig, fileMap);
  }

  /**
   * The order matters. m_configSettings must hold the deployed Minerva settings before the log4j2,
   * hyper client and port steps read it. The custom control log4j2 step also adds the log file
   * name to those settings.
   */
  @Override
  protected void generateExtendedConfigurationFiles(boolean isInstall)
      throws Exception {
    // Deploy the Minerva parameter files and load them into an app configuration:
    MinervaConfigurationDeployer minervaConfigDeployer = new MinervaConfigurationDeployer(
        m_tabServiceEnvironment);

    minervaConfigDeployer.deploy(isInstall);
    // Replaces the app's settings with the configuration loaded by the deployer, so every later
    // step reads the Minerva values.
    m_configSettings = minervaConfigDeployer.getAppConfig();

    Log4j2ConfigurationDeployer log4j2Deployer =
        m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);
    log4j2Deployer.deployTsmLog4j2Xml(); // Log4j2 for TSM interaction

    IConfigurationSettings bootstrapConfig = m_configurationFactory.getBootstrapConfiguration().get();
    deployCustomControlLog4j2Xml(bootstrapConfig, m_configSettings); // Log4j2 for control_service

    final HyperClientConfigurationDeployer hyperClientDeployer =
        new HyperClientConfigurationDeployer(m_tabServiceEnvironment, m_configSettings);
    hyperClientDeployer.deploy();

    // The port is resolved only after the other files are deployed. If getServicePort throws here,
    // those files stay written but no run script is saved.
    final int port = getServicePort(m_serviceEnvironment, m_configSettings);
    final MinervaConfiguration minervaConfiguration =
        new MinervaConfiguration(m_serviceEnvironment, m_configSettings, port);
    minervaConfiguration.saveRunCommandScript();
  }

  @Override
  public Commands executingCommandClassHook() {
    // Each @Command method in this anonymous Commands subclass prints one "key: value" line to
    // standard output. queryStatus adds a log line and returns the status from the base class
    // unchanged.
    return new Commands(this) {
      @Override
      protected ServiceInstanceStatus queryStatus() {
        ServiceInstanceStatus status = super.queryStatus();
        s_logger.info("Received status from {}: {}", m_serviceEnvironment.getUniqueName(),
            status.getProcessStatus().toString());
        return status;
      }

      @Command(description = "get cache password")
      public void getCachePassword(String... args) {
        // The cache and hyper commands concatenate getString directly, while the grpc commands go
        // through getStringFromWorkgroupConfigOrEmpty.
        System.out.println("cache.password: " + loadWorkgroupConfigWithRemoteSecrets().getString("redis.password"));
      }

      @Command(description = "get hyper password")
      public void getHyperPassword(String... args) {
        System.out.println("hyper.connection.init_password: " +
            loadWorkgroupConfigWithRemoteSecrets().getString("hyper.connection.init_password"));
      }

      @Command(description = "get hyper username")
      public void getHyperUsername(String... args) {
        System.out.println("hyper.connection.init_user: " + loadWorkgroupConfigWithRemoteSecrets().getString("hyper.connection.init_user"));
      }

      @Command(description = "get grpc request secret")
      public void getGrpcRequestSecret(String... args) {
        System.out.println("grpc.request.secret: " + getStringFromWorkgroupConfigOrEmpty("grpc.request.secret"));
      }

      @Command(description = "get previous grpc request secret")
      public void getPreviousGrpcRequestSecret(String... args) {
        System.out.println("previous.grpc.request.secret: " + getStringFromWorkgroupConfigOrEmpty("previous.grpc.request.secret"));
      }

      @Command(description = "get pending grpc request secret")
      public void getPendingGrpcRequestSecret(String... args) {
        System.out.println("pending.grpc.request.secret: " + getStringFromWorkgroupConfigOrEmpty("pending.grpc.request.secret"));
      }

      @Command(description = "get grpc response secret")
      public void getGrpcResponseSecret(String... args) {
        System.out.println("grpc.response.secret: " + getStringFromWorkgroupConfigOrEmpty("grpc.response.secret"));
      }

      @Command(description = "get previous grpc response secret")
      public void getPreviousGrpcResponseSecret(String... args) {
        System.out.println("previous.grpc.response.secret: " + getStringFromWorkgroupConfigOrEmpty("previous.grpc.response.secret"));
      }

      @Command(description = "get pending grpc response secret")
      public void getPendingGrpcResponseSecret(String... args) {
        System.out.println("pending.grpc.response.secret: " + getStringFromWorkgroupConfigOrEmpty("pending.grpc.response.secret"));
      }
    };
  }

  private String getStringFromWorkgroupConfigOrEmpty(String configKey) {
    // Reloads the workgroup configuration with remote secrets on every call and turns a null value
    // into an empty string.
    String configStringValue = loadWorkgroupConfigWithRemoteSecrets().getString(configKey);
    return configStringValue == null ? "" : configStringValue;
  }

  private String getOutputFilename(String format) {
    // The arguments fill the format in this order: base name, node id, then instance id. The
    // instance id fills the %d slot.
    return String.format(format,
        m_tabServiceEnvironment.getBaseName(),
        m_tabServiceEnvironment.getEnvironmentManifest().getNodeId(),
        m_tabServiceEnvironment.getInstanceId());
  }
}
