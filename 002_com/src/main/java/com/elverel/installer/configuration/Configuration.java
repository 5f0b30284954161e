/*
 * Turns the installer's command-line arguments and a few environment variables into a flat map of
 * string keys to string values, exposed through IConfiguration. The constructor does all the work
 * once. JewelCli parses the arguments into the private IConfigArgs interface, the directories are
 * checked and normalized, and each value is written under a dotted key. putIfPresent skips empty
 * strings and zero ints, so an absent key means unset. After that the map is only read through
 * getProperty and keySet, and watching is not supported. toString shows only the whitelisted keys
 * and masks every other value.
 */
package com.elverel.installer.configuration;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.sun.jna.Platform;
import com.elverel.productversion.ProductVersion;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

import uk.co.flamingpenguin.jewel.cli.ArgumentValidationException;
import uk.co.flamingpenguin.jewel.cli.CliFactory;
import uk.co.flamingpenguin.jewel.cli.Option;

/**
 * Configuration class to fulfill the needs of installer.
 */
public class Configuration implements IConfiguration {

  /**
   * Holds every setting as text; ints and booleans are stored via Integer.toString and
   * Boolean.toString, so readers must parse them back.
   */
  private Map<String, String> m_properties = Maps.newHashMap();

  /**
   * Names of environment variables read in the constructor; when set, each one overrides the
   * matching command-line value.
   */
  private static final String ENV_ADMIN_USER = "TableauAdminUser";
  private static final String ENV_ADMIN_PWD = "TableauAdminPassword";
  private static final String SERVICE_RUNAS_PWD = "ServiceRunasPassword";
  private static final String REMOVED_VALUE_PLACEHOLDER = "<sanitized>";
  /**
   * Keys whose values toString shows as they are; every other key, including the bootstrap and
   * runas passwords, is printed as the placeholder instead.
   */
  private static final Set<String> KEYS_TO_PRINT = ImmutableSet.of(
      "cluster.id",
      "node.id",
      "config.name",
      "install.dir",
      "data.dir",
      "data.dir.name",
      "version",
      "version.old",
      "endpoints.health.enabled",
      "legacypaths.enable",
      "version.downgrade",
      "leader.timeout",
      "noPrompt",
      "preTsmUpgrade",
      "tsm.suppress",
      "skipPreflightCheck",
      "bootstrap.cookie.enabled",
      "trustAdminControllerCert",
      "bootstrap.user.name",
      "bootstrap.file",
      "pg.version",
      "postgres.timeout",
      "tsm.authorized.groups",
      "service.linux.privileged_user",
      "service.linux.unprivileged_user",
      "licenseservice.vendor_daemon.port",
      "serverauthorizationtorun.enabled",
      "appzookeeper_0.client.port",
      "appzookeeper_0.peer.port",
      "appzookeeper_0.leader.port",
      "tabadminagent.filetransfer.port",
      "tabadminagent.columbo.port",
      "ports.range.min",
      "ports.range.max",
      "service.port_remapping.enabled",
      "key",
      "patchMode");

  public Configuration(String args[]) throws IOException  {

    IConfigArgs parsedArgs;
    try {
      // An option with no default is mandatory, so a missing install or data dir fails here. The
      // checked ArgumentValidationException is rethrown unchecked.
      parsedArgs = CliFactory.parseArguments(IConfigArgs.class, args);
    } catch (ArgumentValidationException e) {
      throw new RuntimeException(e);
    }

    // Both directories must be absolute; a relative value stops construction with
    // IllegalArgumentException before anything is stored.
    if (!parsedArgs.getInstallDir().isAbsolute()) {
      throw new IllegalArgumentException("Install dir must be an absolute path");
    }
    if (!parsedArgs.getDataDir().isAbsolute()) {
      throw new IllegalArgumentException("Data dir must be an absolute path");
    }

    // normalize only removes redundant segments, e.g. /opt/app/../inst becomes /opt/inst; it does
    // not touch the file system.
    String installDir = parsedArgs.getInstallDir().toPath().normalize().toString();
    String dataDir = parsedArgs.getDataDir().toPath().normalize().toString();

    // Read up front; a variable that is set, even to an empty string, wins over the matching
    // argument below.
    String tabadminAdminUser = System.getenv(ENV_ADMIN_USER);
    String tabadminAdminPassword = System.getenv(ENV_ADMIN_PWD);
    String runasPassword = System.getenv(SERVICE_RUNAS_PWD);

    m_properties.put("cluster.id", getClusterId(parsedArgs));
    m_properties.put("node.id", parsedArgs.getNodeId());
    m_properties.put("config.name", parsedArgs.getConfigName());
    // The int overload of putIfPresent drops the default 0, so a port key exists only when a
    // nonzero port was passed.
    putIfPresent("tabadmincontroller.port",
      parsedArgs.getControllerPort());
    m_properties.put("data.dir", dataDir);
    m_properties.put("data.dir.name", parsedArgs.getDataDirName());
    m_properties.put("legacypaths.enable", parsedArgs.getEnableLegacyPaths());
    m_properties.put("preTsmUpgrade", Boolean.toString(parsedArgs.getPreTsmUpgrade()));

    m_properties.put("install.dir", installDir);
    // The version comes from the running build, not from an argument.
    m_properties.put("version", ProductVersion.getBuildString());

    putIfPresent("licenseservice.vendor_daemon.port",
      parsedArgs.getLicenseserviceVendorDaemonPort());
    putIfPresent("appzookeeper_0.client.port",
      parsedArgs.getCoordinationserviceClientPort());
    putIfPresent("appzookeeper_0.peer.port",
      parsedArgs.getCoordinationservicePeerPort());
    putIfPresent("appzookeeper_0.leader.port",
      parsedArgs.getCoordinationserviceLeaderPort());
    putIfPresent("tabadminagent.filetransfer.port",
      parsedArgs.getAgentFileTransferPort());
    putIfPresent("ports.range.min",
      parsedArgs.getPortRangeMin());
    putIfPresent("ports.range.max",
      parsedArgs.getPortRangeMax());
    putIfPresent("service.port_remapping.enabled", parsedArgs.getPortRemappingEnabled());
    putIfPresent("pg.version", parsedArgs.getPgVersion());
    putIfPresent("version.downgrade", parsedArgs.getIsDowngrade());
    putIfPresent("version.old", parsedArgs.getOldVersion());
    putIfPresent("config.file", parsedArgs.getConfigFile());
    putIfPresent("key", parsedArgs.getKey());
    putIfPresent("patchMode", parsedArgs.getPatchMode());
    putIfPresent("serverauthorizationtorun.enabled", parsedArgs.getServerAuthorizationToRunEnabled());

    // Stored even when it is empty (default ""), unlike the keys written through putIfPresent.
    m_properties.put("tsm.authorized.groups", parsedArgs.getTsmAuthorizedGroups());

    putIfPresent("external.service.pgsql.upgrade.config.file", parsedArgs.getExternalRepositoryConfigFile());
    putIfPresent("external.service.pgsql.upgrade.ssl.cert.file", parsedArgs.getExternalRepositoryCertFile());

    // Each is-method reports whether its optional option was given, so these user keys exist only
    // when they were passed.
    if (parsedArgs.isPrivilegedUsername())
    {
      m_properties.put("service.linux.privileged_user", parsedArgs.getPrivilegedUsername());
    }

    if (parsedArgs.isUnprivilegedUsername())
    {
      m_properties.put("service.linux.unprivileged_user", parsedArgs.getUnprivilegedUsername());
    }

    // Timeouts always get a value, 300000 and 15000 by default, so readers can parse them without
    // a null check.
    m_properties.put("postgres.timeout", Integer.toString(parsedArgs.getPostgresTimeout()));
    m_properties.put("leader.timeout", Integer.toString(parsedArgs.getLeaderTimeout()));
    m_properties.put("endpoints.enabled", parsedArgs.getEnableActuator());
    // Always true, whatever the arguments say.
    m_properties.put("endpoints.health.enabled", Boolean.toString(true));
    m_properties.put("tsm.suppress", parsedArgs.getSuppressTsm());
    m_properties.put("bootstrap.cookie.enabled", parsedArgs.getPasswordlessBootstrapInit());
    m_properties.put("trustAdminControllerCert", Boolean.toString(parsedArgs.getTrustAdminControllerCert()));
    m_properties.put("noPrompt", Boolean.toString(parsedArgs.getNoPrompt()));
    m_properties.put("skipPreflightCheck",  Boolean.toString(parsedArgs.getSkipPreflightCheck()));
    m_properties.put("serviceInstall.timeoutInSeconds", Integer.toString(parsedArgs.getServiceInstallTimeout()));

    // Environment variables take precedence over command-line arguments
    if (tabadminAdminUser != null) {
      m_properties.put("bootstrap.user.name", tabadminAdminUser);
    } else if (parsedArgs.isBootstrapUsername()) {
      m_properties.put("bootstrap.user.name", parsedArgs.getBootstrapUsername());
    }

    if (tabadminAdminPassword != null) {
      m_properties.put("bootstrap.user.password", tabadminAdminPassword);
    } else if (parsedArgs.isBootstrapPasswordFile()) {
      // The password is read as UTF-8 and trimmed of surrounding whitespace such as a trailing
      // newline, and then the file is deleted. deleteQuietly ignores delete failures. A read
      // failure throws IOException out of the constructor before the delete runs, so the file
      // stays in that case.
      File passwordFile = new File(parsedArgs.getBootstrapPasswordFile());
      String password = FileUtils.readFileToString(passwordFile, StandardCharsets.UTF_8).trim();
      m_properties.put("bootstrap.user.password", password);
      FileUtils.deleteQuietly(passwordFile);
    }

    // The runas password has no command-line form; without the variable the key is absent.
    if (runasPassword != null) {
      m_properties.put("service.runas.password", runasPassword);
    }

    // On Windows the BootStrapFilePath variable overrides the argument, and a path wrapped in
    // double quotes loses them. Other platforms store the argument unchanged.
    if (Platform.isWindows()) {
      String bootstrapFilePath = System.getenv("BootStrapFilePath") == null ?
          parsedArgs.getBootstrapFile() : System.getenv("BootStrapFilePath");

      // Strip double quotes that may surround the bootstrap file path
      bootstrapFilePath = StringUtils.strip(bootstrapFilePath, "\"");
      m_properties.put("bootstrap.file", bootstrapFilePath);
    } else {
      m_properties.put("bootstrap.file", parsedArgs.getBootstrapFile());
    }
  }

  /**
   * Skips null and empty strings, so string options left at their "" default leave no key behind.
   */
  private void putIfPresent(String key, String value) {
    if ((value != null) && !value.isEmpty()) {
      m_properties.put(key, value);
    }
  }

  /**
   * Treats 0 as unset, matching the "0" default of the int options; a real value of 0 therefore
   * cannot be stored.
   */
  private void putIfPresent(String key, int value) {
    if (value != 0) {
      m_properties.put(key, Integer.toString(value));
    }
  }

  @Override
  public String getProperty(String key) {
    return m_properties.get(key);
  }

  @Override
  public Set<String> keySet() {
    return m_properties.keySet();
  }

  @Override
  public String toString() {
    // Works on a HashMap copy, so setValue replaces values in the copy's entries only and
    // m_properties keeps the real ones. For example, bootstrap.user.password prints as <sanitized>
    // while install.dir keeps its path.
    return new HashMap<>(m_properties).entrySet()
        .stream()
        .map(entry -> {
          if (!KEYS_TO_PRINT.contains(entry.getKey())) {
            entry.setValue(REMOVED_VALUE_PLACEHOLDER);
          }
          return entry;
        })
        .collect(Collectors.toMap(
            e -> e.getKey(),
            e -> e.getValue())).toString();
  }

  /**
   * Falls back to the config name plus a suffix when no id is given, e.g. the default config name
   * tabsvc yields tabsvc-clusterid.
   */
  private static String getClusterId(IConfigArgs parsedArgs) {
    String clusterId = parsedArgs.getClusterId();
    if (clusterId == null || clusterId.isEmpty()) {
      clusterId = parsedArgs.getConfigName() + "-clusterid";
    }
    return clusterId;
  }

  //CHECKSTYLE:OFF
  private interface IConfigArgs {
    /**
     * JewelCli builds an implementation of this interface from the arguments. Long option names
     * come from the getter names unless longName is set, and a boolean option without a default is
     * a flag that reads false when absent.
     */
    @Option(longName = "installDir")
    public File getInstallDir();

    @Option()
    public File getDataDir();

    @Option(defaultValue = "data")
    public String getDataDirName();

    @Option(defaultValue = "tabsvc")
    public String getConfigName();

    @Option(defaultValue = "")
    public String getConfigFile();

    @Option(defaultValue = "")
    public String getBootstrapFile();

    @Option(defaultValue = "")
    public String getClusterId();

    @Option(defaultValue = "")
    public String getNodeId();

    @Option()
    public boolean getPreTsmUpgrade();

    /**
     * The paired is-method makes this option optional and tells whether it was supplied; the other
     * paired options below work the same way.
     */
    @Option()
    public String getPrivilegedUsername();
    public boolean isPrivilegedUsername();

    @Option()
    public String getUnprivilegedUsername();
    public boolean isUnprivilegedUsername();

    @Option()
    public String getBootstrapUsername();
    public boolean isBootstrapUsername();

    @Option()
    public String getBootstrapPasswordFile();
    public boolean isBootstrapPasswordFile();

    @Option(defaultValue = "")
    public String getTsmAuthorizedGroups();

    @Option(defaultValue = "true")
    public String getEnableLegacyPaths();

    @Option(defaultValue = "0")
    public int getCoordinationserviceClientPort();

    @Option(defaultValue = "0")
    public int getCoordinationservicePeerPort();

    @Option(defaultValue = "0")
    public int getCoordinationserviceLeaderPort();

    @Option(defaultValue = "0")
    public int getControllerPort();

    @Option(defaultValue = "0")
    public int getAgentFileTransferPort();

    @Option(defaultValue = "0")
    public int getLicenseserviceVendorDaemonPort();

    @Option(defaultValue = "false")
    public String getActivationServiceEnabled();

    @Option(defaultValue = "")
    public String getServerAuthorizationToRunEnabled();

    @Option(defaultValue = "0")
    public int getPortRangeMin();

    @Option(defaultValue = "0")
    public int getPortRangeMax();

    @Option(defaultValue = "")
    public String getPortRemappingEnabled();

    @Option(defaultValue = "300000")
    public int getPostgresTimeout();

    @Option(defaultValue = "15000")
    public int getLeaderTimeout();

    @Option(defaultValue = "false")
    public String getEnableActuator();

    @Option(defaultValue = "false")
    public String getSuppressTsm();

    @Option(defaultValue = "false")
    public String getPasswordlessBootstrapInit();

    @Option
    public boolean getTrustAdminControllerCert();

    @Option
    public boolean getNoPrompt();

    @Option
    public boolean getSkipPreflightCheck();

    /**
     * A help request makes parsing end in an exception instead of returning parsed values.
     */
    @Option(helpRequest = true)
    public boolean getHelp();

    @Option(defaultValue = "")
    public String getPgVersion();

    @Option(longName = "isDowngrade", defaultValue = "false")
    public String getIsDowngrade();

    @Option(defaultValue = "")
    public String getOldVersion();

    @Option(defaultValue = "")
    public String getKey();

    @Option(defaultValue = "")
    public String getPatchMode();

    @Option(defaultValue = "")
    public String getExternalRepositoryConfigFile();

    @Option(defaultValue = "")
    public String getExternalRepositoryCertFile();

    // By default set the service install timeout to 3 minutes
    @Option(defaultValue = "180")
    public int getServiceInstallTimeout();
  }

  @Override
  public void watchTheseProperties(Set<String> keysToWatch,
      IPropertiesChangeListener listener, String listeningComponentName) {
    // The map is fixed once the constructor finishes, so there are no changes to report to
    // listeners.
    throw new UnsupportedOperationException();
  }

  @Override
  public void stopWatching(String listeningComponentName) {
    throw new UnsupportedOperationException();
  }
}
