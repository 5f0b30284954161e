/*
 * Each deploy takes the template folder named after the service's base name, pairs every template
 * with a target in the config target directory through
 * ServiceConfigurationDeployer.createConfigTemplateAndTargetPaths, logs the targets and renders
 * them with FtlTemplateFileProcessor. Nothing is kept between calls, so every deploy renders all
 * files again from the current settings.
 */
package com.elverel.service.helpers;

import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.FtlTemplateFileProcessor;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders the configuration files of the licensing services from their FreeMarker templates
 * (templates/&lt;service&gt; in the service directory) into the service's config directory, with
 * the bootstrap settings overlaid by the generated configuration.
 */
public class LicensingConfigurationDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(LicensingConfigurationDeployer.class);

    private final TabServiceEnvironment m_tabServiceEnvironment;
    private final IConfigurationSettings m_config;
    private final IConfigurationSettings m_bootstrapConfig;

    public LicensingConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment, IConfigurationSettings config,
                                          IConfigurationSettings bootstrapConfig) {
        m_tabServiceEnvironment = tabServiceEnvironment;
        m_config = config;
        m_bootstrapConfig = bootstrapConfig;
    }

    public void deploy() {
        // The licensing services share one templates root, each with its own subfolder under its
        // base name.
        Path templatesDir = m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve(m_tabServiceEnvironment.getBaseName());
        Map<Path, Path> files = ServiceConfigurationDeployer.createConfigTemplateAndTargetPaths(
            templatesDir, m_tabServiceEnvironment.getConfigTargetDir());
        LOGGER.info("Deploying the licensing configuration files {}", files.values());
        // The bootstrap settings are passed first, then the generated configuration.
        new FtlTemplateFileProcessor().generateConfigFiles(m_bootstrapConfig, m_config, files);
    }
}
