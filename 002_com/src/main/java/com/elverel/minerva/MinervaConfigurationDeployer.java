/*
 * Tells the shared deployer which Minerva templates to turn into which target files, and adds one
 * computed setting through a customizer. The template map pairs the service's own yml template
 * with its target, and the license template with tableau.lic. The customizer sets
 * <base>.controlapp to the control-minerva executable path under the service directory. MinervaApp
 * calls deploy and then reads the resulting configuration.
 */
package com.elverel.minerva;

import com.google.common.collect.Maps;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

/**
 * Deploys configuration files for Minerva.
 */
public class MinervaConfigurationDeployer extends ServiceConfigurationDeployer {

  public MinervaConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment) {
    super(tabServiceEnvironment);
  }

  @Override
  protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
    // Keys are template paths and values are target paths in the configuration target directory.
    Map<Path, Path> pathMap = Maps.newHashMap();

    final TabServiceEnvironment env = getTabServiceEnvironment();
    final String serviceBaseName = getServiceName();
    final Path serviceTemplatesDir = env.getConfigTemplatesSourceDir().resolve(serviceBaseName);
    final Path configTargetDir = env.getConfigTargetDir();

    // For base name minerva, this pairs <templates>/minerva/minerva.yml.ftl with
    // <target>/minerva.yml.
    pathMap.put(serviceTemplatesDir.resolve(serviceBaseName + ".yml.ftl"),
        configTargetDir.resolve(serviceBaseName + ".yml"));

    pathMap.put(getTableauLicTemplPath(), configTargetDir.resolve("tableau.lic"));

    return pathMap;
  }

  @Override
  protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer() {
    return Optional.of(new IServiceConfigCustomizer() {
      // The value is <serviceDir>/minerva/control-minerva plus the platform's executable
      // extension.
      @Override public void customize(IConfigurationSettings config) {
        final TabServiceEnvironment env = getTabServiceEnvironment();
        final String executableExtension = Services.getExecutableFileExtension();
        config.putString(env.getBaseName() + ".controlapp",
            env.getServiceDir().resolve("minerva").resolve(
                "control-minerva" + executableExtension).toString());
      }
    });
  }
}
