package com.elverel.service.helpers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elverel.service.RunJavaServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the run configuration of a Java service (a runjavaservice JSON file in the service's
 * config directory) that the service manager starts the JVM from. The file is the service's
 * shipped run configuration ({@code runjavaservice.json} in the service's own package folder, which names
 * the jar, main class and class path) with the JVM options of the configuration and of the
 * providers added.
 */
public class JavaServiceConfiguration {
    static final String PRESET_FILE_NAME = "runjavaservice.json";

    protected final ServiceEnvironment m_env;
    protected final IConfigurationSettings m_settings;
    protected final String m_baseServiceName;
    /** The service's environment, under the name the services' configurations use for it. */
    protected final ServiceEnvironment m_tabEnv;
    private final Iterable<IJavaServiceConfigurationProvider> m_providers;

    /** A service whose JVM options come from the configuration and the service alone. */
    public JavaServiceConfiguration(ServiceEnvironment env, IConfigurationSettings settings) {
        this(env, settings, null);
    }

    public JavaServiceConfiguration(ServiceEnvironment env, IConfigurationSettings settings,
                                    Iterable<IJavaServiceConfigurationProvider> providers) {
        m_env = env;
        m_settings = settings;
        m_baseServiceName = env.getBaseName();
        m_tabEnv = env;
        m_providers = providers == null ? ImmutableList.of() : providers;
    }

    /** The name of the written file in the service's config directory. */
    protected String getOutputFileName() {
        return PRESET_FILE_NAME;
    }

    /** The options of {@code <baseName>.vmopts}, then those of the service itself. Mutable. */
    protected List<String> getExtraJVMOptions() {
        List<String> options = new ArrayList<>();
        options.add("-DinstrumentationServiceName=" + m_baseServiceName);
        return options;
    }

    /** Directories of the service's native libraries. */
    protected List<String> getLibraryPath() {
        List<String> paths = new ArrayList<>();
        paths.add(m_env.getServiceDir().resolve("bin").toString());
        return paths;
    }

    /** The class path of the service; null keeps the one of the shipped run configuration. */
    protected List<String> createClassPath() {
        return null;
    }

    /** Options of the service's Spring Cloud client (none unless the service has one). */
    protected List<String> getSpringCloudJVMOptions() {
        return new ArrayList<>();
    }

    protected List<String> getConfiguredJVMOptions() {
        String vmopts = m_settings.getString(m_baseServiceName + ".vmopts");
        if (Strings.isNullOrEmpty(vmopts)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Splitter.on(' ').trimResults().omitEmptyStrings().splitToList(vmopts));
    }

    /** Lets a service set what else its run configuration needs (main class, arguments, ...). */
    protected void customizeRunConfiguration(RunJavaServiceConfiguration.Builder builder) {
    }

    /**
     * Writes the run configuration.
     *
     * @return the path of the written file
     */
    public Path save() throws IOException {
        Path preset = m_env.getServiceDir().resolve(m_baseServiceName).resolve(PRESET_FILE_NAME);
        RunJavaServiceConfiguration.Builder builder = Files.exists(preset)
                ? RunJavaServiceConfiguration.builder(new ObjectMapper().readValue(preset.toFile(), RunJavaServiceConfiguration.class))
                : RunJavaServiceConfiguration.builder();

        List<String> jvmOptions = new ArrayList<>(getConfiguredJVMOptions());
        jvmOptions.addAll(getExtraJVMOptions());
        jvmOptions.addAll(getSpringCloudJVMOptions());
        for (IJavaServiceConfigurationProvider provider : m_providers) {
            jvmOptions.addAll(provider.getJvmOptions());
        }
        for (String option : jvmOptions) {
            builder.addJvmOption(option);
        }
        builder.withLibraryPath(getLibraryPath());
        List<String> classPath = createClassPath();
        if (classPath != null) {
            builder.withClassPath(classPath);
        }
        customizeRunConfiguration(builder);

        Path destination = m_env.getConfigDir().resolve(getOutputFileName());
        Files.createDirectories(destination.getParent());
        builder.build().saveJson(destination);
        return destination;
    }
}
