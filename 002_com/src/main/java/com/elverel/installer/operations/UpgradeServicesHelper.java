/*
 * Rewrites the pending topology so that the chosen services carry the installer's target version,
 * submits and promotes it, then blocks until the affected services report in. Both public entry
 * points funnel into run. upgradeAndInstallServices removes nothing, renames nothing and keeps
 * each service's requested deployment state. upgradeInDeployedState can also drop services, rename
 * them and switch disabled services to deployed. The topology and status helpers are taken from
 * suppliers on every run call, so two passes may use different instances.
 */
package com.elverel.installer.operations;

import com.google.common.collect.Maps;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.storage.Versioned;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeServicesHelper {

    private static Logger s_logger = LoggerFactory.getLogger(UpgradeServicesHelper.class);
    private final InstallerConfiguration m_configuration;
    private final Supplier<UpdateTopologyHelper> m_updateTopologyHelperSupplier;
    private final Supplier<ServiceStatusWatcher> m_statusWatcherSupplier;
    public UpgradeServicesHelper(InstallerConfiguration configuration,
                                 Supplier<UpdateTopologyHelper> updateTopologyHelperSupplier,
                                 Supplier<ServiceStatusWatcher> statusWatcherSupplier) {
        m_configuration = configuration;
        m_updateTopologyHelperSupplier = updateTopologyHelperSupplier;
        m_statusWatcherSupplier = statusWatcherSupplier;
    }

    public void upgradeAndInstallServices(Predicate<ControllerRequestedService> servicesToUpgrade) throws Exception {
        // No service is removed, no replacement name is ever given, and an empty state means
        // mapToNewVersion never alters the deployment state.
        run(servicesToUpgrade, s -> false, s -> Optional.empty(), Optional.empty());
    }

    public void upgradeInDeployedState(Predicate<ControllerRequestedService> servicesToUpgrade,
                                       Predicate<ControllerRequestedService> servicesToRemove,
                                       Function<ControllerRequestedService, Optional<String>> getServiceReplacement) throws Exception {
        // DEPLOYED is the state mapToNewVersion gives to upgraded services whose requested state
        // is DISABLED.
        run(servicesToUpgrade, servicesToRemove, getServiceReplacement,
            Optional.of(ControllerRequestedService.ControllerRequestedServiceState.DEPLOYED));
    }

    private void run(Predicate<ControllerRequestedService> servicesToUpgrade,
                     Predicate<ControllerRequestedService> servicesToRemove,
                     Function<ControllerRequestedService, Optional<String>> getServiceReplacement,
                     Optional<ControllerRequestedService.ControllerRequestedServiceState> requestedServiceState) throws Exception {
        UpdateTopologyHelper updateTopologyHelper = m_updateTopologyHelperSupplier.get();
        ServiceStatusWatcher statusWatcher = m_statusWatcherSupplier.get();

        // Removal wins over upgrade: a service matched by servicesToRemove is dropped before the
        // upgrade predicate or the replacement function is consulted.
        Predicate<ControllerRequestedService> servicesToInclude = s -> !servicesToRemove.test(s);

        VersionedTopology pendingTopology = updateTopologyHelper.getPendingTopology();
        Map<String, Versioned<ClusterNode>> updated = Maps.newHashMap();

        // Each node keeps its id. Its services are filtered, mapped and collected into a new set,
        // and that set goes into a new ClusterNode built from a copy of the old one.
        pendingTopology.getClusterNodes().forEach((nodeId, node) -> {
            s_logger.info("Upgrading services for node {}", node.getObject().getHostName());
            s_logger.info("Current node services: {}", node.getObject().getServices());
            updated.put(
                    nodeId,
                    node.map(clusterNode -> {
                        Set<ControllerRequestedService> services = clusterNode
                                .getServices()
                                .stream()
                                .filter(servicesToInclude)
                                .map(c -> mapToNewVersion(servicesToUpgrade, getServiceReplacement, requestedServiceState, c))
                                .collect(Collectors.toSet());

                        return new ClusterNode.Builder().copyOf(clusterNode).withServices(services).build();
                    }));
        });

        s_logger.info("Submitting new topology: {}", updated);

        // The rebuilt nodes are placed under the pending topology's name.
        VersionedTopology updatedTopology = new VersionedTopology(pendingTopology.getName(), updated);
        updateTopologyHelper.setTopology(updatedTopology);
        // Promotion must follow setTopology so that the rebuilt topology is the one made requested
        // and current on all nodes.
        updateTopologyHelper.promotePendingToRequestedAndMakeCurrentForAll();

        // The diff compares the original pending nodes with the rebuilt ones. Its service
        // predicate narrows the wait to the services that changed.
        TopologyDeployment diff = TopologyDeployment.between(pendingTopology.getUnversionedClusterNodes(),
                                                             updatedTopology.getUnversionedClusterNodes());

        s_logger.info("Waiting for diff: {}", diff);
        // An empty diff means nothing changed, as on a rerun of the same upgrade. In that case the
        // watcher waits on all services with no filter.
        if (!diff.isEmpty()) {
            statusWatcher.getBuilder()
                         .withServiceFilter(diff.getServicePredicate())
                         .waitForServices();
        } else {
            s_logger.debug("Upgraded services already present in topology, likely a script retry.");
            statusWatcher.getBuilder().waitForServices();
        }
    }

    private ControllerRequestedService mapToNewVersion(Predicate<ControllerRequestedService> servicesToUpgrade,
                                                       Function<ControllerRequestedService, Optional<String>> getServiceReplacement,
                                                       Optional<ControllerRequestedService.ControllerRequestedServiceState> requestedServiceState,
                                                       ControllerRequestedService instance) {
        ControllerRequestedService.Builder builder = new ControllerRequestedService.Builder().copyOf(instance);
        // Services that do not match are rebuilt as exact copies of the instance.
        if (servicesToUpgrade.test(instance)) {
            String versionToUpgradeTo = m_configuration.getVersion();
            s_logger.info("Set {} version to {}", instance.getServiceIdentity().getInstance(), versionToUpgradeTo);
            builder.withVersion(versionToUpgradeTo);

            // A replacement changes only the name. The target version set above still applies to
            // the renamed service.
            Optional<String> newService = getServiceReplacement.apply(instance);
            if (newService.isPresent()) {
                s_logger.info("Replacing service {} with {} version {}", instance.getName(),
                        newService.get(), versionToUpgradeTo);
                builder.withName(newService.get());
            }
            // requestedServiceState is only present when "upgradeInDeployedState" is called
            if (requestedServiceState.isPresent() && instance.getRequestedDeploymentState()
                    == ControllerRequestedService.ControllerRequestedServiceState.DISABLED) {
                // Only a DISABLED service is switched to the given state. Services in any other
                // requested state keep it.
                builder.withRequestedDeploymentState(requestedServiceState.get());
            }
        }
        return builder.build();
    }
}
