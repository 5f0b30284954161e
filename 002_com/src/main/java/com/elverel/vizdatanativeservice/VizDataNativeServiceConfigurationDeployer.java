/*
 * Configures the shared ServiceConfigurationDeployer for this service. It names one template to
 * render and adds two settings through a customizer. getConfigTemplateAndTargetPaths maps the
 * source template to its target file. The customizer stores the path of the service's control
 * executable and the path of workgroup.yml in the settings.
 */
package com.elverel.vizdatanativeservice;

import com.google.common.collect.Maps;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

public class VizDataNativeServiceConfigurationDeployer extends ServiceConfigurationDeployer
{
    private static final String VIZDATASERVICE_YML = "vizdatanativeservice.yml";

    public VizDataNativeServiceConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment)
    {
        super(tabServiceEnvironment);
    }

    @Override
    protected Map<Path, Path> getConfigTemplateAndTargetPaths()
    {
        // One entry: <templatesSourceDir>/vizdatanativeservice/vizdatanativeservice.yml.ftl maps
        // to <configTargetDir>/vizdatanativeservice.yml. The target carries the same file name the
        // run command passes to --config-file.
        Map<Path, Path> pathMap = Maps.newHashMap();
        TabServiceEnvironment env = getTabServiceEnvironment();

        String serviceBaseName = "vizdatanativeservice";
        Path serviceTemplatesDir = env.getConfigTemplatesSourceDir().resolve(serviceBaseName);
        Path configTargetDir = env.getConfigTargetDir();

        pathMap.put(serviceTemplatesDir.resolve(VIZDATASERVICE_YML + ".ftl"),
                configTargetDir.resolve(VIZDATASERVICE_YML));

        return pathMap;
    }

    @Override
    protected Optional<IServiceConfigCustomizer> getServiceConfigCustomizer()
    {
        return Optional.of(new IServiceConfigCustomizer()
        {
            @Override
            public void customize(IConfigurationSettings config)
            {
                TabServiceEnvironment env = getTabServiceEnvironment();
                // The control app path is <serviceDir>/<baseName>/control-vizdatanativeservice
                // followed by the executable extension, built from the environment at the time
                // customize runs.
                config.putString("vizdatanativeservice.controlapp",
                                 env.getServiceDir().resolve(env.getBaseName())
                                 .resolve("control-vizdatanativeservice" + Services.getExecutableFileExtension()).toString());
                // Points the setting at workgroup.yml inside this environment's config directory.
                config.putString("vizdatanativeservice.base_config_file",
                                 env.getConfigDir().resolve("workgroup.yml").toString());
                
            }
        });
    }
}
