/*
 * Tells the shared configuration deployer which template to render, where the output goes, and
 * which extra settings to add. The only template is tdsnativeservice/tdsnativeservice.yml.ftl
 * under the template source directory, and its output is tdsnativeservice.yml in the config target
 * directory. The customizer adds two path settings.
 */
package com.elverel.tdsnativeservice;

import com.google.common.collect.Maps;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

public class TDSNativeServiceConfigurationDeployer extends ServiceConfigurationDeployer {

  public TDSNativeServiceConfigurationDeployer(
      TabServiceEnvironment tabServiceEnvironment) {
    super(tabServiceEnvironment);
  }

  private static final String TDSYML = "tdsnativeservice.yml";

  /*
   * Return a mapping of source template files to target configuration files.
   */
  @Override
  protected Map<Path, Path> getConfigTemplateAndTargetPaths() {
    // Keys are template sources and values are rendered targets, so each template yields exactly
    // one output file.
    Map<Path, Path> pathMap = Maps.newHashMap();
    TabServiceEnvironment env = getTabServiceEnvironment();
    String serviceBaseName = "tdsnativeservice";

    final Path serviceTemplatesDir = env.getConfigTemplatesSourceDir().resolve(serviceBaseName);

    final Path configTargetDir = env.getConfigTargetDir();

    final String free_marker_extension = ".ftl";
    // The target name drops the .ftl suffix: tdsnativeservice.yml.ftl renders to
    // tdsnativeservice.yml.
    pathMap.put(serviceTemplatesDir.resolve(TDSYML + free_marker_extension),
        configTargetDir.resolve(TDSYML));

    return pathMap;
  }

  @Override
  protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer() {
    return Optional.of(new IServiceConfigCustomizer() {
      @Override
      public void customize(IConfigurationSettings config) {
        final TabServiceEnvironment env = getTabServiceEnvironment();

        // Path of the control executable under <serviceDir>/<baseName>/, using the platform's
        // executable extension.
        config.putString("tdsnativeservice.controlapp",
            env.getServiceDir().resolve(env.getBaseName()).resolve("control-tdsnativeservice" + Services.getExecutableFileExtension()).toString());
        // Points at workgroup.yml in the config directory, which is a different location from the
        // config target directory used by the template map.
        config.putString("tdsnativeservice.base_config_file", env.getConfigDir().resolve("workgroup.yml").toString());
      }
    });
  }
}
