package com.elverel.tabadmin.agent.state;

import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.configuration.events.ConfigurationRecordChangedEvent;
import com.elverel.tabadmin.agent.topology.ServiceInstanceStateChange;
import com.elverel.tabadmin.service.ICurrentServiceInstanceProvider;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class is responsible to group and dispatch service configuration and topology changes into the AgentServiceStateMachine.
 */
@Component
public class StateChangeApplicator
{
    private static final Logger LOGGER = LoggerFactory.getLogger(StateChangeApplicator.class);
    private final AgentServiceStateMachine m_stateMachine;
    private final ServiceIdentity m_agentIdentity;

    /**
     * Controls the order of accepting topology changes
     */
    private static enum TopologyChangeGroup
    {
        /**
         * Declaration order is the processing order, because applyTopologyChanges walks values()
         * from first to last. Reordering these constants reorders the calls into the state
         * machine.
         */
        CHANGE_AGENT,
        CHANGE_TABSVC,
        CHANGE_SERVICES,
        REMOVE_TABSVC,
        CHANGE_ZOOKEEPER,
        REMOVE_AGENT
    }

    /**
     * Controls the order of accepting changes to service configurations
     */
    private static enum ConfigurationChangeGroup
    {
        /**
         * Declaration order is the processing order. The TABSVC group only gets entries when the
         * run-as user changed; otherwise tabsvc falls into OTHER.
         */
        OTHER,
        TABSVC,
        AGENT // Agent always processes last
    }

    @Autowired
    public StateChangeApplicator(AgentServiceStateMachine stateMachine, ICurrentServiceInstanceProvider serviceInstanceProvider)
    {
        // Uses the identity of the current service instance, which is this agent's own identity.
        this(stateMachine, serviceInstanceProvider.getCurrentServiceEnvironment().getIdentity());
    }

    public StateChangeApplicator(AgentServiceStateMachine stateMachine, ServiceIdentity agentIdentity) {
        m_stateMachine = stateMachine;
        m_agentIdentity = agentIdentity;
    }

    public void applyConfigurationChanges(List<ServiceInstanceStateChange> actions, ConfigurationRecordChangedEvent event)
    {
        applyConfigurationChanges(actions, event.getMtime(), event.getRunAsUserChanged());
    }

    /**
     * Applies configuration changes for this agent
     *
     * @param actions           - List of configuration changes
     * @param configurationMtime - Last mtime of the configuration at the time of this change
     */
    public void applyConfigurationChanges(List<ServiceInstanceStateChange> actions, long configurationMtime, boolean runasUserChanged)
    {
        // Group services for acceptance
        Function<ServiceInstanceStateChange, ConfigurationChangeGroup> groupingFunction = runasUserChanged ?
                this::getConfigurationAcceptGroupRunAsChanged : this::getConfigurationAcceptGroup;
        // groupingBy creates only the groups that have at least one change, and each group keeps
        // the order its changes had in actions. An empty list makes no state machine calls.
        Map<ConfigurationChangeGroup, List<ServiceInstanceStateChange>> acceptGroups = actions.stream()
                                                                                               .collect(Collectors.groupingBy(groupingFunction));

        // Now accept each group in the known order
        for (ConfigurationChangeGroup group : ConfigurationChangeGroup.values())
        {
            if (acceptGroups.containsKey(group))
            {
                List<ServiceInstanceStateChange> groupServices = acceptGroups.get(group);

                LOGGER.info("Accepting configuration change group {}: [{}]", group.toString(), groupServices);
                // Unlike topology changes, every present group is handed over. No result from one
                // group stops the later groups.
                m_stateMachine.handleConfigurationChanges(groupServices, configurationMtime);
            }
        }
    }

    /**
     * Applies topological changes to the local service state machine
     *
     * NOTE: if any group fails to process all changes in the group successfully the processing is stopped
     *
     * @param actions - List of state changes
     */
    public void applyTopologyChanges(List<ServiceInstanceStateChange> actions)
    {
        // Group services for acceptance
        Map<TopologyChangeGroup, List<ServiceInstanceStateChange>> acceptGroups = actions.stream()
                                                                                          .collect(Collectors.groupingBy(this::getTopologyAcceptGroup));

        // Now accept each group in the known order
        for (TopologyChangeGroup group : TopologyChangeGroup.values())
        {
            if (acceptGroups.containsKey(group))
            {
                List<ServiceInstanceStateChange> groupServices = acceptGroups.get(group);

                LOGGER.info("Accepting topology change group {}: [{}]", group.toString(), groupServices);
                // If this returns false, no later group reaches the state machine in this call.
                // For example, REMOVE_AGENT is skipped when CHANGE_SERVICES fails.
                boolean groupProcessedSuccessfully = m_stateMachine.handleTopologyChanges(groupServices);

                if (!groupProcessedSuccessfully)
                {
                    LOGGER.error("Group {} failed to process successfully. Aborting subsequent group changes.", group.toString());
                    return;
                }
            }
        }
    }

    /**
     * Matches on the service instance only. Exactly the change for this agent's own instance goes
     * to AGENT.
     */
    private ConfigurationChangeGroup getConfigurationAcceptGroup(ServiceInstanceStateChange change)
    {
        // This agent always processes last
        if (change.getServiceInstance().equals(m_agentIdentity.getInstance()))
            return ConfigurationChangeGroup.AGENT;
        else
            return ConfigurationChangeGroup.OTHER;
    }

    /**
     * Used only when the run-as user changed. Tabsvc then gets its own group, handled after OTHER
     * and before AGENT.
     */
    private ConfigurationChangeGroup getConfigurationAcceptGroupRunAsChanged(ServiceInstanceStateChange change)
    {
        String serviceBaseName = change.getServiceInstance().getBaseName();
        if ("tabsvc".equals(serviceBaseName))
            return ConfigurationChangeGroup.TABSVC; // Tabsvc changes its configuration before the agent

        return getConfigurationAcceptGroup(change);
    }

    private TopologyChangeGroup getTopologyAcceptGroup(ServiceInstanceStateChange change)
    {
        // Changes to the agent are processed first, its removal last; we assume one agent per machine currently
        if (change.getServiceInstance().equals(m_agentIdentity.getInstance()))
        {
            // A removal for upgrade counts as a change, so it is handled first rather than last.
            if (isRemoved(change) && !change.getServiceIdentityToChange().isInstanceBeingRemovedForUpgrade())
                return TopologyChangeGroup.REMOVE_AGENT;
            else
                return TopologyChangeGroup.CHANGE_AGENT;
        }

        // Zookeeper is processed separately, after the other services
        String serviceBaseName = change.getServiceInstance().getBaseName();
        // The agent check above runs before this one, so this agent's instance never lands in
        // CHANGE_ZOOKEEPER. Zookeeper is also matched before tabsvc.
        if (ServiceConfiguration.ZOOKEEPER.getServiceName().equals(serviceBaseName))
            return TopologyChangeGroup.CHANGE_ZOOKEEPER;

        // Tabsvc changes are processed before other services, its removal after them
        if ("tabsvc".equals(serviceBaseName))
        {
            if (isRemoved(change) && !change.getServiceIdentityToChange().isInstanceBeingRemovedForUpgrade())
                return TopologyChangeGroup.REMOVE_TABSVC;
            else
                return TopologyChangeGroup.CHANGE_TABSVC;
        }

        // Everything else
        return TopologyChangeGroup.CHANGE_SERVICES;
    }

    private boolean isRemoved(ServiceInstanceStateChange change)
    {
        // A requested state of NONE is what counts as a removal.
        return change.getServiceIdentityToChange().getRequestedState() == ControllerRequestedService.ControllerRequestedServiceState.NONE;
    }
}
