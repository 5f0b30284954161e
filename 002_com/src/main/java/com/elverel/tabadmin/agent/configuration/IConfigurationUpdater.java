package com.elverel.tabadmin.agent.configuration;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;

/**
 * Generates configuration for agent defined components when it is started or
 * when configuration updates are published.
 *
 */
public interface IConfigurationUpdater {

    /**
     * Force-update all configuration files for the service.
     *
     * @param instance Service instance.
     */
    void deployLatestConfigurationToService(ServiceEnvironment instance);

    /**
     * Processes configuration for service components with changes.
     *
     * @param instance Service instance.
     * @param forceReconfigure Update configuration regardless whether cluster configuration was changed.
     * @param configurationMTime configuration time of the agent config node.
     * @return ServiceEnvironmentConfigurationResult Represents an agent decision to configure a service
     */
    ServiceEnvironmentConfigurationResult updateServiceComponent(ServiceEnvironment instance,
                                                                 boolean forceReconfigure,
                                                                 long configurationMTime);

}
