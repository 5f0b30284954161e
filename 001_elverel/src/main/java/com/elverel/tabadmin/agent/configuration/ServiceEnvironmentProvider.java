/*
 * Supplies service environments to configuration code; as shown, it returns a new, empty list on
 * every call.
 */
package com.elverel.tabadmin.agent.configuration;

import com.google.common.collect.Lists;
import com.elverel.service.ServiceEnvironment;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
class ServiceEnvironmentProvider {

  public List<ServiceEnvironment> getAvailableServiceEnvironments() {
    return Lists.newArrayList();
  }
}
