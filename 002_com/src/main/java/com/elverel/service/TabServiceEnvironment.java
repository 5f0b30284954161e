/*
 * Adds derived locations to a ServiceEnvironment: a templates directory under the service
 * directory, override directories and default override files in the config directory, a bin
 * directory and the service binary path. Instances come only from the newEnvironment factories,
 * which copy the source environment through the superclass constructor and then set the private
 * path fields. The fields are not reassigned afterwards, so the paths stay fixed for the
 * instance's life.
 */
package com.elverel.service;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class TabServiceEnvironment extends ServiceEnvironment {

  private Path m_configTemplatesDir;
  private Path m_configOverridesDir;
  private Path m_customizationOverridesDir;
  private Path m_serviceBinary;

  /**
   * Private so that only the factories construct instances; the path fields stay null until a
   * factory assigns them.
   */
  private TabServiceEnvironment(ServiceEnvironment src) {
    super(src);
  }

  /*
   * These are paths directly to Tableau directories.
   */

  public Path getConfigTemplatesSourceDir() {
    return m_configTemplatesDir;
  }

  public Path getConfigTargetDir() {
    return getConfigDir();
  }

  public Path getDefaultConfigOverridesFile() {
    // With a config name of svc this resolves to svc.yml inside the config overrides directory.
    return m_configOverridesDir.resolve(getConfigName() + ".yml");
  }

  public Path getDefaultCustomizationOverridesFile() {
    // With a config name of svc this resolves to svc-customization.yml, so it can share a
    // directory with the plain overrides file without clashing.
    return m_customizationOverridesDir.resolve(getConfigName() + "-customization.yml");
  }

  public Path getConfigOverridesDir() {
    return m_configOverridesDir;
  }

  public Path getCustomizationOverridesDir() {
    return m_customizationOverridesDir;
  }

  public Path getBinDir() {
    return getServiceDir().resolve("bin");
  }

  public Path getWgUserRoot() {
    // Walks two levels up from the manifest's data root; for /a/b/c the result is /a. A root with
    // too few parent levels yields null or a NullPointerException.
    return Paths.get(getEnvironmentManifest().getRoots().getData()).getParent().getParent();
  }

  public Path getAbsolutePathToServiceBinary() {
    return m_serviceBinary;
  }

  public String getDisplayName() {
    return getManifest().getDisplayName();
  }

  public static TabServiceEnvironment newEnvironment(ServiceEnvironment serviceEnvironment) {
    // The extension comes from Services, so a base name svc and an extension .exe give bin/svc.exe
    // under the service directory.
    String exeName = serviceEnvironment.getManifest().getBaseName() + Services.getExecutableFileExtension();
    Path serviceBinary = serviceEnvironment.getServiceDir().resolve("bin").resolve(exeName);
    return newEnvironment(serviceEnvironment, serviceBinary);
  }

  public static TabServiceEnvironment newEnvironment(ServiceEnvironment serviceEnvironment, Path serviceBinary) {
    TabServiceEnvironment environment = new TabServiceEnvironment(serviceEnvironment);
    environment.m_configTemplatesDir = serviceEnvironment.getServiceDir().resolve("templates");
    // Both override directories are set to the same config directory, which getConfigTargetDir
    // also returns.
    environment.m_configOverridesDir = serviceEnvironment.getConfigDir();
    environment.m_customizationOverridesDir = serviceEnvironment.getConfigDir();
    environment.m_serviceBinary = serviceBinary;
    return environment;
  }
}
