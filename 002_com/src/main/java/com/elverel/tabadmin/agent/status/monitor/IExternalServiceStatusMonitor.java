package com.elverel.tabadmin.agent.status.monitor;

import com.elverel.service.ServiceInstanceStatus;
import com.elverel.tabadmin.topology.ControllerRequestedService;

/**
 * External service Status monitor. Implementations of this allow the agent to establish a status for
 * an external service. This can be done various ways depending on the type of service.
 */
public interface IExternalServiceStatusMonitor {
  /**
    * get the service status for the specified Service.
    *
    * @param service
    * @return
    */
  public ServiceInstanceStatus getServiceStatus(ControllerRequestedService service);

  /** Initializes the monitor. Any long-running startup operations should happen here. */
  public void initialize();

  /** Closes the monitor. Implementations should clean up any open resources here. */
  public void close();

}
