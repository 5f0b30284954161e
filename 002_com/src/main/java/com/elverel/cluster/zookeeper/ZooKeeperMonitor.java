package com.elverel.cluster.zookeeper;

import com.elverel.cluster.notification.APollableTCPService;
import com.elverel.cluster.notification.Status;
import com.elverel.service.status.IStatusFactory;
import com.elverel.service.status.IStatusMonitor;
import com.elverel.service.status.ZooKeeperStatusContext;
import com.elverel.service.status.ZooKeeperStatusMonitor;
import com.elverel.tabadmin.agent.zookeeper.auth.ZooKeeperClientCertificates;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A ZooKeeper service state reporter. An instance of this monitor checks the
 * "ruok" response from Zookeeper to tell whether it's running.
 */
public class ZooKeeperMonitor extends APollableTCPService {
    private static Logger s_logger = LoggerFactory.getLogger(ZooKeeperMonitor.class);

    /** The monitor that queries the ZooKeeper status */
    private final IStatusMonitor<Status> m_statusMonitor;

    /**
     * Creates a monitor for a ZooKeeper service running at the given
     * host/port
     *
     * @param host The host running Zookeeper that should be monitored
     * @param port The port that Zookeeper listens to on this host
     * @param serviceName The service name string to use in notifications
     * @param zkCerts The client certificates used to authenticate to ZooKeeper
     */
    public ZooKeeperMonitor(String host, int port, String serviceName, ZooKeeperClientCertificates zkCerts) {
        super(host, port, serviceName);
        m_statusMonitor = new ZooKeeperStatusMonitor(new Factory(), host, port, zkCerts);
    }

    @Override
    public Status getState() {
        return m_statusMonitor.getStatus();
    }

    /**
     * An inner class, so it can update the outer monitor's error count and use its logError.
     */
    private final class Factory implements IStatusFactory<ZooKeeperStatusContext, Status> {
        @Override
        public Status createStatus(ZooKeeperStatusContext context, Exception exception) {
            if (exception == null) {
                // The response is trimmed and compared ignoring case. Only "imok" counts as UP;
                // any other reply is DOWN without counting as an error.
                String response = context.getResponse().trim();
                s_logger.debug("Response from ZooKeeper ruok? " + response);
                if ("imok".equalsIgnoreCase(response)) {
                    return Status.UP;
                }
            } else {
                // Only exceptions add to the error count.
                m_errorCount++;
                logError("Exception from ZooKeeper ruok", s_logger, exception);
            }
            return Status.DOWN;
        }
    }
}
