/*
 * Tells the base deployer which template to render and adds the control app path to the
 * configuration. The template statsservice.yml.ftl, from the statsservice templates folder, is
 * mapped to statsservice.yml in the config target directory. The customizer puts the key
 * "statsservice.controlapp" into the settings passed to it.
 */
package com.elverel.statsservice;

import com.google.common.collect.Maps;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

public class StatsServiceConfigurationDeployer
extends ServiceConfigurationDeployer
{
	private static final String STATS_SERVICE_YML = "statsservice.yml";

	public StatsServiceConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment)
	{
		super(tabServiceEnvironment);
	}

	@Override
	protected Map<Path, Path> getConfigTemplateAndTargetPaths()
	{
		// Each key is a template source path and each value is the file rendered from it; one
		// entry is added.
		Map<Path, Path> pathMap = Maps.newHashMap();
		TabServiceEnvironment env = getTabServiceEnvironment();
		String serviceBaseName = "statsservice";
		Path serviceTemplatesDir = env.getConfigTemplatesSourceDir().resolve(serviceBaseName);
		Path configTargetDir = env.getConfigTargetDir();
		pathMap.put(serviceTemplatesDir.resolve("statsservice.yml.ftl"), configTargetDir.resolve(STATS_SERVICE_YML));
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
				// The value is serviceDir/baseName/control-statsservice plus the platform's
				// executable extension, stored as a plain string.
				config.putString("statsservice.controlapp",
								env.getServiceDir()
									.resolve(env.getBaseName())
									.resolve("control-statsservice" + Services.getExecutableFileExtension())
									.toString());
			}
		});
	}
}
