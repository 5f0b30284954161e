package com.elverel.service;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.elverel.json.Json;

import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POJO mapping "Run Java Service" configuration files.
 */
@JsonDeserialize(builder=RunJavaServiceConfiguration.Builder.class)
public final class RunJavaServiceConfiguration
{
    private String m_jarPath;
    private String m_mainClass;
    private List<String> m_mainMethodArgs;
    private List<String> m_classPath;
    private List<String> m_libraryPath;
    private List<String> m_jvmOptions;

    private Map<String, Object> m_settings;

    // POJO
    private RunJavaServiceConfiguration()
    {
    }

    /**
     * Save this Java service configuration to a JSON file.
     * @param path the path to save to
     */
    public void saveJson(Path path)
    {
        Json.writePrettyValue(path, this);
    }

    /**
     * Save this Java service configuration as JSON to a stream.
     * @param stream the stream to save to
     */
    public void saveJson(OutputStream stream)
    {
        Json.writePrettyValue(stream, this);
    }

    /**
     * Get the path to the jar file for the service.
     * @return the name of the jar
     */
    public String getJarPath()
    {
        return m_jarPath;
    }

    /**
     * Get the main class for the service.
     * @return the name of the main class
     */
    public String getMainClass()
    {
        return m_mainClass;
    }

    /**
     * Get the arguments passed to the service's main.
     * @return the main method arguments
     */
    public List<String> getMainMethodArgs()
    {
        return m_mainMethodArgs;
    }

    /**
     * Get the list of classpath elements.
     * @return the classpath elements
     */
    public List<String> getClassPath()
    {
        return m_classPath;
    }

    /**
     * Get the list of library paths for loading native libraries.
     * @return the library paths
     */
    public List<String> getLibraryPath()
    {
        return m_libraryPath;
    }

    /**
     * Get the command-line options passed to the JVM.
     * @return the command-line arguments passed to the JVM.
     */
    public List<String> getJvmOptions()
    {
        return m_jvmOptions;
    }

    /**
     * Get the service configuration's settings.
     * @return the "settings" defintion for the service configuration (null if no settings)
     */
    public Map<String, Object> getSettings()
    {
        return m_settings;
    }

    /**
     * Get a Builder for RunJavaServiceConfiguration instances.
     * @return the Builder to use to construct a new service configuration.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Get a Builder for RunJavaServiceConfiguration instances based on the given preset.
     * @param preset the RunJavaServiceConfiguration to cause the Builder to be returned to preset with
     * @return the Builder to use to construct a new service configuration.
     */
    public static Builder builder(RunJavaServiceConfiguration preset)
    {
        return new Builder()
                .withClassPath(preset.m_classPath == null ? null : new ArrayList<String>(preset.m_classPath))
                .withJarPath(preset.m_jarPath)
                .withJvmOptions(preset.m_jvmOptions == null ? null : new ArrayList<String>(preset.m_jvmOptions))
                .withLibraryPath(preset.m_libraryPath == null ? null : new ArrayList<String>(preset.m_libraryPath))
                .withMainClass(preset.m_mainClass)
                .withMainMethodArgs(preset.m_mainMethodArgs == null ? null : new ArrayList<String>(preset.m_mainMethodArgs))
                .withSettings(preset.m_settings == null ? null : new HashMap<String, Object>(preset.m_settings));
    }

    /**
     * Builder for RunJavaServiceConfiguration instances.
     */
    public static final class Builder
    {
        private RunJavaServiceConfiguration m_target;

        private Builder()
        {
            m_target = new RunJavaServiceConfiguration();
        }

        /**
         * Set the path to the jar file containing the service implementation.
         * @param value path to the jar file containing the service implementation
         * @return this builder
         */
        public Builder withJarPath(String value)
        {
            m_target.m_jarPath = value;
            return this;
        }

        /**
         * Set the main class for the service.
         * @param value the name of the service's main class
         * @return this builder
         */
        public Builder withMainClass(String value)
        {
            m_target.m_mainClass = value;
            return this;
        }

        /**
         * Set the arguments passed to the service's main method.
         * @param values the arguments passed to the service's main method
         * @return this builder
         */
        public Builder withMainMethodArgs(List<String> values)
        {
            m_target.m_mainMethodArgs = values;
            return this;
        }

        /**
         * Set the list of entries for the java.class.path classpath.
         * @param values the entries for the java.class.path classpath
         * @return this builder
         */
        public Builder withClassPath(List<String> values)
        {
            m_target.m_classPath = values;
            return this;
        }

        /**
         * Set the list of entries for the java.library.path path for loading native libraries.
         * @param values the entries for java.library.path
         * @return this builder
         */
        public Builder withLibraryPath(List<String> values)
        {
            m_target.m_libraryPath = values;
            return this;
        }

        /**
         * Set the command-line options for the JVM process.
         * @param values the command-line options for the JVM process
         * @return this builder
         */
        public Builder withJvmOptions(List<String> values)
        {
            m_target.m_jvmOptions = values;
            return this;
        }

        /**
         * Add individual command-line options for the JVM process.
         * @param value command-line option for the JVM process
         * @return this builder
         */
        public Builder addJvmOption(String value)
        {
            if(m_target.m_jvmOptions == null) {
                m_target.m_jvmOptions = new ArrayList<>();
            }
            
            m_target.m_jvmOptions.add(value);
            return this;
        }

        /**
         * Set the settings for the service.
         * @param value the settings for the service
         * @return this builder
         */
        public Builder withSettings(Map<String, Object> value)
        {
            m_target.m_settings = value;
            return this;
        }

        /**
         * <em>Terminal method</em> Build a RunJavaServiceConfiguration instance.
         * @return a RunJavaServiceConfiguration instance representing the configuration required to run the given service.
         */
        public RunJavaServiceConfiguration build()
        {
            return m_target;
        }
    }
}
