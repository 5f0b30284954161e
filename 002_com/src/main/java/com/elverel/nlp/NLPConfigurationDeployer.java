/*
 * Gives ServiceConfigurationDeployer one template-to-target mapping and a customizer that writes
 * nlp keys into the settings it is given. The mapping sends the nlp.yaml.ftl template to nlp.yaml
 * in the target directory. The customizer fills in the control application path, node id, host
 * name and base config file. It reads the environment anew each time customize runs.
 */
package com.elverel.nlp;

import com.google.common.collect.Maps;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

/**
 * Deploys the nlp configuration template into the
 * configuration target directory of the service environment.
 *
 */
public class NLPConfigurationDeployer extends ServiceConfigurationDeployer {

  private static final String NLPYAML = "nlp.yaml";

  public NLPConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment) {
    super(tabServiceEnvironment);
  }

  @Override
  protected Map<Path, Path> getConfigTemplateAndTargetPaths()
  {
    Map<Path, Path> pathMap = Maps.newHashMap();
    TabServiceEnvironment env = getTabServiceEnvironment();

    final String serviceBaseName = "nlp";
    final Path serviceTemplatesDir = env.getConfigTemplatesSourceDir().resolve(serviceBaseName);
    final Path configTargetDir = env.getConfigTargetDir();

    // The target is nlp.yaml directly in the configuration target directory, not in an nlp
    // subfolder, although the template is read from one.
    pathMap.put(serviceTemplatesDir.resolve(NLPYAML + ".ftl"), configTargetDir.resolve(NLPYAML));
    return pathMap;
  }

  @Override
  protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer() {
    return Optional.of(new IServiceConfigCustomizer() {

      @Override
      public void customize(IConfigurationSettings config) {
        TabServiceEnvironment env = getTabServiceEnvironment();

        // The folder is the environment's base name, unlike the fixed "nlp" used for templates and
        // in NLPConfiguration.
        config.putString("nlp.controlapp", env
            .getServiceDir()
            .resolve(env.getBaseName())
            .resolve("control-nlp" + Services.getExecutableFileExtension()).toString());

        // The node id is lowercased before it is stored.
        config.putString("nlp.node_id", env.getEnvironmentManifest().getNodeId().toLowerCase());

        NetworkAddressProvider addressProvider = new NetworkAddressProvider();

        String hostname;

        // If either flag is true (a missing flag counts as false), a fully qualified host name is
        // required, and customize throws a RuntimeException when none is available. Otherwise the
        // local machine address is used.
        if (config.getBoolean("saas.enabled", false) || config.getBoolean("public.enabled", false)) {
          hostname = addressProvider.getLocalHostFQDN().orElseThrow(() -> new RuntimeException(
              "Could not get a valid host FQDN for this node"));
        }
        else {
          hostname = addressProvider.getLocalMachineAddress();
        }

        config.putString("nlp.hostname", hostname);
        // The base configuration file is workgroup.yml in the environment's config directory.
        config.putString("nlp.base_config_file", env.getConfigDir().resolve("workgroup.yml").toString());


      }
    });
    
  }
}
