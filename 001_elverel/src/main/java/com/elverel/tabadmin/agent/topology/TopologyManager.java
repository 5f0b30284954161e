package com.elverel.tabadmin.agent.topology;

import com.google.common.collect.MapDifference;
import com.google.common.collect.MapDifference.ValueDifference;
import com.google.common.collect.Maps;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine.AgentServiceState;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink.ServiceStateKey;
import com.elverel.tabadmin.agent.topology.events.ClusterNodeRecordChangedEvent;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * The Topology manager listens for changes to the topology of this cluster-node. It compares the
 * requested service states with the states tracked locally and asks the service state machine to
 * move the differing services into their requested states.
 */
@Component
public final class TopologyManager
{
    private static Logger s_logger = LoggerFactory.getLogger(TopologyManager.class);

    private final EventBus m_eventBus;

    private final AgentServiceStateMachine m_serviceStateMachine;
    private final ServiceStateFileSink m_serviceStateSink;

    @Autowired
    public TopologyManager(
            @Qualifier("inputStateChanges") final EventBus eventBus,
            final AgentServiceStateMachine serviceStateMachine,
            final ServiceStateFileSink serviceStateFileSink)
    {
        m_eventBus = eventBus;
        m_serviceStateMachine = serviceStateMachine;
        m_serviceStateSink = serviceStateFileSink;

        // Events can arrive as soon as this bean is built. shutdown() removes the registration.
        m_eventBus.register(this);
    }

    /**
     * Release the in-memory resources (i.e. the register for
     * {@link #handleTopologyChange(ClusterNodeRecordChangedEvent)}).
     * This does not change the topology in any other form (i.e. the state of the actual deployed
     * services)
     */
    @PreDestroy
    void shutdown()
    {
        m_eventBus.unregister(this);
    }

    /**
     * Called when the topology has changed. This compares the requested service states of the
     * cluster-node against the states this Agent is currently tracking.
     * <p>
     * For any service differences, it asks the service state machine to move the service into the
     * requested state.
     *
     * @param event   The change event carrying the current state of the local cluster-node, from
     *                ZooKeeper, that this agent is processing.
     */
    @Subscribe
    public void handleTopologyChange(final ClusterNodeRecordChangedEvent event)
    {
        // There is no processing that the agent should do if the current services and the
        // requested services are the same.
        final ClusterNode clusterNode = event.getData();
        // Left is the requested state and right is the locally tracked state. Left-only entries
        // are requested but not tracked, right-only entries are tracked but not requested, and
        // differing entries are in both with different states. A service whose key changes shows
        // up once on each side, so the old key goes to NONE and the new key to its requested
        // state.
        final MapDifference<ServiceStateKey, AgentServiceState> stateDifferences =
                Maps.difference(
                         getRequestedServiceStates(clusterNode),
                         m_serviceStateSink.getCurrentServicesState());

        // With a null cluster node the requested map is empty. Nothing happens if nothing is
        // tracked; otherwise every tracked service goes to NONE.
        if (stateDifferences.areEqual())
        {
            s_logger.debug("No topology change noted. Ignoring.");
            return;
        }

        // Sends off the services to be moved to the new topology states.
        for (ControllerRequestedService service : getServicesToChange(stateDifferences))
        {
            m_serviceStateMachine.moveServiceIntoRequestedState(service);
        }

        // Services tracked locally but not requested by the cluster-node are moved into a NONE
        // state so that they get cleaned up.
        for (Map.Entry<ServiceStateKey, AgentServiceState> info : stateDifferences.entriesOnlyOnRight().entrySet())
        {
            // NONE is passed as a requested state, so the state machine handles the cleanup like
            // any other request.
            m_serviceStateMachine.moveServiceIntoRequestedState(
                    new ControllerRequestedService.Builder()
                        .withName(info.getKey().getBaseName())
                        .withVersion(info.getKey().getVersion())
                        .withInstanceId(info.getKey().getInstanceId())
                        .withState(AgentServiceState.NONE.getRequestedState()).build());
        }
    }

    /**
     * Builds a requested service (a {@link ControllerRequestedService}) for every service that is
     * only requested or whose requested state differs from the tracked state.
     *
     * @param stateDifferences  The differences in state between the controller requested state
     *                          and the current state that this agent is tracking.
     *
     * @return  The requested services, carrying the requested states, for those differences.
     */
    List<ControllerRequestedService> getServicesToChange(
            final MapDifference<ServiceStateKey, AgentServiceState> stateDifferences)
    {
        // New services come first, then services whose state differs. Both take the requested
        // state as the target.
        final List<ControllerRequestedService> servicesToChange = new ArrayList<>();

        for (Map.Entry<ServiceStateKey, AgentServiceState> info : stateDifferences.entriesOnlyOnLeft().entrySet())
        {
            servicesToChange.add(new ControllerRequestedService.Builder()
                        .withName(info.getKey().getBaseName())
                        .withVersion(info.getKey().getVersion())
                        .withInstanceId(info.getKey().getInstanceId())
                        .withState(info.getValue().getRequestedState())
                    .build());
        }

        // leftValue is the requested side. The tracked value is not used, because only the target
        // state matters.
        for (Map.Entry<ServiceStateKey, ValueDifference<AgentServiceState>> info : stateDifferences.entriesDiffering().entrySet())
        {
            servicesToChange.add(new ControllerRequestedService.Builder()
                        .withName(info.getKey().getBaseName())
                        .withVersion(info.getKey().getVersion())
                        .withInstanceId(info.getKey().getInstanceId())
                        .withState(info.getValue().leftValue().getRequestedState())
                    .build());
        }

        return servicesToChange;
    }

    /**
     * Generates a Map of the requested service states for this cluster-node, based on the data
     * that the controller has provided. This Map is compared to the states tracked by the
     * ServiceStateFileSink to find the services that need to change.
     *
     * @param clusterNode   The current cluster-node state, as tracked in ZooKeeper.
     *
     * @return  A representation of the cluster-node's state
     */
    Map<ServiceStateKey, AgentServiceState> getRequestedServiceStates(final ClusterNode clusterNode)
    {
        final Map<ServiceStateKey, AgentServiceState> serviceStates = new HashMap<>();
        // A null node or null service list gives an empty map, which makes every tracked service
        // right-only and moves it to NONE.
        if (clusterNode != null && clusterNode.getServices() != null) {
            for (ControllerRequestedService description : clusterNode.getServices())
            {
                // If two services map to the same key, the later one overwrites the earlier, so
                // the last listed state wins.
                serviceStates.put(
                        ServiceStateKey.fromControllerRequestedService(description),
                        AgentServiceState.getStateFromRequestedState(description.getState()));
            }
        }

        return serviceStates;
    }
}
