package com.elverel.tabadmin.status;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds how a Hyper instance on this node is: DOWN when its process does not run, ACTIVE when it
 * takes connections on its port (hyper.port plus its instance id), else STATUS_UNAVAILABLE.
 */
public class HyperHealthCheckQueryService {
    private static final Logger LOGGER = LoggerFactory.getLogger(HyperHealthCheckQueryService.class);
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final IStatusQueryHelper m_helper;
    private final IConfiguration m_config;
    private final boolean m_logFailures;
    private final ServiceManagerStatusQueryService m_queryService = new ServiceManagerStatusQueryService();

    /**
     * @param publishHelper may be null; this query publishes nothing
     * @param logFailures   whether a failed health check is logged as a warning (else at debug level)
     */
    public HyperHealthCheckQueryService(IStatusQueryHelper helper, IConfiguration config,
                                        IHyperStatusPublishHelper publishHelper, boolean logFailures) {
        m_helper = helper;
        m_config = config;
        m_logFailures = logFailures;
    }

    /**
     * @param host the host Hyper runs on; null for this node
     * @return the status, or empty when Hyper's port is not known
     */
    public Optional<ServiceInstanceStatus> execute(String host, ServiceEnvironment serviceEnvironment) {
        if (!m_queryService.isRunning(serviceEnvironment)) {
            return Optional.of(m_queryService.processStatus(serviceEnvironment, ServiceProcessStatus.DOWN, null));
        }
        Optional<Integer> port = getHyperPort(serviceEnvironment);
        if (!port.isPresent()) {
            return Optional.empty();
        }
        String target = host == null ? "localhost" : host;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(target, port.get()), CONNECT_TIMEOUT_MS);
            return Optional.of(m_queryService.processStatus(serviceEnvironment, ServiceProcessStatus.ACTIVE, null));
        } catch (IOException e) {
            if (m_logFailures) {
                LOGGER.warn("Hyper health check of {} on {}:{} failed.", serviceEnvironment.getInstanceName(), target, port.get(), e);
            } else {
                LOGGER.debug("Hyper health check of {} on {}:{} failed.", serviceEnvironment.getInstanceName(), target, port.get(), e);
            }
            return Optional.of(m_queryService.processStatus(serviceEnvironment, ServiceProcessStatus.STATUS_UNAVAILABLE, e.getMessage()));
        }
    }

    private Optional<Integer> getHyperPort(ServiceEnvironment serviceEnvironment) {
        Optional<Integer> port = m_helper.getPort(serviceEnvironment, PortConfigurationExtractor.PRIMARY_PORT_TYPE);
        if (port.isPresent()) {
            return port;
        }
        String basePort = m_config.getProperty("hyper.port");
        if (basePort == null) {
            return Optional.empty();
        }
        return Optional.of(Integer.parseInt(basePort.trim()) + serviceEnvironment.getInstanceId());
    }
}
