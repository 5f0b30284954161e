package com.elverel.service.helpers;

import com.elverel.environment.ContainerEnvironmentInfo;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.AppFileCustomizer;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.exceptions.ConfigurationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deploys the configuration of a service that runs as a web application in its own Tomcat. The
 * service's data directory is the Tomcat base (catalina.base): its conf, logs, temp, webapps and
 * work directories are created there, conf is filled from the service's templates
 * (templates/&lt;service&gt;/template/conf) and gets the server.xml generated into the config
 * directory, with this instance's primary port put into its empty port attribute.
 */
public class TomcatServiceConfigurationDeployer extends JavaServiceConfigurationDeployer {
  private static final Logger LOGGER = LoggerFactory.getLogger(TomcatServiceConfigurationDeployer.class);
  static final String WEBAPPS_DIR = "webapps";
  static final String WAR_EXTENSION = ".war";
  private static final String SERVER_XML = "server.xml";
  private static final String EMPTY_PORT = "port=\"\"";

  protected final TabServiceEnvironment m_tabServiceEnvironment;
  protected final String m_serviceName;
  /** The directories created under the Tomcat base; subclasses may add to them. */
  protected final List<String> m_tomcatDirectories = new ArrayList<>();

  public TomcatServiceConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment) {
    super(tabServiceEnvironment);
    m_tabServiceEnvironment = tabServiceEnvironment;
    m_serviceName = tabServiceEnvironment.getBaseName();
    m_tomcatDirectories.add("conf");
    m_tomcatDirectories.add("logs");
    m_tomcatDirectories.add("temp");
    m_tomcatDirectories.add(WEBAPPS_DIR);
    m_tomcatDirectories.add("work");
  }

  /**
   * Generates the configuration and properties files and the JMX files, then prepares the Tomcat
   * base. On install inside an independent service container the WAR is deployed at once, since no
   * later enable runs there while the service is stopped.
   */
  public void deploy(boolean isInstall, boolean writeProperties, boolean isServiceRunning) throws Exception {
    super.deploy(isInstall, writeProperties);
    createTomcatDirectories();
    populateTomcatConfDirectory();
    if (isInstall) {
      deployWarIfInIndependentContainer();
    }
  }

  /** Deploys the service's WAR when this service runs alone in its own container. */
  protected void deployWarIfInIndependentContainer() {
    if (isIndependentContainer()) {
      LOGGER.info("Deploying WAR on install as this is in a container.");
      new TomcatServiceWarDeployer(this).deployWar();
    }
  }

  protected boolean isIndependentContainer() {
    return ContainerEnvironmentInfo.isIndependentServiceContainer();
  }

  /** The name the service's WAR is deployed under, without ".war". */
  protected String getWarBaseName() {
    return m_serviceName;
  }

  /** The Tomcat base of the service. */
  protected Path getTomcatBaseDir() {
    return m_tabServiceEnvironment.getDataDir();
  }

  protected Path getWebAppsDir() {
    return getTomcatBaseDir().resolve(WEBAPPS_DIR);
  }

  private void createTomcatDirectories() {
    try {
      for (String directory : m_tomcatDirectories) {
        Files.createDirectories(getTomcatBaseDir().resolve(directory));
      }
    } catch (IOException e) {
      throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_WRITE_SERVICE_CONF_FILES,
          "Creating the Tomcat directories of " + m_serviceName + " failed: " + e.getMessage(), e);
    }
  }

  /**
   * Copies the service's Tomcat conf templates into the Tomcat base, then writes the instance's
   * own files there.
   */
  protected void populateTomcatConfDirectory() {
    Path sourceTemplateDir = m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve(m_serviceName).resolve("template").resolve("conf");
    Path targetDir = getTomcatBaseDir().resolve("conf");
    try {
      if (Files.isDirectory(sourceTemplateDir)) {
        FileUtils.copyDirectory(sourceTemplateDir.toFile(), targetDir.toFile());
      }
      createInstanceSpecificConfFiles(m_tabServiceEnvironment.getConfigTargetDir(), targetDir);
    } catch (IOException e) {
      throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_WRITE_SERVICE_CONF_FILES,
          "Creating process specific files failed: " + e.getMessage(), e);
    }
  }

  /** Writes the files of this instance (its server.xml) from the generated configuration. */
  protected void createInstanceSpecificConfFiles(Path sourceConfigDir, Path targetDir) throws IOException {
    if (Files.exists(sourceConfigDir.resolve(SERVER_XML))) {
      createInstanceSpecificServerXmlFile(sourceConfigDir, targetDir, m_tabServiceEnvironment.getInstanceId());
    } else {
      LOGGER.debug("No generated {} for {}; the template's is kept.", SERVER_XML, m_serviceName);
    }
  }

  /** Writes server.xml with the primary port of instance {@code pid} in its empty port attribute. */
  protected void createInstanceSpecificServerXmlFile(Path sourceConfigDir, Path targetDir, int pid) throws IOException {
    int port = new PortConfigurationExtractor(getAppConfig()).getPrimaryPortForServiceInstance(m_serviceName, pid);
    String newPort = "port=\"" + port + "\"";
    AppConfigUtils.populatePlaceholderFile(new AppFileCustomizer(sourceConfigDir.resolve(SERVER_XML), targetDir.resolve(SERVER_XML)) {
      @Override
      public String replace(String line) {
        return line.replace(EMPTY_PORT, newPort);
      }
    });
  }

  /**
   * Copies the logging jars shared by the web applications (templates/&lt;templateDir&gt;/template/lib)
   * into the lib directory of the Tomcat base.
   */
  protected void deploySharedLoggingJars(String templateDir) throws IOException {
    Path sourceDir = m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve(templateDir).resolve("template").resolve("lib");
    if (!Files.isDirectory(sourceDir)) {
      LOGGER.info("No shared logging jars in {}", sourceDir);
      return;
    }
    Path targetDir = getTomcatBaseDir().resolve("lib");
    Files.createDirectories(targetDir);
    try (DirectoryStream<Path> jars = Files.newDirectoryStream(sourceDir, "*.jar")) {
      for (Path jar : jars) {
        FileUtils.copyFileToDirectory(jar.toFile(), targetDir.toFile());
      }
    }
  }

  /**
   * Deletes the WARs and directories of the webapps directory whose names match the regular
   * expression.
   */
  public void clearWebApps(String fileNameRegex) {
    Pattern pattern = Pattern.compile(fileNameRegex);
    File[] entries = getWebAppsDir().toFile().listFiles();
    if (entries == null) {
      return;
    }
    for (File entry : entries) {
      if (pattern.matcher(entry.getName()).matches()) {
        LOGGER.info("Removing {} from the webapps of {}", entry.getName(), m_serviceName);
        FileUtils.deleteQuietly(entry);
      }
    }
  }

  /** The directory Tomcat unpacks a WAR into: its file name without the extension. */
  protected String getUnpackedWarDirNameFromWarPath(Path warPath) {
    return FilenameUtils.removeExtension(warPath.getFileName().toString());
  }
}
