/*
 * Builds the launch settings for the SAML service's Java process: a classpath, extra JVM options,
 * an empty Spring Cloud option list, a library path and an output file name. Each override
 * supplies one part of these settings to the JavaServiceConfiguration base. SamlServiceApp builds
 * one from the webapp settings and calls save().
 */
package com.elverel.samlservice;

import com.google.common.collect.ImmutableList;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents the Java Service configuration for SAML Service 
 */
public class SamlServiceConfiguration extends JavaServiceConfiguration {

  private static final String SAMLSERVICE_JAR = "samlservice.jar";

  protected SamlServiceConfiguration(ServiceEnvironment env,
      IConfigurationSettings configSettings) {
    super(env, configSettings);
  }

  @Override
  protected List<String> createClassPath() {
    // The classpath lists the config directory first, then samlservice.jar inside the base-name
    // subfolder of the service directory, as in serviceDir/baseName/samlservice.jar.
    Path   configDir = m_env.getConfigDir();
    Path samlServiceJar = m_env.getServiceDir()
                               .resolve(m_env.getBaseName())
                               .resolve(SAMLSERVICE_JAR);
    return ImmutableList.of(configDir.toString(), samlServiceJar.toString());
  }

  @Override
  protected List<String> getExtraJVMOptions() {
    List<String> jvmOptions = new ArrayList<>();

    jvmOptions.add("-XX:+HeapDumpOnOutOfMemoryError");
    // On out-of-memory, the heap dump is written to heapdump.hprof in the log directory.
    jvmOptions.add("-XX:HeapDumpPath=" + m_tabEnv.getLogDir().resolve("heapdump.hprof").toString());

    final Path samlServiceYmlPath = m_env.getConfigDir().resolve("samlservice.yml");
    // connections.properties is read from the parent of the service directory, not from the config
    // directory. The resulting option looks like
    // -Dspring.config.additional-location=file:configDir/samlservice.yml,file:serviceParent/connections.properties.
    final Path connectionPropertiesPath =  m_env.getServiceDir().getParent().resolve("connections.properties");

    // Add samlservice.yml and connections.properties
    // The format is: spring.config.additional-location=file:path1,file:path2
    jvmOptions.add("-Dspring.config.additional-location=" +
        String.join(",", Arrays.asList("file:" + samlServiceYmlPath.toString(), "file:" + connectionPropertiesPath.toString())));

    return jvmOptions;
  }

  @Override
  protected List<String> getSpringCloudJVMOptions() {
    // No Spring Cloud options are used; each call returns a new, empty, mutable list.
    return new ArrayList<>();
  }

  @Override
  protected String getOutputFileName() {
    // A base name of X gives the file name X.runjavaservice.json.
    return m_env.getBaseName() + ".runjavaservice.json";
  }

  @Override
  protected List<String> getLibraryPath() {
    // The library path holds only the relative directory ".".
    return Arrays.asList(".");
  }
}
