package com.elverel.tabadmin.agent.configuration;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.TabProcessRunner;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service component configuration worker.
 */
@Component
public final class ConfigurationUpdateWorker {
  private final ConfigurationStore m_configStore;
  private Map<String, ServiceEnvironmentConfigurationResult> m_serviceEnvironmentConfigurationExitCodes = Maps.newHashMap();

  /**
   * In seconds: the configure command gets up to 240 s (4 minutes) before the run counts as timed
   * out.
   */
  private static final int CONFIGURE_COMMAND_TIMEOUT = 240;
  /**
   * Must match the key ConfigurationStore uses for the cluster configuration version.
   */
  private static final String CONFIGURATION_VERSION_KEY_NAME = "config_version";
  private static Logger s_logger = LoggerFactory.getLogger(ConfigurationUpdateWorker.class);

  @Autowired
  ConfigurationUpdateWorker(ConfigurationStore configStore) {
    m_configStore = configStore;
  }

  /**
   * Gets the configuration for the given service environment and deploys it to the service
   * instance's configuration directory.
   *
   * @param instance            service instance
   */
  public void deployLatestConfigurationToService(ServiceEnvironment instance)
    throws Exception {
    // Resolve the effective user configuration.
    resolveEffectiveUserConfiguration(instance);
  }

  private static Path getServiceEnvironmentConfigurationFilePath(ServiceEnvironment serviceEnvironment) {
    // For example, config name "svc" gives <configDir>/svc.yml.
    return serviceEnvironment.getConfigDir().resolve(serviceEnvironment.getConfigName() + ".yml");
  }

  /**
   * Processes the given service environment against the cluster-level configuration settings.
   * If cluster configuration is available, writes the effective configuration set to the service
   * environment and executes the service environment's configuration action.
   *
   * @param instance service environment to be configured
   * @return result of the configuration operation for the given service instance
   */
  public ServiceEnvironmentConfigurationResult updateServiceComponent(ServiceEnvironment instance)
    throws Exception {
    // The configure action runs only when a settings file was written. With no cluster
    // configuration, no process starts and SUCCESS is returned.
    if (resolveEffectiveUserConfiguration(instance)) {
      // The effective user configuration has been written, execute configure action
      // return execute result.
      return executeConfigureAction(instance);
    }

    // no cluster configuration to apply, we can report success and continue.
    return ServiceEnvironmentConfigurationResult.SUCCESS;
  }

  /**
   * Returns true only when cluster configuration was present and written to the service's config
   * file.
   */
  private boolean resolveEffectiveUserConfiguration(ServiceEnvironment serviceEnvironment)
    throws FileNotFoundException, IOException, Exception {
    Path configFilePath = getServiceEnvironmentConfigurationFilePath(serviceEnvironment);
    s_logger.info(String.format("Resolving effective component configuration to %s", configFilePath));
    boolean updateDetected = false;
    // Starts empty, so the written file holds only what the cluster configuration supplies.
    IConfigurationSettings effectiveUserConfiguration = ConfigurationSettingsImpl.newConfigurationSettings();

    // The store clears this field right after posting its change event, so outside that dispatch
    // it is null and nothing is written.
    IConfigurationSettings clusterConfiguration = m_configStore.getClusterConfiguration();
    if (clusterConfiguration != null) {
      effectiveUserConfiguration.mergeWith(clusterConfiguration);
      updateDetected = true;
    }

    if (!updateDetected) {
      // There is no cluster configuration available, return false
      // indicating no change in configuration.
      return false;
    }

    // write the settings onto the service.
    effectiveUserConfiguration.writeToFile(configFilePath);

    return true;
  }

  private ServiceEnvironmentConfigurationResult executeConfigureAction(ServiceEnvironment serviceEnvironment)
    throws IOException, InterruptedException, ExecutionException {
    Preconditions.checkNotNull(serviceEnvironment);

    // Starts as FAILED so that a timeout, which assigns nothing, reports failure.
    ServiceEnvironmentConfigurationResult result = ServiceEnvironmentConfigurationResult.FAILED;
    // A manifest with no configure action yields UNCHANGED rather than SUCCESS.
    if (serviceEnvironment.getManifest().getActions().getConfigure() != null) {
      TabProcessRunner processRunner = TabProcessRunner.newInstance()
        .withDirectory(serviceEnvironment.getServiceDir())
        .withCommands(Services.getActionCommandLine(serviceEnvironment, serviceEnvironment.getManifest().getActions().getConfigure()))
        .withLineProcessor(new TabProcessRunner.ILineProcessor() {
          @Override
          public void processLine(String line) {
            s_logger.debug(line);
          }

          @Override
          public void close() throws Exception {
            // Nothing to close.
          }
        });

      try {
        s_logger.debug("Service configure action starting. ----------");

        // Only a timeout is caught here. IOException, InterruptedException and ExecutionException
        // propagate to the caller.
        int exitValue = processRunner.execute(CONFIGURE_COMMAND_TIMEOUT, TimeUnit.SECONDS);
        s_logger.info("Service configure action returned exit value {}.", exitValue);

        result = ServiceEnvironmentConfigurationResult.fromErrorCode(exitValue);
      } catch (TimeoutException e) {
        s_logger.error("Service configure action timed out.", e);
      } finally {
        s_logger.debug("Service configure action finished. ----------");
      }
    } else {
      // We haven't specified a configure action, so just say unchanged.
      result = ServiceEnvironmentConfigurationResult.UNCHANGED;
    }

    // return the true state
    return result;
  }

  /**
   * Reports the final states of the service environments.
   *
   * @param serviceEnvironments list of service environment
   * @return result of the configuration change.
   */
  private IConfigurationChangeResult reportFinalStates(List<ServiceEnvironment> serviceEnvironments) {
    ServiceEnvironmentConfigurationResultGroup resultGroup = new ServiceEnvironmentConfigurationResultGroup();

    for (ServiceEnvironment serviceEnvironment : serviceEnvironments) {
      Map<String, String> componentResultData = getServiceEnvironmentResult(serviceEnvironment);
      if (componentResultData != null) {
        resultGroup.add(componentResultData);
      }
    }

    return resultGroup;
  }

  /**
   * Returns the payload part of the result.
   *
   * @param serviceEnvironment the service environment under update.
   * @return the result of the given service environment.
   */
  private Map<String, String> getServiceEnvironmentResult(ServiceEnvironment serviceEnvironment) {
    String name = serviceEnvironment.getName();
    String versionString = "";
    String state = ServiceEnvironmentConfigurationResult.UNKNOWN.getTextCode();

    Path configFilePath = getServiceEnvironmentConfigurationFilePath(serviceEnvironment);
    if (Files.exists(configFilePath)) {
      try {
        IConfigurationSettings userConfigurationSettings = ConfigurationSettingsImpl.newConfigurationSettingsFromFile(configFilePath);

        Object version = userConfigurationSettings.get(CONFIGURATION_VERSION_KEY_NAME);
        versionString = version != null ? version.toString() : "";
      } catch (Exception e) {
        s_logger.error(String.format("Could not read configuration for service instance \"%s\".", name), e);
      }
    }

    ServiceEnvironmentConfigurationResult resultValue = m_serviceEnvironmentConfigurationExitCodes.get(serviceEnvironment.getName());
    if (resultValue != null) {
      state = resultValue.getTextCode();
    }

    SortedMap<String, String> componentResultData = Maps.newTreeMap();
    componentResultData.put("name", name);
    componentResultData.put("version", versionString);
    componentResultData.put("state", state);

    s_logger.info(String.format("Reporting component name: %s, version: %s, state: %s", name, versionString, state));
    return componentResultData;
  }

  /**
   * Class that represents the result for a group of service environments.
   */
  private final class ServiceEnvironmentConfigurationResultGroup implements IConfigurationChangeResult {
    private final List<Map<String, String>> m_results = Lists.newArrayList();

    ServiceEnvironmentConfigurationResultGroup() {
    }

    /**
     * Get the unique name for the agent who's results we're processing.
     * This is typically just the agent's name as it's actually a string key associated
     * with the results
     *
     * @param agentName agent who executed the configuration change
     * @return name of the unique node
     */
    @Override
    public String getUniqueName(String agentName) {
      return agentName;
    }

    @Override
    public List<Map<String, String>> getServiceEnvironmentResults() {
      return m_results;
    }

    /**
     * Adds a new service environment result.
     */
    public void add(Map<String, String> result) {
      m_results.add(result);
    }
  }
}
