package com.elverel.service.helpers;

import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts a service's Log4j2 configurations in place: those shipped among the service's configuration
 * templates are copied to its configuration directory, the service's own
 * ({@value #SHARED_CONTROL_FILE_NAME}) and the one of its control app's work for the cluster
 * manager ({@value #TSM_FILE_NAME}). As a run configuration provider it points the service's JVM
 * at the deployed files.
 */
public class Log4j2ConfigurationDeployer implements IJavaServiceConfigurationProvider {
    public static final String SHARED_CONTROL_FILE_NAME = "log4j2.xml";
    public static final String TSM_FILE_NAME = "log4j2-tsm.xml";

    private final TabServiceEnvironment m_tabServiceEnvironment;
    private final IConfigurationSettings m_config;

    public Log4j2ConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment, IConfigurationSettings config) {
        m_tabServiceEnvironment = tabServiceEnvironment;
        m_config = config;
    }

    /** Deploys the service's own Log4j2 configuration. */
    public void deploySharedControlLog4j2Xml() {
        deploy(SHARED_CONTROL_FILE_NAME);
    }

    /** Deploys the Log4j2 configuration of the control app's cluster manager work. */
    public void deployTsmLog4j2Xml() {
        deploy(TSM_FILE_NAME);
    }

    /**
     * Points Log4j2 at the service's deployed configuration, deploying it first; also names the
     * log directory and time zone the configurations refer to.
     */
    @Override
    public List<String> getJvmOptions() {
        deploySharedControlLog4j2Xml();
        List<String> options = new ArrayList<>();
        Path configuration = m_tabServiceEnvironment.getConfigDir().resolve(SHARED_CONTROL_FILE_NAME);
        if (Files.exists(configuration)) {
            options.add("-Dlog4j.configurationFile=" + configuration.toUri());
        }
        options.add("-Dlogging.dir=" + m_tabServiceEnvironment.getLogDir());
        String timeZone = m_config.getString("logging.time.zone_id");
        if (timeZone != null) {
            options.add("-Dconfig.logging.time.zone_id=" + timeZone);
        }
        return options;
    }

    private void deploy(String fileName) {
        Path template = m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve(fileName);
        if (!Files.exists(template)) {
            return;
        }
        Path target = m_tabServiceEnvironment.getConfigDir().resolve(fileName);
        try {
            Files.createDirectories(target.getParent());
            Files.copy(template, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot deploy " + template + " to " + target, e);
        }
    }
}
