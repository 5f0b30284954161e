package com.elverel.service.helpers;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.AppFirewallManager;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.FtlTemplateFileProcessor;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.configuration.WebappConfigurationSettings;
import com.elverel.tabadmin.configuration.cfs.CfsClientHelper;
import com.elverel.tabadmin.exceptions.ConfigurationException;
import com.elverel.tabadmin.util.CfsConfigurations;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;
import com.elverel.tabadmin.util.RemoteConfigSecretsHelper;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates the service configuration from FreeMarker templates.  The configuration values are
 * used to open the firewall, and to write app properties files to the config directory.
 */
public class ServiceConfigurationDeployer {

  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceConfigurationDeployer.class);
  private final TabServiceEnvironment m_tabServiceEnvironment;
  private final String m_serviceName;
  /**
   * Stays null until getAppConfig first runs. After that it is reused, so later changes to
   * templates or secrets are not picked up by this instance.
   */
  private WebappConfigurationSettings m_appConfig;

  /**
   * Standard constructor.
   * @param tabServiceEnvironment global service environment
   */
  public ServiceConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment)
  {
    this.m_tabServiceEnvironment = Preconditions.checkNotNull(tabServiceEnvironment, "tabServiceEnvironment must not be null");

    this.m_serviceName = tabServiceEnvironment.getBaseName();
  }

  /**
   * Perform the deployment of the application properties file.
   */
  public void deploy(boolean isInstall) throws Exception {
    // Properties are written by default.
    deploy(isInstall, true);
  }

  /**
   * Perform the deployment of the application properties file.
   *
   * @param writeProperties if true, writes the properties file
   */
  public void deploy(boolean isInstall, boolean writeProperties) throws Exception {
    IConfigurationSettings appConfig = getAppConfig();
    // Both keystores live under service.keystores.dir. Each is fetched only when its CFS key has a
    // value.
    if (appConfig.getBoolean("features.SecureSecretStorage")) {
      Path secureStorageKeystore = Paths.get(appConfig.getString("service.keystores.dir"), "tableauserver.jks");
      Path secureToksStorageKeystore = Paths.get(appConfig.getString("service.keystores.dir"), "tableauserver.tks");
      getFileFromCFSIfNecessary(CfsConfigurations.CFS_SSOS_KEYSTORE_FILE, secureStorageKeystore);
      getFileFromCFSIfNecessary(CfsConfigurations.CFS_SSOS_TOKS_KEYSTORE_FILE, secureToksStorageKeystore);
    }

    // When false, only the properties file is skipped. The keystore fetch above still runs.
    if (writeProperties) {
      writePropertiesFile(m_serviceName);
    }
  }

  private WebappConfigurationSettings createAppConfig() {

    // Generating the files also returns the merged settings, including secrets added by the
    // customizer.
    IConfigurationSettings appConfig = new FtlTemplateFileProcessor()
      .generateConfigFiles(m_tabServiceEnvironment, getConfigTemplateAndTargetPaths(), Optional.of(getConfigCustomizerWithSecrets()));

    return new WebappConfigurationSettings(m_tabServiceEnvironment, appConfig);
  }

  /**
   * Loads the app config for the current service once and caches it.  Subclasses can override the customizer
   * to apply any pre-processing steps before loading the config file.
   */
  public WebappConfigurationSettings getAppConfig() {
    if (m_appConfig == null)
    {
      m_appConfig = createAppConfig();
    }

    return m_appConfig;
  }

  /**
   * Creates the firewall manager for the given config.
   * @return firewall manager
   */
  protected AppFirewallManager getFirewallManager(IConfigurationSettings appConfig) {
    return AppFirewallManager.newInstance(appConfig, m_tabServiceEnvironment);
  }

  /**
   * Opens the firewall if both firewall management options are enabled.  If either of the
   * options is false, then we do not have a program to add to the firewall.
   *
   * @throws ConfigurationException if opening the firewall fails
   */
  protected void configureFirewallSettings() {
    IConfigurationSettings appConfig = getAppConfig();
    // Both flags must be true. A missing key counts as false.
    if (getBooleanOrDefaultToFalse(appConfig, "features.TsmFirewallManagement") &&
      getBooleanOrDefaultToFalse(appConfig, "install.firewall.allowedprograms.manage"))
    {
      try {
        getFirewallManager(appConfig).open();
      } catch (Exception e) {
        // Any failure to open is reported as FAILED_OPEN_FIREWALL, with the original exception
        // kept as the cause.
        throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_OPEN_FIREWALL,
          String.format("Adding firewall exception for %s failed: %s", m_serviceName, e.getMessage()), e);
      }
    }
  }

  /**
   * Deploy the JMX access and password files and the JMX keystore.
   */
  protected void deployJmxFiles() throws Exception {
    // Deploy the JMX configuration and password files.
    new JmxConfigurationDeployer(m_tabServiceEnvironment, m_appConfig, JmxConfigurationDeployer.RunAsUserType.TABSVC_USER).deployAccessAndPasswordFiles();
    // Both calls here read the m_appConfig field directly, not getAppConfig, so getAppConfig or
    // deploy must have run first.
    JmxKeystoreDeployer.deployKeystore(m_tabServiceEnvironment, m_appConfig);
  }

  /**
   * Checks a configuration key for true value, returning false if the key does not
   * exist or if its value is false.
   * @param appConfig application config file
   * @param configKey key name for the configuration value
   * @return true if the key exists and is true.
   */
  boolean getBooleanOrDefaultToFalse(IConfigurationSettings appConfig, String configKey) {
    return (!appConfig.containsKey(configKey)) ? false : appConfig.getBoolean(configKey);
  }

  /**
   * Gets a map of template paths to target paths for the templates in the service's
   * template folder.  The target path keeps the template's path relative to the
   * template folder.
   * @return a template file to output path map
   */
  protected Map<Path, Path> getConfigTemplateAndTargetPaths() {

    String serviceBaseName = m_tabServiceEnvironment.getBaseName();

    Path serviceTemplatesDir = m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve(serviceBaseName);
    Path configTargetDir = m_tabServiceEnvironment.getConfigTargetDir();

    return createConfigTemplateAndTargetPaths(serviceTemplatesDir, configTargetDir);
  }

  /**
   * Creates a map of template to target config paths.  Each template's path relative to the
   * template directory is resolved against the target directory, with the file extension removed.
   *
   * @param templateDir directory containing the templates
   * @param targetDir directory to write the generated config files to
   * @return path map
   */
  public static Map<Path, Path> createConfigTemplateAndTargetPaths(Path templateDir, Path targetDir) {
    // HashMap: iteration order is not the template order. An empty template directory gives an
    // empty map.
    Map<Path, Path> pathMap = Maps.newHashMap();
    Collection<File> templateFiles = AppConfigUtils.getTemplateFilesFromDirectory(templateDir);

    for (File templateFile : templateFiles) {

      Path templatePath = templateFile.toPath();
      Path templateRelativePath = templateDir.relativize(templatePath);

      Path targetPath = targetDir.resolve(templateRelativePath);
      // Only the last extension is removed. For example, templates/conf/app.yml.ftl under
      // templateDir becomes targetDir/conf/app.yml.
      targetPath = targetPath.resolveSibling(FilenameUtils.removeExtension(targetPath.getFileName().toString()));

      pathMap.put(templatePath, targetPath);
    }

    return pathMap;
  }

  /**
   * Customizer to apply extra configuration during config generation.
   * @return customizer
   */
  protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer() {
    return Optional.empty();
  }

  /**
   * Writes a properties file with values from the appconfig and other misc locations.
   * The properties file contains sections for jdbc, logging, query limit, and other stuff.
   *
   * @param serviceName service name
   */
  public void writePropertiesFile(String serviceName) {

    try {
      WebappConfigurationSettings appConfig = getAppConfig();

      // We have a global app config for all services, but parts of it are written into the individual .properties
      // files for each service.  These comprise a mix of global values which are retrieved by every service, and service-specific
      // values.  For each service, we load the base file from the config target directory, then add our values to it, using the
      // appropriate service-specific value.  So backgrounder gets backgrounder.querylimit, others get vizqlserver.querylimit.
      Path targetDirectory = m_tabServiceEnvironment.getConfigTargetDir();

      Path templatePropertiesFile = targetDirectory.resolve("workgroup.yml");
      // Values below are layered over workgroup.yml. A null from appConfig keeps the file's value,
      // and getAdditionalProperties, applied later, overrides any of them.
      IConfigurationSettings properties = CryptoWorkgroupFile.load(templatePropertiesFile);

      properties.put("native_api.logid", serviceName);
      putIfNewValueNotNull(properties, "native_api.log.level", appConfig.getNativeApiLogLevel());
      // Only the exact name "backgrounder" uses its own limit. Every other service uses the
      // vizqlserver limit.
      String queryLimitConfigKey = "backgrounder".equals(serviceName) ? "backgrounder.querylimit" : "vizqlserver.querylimit";
      putIfNewValueNotNull(properties, "native_api.querylimit", appConfig.get(queryLimitConfigKey));
      // Set jdbc pool size
      putIfNewValueNotNull(properties, "jdbc.wg.connections", appConfig.getJdbcConnections());
      putIfNewValueNotNull(properties, "jdbc.wg.idle_connections", appConfig.getJdbcIdleConnections());
      // Set values for directory purge
      putIfNewValueNotNull(properties, "purge_directories.directories", appConfig.getPurgeDirectories());

      // Add values from custom service configs.
      properties.putAll(getAdditionalProperties());

      // Put service attributes
      AppConfigUtils.putServiceAttributesToProperties(properties, serviceName, appConfig);

      // Write them to properties file.
      AppConfigUtils.writeAppPropertiesFile(targetDirectory.resolve(serviceName + ".properties"), properties);
    } catch (Exception e) {

      // Any failure, including loading workgroup.yml, is reported as FAILED_WRITE_PROPERTY_FILES.
      throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_WRITE_PROPERTY_FILES,
        "Writing " + serviceName + " property files failed: " + e.getMessage(), e);
    }
  }

  /**
   * Adds the value to the property map only if its new value is not null.  Helper method.
   * @param map property map
   * @param key key name
   * @param value possibly-null value for the key field
   */
  private void putIfNewValueNotNull(Map<String, Object> map, String key, Object value) {
    // A null value leaves any existing entry for the key untouched.
    if (value != null) {
      map.put(key, value);
    }
  }

  /**
   * Copies a file from CFS to the target path, only if the given cfs key is in the current installation-scoped config file.
   *
   * Given 'cfsKey' is non-empty if its value is found in the application config file.
   *
   * @param cfsKey cfs key to fetch from the cfs and to use as the filename
   * @param rootDirectoryKey key of the root directory in the app config file
   * @param directoryKeys keys of directories to join to the root directory as path segments
   */
  protected void getFileFromCFSIfNecessary(CfsConfigurations cfsKey, String rootDirectoryKey, String... directoryKeys) {
    getFileFromCFSIfNecessary(getAppConfig(), cfsKey, rootDirectoryKey, directoryKeys);
  }

  /**
   * Copies a file from CFS to the target path, only if the given cfs key is in the current installation-scoped config file.
   *
   * Given 'cfsKey' is non-empty if its value is found in the appConfig config file.
   *
   * @param cfsKey cfs key to fetch from the cfs and to use as the filename
   * @param rootDirectoryKey key of the root directory in the app config file
   * @param directoryKeys keys of directories to join to the root directory as path segments
   */
  protected void getFileFromCFSIfNecessary(IConfigurationSettings configSettings, CfsConfigurations cfsKey, String rootDirectoryKey, String... directoryKeys) {
    String fileId = configSettings.getString(cfsKey.toString());
    // A missing or empty file id returns before the path is resolved, so the directory keys need
    // not exist in that case.
    if (Strings.isNullOrEmpty(fileId)) {
      LOGGER.debug("Skipping file download. No file exists in CFS for key: " + cfsKey);
      return;
    }

    Path path;
    try {
      path = resolveMultiConfigKeyPath(configSettings, rootDirectoryKey, directoryKeys);
    } catch (Exception e) {
      LOGGER.error("Failed to construct target path for cfs key " + cfsKey);
      // Only unchecked exceptions can reach here, so the rethrow needs no throws clause.
      throw e;
    }

    getFileFromCFSIfNecessary(configSettings, cfsKey, path);
  }

  /**
   * Copies a file from CFS to the target path, only if the given cfs key is in the current installation-scoped config file.
   *
   * As CFS can contain a 0 length file, we can't just check the file's contents. Instead we look in the app config file.
   * Given 'cfsKey' is non-empty if its value is found in the application config file.
   *
   * @param cfsKey cfs key to fetch from the cfs and to use as the filename
   * @param targetPath path to save the file
   */
  protected void getFileFromCFSIfNecessary(CfsConfigurations cfsKey, Path targetPath) {
    getFileFromCFSIfNecessary(getAppConfig(), cfsKey, targetPath);
  }

  /**
   * Copies a file from CFS to the target path, only if the given cfs key is in the current installation-scoped config file.
   *
   * As CFS can contain a 0 length file, we can't just check the file's contents. Instead we look in the app config file.
   * Given 'cfsKey' is non-empty if its value is found in the appConfig config file.
   *
   * @param cfsKey cfs key to fetch from the cfs and to use as the filename
   * @param targetPath path to save the file
   */
  protected void getFileFromCFSIfNecessary(IConfigurationSettings configSettings, CfsConfigurations cfsKey, Path targetPath) {
    CfsClientHelper.getFileFromCFSIfNecessary(cfsKey, targetPath, configSettings, m_tabServiceEnvironment);
  }

  /**
   * Resolves a path given a rootKey and a list of directory keys.  The entries of
   * directoryKeys are replaced with their config values.
   * @param rootDirectoryKey key of the root directory in the app config file
   * @param directoryKeys keys of directories to join to the root directory as path segments
   * @return the resolved path
   */
  @VisibleForTesting
  protected Path resolveMultiConfigKeyPath(
    IConfigurationSettings configSettings, String rootDirectoryKey, String... directoryKeys) {
    // Each entry of the caller's array is overwritten in place with its config value, so the array
    // holds values, not keys, afterwards.
    for (int i = 0; i < directoryKeys.length; i++) {
      directoryKeys[i] = configSettings.getString(directoryKeys[i]);
    }
    // For example, a root value of /data with segment values a and b gives /data/a/b.
    return Paths.get(configSettings.getString(rootDirectoryKey), directoryKeys);
  }

  /**
   * Returns values to add to the service .properties file in the config directory
   * @return map of property values for the service.properties file.
   */
  protected Map<String, Object> getAdditionalProperties() {
    return Collections.emptyMap();
  }

  protected TabServiceEnvironment getTabServiceEnvironment() {
    return m_tabServiceEnvironment;
  }

  protected String getServiceName() {
    return m_serviceName;
  }

  protected Path getTableauLicTemplPath() {
    return m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve("license").resolve("tableau.lic.ftl");
  }

  protected IServiceConfigCustomizer getConfigCustomizerWithSecrets() {
    return new IServiceConfigCustomizer() {
        @Override
        public void customize(IConfigurationSettings config) {
          // Add secrets from config service.
          IConfigurationSettings emptyConfig = ConfigurationSettingsImpl.newConfigurationSettings();
          IConfigurationSettings remoteConfig = RemoteConfigSecretsHelper.addRemoteConfigSecretsToConfig(emptyConfig);
          // Secrets are gathered into an empty config and then merged in. The subclass customizer
          // runs after the merge, so it sees the secrets and can override them.
          config.mergeWith(remoteConfig);
          // Apply any additional customizers
          getServiceConfigCustomizer().ifPresent(c -> c.customize(config));
        }
      };
  }

}
