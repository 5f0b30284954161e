/*
 * Base class for installer steps: it holds the shared configuration, the property key names, and
 * helpers that derive paths and values from that configuration. getDataDirectory appends "data" to
 * data.dir, and the cluster and environment paths build on it. Example: data.dir C:\d and
 * cluster.id c1 give an environment root of C:\d\data\c1\services. Subclasses implement perform,
 * which returns nothing.
 */
package com.elverel.installer;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class Operation {

  public static final String CLUSTER_ID = "cluster.id";
  public static final String INSTALL_DIR = "install.dir";
  public static final String DATA_DIR = "data.dir";
  public static final String VERSION = "version";
  public static final String ZK_HOSTS = "zkHosts";
  public static final String CONTROLLER_PORT = "server.port";
  public static final String ENABLE_LEGACY_PATHS = "legacypaths.enable";


  protected IConfiguration m_configuration;

  public Operation(IConfiguration configuration) {
    m_configuration = configuration;
  }

  /**
   * Subclasses shown report failure by throwing unchecked exceptions, which stops the runner's
   * loop.
   */
  public abstract void perform();

  protected Path getInstallDirectory() {
    return Paths.get(m_configuration.getProperty(INSTALL_DIR));
  }

  protected Path getDataDirectory() {
    return Paths.get(m_configuration.getProperty(DATA_DIR), "data");
  }

  /**
   * The cluster id is a single path segment under the data subdirectory, e.g. C:\d\data\c1.
   */
  protected Path getClusterDirectory() {
    return getDataDirectory().resolve(getClusterId());
  }

  protected Path getEnvironmentRoot() {
    return getClusterDirectory().resolve("services");
  }

  protected String getVersion() {
    return m_configuration.getProperty(VERSION);
  }

  protected String getClusterId() {
    return m_configuration.getProperty(CLUSTER_ID);
  }

  protected String getZkHosts(){
    return m_configuration.getProperty(ZK_HOSTS);
  }

  protected String getControllerPort(){
    return m_configuration.getProperty(CONTROLLER_PORT);

  }
}
