/*
 * Keeps one restart-if-down reconciler policy per service, built from that service's manifest, in
 * a concurrent map keyed by service identity. initPolicy must run for a service before its other
 * calls have any effect. Until then, isReconciliationEnabled is false, getTimeout is empty,
 * handleReconciliation only logs a warning, and handleStatusUpdate does nothing. The remaining
 * methods look up the stored policy and delegate to it.
 */
package com.elverel.tabadmin.agent.status;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceManifest;
import com.elverel.service.servicemanifest.model.ExponentialDelayPolicy;
import com.elverel.service.servicemanifest.model.RestartIfDown;
import com.elverel.tabadmin.agent.status.events.ServiceStatusUpdateEvent;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceStatusReconcilerPolicyManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStatusReconcilerPolicyManager.class);
    private final ServiceEnvironment m_agentServiceEnvironment;
    /**
     * Holds entries only for services whose last initPolicy call produced a non-null, enabled
     * config. A later init that yields a disabled or absent config drops the entry.
     */
    private Map<ServiceIdentity, ServiceStatusReconcilerPolicy> m_policies = new ConcurrentHashMap<>();

    @Autowired
    public ServiceStatusReconcilerPolicyManager(final ServiceEnvironment agentServiceEnvironment) {
        m_agentServiceEnvironment = agentServiceEnvironment;
    }

    /**
     * Initialize the policy with the specified identity.
     * If the RestartIfDown configuration from the manifest was null or not enabled, the policy will
     * simply be removed.
     * @param identity  the identity of the service whose policy is initialized
     */
    public void initPolicy(ServiceIdentity identity) {
        // The service's directory is a sibling of the agent's own service directory, named by the
        // identity's string form; for an agent at /x/agent this reads /x/<identity>.
        final ServiceEnvironment selectedServiceEnvironment = ServiceEnvironment.newEnvironmentFromDirectory(
            m_agentServiceEnvironment.getServiceDir().getParent().resolve(identity.toString()));
        final ServiceManifest manifest = selectedServiceEnvironment.getManifest();
        RestartIfDown restartIfDownConfig = manifest.getRestartIfDown();
        // With no RestartIfDown block, a config is built only when the manifest has a status-down
        // timeout, and it wraps that timeout in an exponential delay policy. With neither, the
        // config stays null.
        if (restartIfDownConfig == null) {
            Optional<Integer> timeout = Optional.ofNullable(manifest.getStatusDownBeforeRestartTimeoutSeconds());
            if (timeout.isPresent()) {
                ExponentialDelayPolicy exponentialDelayPolicy = new ExponentialDelayPolicy.Builder()
                        .withTimeout(timeout.get()).build();
                restartIfDownConfig = new RestartIfDown.Builder().withExponentialDelayPolicy(exponentialDelayPolicy).build();
            }
        }
        // An unchanged config returns early, so the existing policy object and any timeout it has
        // grown are kept rather than rebuilt. A null new config never equals the stored one, so it
        // falls through to removal below.
        if (m_policies.containsKey(identity) && m_policies.get(identity).getRestartIfDownConfig().equals(restartIfDownConfig)) {
            LOGGER.info("The policy has already been initialized for service {} with the same manifest value, returning", identity);
            return;
        }
        // A null or disabled config removes any earlier policy, which turns reconciliation off for
        // the service.
        if (restartIfDownConfig == null || !restartIfDownConfig.getEnabled()) {
            m_policies.remove(identity);
            return;
        }
        m_policies.put(identity, new ServiceStatusReconcilerPolicy(identity, restartIfDownConfig));
    }

    public boolean isReconciliationEnabled(ServiceIdentity identity) {
        // A missing entry counts as disabled, and so does a stored policy that reports itself
        // disabled.
        return (m_policies.containsKey(identity)) && m_policies.get(identity).isEnabled();
    }

    /**
     * Retrieve calculated timeout from policy, if enabled
     * else, return default which is Optional.empty()
     * @param identity service identity to lookup
     * @return Calculated timeout from policies map
     */
    public Optional<Integer> getTimeout(ServiceIdentity identity) {
        final ServiceStatusReconcilerPolicy policy = m_policies.get(identity);
        // A missing policy and a disabled policy both give Optional.empty(), and a null timeout
        // from the policy also ends up empty.
        if (policy == null || !policy.isEnabled()) {
            return Optional.empty();
        }
        return Optional.ofNullable(policy.getTimeout());
    }

    public void handleReconciliation(ServiceIdentity identity) {
        // Reconciling a service that was never initialised, or whose policy was removed, is logged
        // and ignored.
        if (!m_policies.containsKey(identity)) {
            LOGGER.warn("Service {} was reconciled with no timeout in the map", identity.getInstanceName());
            return;
        }
        m_policies.get(identity).handleReconciliation();
    }

    /**
    * Increase/reset the timeout for the service that received StatusUpdate
    * @param statusUpdateEvent the {@link ServiceStatusUpdateEvent}
    */
    public void handleStatusUpdate(ServiceStatusUpdateEvent statusUpdateEvent) {
        final ServiceIdentity identity = statusUpdateEvent.getData().getServiceIdentity();
        // The update is forwarded only once the policy's timeout has been increased, so services
        // still at their base timeout skip this call.
        if (m_policies.containsKey(identity) && m_policies.get(identity).isTimeoutIncreased()) {
            m_policies.get(identity).handleStatusUpdate(statusUpdateEvent);
        }
    }
}
