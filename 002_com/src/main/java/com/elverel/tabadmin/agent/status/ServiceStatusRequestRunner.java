/*
 * Gets the status of one service and posts it to the event bus as a ServiceStatusUpdateEvent. When
 * the requested instance is the agent itself, it builds the status locally and skips the
 * requester, the log line and the events reporter. For any other service it queries the status
 * requester against the service's environment, which is loaded on first use, then logs the result.
 * Log level depends on the service's state in the state-file sink, and each result is also
 * reported to the events reporter. An empty result is only logged, and no event is posted.
 */
package com.elverel.tabadmin.agent.status;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceInstanceStatusDetails;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.status.events.ServiceStatusUpdateEvent;
import com.elverel.tabadmin.status.ServiceStatusRequester;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ServiceStatusRequestRunner implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStatusRequestRunner.class);

    private final ServiceEnvironment m_agentServiceEnvironment;
    private ServiceEnvironment m_requestedServiceEnvironment;
    private final ServiceIdentity m_requestedServiceIdentity;
    private final EventBus m_eventBus;
    private final ServiceStatusRequester m_statusRequester;
    private final ServiceEventsReporter m_serviceEventsReporter;
    private final ServiceStateFileSink m_fileSink;

    ServiceStatusRequestRunner(
            final ServiceEnvironment agentServiceEnvironment,
            final ServiceIdentity statusRequestedServiceIdentity,
            final EventBus eventBus,
            final ServiceStatusRequester statusRequester,
            final ServiceEventsReporter serviceEventsReporter,
            final ServiceStateFileSink fileSink) {

        // Only these three are checked, because the agent path needs nothing else. The requester,
        // reporter and sink are used only on the other path.
        Preconditions.checkNotNull(agentServiceEnvironment, "Agent Service Environment was not provided.");
        Preconditions.checkNotNull(statusRequestedServiceIdentity, "Service for status check not provided.");
        Preconditions.checkNotNull(eventBus, "Result event bus not provided");

        m_agentServiceEnvironment = agentServiceEnvironment;
        // Left null so that the sibling directory is resolved only when a non-agent status is
        // actually requested.
        m_requestedServiceEnvironment = null;
        m_requestedServiceIdentity = statusRequestedServiceIdentity;
        m_eventBus = eventBus;
        m_statusRequester = statusRequester;
        m_serviceEventsReporter = serviceEventsReporter;
        m_fileSink = fileSink;
    }

    private ServiceEnvironment getRequestedServiceEnvironment() {
        // Lazy load it based on the service identity if we need it.
        if (m_requestedServiceEnvironment == null) {
            m_requestedServiceEnvironment = ServiceEnvironment.newEnvironmentFromDirectory(
                    m_agentServiceEnvironment.getServiceDir().getParent().resolve(m_requestedServiceIdentity.toString()));
        }
        return m_requestedServiceEnvironment;
    }

    @Override
    public void run() {
        // attempting to request status on agent?
        if (m_agentServiceEnvironment.getIdentity().getInstance().equals(m_requestedServiceIdentity.getInstance())) {
            // The match compares only the instance, so a request for the agent under a different
            // version still lands here. The agent answers for itself as ACTIVE.
            ServiceInstanceStatus agentStatus = ServiceInstanceStatusBuilder.newInstance()
                    .withInstanceName(m_requestedServiceIdentity.getInstanceName())
                    .withVersion(m_requestedServiceIdentity.getVersion())
                    .withProcessStatus(ServiceProcessStatus.ACTIVE)
                    .build();
            // A version mismatch replaces the ACTIVE status with STATUS_UNAVAILABLE, while keeping
            // the requested name and version in the posted status.
            if (!m_agentServiceEnvironment.getIdentity().getVersion().equals(m_requestedServiceIdentity.getVersion())) {
                LOGGER.debug("Current agent version is {} and requested agent version is {}",
                        m_agentServiceEnvironment.getIdentity().getVersion(),
                        m_requestedServiceIdentity.getVersion());
                // the agents are running different versions, so report the status as unavailable.
                agentStatus = ServiceInstanceStatusBuilder.newInstance()
                        .withInstanceName(m_requestedServiceIdentity.getInstanceName())
                        .withVersion(m_requestedServiceIdentity.getVersion())
                        .withProcessStatus(ServiceProcessStatus.STATUS_UNAVAILABLE)
                        .build();
            }
            // The agent's own status goes straight to the bus, with no logging and no call to the
            // events reporter.
            m_eventBus.post(new ServiceStatusUpdateEvent(m_requestedServiceIdentity, agentStatus));
        } else {
            executePostStatusRequest();
        }
    }

    void executePostStatusRequest() {
        Optional<ServiceInstanceStatus> status =
                m_statusRequester.executeStatusRequest(getRequestedServiceEnvironment(), true);

        // Logging, and through it reporting to the events reporter, happens before posting, and it
        // also runs for an empty result.
        logStatus(status);

        // An empty result posts nothing, so subscribers see no update for this round.
        if (status.isPresent()) {
            m_eventBus.post(new ServiceStatusUpdateEvent(m_requestedServiceIdentity, status.get()));
        }
    }


    /*
     * Log the status at the appropriate level based on the Status and the Service State
     */
    private void logStatus(Optional<ServiceInstanceStatus> status) {
        if (status.isPresent()) {
            ServiceInstanceStatusDetails details = status.get().getDetails();
            ServiceProcessStatus processStatus = status.get().getProcessStatus();
            String msg = "Posting status update for " + m_requestedServiceIdentity.getInstanceName()
                    + ": " + processStatus.name();

            // The detail message is appended only when it is non-empty, for example "Posting
            // status update for svc: DOWN, detail message: timeout".
            if (details != null && !Strings.isNullOrEmpty(details.getMessage()) ) {
                msg += ", detail message: " + details.getMessage();
            }
            // Expected states log at debug and surprising ones at info. For example, DOWN for a
            // DISABLED service is debug, while DOWN for an ENABLED service is info.
            if (isDebugLevel(processStatus)) {
                // debug level
                LOGGER.debug(msg);
            } else {
                // info level
                LOGGER.info(msg);
            }
            // Report the status to the service events reporter
            m_serviceEventsReporter.status(m_requestedServiceIdentity, status.get().getProcessStatus());
        } else {
            LOGGER.warn("Did not successfully retrieve a status from {}", m_requestedServiceIdentity.getInstanceName());
        }
    }

    /*
     * Returns true if the log level should be debug.
     * If the state is disabled and the status is down or not-available, we will log it as debug
     * If the state is enabled and the status is active or busy, we will log it as debug
     */
    private boolean isDebugLevel(final ServiceProcessStatus status) {

        // A service missing from the sink's map gives null, which matches neither case, so its
        // status logs at info.
        final AgentServiceStateMachine.AgentServiceState serviceState =
                m_fileSink.getServicesCurrentState().get(m_requestedServiceIdentity);

        // The status is paired with the service's state: ACTIVE or BUSY is expected when ENABLED,
        // and DOWN or STATUS_UNAVAILABLE is expected when DISABLED. Any other status always logs
        // at info.
        switch(status) {
            case ACTIVE:
            case BUSY:
                return (serviceState == AgentServiceStateMachine.AgentServiceState.ENABLED);
            case DOWN:
            case STATUS_UNAVAILABLE:
                return (serviceState == AgentServiceStateMachine.AgentServiceState.DISABLED);
            default:
                return false;
        }
    }
}
