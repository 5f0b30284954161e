/*
 * Derives a status from the controller's requested deployment state alone, without probing any
 * process. If the requested state says the process should be running it reports ACTIVE, otherwise
 * DOWN, stamped with the current time and the identity's instance name and version. initialize and
 * close do nothing, and subclasses take this result as their baseline before their own checks.
 */
package com.elverel.tabadmin.agent.status.monitor;

import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.tabadmin.topology.ControllerRequestedService;

/**
 * Default monitor. this returns Active for a request to start, Down otherwise.
 */
public class DefaultExternalServiceStatusMonitor implements IExternalServiceStatusMonitor {

  public DefaultExternalServiceStatusMonitor() {}

  @Override
  public ServiceInstanceStatus getServiceStatus(ControllerRequestedService service) {
    final ServiceIdentity serviceIdentity = service.getServiceIdentity();
    final ControllerRequestedService.ControllerRequestedServiceState requestedDeploymentState =
        service.getRequestedDeploymentState();

    final ServiceProcessStatus processStatus =
        requestedDeploymentState.shouldProcessBeRunning()
            ? ServiceProcessStatus.ACTIVE
            : ServiceProcessStatus.DOWN;
    return ServiceInstanceStatusBuilder.newInstance()
        .withInstanceName(serviceIdentity.getInstanceName())
        .withProcessStatus(processStatus)
        .withCurrentTimestamp()
        .withVersion(serviceIdentity.getVersion())
        .build();
  }

  @Override
  public void initialize() {
    // No-op.
  }

  @Override
  public void close() {
    // No-op.
  }
}
