/*
 * Reads the cluster controller's state over a StatusClient connection to the worker's own host and
 * port, and maps it onto the shared worker status values. Each call opens one connection, which
 * try-with-resources closes. Failures to connect or query propagate to the caller as exceptions.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.status.ControllerState;
import com.elverel.cluster.status.ControllerStatus;
import com.elverel.cluster.status.StatusClient;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

/**
 * Gathers the status information for the cluster controller
 */
public class ClusterControllerWorkerStatusHelper extends WorkerStatusHelper
{
    protected ClusterControllerWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient)
    {
        super(app, workerIdentityService, discoveryClient);
    }

    @Override
    protected IWorkerProcessInfo.Type getType()
    {
        return IWorkerProcessInfo.Type.CLUSTERCONTROLLER;
    }

    @Override
    public IWorkerProcessStatus getWorkerProcessStatus(IWorkerProcessInfo workerProcessInfo)
        throws Exception
    {
        String host = workerProcessInfo.getHost();
        int port = workerProcessInfo.getPort();

        // The try block closes the connection on return, and also when getControllerStatus throws.
        try (StatusClient.IClientStatusConnection conn = StatusClient.connect(host, port)) {
            ControllerStatus controllerStatus = conn.getControllerStatus();

            return new WorkerProcessStatus(convertToStatus(controllerStatus.getState()), workerProcessInfo);
        }
    }

    /**
     * ACTIVE maps to Active; DOWN and every other controller state map to Down.
     */
    private IWorkerProcessStatus.Status convertToStatus(ControllerState controllerState)
    {
        switch (controllerState) {
            case ACTIVE:
                return IWorkerProcessStatus.Status.Active;
            case DOWN:
                return IWorkerProcessStatus.Status.Down;
            default:
                return IWorkerProcessStatus.Status.Down;
        }
    }
}
