/*
 * The enablement check and the config path are static, so code that builds a service's JVM options
 * can ask whether New Relic is on and where its file lies without a deployer. deploy renders the
 * single template to that path with a bootstrap configuration built from the service environment
 * on each call, plus the settings held by this deployer.
 */
package com.elverel.service.helpers;

import com.elverel.monitoring.utils.MonitoringShimConfigConstants;
import com.elverel.service.IServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.FtlTemplateFileProcessor;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

/**
 * Writes the New Relic agent configuration (newrelic.yml in the service's config directory) of a
 * service whose New Relic monitoring is on (&lt;service&gt;.newrelic_enabled), from the template
 * newrelic/newrelic.yml.ftl of the configuration templates.
 */
public class NewRelicConfigurationDeployer {
    static final String CONFIG_FILE_NAME = "newrelic.yml";

    private final TabServiceEnvironment m_tabServiceEnvironment;
    private final IConfigurationSettings m_config;

    public NewRelicConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment, IConfigurationSettings config) {
        m_tabServiceEnvironment = tabServiceEnvironment;
        m_config = config;
    }

    public static boolean isNewRelicEnabled(IConfigurationSettings config, IServiceEnvironment serviceEnvironment) {
        // The key is the service's base name followed by the New Relic suffix constant.
        Object enabled = config.get(serviceEnvironment.getBaseName() + MonitoringShimConfigConstants.NEWRELIC_ENABLED_SUFFIX);
        // Only "true", in any case and with surrounding blanks trimmed, turns it on; " TRUE "
        // gives true, while "yes" or "1" give false.
        return enabled != null && Boolean.parseBoolean(enabled.toString().trim());
    }

    public static Path getNewRelicConfigPath(IServiceEnvironment serviceEnvironment) {
        return serviceEnvironment.getConfigDir().resolve(CONFIG_FILE_NAME);
    }

    public void deploy() throws IOException {
        Path template = m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve("newrelic").resolve(CONFIG_FILE_NAME + ".ftl");
        if (!Files.exists(template)) {
            // A missing template fails the deploy instead of leaving the service without a
            // newrelic.yml.
            throw new IOException("The New Relic configuration template " + template + " is missing");
        }
        Map<Path, Path> files = Collections.singletonMap(template, getNewRelicConfigPath(m_tabServiceEnvironment));
        // The bootstrap settings are built anew from the environment here rather than passed in.
        new FtlTemplateFileProcessor().generateConfigFiles(
            new BootstrapConfigurationBuilder(m_tabServiceEnvironment).build(), m_config, files);
    }
}
