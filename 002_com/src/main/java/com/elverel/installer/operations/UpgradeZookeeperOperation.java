/*
 * Moves ZooKeeper to the target version one node at a time. Each pass re-reads the pending
 * topology and takes the first node whose ZooKeeper service has a different version. It edits that
 * node's service set in place, submits and promotes the same topology object, then waits for the
 * new version on that node id. Once no node qualifies, the loop ends. If the upgrade started from
 * before ZooKeeper 3.5.7, two settings are then cleared through a reconfigure job, outside the
 * error wrapping.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.storage.Versioned;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upgrades zookeeper one node at a time:
 * - for each node with old zookeeper:
 *      - the zookeeper version is updated in the pending topology
 *      - the pending topology is promoted and set as requested
 *      - status watcher waits for new zookeeper to be up on target node
 * - once no node has an old zookeeper, the upgrade proceeds
 */
public class UpgradeZookeeperOperation extends Operation<Void> {

    private static Logger s_logger = LoggerFactory.getLogger(UpgradeZookeeperOperation.class);
    private final UpdateTopologyHelper m_updateTopologyHelper;
    private final ServiceStatusWatcher m_statusWatcher;
    /**
     * Compared case-sensitively with equals, both when finding old instances and when waiting for
     * new ones.
     */
    private final String m_versionToUpgradeTo;
    private final ServerApiFactory m_serverApiFactory;
    /**
     * This field, the mapper and the server API factory are used only by the reconfigure step
     * after the loop.
     */
    private final AsyncJobRunner m_asyncJobRunner;
    private final ObjectMapper m_objectMapper;

    public UpgradeZookeeperOperation(InstallerConfiguration configuration,
                                     UpdateTopologyHelper updateTopologyHelper,
                                     ServiceStatusWatcher statusWatcher,
                                     ServerApiFactory serverApiFactory,
                                     AsyncJobRunner asyncJobRunner,
                                     ObjectMapper mapper) {
        super(configuration);
        m_beforePerformMessageKey = "upgrader.upgrade_zookeeper";
        m_performFailedMessageKey = "upgrader.upgrade_zookeeper_failed";

        m_versionToUpgradeTo = configuration.getVersion();
        m_updateTopologyHelper = updateTopologyHelper;
        m_statusWatcher = statusWatcher;
        m_serverApiFactory = serverApiFactory;
        m_asyncJobRunner = asyncJobRunner;
        m_objectMapper = mapper;
    }

    @Override
    public void perform() {
        try {
            s_logger.info("Upgrading Zookeeper instances to version {}", m_versionToUpgradeTo);
            // The loop exits only through the break or through an exception. Because every pass
            // re-reads the pending topology, progress depends on the previous pass's submission
            // being what getPendingTopology returns next.
            while (true) {
                VersionedTopology pendingTopology = m_updateTopologyHelper.getPendingTopology();

                Optional<Map.Entry<String, Versioned<ClusterNode>>> nextZookeeperNode = getNodeWithNextZookeeper(pendingTopology);

                if (!nextZookeeperNode.isPresent()) {
                    s_logger.info("No more zookeeper instance to upgrade.");
                    break;
                }

                // No new topology is built here: the removal and addition act on the set taken
                // from the entry's node, and pendingTopology is then submitted as it is.
                updateZookeeperVersion(nextZookeeperNode.get());

                m_updateTopologyHelper.setTopology(pendingTopology);
                // Setting and then promoting makes this one-node change the requested topology
                // before the wait starts.
                m_updateTopologyHelper.promotePendingToRequestedAndMakeCurrentForAll();

                // The next node is not touched until this node's new ZooKeeper reports in, so only
                // one ZooKeeper instance is replaced at a time.
                waitForZookeeperUpgrade(nextZookeeperNode.get().getKey());
            }
        } catch (Exception e) {
            throw new InstallerException("Error performing zookeeper services upgrade", e)
                    .setMessageKey("upgrader.upgrade_zookeeper_error");
        }

        // This call sits outside the try, so it runs only after every node is upgraded, and its
        // exceptions are not wrapped in InstallerException.
        reEnableFunctionalityDisabledForZookeeperUpgradeIfNeeded();
    }

    private Optional<Map.Entry<String, Versioned<ClusterNode>>> getNodeWithNextZookeeper(VersionedTopology pendingTopology) {
        // Takes the first qualifying entry in the map's iteration order. The id and the node are
        // returned together so that the id can later filter the wait.
        Optional<Map.Entry<String, Versioned<ClusterNode>>> nextEntry = pendingTopology.getClusterNodes()
                                                                                   .entrySet()
                                                                                   .stream()
                                                                                   .filter(this::hasOldZookeeperVersion)
                                                                                   .findFirst();

        return nextEntry;
    }

    private void updateZookeeperVersion(Map.Entry<String, Versioned<ClusterNode>> nodeToUpdate) {
        Set<ControllerRequestedService> services = nodeToUpdate.getValue()
                                                               .getObject()
                                                               .getServices();
        s_logger.info("Upgrading Zookeeper on {}", nodeToUpdate.getKey());

        // This filter is the same test as hasOldZookeeperVersion, so get() finds a match on a node
        // chosen by that method. Only the first old ZooKeeper on the node is replaced in each
        // pass.
        ControllerRequestedService currentZookeeper = services.stream()
                                                              .filter(crs -> crs.getName()
                                                                                 .equals(ServiceConfiguration.ZOOKEEPER.getServiceName()) && !crs.getVersion()
                                                                                                                                                  .equals(m_versionToUpgradeTo))
                                                              .findFirst()
                                                              .get();

        // The old instance is taken out before the rebuilt one is added. The rebuilt one differs
        // only in its version.
        services.remove(currentZookeeper);
        services.add(buildUpdatedZookeeper(currentZookeeper));
    }

    private ControllerRequestedService buildUpdatedZookeeper(ControllerRequestedService current) {
        // Every field except the version is copied unchanged.
        return new ControllerRequestedService.Builder().copyOf(current)
                                                       .withVersion(m_versionToUpgradeTo)
                                                       .build();
    }

    private void waitForZookeeperUpgrade(String targetNodeId) throws InterruptedException {
        s_logger.info("Waiting for Zookeeper version {} on node {} to start.", m_versionToUpgradeTo, targetNodeId);
        try {
            m_statusWatcher
                    .getBuilder()
                    .withServiceFilter((nodeId, service) ->
                                                 nodeId.equals(targetNodeId) &&
                                                 service.getBaseName()
                                                        .equals(ServiceConfiguration.ZOOKEEPER.getServiceName()) &&
                                                 service.getVersion()
                                                        .equals(m_versionToUpgradeTo))
                    .waitForServices();

            s_logger.info("Zookeeper {} on {} is alive.", m_versionToUpgradeTo, targetNodeId);

        } catch (Exception e) {
            // Any exception from the watcher is rewrapped with the version and the node id.
            // perform then wraps it again in an InstallerException.
            throw new RuntimeException(String.format("Zookeeper %s on %s did not respond in timely fashion. Check agent and zookeeper logs for details.",
                                                     m_versionToUpgradeTo,
                                                     targetNodeId),
                                       e);
        }
    }

    private boolean hasOldZookeeperVersion(Map.Entry<String, Versioned<ClusterNode>> topologyEntry) {
        boolean anyMatch = topologyEntry.getValue()
                                        .getObject()
                                        .getServices()
                                        .stream()
                                        .anyMatch(crs -> crs.getName()
                                                            .equals(ServiceConfiguration.ZOOKEEPER.getServiceName())
                                                         &&
                                                         !crs.getVersion()
                                                             .equals(m_versionToUpgradeTo));
        return anyMatch;
    }

    /**
     * After an upgrade from a version before zookeeper 3.5.7, re-enables versioned storage
     * locking and external services agent status monitoring by clearing their settings.
     */
    private void reEnableFunctionalityDisabledForZookeeperUpgradeIfNeeded() {
        // The check is a static method on another operation and reads this operation's installer
        // configuration.
        if (PreUpgradeControlPlaneOperation.isUpgradeFromPreZookeeper357(m_configuration)) {
            s_logger.info("Upgrade to ZK 3.5.7 detected. Re-enabling versioned storage locking and external services agent status monitoring");
            Map<String,Object> configDelta = new HashMap<>();
            // Both keys map to null. Per the method comment, this clears the settings rather than
            // setting a value.
            configDelta.put("zookeeper.versioned_storage.bypass_locking", null);
            configDelta.put("tabadminagent.externalservice.status_monitoring.enabled", null);

            applyConfigurationViaReconfigureJob(m_asyncJobRunner, m_objectMapper, m_serverApiFactory.getClient(), configDelta);
        }
    }

}
