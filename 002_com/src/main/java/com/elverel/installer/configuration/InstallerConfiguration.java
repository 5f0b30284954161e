/*
 * Wraps a copy of another IConfiguration's properties and offers typed accessors over the same
 * dotted keys that Configuration writes. Paths are built from the stored directories, and numbers
 * and booleans are parsed from text on each call. Optional ports come back as Optional, so a key
 * the source left out reads as empty. putProperty can add or replace properties, but no change is
 * announced to listeners.
 */
package com.elverel.installer.configuration;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class InstallerConfiguration implements IConfiguration {

  /**
   * Values for the patchMode key. toString gives the lowercase name, e.g. get, while getPatchMode
   * resolves the stored text with valueOf, which matches only the exact names GET and SET.
   */
  public enum PatchMode {
      GET, SET;

      private final String m_text = name().toLowerCase();

      @Override
      public String toString() {
          return m_text;
      }
  }

  /**
   * Takes a one-time snapshot, so later changes in the source config are not seen. A null source
   * is rejected by checkNotNull with NullPointerException.
   */
  public InstallerConfiguration(IConfiguration config) {
    Preconditions.checkNotNull(config);
    for (String key: config.keySet()) {
      m_properties.put(key, config.getProperty(key));
    }
  }

  @VisibleForTesting
  public InstallerConfiguration() {
    // No-setup-necessary constructor for testing
  }

  /**
   * Backs every accessor; keys absent from the snapshot read as null.
   */
  private final Map<String, String> m_properties = new HashMap<>();

  public static final String SVC_APPZOOKEEPER = "appzookeeper";
  public static final String SVC_TABADMINAGENT = "tabadminagent";
  public static final String SVC_TABADMINCONTROLLER = "tabadmincontroller";
  public static final String SVC_LICENSESERVICE = "licenseservice";
  public static final String SVC_CLIENTFILESERVICE = "clientfileservice";
  public static final String SVC_ACTIVATIONSEVICE = "activationservice";

  public static final String KEY = "key";
  public static final String PATCH_MODE = "patchMode";

  @Override
  public String getProperty(String key) {
    return m_properties.get(key);
  }

  @Override
  public Set<String> keySet() {
    return m_properties.keySet();
  }

  // Adds or overrides a property after construction.
  public void putProperty(String key, String value) {
    m_properties.put(key, value);
  }

  public Path getInstallDirectory() {
    return Paths.get(getProperty("install.dir")).normalize();
  }

  /**
   * Joins the data directory and its subdirectory name, e.g. /var/opt and data give /var/opt/data.
   * With config name tabsvc, the cluster directory is then /var/opt/data/tabsvc and the
   * environment root is /var/opt/data/tabsvc/services.
   */
  public Path getDataDirectory() {
    return Paths.get(getProperty("data.dir"), getProperty("data.dir.name")).normalize();
  }

  public Path getClusterDirectory() {
    return getDataDirectory().resolve(getConfigName());
  }

  public Path getEnvironmentRoot() {
    return getClusterDirectory().resolve("services");
  }

  public String getVersion() {
    return getProperty("version");
  }

  public String getOldVersion() {
    return getProperty("version.old");
  }

  public String getConfigName() {
    return getProperty("config.name");
  }

  public String getConfigFile() {
    return getProperty("config.file");
  }

  public String getClusterId() {
    return getProperty("cluster.id");
  }

  public String getNodeId() {
    return getProperty("node.id");
  }

  /**
   * An absent key gives Optional.empty, which is what a port left at 0 on the command line
   * produces. A present but non-numeric value throws NumberFormatException.
   */
  public Optional<Integer> getControllerPort() {
    String port = getProperty("tabadmincontroller.port");
    if (port == null) {
      return Optional.empty();
    } else {
      return Optional.of(Integer.parseInt(port));
    }
  }

  /**
   * For example, keystore name x.jks resolves to crypto/keystores/x.jks under the cluster
   * directory.
   */
  public Path getClusterKeystoreFile(String keystoreName) {
    return getClusterDirectory().resolve("crypto").resolve("keystores").resolve(keystoreName);
  }

  public Optional<Integer> getCoordinationServiceClientPort() {
    String port = getProperty("appzookeeper_0.client.port");
    if (port == null) {
      return Optional.empty();
    } else {
      return Optional.of(Integer.parseInt(port));
    }
  }

  public Optional<Integer> getCoordinationServicePeerPort() {
    String port = getProperty("appzookeeper_0.peer.port");
    if (port == null) {
      return Optional.empty();
    } else {
      return Optional.of(Integer.parseInt(port));
    }
  }

  public Optional<Integer> getCoordinationServiceLeaderPort() {
    String port = getProperty("appzookeeper_0.leader.port");
    if (port == null) {
      return Optional.empty();
    } else {
      return Optional.of(Integer.parseInt(port));
    }
  }

  public Optional<Integer> getAgentFileTransferPort() {
    String port = getProperty("tabadminagent.filetransfer.port");
    if (port == null) {
      return Optional.empty();
    } else {
      return Optional.of(Integer.parseInt(port));
    }
  }

  public Optional<Integer> getAgentColumboPort() {
    String port = getProperty("tabadminagent.columbo.port");
    if (port == null) {
      return Optional.empty();
    } else {
      return Optional.of(Integer.parseInt(port));
    }
  }

  public Optional<Integer> getLicenseServiceVendorDaemonPort() {
    String port = m_properties.get("licenseservice.vendor_daemon.port");
    if (port == null) {
      return Optional.empty();
    } else {
      return Optional.of(Integer.parseInt(port));
    }
  }

  public String getServerAuthorizationToRunEnabled() {
    return getProperty("serverauthorizationtorun.enabled");
  }

  public Optional<Integer> getPortRangeMin() {
    String value = getProperty("ports.range.min");
    if (value == null) {
      return Optional.empty();
    } else {
      return Optional.of(Integer.parseInt(value));
    }
  }

  public Optional<Integer> getPortRangeMax() {
    String value = getProperty("ports.range.max");
    if (value == null) {
      return Optional.empty();
    } else {
      return Optional.of(Integer.parseInt(value));
    }
  }

  /**
   * parseBoolean yields true only for the text true in any letter case, so any other stored text
   * reads as false rather than empty.
   */
  public Optional<Boolean> getPortRemappingEnabled() {
    String value = getProperty("service.port_remapping.enabled");
    if (value == null) {
      return Optional.empty();
    } else {
      return Optional.of(Boolean.parseBoolean(value));
    }
  }

  public String getControllerHost() {
    return getProperty("server.host");
  }

  public String getControllerNodeId() {
    return getProperty("server.node.id");
  }

  /**
   * Unlike the port getters, these assume the key exists; a missing value makes parseInt throw
   * NumberFormatException.
   */
  public int getPostgresTimeout() {
    return Integer.parseInt(getProperty("postgres.timeout"));
  }

  public int getLeaderTimeout() {
    return Integer.parseInt(getProperty("leader.timeout"));
  }

  public boolean getEnableActuator() {
    return Boolean.parseBoolean(getProperty("endpoints.enabled"));
  }

  public String getBootstrapUserName() {
    return getProperty("bootstrap.user.name");
  }

  public String getBootstrapUserPassword() {
    return getProperty("bootstrap.user.password");
  }

  public String getBootstrapSessionCookieValue() {
    return getProperty("bootstrap.cookie.value");
  }

  public String getBootstrapSessionCookieUser() {
    return getProperty("bootstrap.cookie.user");
  }

  public String getBootstrapSessionCookieName() {
    return getProperty("bootstrap.cookie.name");
  }

  public Optional<Integer> getBootstrapSessionCookieMaxAge() {
    String maxAge = getProperty("bootstrap.cookie.maxAge");
    if (maxAge == null) {
      return Optional.empty();
    }
    return Optional.of(Integer.parseInt(maxAge));
  }

  public boolean getIsSessionCookieAuthEnabled() {
    return Boolean.parseBoolean(getProperty("bootstrap.cookie.enabled"));
  }

  public Path getBootstrapSettingsFile() {
    return Paths.get(getProperty("bootstrap.file"));
  }

  public boolean getSuppressTsm() {
    return Boolean.parseBoolean(getProperty("tsm.suppress"));
  }

  /**
   * Optional.of throws NullPointerException when the key is absent, so this never returns an empty
   * Optional.
   */
  public Optional<String> getTsmAuthorizedGroups() {
    return Optional.of(getProperty("tsm.authorized.groups"));
  }

  public String getPgVersion() {
    return getProperty("pg.version");
  }

  public boolean isDowngrade() {
    return Boolean.parseBoolean(getProperty("version.downgrade"));
  }

  public String getInputConfigKey() {
    return getProperty(KEY);
  }

  /**
   * A missing key makes valueOf throw NullPointerException, and any text other than GET or SET
   * throws IllegalArgumentException.
   */
  public PatchMode getPatchMode() {
    return PatchMode.valueOf(getProperty(PATCH_MODE));
  }

  public boolean getTrustAdminControllerCert() {
    return Boolean.parseBoolean(getProperty("trustAdminControllerCert"));
  }

  public boolean isNoPromptModeEnabled() {
    return Boolean.parseBoolean(getProperty("noPrompt"));
  }

  public boolean skipPreflightCheck() {
    return Boolean.parseBoolean(getProperty("skipPreflightCheck"));
  }

  /**
   * Configuration always stores this key, with 180 as the default.
   */
  public int serviceInstallTimeoutInSeconds() {
    return Integer.parseInt(getProperty("serviceInstall.timeoutInSeconds"));
  }

  /**
   * Not supported; the map is never watched.
   */
  @Override
  public void watchTheseProperties(Set<String> keysToWatch,
      IPropertiesChangeListener listener, String listeningComponentName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void stopWatching(String listeningComponentName) {
    throw new UnsupportedOperationException();
  }
}
