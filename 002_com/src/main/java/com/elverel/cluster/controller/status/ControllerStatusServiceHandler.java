/*
 * Answers ClusterControllerStatusService requests with a ControllerStatus built fresh on each call
 * from the LeaderManager's current leadership flag and this JVM's process id. The state in the
 * reply is always ACTIVE, so replies differ only in pid and leadership.
 */
package com.elverel.cluster.controller.status;

import com.elverel.cluster.controller.LeaderManager;
import com.elverel.cluster.controller.status.endpoint.ClusterControllerStatusService;
import com.elverel.cluster.controller.status.endpoint.ControllerState;
import com.elverel.cluster.controller.status.endpoint.ControllerStatus;
import com.elverel.cluster.util.ProcessUtils;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ControllerStatusServiceHandler implements ClusterControllerStatusService.Iface
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ControllerStatusServiceHandler.class);
    private LeaderManager m_leaderManager;

    @Autowired
    public ControllerStatusServiceHandler(LeaderManager leaderManager)
    {
        S_LOGGER.info("Creating ControllerStatusServiceHandler");
        m_leaderManager = leaderManager;
        S_LOGGER.info("Created ControllerStatusServiceHandler");
    }

    @Override
    public ControllerStatus getStatus() throws TException
    {
        S_LOGGER.info("Checking status");

        // Leadership is asked for on every request and never cached, so the reply follows any
        // change in the LeaderManager's view.
        boolean isLeader = m_leaderManager.hasLeadership();
        S_LOGGER.info("isLeader: {}", isLeader);

        int pid = ProcessUtils.getJvmPid();
        S_LOGGER.info("pid: {}", pid);

        // Builds a new object per call, so no state is shared between requests.
        return new ControllerStatus(ControllerState.ACTIVE, pid, isLeader);
    }
}
