/*
 * Uninstalls the service instances that the agent's state file reports as installed under the
 * installation's environment root. getServicesToUninstall reads that file through a throwaway
 * ServiceStateFileSink for the agent of the current version. It keeps only services whose state
 * lies outside a deploy/remove set and sorts them so ZooKeeper comes last and the service
 * controller just before it. perform hands each service's directory to the ServiceDestructor and
 * carries on past failures. It then throws one RuntimeException naming every service that failed.
 */
package com.elverel.installer.operations;

import com.google.common.base.Joiner;
import com.google.common.eventbus.EventBus;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.deploy.ServiceDestructor;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine.AgentServiceState;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installer operation to uninstall services from a specified installation directory.
 * This uninstaller does not have knowledge of the global configuration - only a
 * state file created by the tabadmin agent. Therefore there is special logic
 * to determine if services should be uninstalled.
 */
public class UninstallServiceInstanceOperation extends Operation<Void> {
    private static Logger s_logger = LoggerFactory.getLogger(UninstallServiceInstanceOperation.class);
    private static final String TABSVC_SERVICENAME = "tabsvc";
    /**
     * Base name of the agent whose directory holds the state file read in getServiceStateFileSink.
     */
    private static final String TABADMINAGENT_SERVICENAME = "tabadminagent";
    private final ServiceDestructor m_destructor;

    public UninstallServiceInstanceOperation(InstallerConfiguration configuration,
                                             ServiceDestructor destructor) {
        super(configuration);
        m_destructor = destructor;
    }

    @Override
    public void perform() {
        final List<ServiceIdentity> failedServices = new LinkedList<>();

        // The TreeSet is iterated in comparator order, so ordinary services are removed first by
        // name, then any service controller, and ZooKeeper last.
        for (final ServiceIdentity service : getServicesToUninstall()) {
            try {
                // Each instance's directory is named by ServiceIdentity.toString() and resolved
                // against the environment root, the same naming the agent lookup uses.
                m_destructor.uninstallService(
                        ServiceEnvironment.newEnvironmentFromDirectory(getEnvironmentRoot().resolve(service.toString())));
            } catch (Exception exc) {
                failedServices.add(service);
                s_logger.error("Unable to uninstall service " + service.getInstanceName(), exc);
            }
        }

        throwOnFailure(failedServices);
    }

    private void throwOnFailure(List<ServiceIdentity> failedServices) {
        // Nothing is thrown when every uninstall succeeded or when no service was selected.
        if (failedServices.size() > 0) {
            final StringBuilder message = new StringBuilder();
            message.append("The following services failed to uninstall [");
            // Joiner uses each ServiceIdentity's toString, so two failures read as "The following
            // services failed to uninstall [x, y]."
            message.append(Joiner.on(", ").join(failedServices));
            message.append("].");
            throw new RuntimeException(message.toString());
        }
    }

    private Set<ServiceIdentity> getServicesToUninstall() {
        final ServiceStateFileSink serviceStateFileSink = getServiceStateFileSink();
        // ZooKeeper sorts last, then the service controller, the rest by name.
        final Set<ServiceIdentity> servicesToRemove = new TreeSet<>((o1, o2) -> {
                    // TreeSet drops an element that compares as 0. Here that happens only for two
                    // ordinary services with identical toString, because these branches never
                    // return 0. For example, a gateway instance sorts before a tabsvc instance,
                    // and that sorts before a ZooKeeper instance.
                    if (isZooKeeper(o1)) {
                        return 1;
                    }
                    if (isZooKeeper(o2)) {
                        return -1;
                    }
                    if (isServiceController(o1)) {
                        return 1;
                    }
                    if (isServiceController(o2)) {
                        return -1;
                    }
                    // Plain case-sensitive lexicographic order of the full identity strings.
                    return o1.toString().compareTo(o2.toString());
                }
        );


        // Only service instances in one of the remaining states are uninstalled.
        final EnumSet<AgentServiceState> installedStates = EnumSet.allOf(AgentServiceState.class);

        // What is left of allOf after these six removals counts as installed, so any state added
        // to AgentServiceState later is uninstalled unless it is removed here too.
        installedStates.remove(AgentServiceState.NONE);
        installedStates.remove(AgentServiceState.DEPLOYING);
        installedStates.remove(AgentServiceState.DEPLOYED);
        installedStates.remove(AgentServiceState.DEPLOY_FAILED);
        installedStates.remove(AgentServiceState.REMOVING);
        installedStates.remove(AgentServiceState.REMOVE_FAILED);


        for (Map.Entry<ServiceIdentity, AgentServiceState> service : serviceStateFileSink
                .getServicesCurrentState().entrySet()) {
            // Services in one of the removed states, for example DEPLOYING or REMOVE_FAILED, are
            // skipped and stay on disk.
            if (installedStates.contains(service.getValue())) {
                servicesToRemove.add(service.getKey());
            }
        }

        return servicesToRemove;
    }

    private static boolean isServiceController(ServiceIdentity service) {
        // Substring test, so any base name containing "tabsvc" is treated as the service
        // controller.
        return service.getBaseName().contains(TABSVC_SERVICENAME);
    }

    private static boolean isZooKeeper(ServiceIdentity service) {
        // Also a substring test, against the service name that ServiceConfiguration gives for
        // ZooKeeper.
        return service.getBaseName().contains(ServiceConfiguration.ZOOKEEPER.getServiceName());
    }

    private ServiceStateFileSink getServiceStateFileSink() {
        // Agent identity for the current version with instance 0; its toString names the directory
        // resolved below.
        final ServiceIdentity tabadminAgent = new ServiceIdentity(TABADMINAGENT_SERVICENAME,
                getVersion(), 0);

        final ServiceEnvironment tabadminAgentEnvironment = ServiceEnvironment.newEnvironmentFromDirectory(
                getEnvironmentRoot().resolve(tabadminAgent.toString()));

        // A fresh EventBus is created for this sink, and in this class the sink is used only to
        // read current states.
        final EventBus eventBus = new EventBus();
        // The supplier always returns the one environment fixed above.
        return new ServiceStateFileSink(eventBus, () -> tabadminAgentEnvironment);
    }
}
