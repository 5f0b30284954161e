package com.elverel.tabadmin.agent;

import com.elverel.service.ServiceEnvironment;

/**
 * Provides an instance of the currently deployed service environment.
 */
public interface ICurrentServiceInstanceProvider extends com.elverel.tabadmin.service.ICurrentServiceInstanceProvider {

  /**
   * Get the current service environment.
   *
   * @return the current service environment.
   */
  ServiceEnvironment getCurrentServiceEnvironment();

}
