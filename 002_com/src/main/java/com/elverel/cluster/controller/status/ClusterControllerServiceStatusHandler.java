package com.elverel.cluster.controller.status;

import com.elverel.cluster.controller.LeaderManager;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.StatusService;
import com.elverel.service.status.ServiceInstanceStatusBuilder;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ServiceStatusHandler implementation which returns information
 * specific to the ClusterController process, placed inside
 * a ServiceInstanceStatus object.
 */
@Component
public final class ClusterControllerServiceStatusHandler implements StatusService.Iface
{

    /**
     * Every construction and status call is logged at info level, including each getStatus
     * request.
     */
    private static final Logger S_LOGGER =
        LoggerFactory.getLogger(ClusterControllerServiceStatusHandler.class);
    private LeaderManager m_leaderManager;

    /**
     * Constructor specifying the leader manager used by this handler.
     *
     * @param leaderManager The leader manager.
     */

    @Autowired
    public ClusterControllerServiceStatusHandler(LeaderManager leaderManager)
    {
        S_LOGGER.info("Creating ClusterControllerServiceStatusHandler");
        m_leaderManager = leaderManager;
        S_LOGGER.info("Created ClusterControllerServiceStatusHandler");
    }

    /**
     * Retrieves the service status.
     *
     * @return Status information gathered.
     */

    @Override
    public ServiceInstanceStatus getStatus() throws TException
    {
        S_LOGGER.info("Getting status");
        ServiceInstanceStatusBuilder statusBuilder = ServiceInstanceStatusBuilder.newInstance();
        S_LOGGER.info("Building ACTIVE status");
        // Reports ACTIVE unconditionally. The builder gets no other field, so the result carries
        // only the process status and never reflects leadership.
        return statusBuilder.withProcessStatus(ServiceProcessStatus.ACTIVE).build();
    }
}
