package com.elverel.tabadmin.status;

import com.elverel.service.IServiceManager;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceManagerFactory;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.Services;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.service.thrift.ServerTransportFactory;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * Asks about a service instance: its service manager whether its process runs, and the status
 * server the instance runs on its pipe (named after its unique name) how it is.
 */
public class ServiceManagerStatusQueryService {

    /** Whether the service manager reports the instance's process running. */
    public boolean isRunning(ServiceEnvironment serviceEnvironment) {
        IServiceManager serviceManager = ServiceManagerFactory.newInstance(serviceEnvironment);
        return serviceManager.isInstalled() && serviceManager.isRunning();
    }

    /** The status the instance's status server reports. */
    public ServiceInstanceStatus queryStatusServer(ServiceEnvironment serviceEnvironment) throws Exception {
        TTransport transport = ServerTransportFactory.newTransportInstance(Services.formatPipeName(serviceEnvironment.getUniqueName()));
        transport.open();
        try {
            return new StatusService.Client(new TBinaryProtocol(transport, true, true)).getStatus();
        } finally {
            transport.close();
        }
    }

    /** A status of the instance that only says how its process is. */
    public ServiceInstanceStatus processStatus(ServiceEnvironment serviceEnvironment, ServiceProcessStatus status, String detail) {
        ServiceInstanceStatusBuilder builder = ServiceInstanceStatusBuilder.newInstance()
            .withInstanceName(serviceEnvironment.getInstanceName())
            .withProcessStatus(status)
            .withVersion(serviceEnvironment.getVersion())
            .withCurrentTimestamp();
        if (detail != null) {
            builder.withDetailMessage(detail);
        }
        return builder.build();
    }
}
