package com.elverel.tabadmin.status;

import com.elverel.service.IServiceManager;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.status.StatusQueryDataType;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the status of a service instance the way its manifest says: an instance whose process does
 * not run is DOWN, unless no service manager runs it (NoOp: another service does, as the cluster
 * controller runs the repository's PostgreSQL); one whose manifest names a Thrift status query is
 * asked through its status server (STATUS_UNAVAILABLE when that does not answer); any other
 * running instance is ACTIVE.
 */
public final class StatusServiceByConfiguration {
    private static final Logger LOGGER = LoggerFactory.getLogger(StatusServiceByConfiguration.class);

    private StatusServiceByConfiguration() {
    }

    /**
     * @param runningStatus the status of a running instance whose manifest names no status query;
     *                      null for ACTIVE
     */
    public static ServiceInstanceStatus getServiceStatus(ServiceEnvironment serviceEnvironment,
                                                         ServiceManagerStatusQueryService queryService,
                                                         Supplier<ServiceInstanceStatus> runningStatus) {
        if (serviceEnvironment.getManifest().getServiceManager() != IServiceManager.ServiceManagerType.NoOp
                && !queryService.isRunning(serviceEnvironment)) {
            return queryService.processStatus(serviceEnvironment, ServiceProcessStatus.DOWN, null);
        }
        StatusQueryDataType query = serviceEnvironment.getManifest().getStatusQuery();
        if (query == StatusQueryDataType.THRIFT) {
            try {
                return queryService.queryStatusServer(serviceEnvironment);
            } catch (Exception e) {
                LOGGER.warn("The status server of {} does not answer", serviceEnvironment.getInstanceName(), e);
                return queryService.processStatus(serviceEnvironment, ServiceProcessStatus.STATUS_UNAVAILABLE, e.getMessage());
            }
        }
        if (runningStatus != null) {
            return runningStatus.get();
        }
        return queryService.processStatus(serviceEnvironment, ServiceProcessStatus.ACTIVE, null);
    }
}
