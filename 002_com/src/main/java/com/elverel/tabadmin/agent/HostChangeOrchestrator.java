/*
 * Receives host record change events from the "inputStateChanges" event bus and passes each one,
 * in a fixed order, first to the agent's own reconfiguration check and then to the configuration,
 * topology and artifact stores. The host from the previous event is kept so the next event can be
 * compared with it. When the canonical address differs, the agent's service environment is
 * reconfigured through the configuration update worker before the stores see the change.
 * Registration happens in the constructor and is undone when the bean is destroyed.
 */
package com.elverel.tabadmin.agent;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.configuration.ConfigurationStore;
import com.elverel.tabadmin.agent.configuration.ConfigurationUpdateWorker;
import com.elverel.tabadmin.agent.services.ArtifactsStore;
import com.elverel.tabadmin.agent.topology.TopologyStore;
import com.elverel.tabadmin.agent.topology.events.HostRecordChangedEvent;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.service.ICurrentServiceInstanceProvider;
import com.elverel.tabadmin.topology.Host;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/*
 * This class is responsible for synchronously updating each of the supporting
 * agent services based on updated host properties.
 */
@Component
public class HostChangeOrchestrator
{
    private static Logger s_logger = LoggerFactory.getLogger(HostChangeOrchestrator.class);
    
    private final ConfigurationStore m_configurationStore;
    private final TopologyStore m_topologyStore;
    private final ArtifactsStore m_artifactStore;
    private final ConfigurationUpdateWorker m_configurationUpdater;
    private final EventBus m_eventBus;
    private final ServiceEnvironment m_agentServiceEnvironment;
    
    /**
     * Host from the previous event. It is null until the first event arrives, so the very first
     * event never triggers reconfiguration.
     */
    private Host m_cachedHost = null;

    @Autowired
    public HostChangeOrchestrator(@Qualifier("inputStateChanges") EventBus eventBus,
                                  ConfigurationStore configStore,
                                  TopologyStore topologyStore,
                                  ArtifactsStore artifactStore,
                                  ConfigurationUpdateWorker configurationUpdater,
                                  ICurrentServiceInstanceProvider instanceProvider)
    {
        m_eventBus = eventBus;
        m_configurationStore = configStore;
        m_topologyStore = topologyStore;
        m_artifactStore = artifactStore;
        m_configurationUpdater = configurationUpdater;
        // The environment is captured once here and reused for every reconfiguration.
        m_agentServiceEnvironment = instanceProvider.getCurrentServiceEnvironment();

        m_eventBus.register(this);
    }

    @PreDestroy
    public void stop()
    {
        m_eventBus.unregister(this);
    }

    @Subscribe
    public void hostRecordChanged(HostRecordChangedEvent event)
    {
        // Runs before the cache update below so that the comparison sees the previous host.
        // Failures are caught inside, so the stores are still notified.
        reconfigureAgentIfNeeded(event);
        m_configurationStore.hostRecordChanged(event);
        m_topologyStore.hostRecordChanged(event);
        m_artifactStore.hostRecordChanged(event);
        // Stored last, after every store has handled the event, so it becomes the baseline for the
        // next comparison. Delete events reach this line as well.
        m_cachedHost = event.getData();
    }

    /*
     * If the canonical address has changed, we need to reconfigure the agent.
     */
    private void reconfigureAgentIfNeeded(HostRecordChangedEvent event)
    {
        if (event.isDeleteEvent()) {
            return; // host record was removed
        }
        
        try {
            // For example, a cached address that differs from the new one passes this check and
            // reaches the update call. A null cache or equal addresses return without
            // reconfiguring.
            if (m_cachedHost == null || event.getData().getCanonicalAddress().equals(m_cachedHost.getCanonicalAddress())) {
                s_logger.info("Canonical name not changed. Skipping agent reconfiguration.");
                return;
            }
            
            s_logger.info("Reconfiguring tabadminagent after host record changed.");
            ServiceEnvironmentConfigurationResult result = m_configurationUpdater.updateServiceComponent(m_agentServiceEnvironment, false, 0L);
            // Any result other than SUCCESS falls through to log its error code, and nothing is
            // retried.
            if (result == ServiceEnvironmentConfigurationResult.SUCCESS) {
                return;
            }
            
            s_logger.error("Failed to reconfigure tabadminagent after host record changed: code {}", result.getErrorCode());
        } catch (Exception e) {
            s_logger.error("Exception while reconfiguring tabadminagent after host record changed.", e);
        }
    }
}
