/*
 * Brings the client file service (CFS) in the pending topology to the installer's target version,
 * one node at a time. If a CFS instance exists, it loops: find the first node whose CFS version
 * differs from the target, swap that service for a copy at the target version, save the pending
 * topology, and promote it through UpdateTopologyHelper. It then waits until that node reports the
 * new CFS running and reloads the pending topology. If no CFS exists, it adds one enabled instance
 * to the first node running the controller service, then promotes and waits once. Failures surface
 * as InstallerException.
 */
package com.elverel.installer.operations;

import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.storage.Versioned;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeCFSOperation extends Operation<Void> {

    /**
     * The s_logger instance used to log output for the UpgradeCFSOperation operation
     */
    private static Logger s_logger = LoggerFactory.getLogger(UpgradeCFSOperation.class);

    private final UpdateTopologyHelper m_updateTopologyHelper;
    private final String m_versionToUpgradeTo;
    private final ServiceStatusWatcher m_statusWatcher;

    private static final String CFS_SERVICE_NAME = ServiceConfiguration.CLIENTFILESERVICE.getServiceName();
    /**
     * Instance id given to the CFS added when none exists; it is package-visible.
     */
    static final int SERVICE_INSTANCE_ID = 0;

    public UpgradeCFSOperation(InstallerConfiguration configuration,
                               UpdateTopologyHelper updateTopologyHelper,
                               ServiceStatusWatcher statusWatcher) {
        super(configuration);
        this.m_beforePerformMessageKey = "upgrader.upgrade_clientfileservice";
        this.m_performFailedMessageKey = "upgrader.upgrade_clientfileservice_failed";

        // Captured once at construction and used both for finding off-target services and for
        // waiting.
        m_versionToUpgradeTo = configuration.getVersion();
        m_updateTopologyHelper = updateTopologyHelper;
        m_statusWatcher = statusWatcher;
    }

    @Override
    public void perform() {
        try {
            VersionedTopology pendingTopology = m_updateTopologyHelper.getPendingTopology();

            // True if the pending topology has any service named CFS, at any version.
            if (m_updateTopologyHelper.checkIfServicesPresent((name -> name.equals(CFS_SERVICE_NAME)))) {
                // An instance of cfs exists. Update it to the new version.
                while (true) {
                    // The loop ends once no node has an off-target CFS. Each pass moves one CFS
                    // entry to the target version and saves it, so nodes A and B both at an older
                    // version take two passes, A then B, before the break.
                    final Optional<Map.Entry<String, Versioned<ClusterNode>>> nextCFSNode =
                            getNodeWithNextCFS(pendingTopology);
                    if (!nextCFSNode.isPresent()) {
                        s_logger.info("No more CFS instances to upgrade.");
                        break;
                    }

                    updateCFSVersion(nextCFSNode.get());

                    // The edit exists only in the in-memory pending topology until it is saved
                    // here; promotion then copies the saved pending nodes.
                    m_updateTopologyHelper.setTopology(pendingTopology);
                    m_updateTopologyHelper.promotePendingToRequestedAndMakeCurrentForAll();
                    // Waiting here keeps upgrades sequential: the next node is changed only after
                    // this one's new CFS is up.
                    waitForCFSUpgrade(nextCFSNode.get().getKey());
                    // Reloaded from the store so the next search sees the saved update and skips
                    // this node.
                    pendingTopology = m_updateTopologyHelper.getPendingTopology();
                }
            } else {
                // No instance of cfs exists. Let's set up one.
                s_logger.info("client file service instance not found in server cluster. " +
                        "Setting topology to include one instance.");

                final Optional<Map.Entry<String, Versioned<ClusterNode>>> controllerNodeToUpdate =
                        getNodeWithController(pendingTopology);
                // Adds to the service set of the first controller node in the map's iteration
                // order. The set is changed in place, so the pending topology saved next carries
                // the new instance.
                controllerNodeToUpdate.get().getValue().getObject().getServices().add(buildNewCFSInstance());
                m_updateTopologyHelper.setTopology(pendingTopology);
                m_updateTopologyHelper.promotePendingToRequestedAndMakeCurrentForAll();
                waitForCFSUpgrade(controllerNodeToUpdate.get().getKey());
            }
        } catch (Exception e) {
            throw new InstallerException("Error performing client file services upgrade", e)
                    .setMessageKey("upgrader.upgrade_clientfileservice_error");
        }
    }


    /**
     * Returns the first node entry whose services include the controller, or empty when no node
     * does.
     */
    private Optional<Map.Entry<String, Versioned<ClusterNode>>> getNodeWithController(
            VersionedTopology pendingTopology) {

        final Optional<Map.Entry<String, Versioned<ClusterNode>>> nextEntry =
                pendingTopology.getClusterNodes().entrySet().stream()
                        .filter(this::hasController)
                        .findFirst();

        return nextEntry;
    }

    private boolean hasController(Map.Entry<String, Versioned<ClusterNode>> topologyEntry) {

        final boolean anyMatch = topologyEntry.getValue().getObject().getServices().stream()
                .anyMatch(crs -> crs.getName().equals(ServiceConfiguration.TABADMINCONTROLLER.getServiceName()));

        return anyMatch;
    }

    private ControllerRequestedService buildNewCFSInstance() {
        return new ControllerRequestedService.Builder()
                .withVersion(m_versionToUpgradeTo)
                .withName(CFS_SERVICE_NAME)
                .withRequestedDeploymentState(ControllerRequestedService.ControllerRequestedServiceState.ENABLED)
                .withInstanceId(SERVICE_INSTANCE_ID)
                .build();
    }

    /**
     * Picks the first node in the cluster map that has an off-target CFS; an empty result ends the
     * loop in perform.
     */
    private Optional<Map.Entry<String, Versioned<ClusterNode>>> getNodeWithNextCFS(VersionedTopology pendingTopology) {

        final Optional<Map.Entry<String, Versioned<ClusterNode>>> nextEntry =
                pendingTopology.getClusterNodes().entrySet().stream()
                        .filter(this::hasOldCFSVersion)
                        .findFirst();

        return nextEntry;
    }

    private boolean hasOldCFSVersion(Map.Entry<String, Versioned<ClusterNode>> topologyEntry) {

        // A CFS already at the target version does not count, so a node is skipped once it has
        // been upgraded.
        final boolean anyMatch = topologyEntry.getValue().getObject().getServices().stream()
                .anyMatch(crs -> crs.getName().equals(CFS_SERVICE_NAME)
                        && !crs.getVersion().equals(m_versionToUpgradeTo));

        return anyMatch;
    }

    private void updateCFSVersion(Map.Entry<String, Versioned<ClusterNode>> nodeToUpdate) {

        final Set<ControllerRequestedService> services = nodeToUpdate.getValue().getObject().getServices();

        s_logger.info("Upgrading CFS on {}", nodeToUpdate.getKey());

        // Uses the same test as hasOldCFSVersion, so get() finds an entry for any node that method
        // selected.
        ControllerRequestedService currentCFS = services.stream()
                .filter(crs -> crs.getName().equals(CFS_SERVICE_NAME)
                        && !crs.getVersion().equals(m_versionToUpgradeTo))
                .findFirst()
                .get();

        // Update the service by removing and then adding the updated version.
        services.remove(currentCFS);
        // The services are held in a Set, so the old entry is removed first and then a copy with
        // the new version is added; the set must be mutable.
        services.add(buildUpdatedCFS(currentCFS));
    }

    private ControllerRequestedService buildUpdatedCFS(ControllerRequestedService current) {
        // Copies every field of the current service and changes only the version.
        return new ControllerRequestedService.Builder()
                .copyOf(current)
                .withVersion(m_versionToUpgradeTo)
                .build();
    }

    private void waitForCFSUpgrade(String targetNodeId) throws InterruptedException {
        s_logger.info("Waiting for CFS version {} on node {} to start.", m_versionToUpgradeTo, targetNodeId);

        try {
            // Waits for a service on exactly this node whose base name is CFS and whose version
            // equals the target.
            m_statusWatcher.getBuilder()
                    .withServiceFilter((nodeId, service) ->
                            nodeId.equals(targetNodeId) &&
                                    service.getBaseName().equals(CFS_SERVICE_NAME) &&
                                    service.getVersion().equals(m_versionToUpgradeTo)).waitForServices();
        } catch (Exception e) {
            // Any failure of the wait becomes a RuntimeException naming the version and the node;
            // perform then wraps it again as an InstallerException.
            throw new RuntimeException(String.format("CFS %s on %s did not respond in timely fashion. " +
                            "Check agent and CFS logs for details.",
                    m_versionToUpgradeTo, targetNodeId), e);
        }

        s_logger.info("CFS {} on {} is alive.", m_versionToUpgradeTo, targetNodeId);
    }
}
