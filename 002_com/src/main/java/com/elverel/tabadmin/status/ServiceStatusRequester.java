package com.elverel.tabadmin.status;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Asks a service instance on this node for its status, the way its manifest says (see
 * {@link StatusServiceByConfiguration}).
 */
@Component
public class ServiceStatusRequester {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStatusRequester.class);

    private final ServiceManagerStatusQueryService m_queryService;

    public ServiceStatusRequester() {
        this(new ServiceManagerStatusQueryService());
    }

    public ServiceStatusRequester(ServiceManagerStatusQueryService queryService) {
        m_queryService = queryService;
    }

    /**
     * @param logFailures whether a failed request is logged as a warning (else at debug level)
     * @return the status, or empty when it could not be found
     */
    public Optional<ServiceInstanceStatus> executeStatusRequest(ServiceEnvironment environment, boolean logFailures) {
        try {
            return Optional.ofNullable(StatusServiceByConfiguration.getServiceStatus(environment, m_queryService, null));
        } catch (RuntimeException e) {
            if (logFailures) {
                LOGGER.warn("Status request for {} failed.", environment.getInstanceName(), e);
            } else {
                LOGGER.debug("Status request for {} failed.", environment.getInstanceName(), e);
            }
            return Optional.empty();
        }
    }
}
