package com.elverel.tabadmin.agent.configuration;

import java.util.List;
import java.util.Map;

/**
 * This represents an group of results for a service component configuration operation.
 */
interface IConfigurationChangeResult {

  /**
   * Gets the unique node name that the results are associated with.
   * @param agentName the name of the agent whose results we are processing.
   * @return the unique name of the node we are obtaining results for.
   */
  String getUniqueName(String agentName);

  /**
   * Returns the group of map objects that represent each service instance's state in the deployed service.
   *
   * @return the list of service instance states.
   */
  List<Map<String, String>> getServiceEnvironmentResults();
}
