package com.elverel.tabadmin.agent.topology;

import com.google.common.collect.MapDifference;
import com.google.common.collect.MapDifference.ValueDifference;
import com.google.common.collect.Maps;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.core.events.ServiceStateReconciliationEvent;
import com.elverel.tabadmin.agent.core.events.ServiceStatusReconciliationEvent;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine.AgentServiceState;
import com.elverel.tabadmin.agent.state.ServiceStateFileSinkBase;
import com.elverel.tabadmin.agent.state.StateChangeApplicator;
import com.elverel.tabadmin.agent.topology.events.ClusterNodeRecordChangedEvent;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.ControllerRequestedService.ControllerRequestedServiceState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Class with event hooks for any incoming topology change events.
 * Compares the requested service states with the current ones and hands the resulting
 * state changes to the state change applicator.
 */
@Component
public final class TopologyManager {

	private static Logger s_logger = LoggerFactory.getLogger(TopologyManager.class);

	/**
	 * The EventBus object for the state change events.
	 */
	private final EventBus m_eventBus;

	/**
	 * ServiceStateSink object holding the current service states and node role.
	 */
	private final ServiceStateFileSinkBase m_serviceStateSink;

	/**
	 * State changes applications which applies the requested state changes to the system.
	 */
	private final StateChangeApplicator m_stateChangeApplicator;

	/**
	 * The configuration object.
	 */
	private final IConfiguration m_configuration;

	/**
	 * The event time of the last topology change event.
	 */
	private volatile long m_lastTopologyChangeTime;

	/**
	 * Initializes a new instance of the {@link TopologyManager} class.
	 *
	 * @param eventBus
	 *            EventBus for the state change events
	 * @param serviceStateFileSink
	 *            The service state sink.
	 * @param stateChangeApplicator
	 *            The state change applicator.
	 * @param configuration
	 *            The configuration object.
	 */
	@Autowired
	public TopologyManager(@Qualifier("inputStateChanges") final EventBus eventBus, final ServiceStateFileSinkBase serviceStateFileSink,
			final StateChangeApplicator stateChangeApplicator, final IConfiguration configuration) {

		// Until the first topology change, any reconciliation event with a time of zero or later
		// passes the staleness check.
		m_lastTopologyChangeTime = 0;

		m_eventBus = eventBus;
		m_serviceStateSink = serviceStateFileSink;
		m_stateChangeApplicator = stateChangeApplicator;
		m_configuration = configuration;

		// Registering here lets the event bus deliver the three @Subscribe handlers below as soon
		// as the bean exists. The registration is undone in shutdown().
		m_eventBus.register(this);
	}

	@PreDestroy
	void shutdown() {
		m_eventBus.unregister(this);
	}

	@Subscribe
	public synchronized void handleTopologyChange(final ClusterNodeRecordChangedEvent event) {
		// The time is recorded before processing, so a reconciliation event stamped earlier than
		// this change is dropped afterwards. All three handlers synchronize on this object, so
		// this update never interleaves with a reconciliation.
		m_lastTopologyChangeTime = event.getEventTime();
		processTopologyEvent(event.getData());
		// processRoleChange reads node.getRole() directly, so this handler expects the event to
		// carry a non-null node.
		processRoleChange(event.getData());
	}

	/**
	 * Event handler for service state reconciliation event. Events older than the last
	 * topology change are ignored.
	 * @param event service state reconciliation event
	 */
	@Subscribe
	public synchronized void handleServiceStateReconciliationEvent(final ServiceStateReconciliationEvent event) {
		// Equal times are accepted; only strictly older events are ignored.
		if (event.getTime() >= m_lastTopologyChangeTime){
			processTopologyEvent(event.getClusterNode());
		} else {
			s_logger.info("Received outdated state event with mtime {}. Ignoring.", event.getTime());
		}
	}

	/**
	 * Event handler for service status reconciliation event. Events older than the last
	 * topology change are ignored.
	 * @param event service status reconciliation event
	 */
	@Subscribe
	public synchronized void handleServiceStatusReconciliationEvent(final ServiceStatusReconciliationEvent event) {
		if (event.getEventTime() >= m_lastTopologyChangeTime){
			processTopologyEvent(event.getClusterNode());
		} else {
			s_logger.info("Received outdated status event with mtime {}. Ignoring.", event.getEventTime());
		}
	}

	/**
	 * Processes an incoming topology change event. Computes the services which have
	 * a) been added b) changed c) been removed and invokes the state
	 * change applicator to handle these state changes.
	 * @param node Cluster node relevant to this node.
	 */
	private void processTopologyEvent(final ClusterNode node) {

		// A null node, or one without services, yields an empty map here. Every current service
		// then appears only on the right and is sent as a removal.
		final Map<ServiceIdentity, AgentServiceState> requested = getRequestedServiceStates(node);
		final Map<ServiceIdentity, AgentServiceState> current = m_serviceStateSink.getServicesCurrentState();
		// Left is requested and right is current. entriesOnlyOnLeft gives adds, entriesOnlyOnRight
		// gives removals, and entriesDiffering gives modifications. Example: requested {A:RUN,
		// B:STOP}, current {B:RUN, C:RUN} gives add A, modify B and remove C.
		final MapDifference<ServiceIdentity, AgentServiceState> difference = Maps.difference(requested, current);

		s_logger.debug("ProcessTopologyEvent - Requested {}; Current {}; Diff {}", new Object[] {requested, current, difference});

		// When requested and current match, nothing is handed to the applicator.
		if (difference.areEqual()){
			s_logger.debug("No topology change noted. Ignoring.");
			return;
		}

		List<ServiceIdentityStateChange> changesToAddOrModifyInstances = this.getChangesToAddOrModifyInstances(difference);
		List<ServiceInstanceStateChange> finalChanges = new ArrayList<>();

		// Order matters: both steps below take entries out of changesToAddOrModifyInstances.
		// Whatever is left is then sent once as a plain add or modify. Resulting order in
		// finalChanges: removals first, then development-mode removals, then the remaining adds
		// and modifies.
		processRemovedServices(difference, finalChanges, changesToAddOrModifyInstances);
		processEnlistmentServiceUpgrade(difference, finalChanges, changesToAddOrModifyInstances);

		finalChanges.addAll(changesToAddOrModifyInstances.stream()
			.map(serviceIdentityStateChange -> new ServiceInstanceStateChange(serviceIdentityStateChange))
			.collect(Collectors.toList()));

		s_logger.trace("Service instance state changes to process: {}", finalChanges);
		m_stateChangeApplicator.applyTopologyChanges(finalChanges);
	}

	private void processRemovedServices(
		MapDifference<ServiceIdentity, AgentServiceState> difference,
		List<ServiceInstanceStateChange> finalChanges,
		List<ServiceIdentityStateChange> changesToAddOrModifyInstances) {
		/*
		 * For each service present only in the current state:
		 * a. If an added or modified service has the same instance, the removal is paired with it
		 *    and flagged as an upgrade.
		 * b. Otherwise only the removal is sent.
		 */
		for (ServiceIdentity identityToRemove : difference.entriesOnlyOnRight().keySet()) {
			// Find out if a service of the same instance is being added or modified
			Optional<ServiceIdentityStateChange> matchingAddOrModify =
				changesToAddOrModifyInstances.stream().filter(
					change ->
						areIdentitiesOfSameInstance(identityToRemove, change.getServiceIdentity()))
					.findFirst();

			// Services match on getInstance() alone, so a removal is paired with the first add or
			// modify of the same instance, even if the other identity parts differ.
			boolean beingRemovedForUpgrade = matchingAddOrModify.isPresent();

			// Create remove state change
			ServiceIdentityStateChange removeStateChange =
				new ServiceIdentityStateChange(
					identityToRemove,
					ControllerRequestedServiceState.NONE,
					beingRemovedForUpgrade);

			if (matchingAddOrModify.isPresent()) {
				// We are removing the old instance and upgrading to the new one
				finalChanges.add(new ServiceInstanceStateChange(matchingAddOrModify.get(), removeStateChange));
				// Taking the paired change out of the list keeps it from also being sent as a
				// plain add. It also stops a second removal from pairing with it.
				changesToAddOrModifyInstances.remove(matchingAddOrModify.get());
			} else {
				// The instance is being removed but not upgraded in this state change
				finalChanges.add(new ServiceInstanceStateChange(removeStateChange));
			}
		}
	}

	private void processEnlistmentServiceUpgrade(
		MapDifference<ServiceIdentity, AgentServiceState> difference,
		List<ServiceInstanceStateChange> finalChanges,
		List<ServiceIdentityStateChange> changesToAddOrModifyInstances) {
		/*
		 * In development mode, a differing service whose requested state is NONE is sent as a removal
		 * with the upgrade flag set, instead of as a modification.
		 */
		if ((boolean) m_configuration.getProperty("development_mode", Boolean.class, false)) {
			// Off unless development_mode is set; the default is false.
			difference.entriesDiffering().forEach((serviceIdentity, serviceDifference) -> {
				// leftValue() is the requested side; the current state is not consulted. The
				// removal carries the upgrade flag set to true even though no add is paired with
				// it.
				if (serviceDifference.leftValue().getRequestedState().equals(ControllerRequestedServiceState.NONE)) {
					ServiceIdentityStateChange removeStateChange =
						new ServiceIdentityStateChange(
							serviceIdentity,
							ControllerRequestedServiceState.NONE,
							true);
					finalChanges.add(new ServiceInstanceStateChange(removeStateChange));
					// Drops the modification for this exact identity so the service is not sent as
					// both a removal and a modification.
					changesToAddOrModifyInstances.removeIf(change -> change.getServiceIdentity().equals(serviceIdentity));
				}
			});
		}
	}

	private static boolean areIdentitiesOfSameInstance(ServiceIdentity left, ServiceIdentity right) {
		return right.getInstance().equals(left.getInstance());
	}

	private List<ServiceIdentityStateChange> getChangesToAddOrModifyInstances(
		MapDifference<ServiceIdentity, AgentServiceState> difference)
	{
		List<ServiceIdentityStateChange> changes = new ArrayList<>();

		// Process changes to add new services
		for (Map.Entry<ServiceIdentity, AgentServiceState> entry : difference.entriesOnlyOnLeft().entrySet()) {
			// Only the requested state is used; the current state plays no part in an add.
			changes.add(new ServiceIdentityStateChange(entry.getKey(), entry.getValue().getRequestedState()));
		}
		// Process changes for existing services whose state differs
		for (Map.Entry<ServiceIdentity, ValueDifference<AgentServiceState>> entry : difference.entriesDiffering().entrySet()) {
			// For a modification the requested (left) state is sent, not the current one.
			changes.add(new ServiceIdentityStateChange(entry.getKey(), entry.getValue().leftValue().getRequestedState()));
		}
		return changes;
	}

	/**
	 * Converts from a node to a map of AgentServiceState.
	 *
	 * @param node
	 *            Cluster node object.
	 * @return Map of ServiceIdentity to AgentServiceState.
	 */
	public static Map<ServiceIdentity, AgentServiceState> getRequestedServiceStates(ClusterNode node) {

		Map<ServiceIdentity, AgentServiceState> serviceStates = new HashMap<>();
		if (node == null || node.getServices() == null) {
			return serviceStates;
		}

		for (ControllerRequestedService description : node.getServices()) {
			// If two services share an identity, the later one in the list overwrites the earlier.
			serviceStates.put(description.getServiceIdentity(),
			    AgentServiceState.getStateFromRequestedState(description.getRequestedDeploymentState()));
		}
		return serviceStates;
	}

	/**
	 * Processes change in role for this node.
	 * @param node Cluster node relevant to this node.
	 */
	private void processRoleChange(ClusterNode node) {

		String newNodeRole = node.getRole();
		// The comparison ignores case, and two null roles count as equal, so neither case triggers
		// an update.
		if (StringUtils.equalsIgnoreCase(newNodeRole, m_serviceStateSink.getCurrentNodeRole())) {
			s_logger.debug("No role change noted. Ignoring.");
			return;
		}

		// The sink stores the new role before its service state changes are read and applied.
		m_serviceStateSink.updateRole(newNodeRole);

		List<ServiceInstanceStateChange> services = m_serviceStateSink.getServicesStateChange();
		m_stateChangeApplicator.applyConfigurationChanges(services, 0, false);
	}
}
