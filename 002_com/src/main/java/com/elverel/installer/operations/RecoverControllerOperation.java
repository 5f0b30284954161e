/*
 * Moves the controller service in the pending topology onto one chosen node and waits for it to
 * start. perform first waits for a ZooKeeper connection. It then copies the pending topology's
 * node map, removes every controller service from every node, and adds a new enabled controller to
 * each node whose id or host name matches the target. If no node matched, it fails without writing
 * the topology; otherwise it stores the new topology, promotes it for all nodes and blocks on the
 * status watcher until the controller is up. Every failure leaves as an InstallerException, and
 * m_performFailedMessageKey is first set for the two failures it detects itself.
 */
package com.elverel.installer.operations;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.storage.Versioned;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the controller to a node where it should be present.
 */
public class RecoverControllerOperation extends Operation<Void> {
   private static Logger s_logger = LoggerFactory.getLogger(RecoverControllerOperation.class);
   private final String m_nodeToAddController;
   private final UpdateTopologyHelper m_updateTopologyHelper;
   private final ServiceStatusWatcher m_statusWatcher;
   private final ZooKeeperWorker m_zooKeeperWorker;

   public RecoverControllerOperation(InstallerConfiguration configuration, ZooKeeperWorker zooKeeperWorker,
      UpdateTopologyHelper updateTopologyHelper, ServiceStatusWatcher statusWatcher) {
      super(configuration);
      // Message keys inherited from Operation; perform overwrites the failure key when the target
      // node is missing or the controller fails to start.
      m_beforePerformMessageKey = "movecontroller.move_controller";
      m_performFailedMessageKey = "movecontroller.move_controller_failed";
      // The target is compared, ignoring case, with both node ids and host names; a null or empty
      // configured id falls back to node1.
      m_nodeToAddController = Strings.isNullOrEmpty(configuration.getNodeId()) ? "node1" : configuration.getNodeId();
      m_zooKeeperWorker = zooKeeperWorker;
      m_updateTopologyHelper = updateTopologyHelper;
      m_statusWatcher = statusWatcher;
   }

   @Override
   public void perform() {
      try {
         // We need to wait for zookeeper to be available.
         long longZookeeperTimeOut = 300 + m_zooKeeperWorker.getZookeeperConnectionTimeoutInSecs();
         // The wait allows 300 seconds on top of ZooKeeper's own connection timeout, so a
         // 60-second setting gives 360 seconds; the topology is read only after this returns.
         s_logger.info("Waiting for zookeeper connection with {}sec timeout.", longZookeeperTimeOut);
         m_zooKeeperWorker.waitForConnection(1, longZookeeperTimeOut, TimeUnit.SECONDS);
         s_logger.info("Zookeeper connection established.");

         // Get the node where the controller should exist.
         s_logger.info("Node to move controller to is {}.", m_nodeToAddController);

         // Update the topology with the controller placed on the correct node.
         VersionedTopology topology = m_updateTopologyHelper.getPendingTopology();
         // A new map filled from the pending topology's nodes; it becomes the node map of the
         // VersionedTopology built after the loop.
         Map<String, Versioned<ClusterNode>> updated = Maps.newHashMap();
         updated.putAll(topology.getClusterNodes());
         // Becomes true once any node matches the target; if it stays false, perform aborts before
         // anything is written.
         boolean topologyUpdated = false;

         for (Map.Entry<String, Versioned<ClusterNode>> entry : updated.entrySet()) {
            String nodeId = entry.getKey();
            Versioned<ClusterNode> node = entry.getValue();
            String nodeHostName = node.getObject().getHostName();

            // if the controller exists anywhere remove it
            List<ControllerRequestedService> existingController = node
                               .getObject().getServices()
                               .stream()
                               .filter(instance -> instance.getName().equalsIgnoreCase(ServiceConfiguration.TABADMINCONTROLLER.getServiceName()))
                               .collect(Collectors.toList());
            // The matches are first collected into a separate list, so the removal does not change
            // the services collection while it is being streamed. The target node is cleaned too,
            // so it ends up with only the one new controller added below.
            for (ControllerRequestedService controller : existingController) {
               s_logger.info("Cleaning up any existing controller on node {} in pending topology", nodeId);
               node.getObject().getServices().remove(controller);
            }

            // if it is the node id or node->hostname specified
            if (nodeId.equalsIgnoreCase(m_nodeToAddController) || nodeHostName.equalsIgnoreCase(m_nodeToAddController)) {
               // add controller
               s_logger.info("Inserting controller for node {} in pending topology", nodeHostName);
               // The new controller takes the version of the node's agent service; if a matching
               // node has no agent, get() throws NoSuchElementException, which the outer catch
               // wraps.
               ControllerRequestedService agentInstance = node.getObject().getServices().stream()
                  .filter(instance -> instance.getName().equalsIgnoreCase(ServiceConfiguration.TABADMINAGENT.getServiceName()))
                  .findFirst()
                  .get();
               ControllerRequestedService controllerInstance = new ControllerRequestedService.Builder()
                  .withVersion(agentInstance.getVersion())
                  .withName(ServiceConfiguration.TABADMINCONTROLLER.getServiceName())
                  .withInstanceId(0)
                  .withRequestedDeploymentState(ControllerRequestedService.ControllerRequestedServiceState.ENABLED)
                  .build();
               node.getObject().getServices().add(controllerInstance);
               // More than one node can match, for example one by id and another by host name, and
               // each of them then gets a controller.
               topologyUpdated = true;
            }
         }

         // No node id or host name matched, so the topology is neither set nor promoted.
         if (!topologyUpdated) {
            // This RuntimeException is caught by the outer handler, so callers see an
            // InstallerException with key movecontroller.move_controller_error, while the failure
            // key set here stays on the operation.
            m_performFailedMessageKey = "movecontroller.node_cannot_be_found";
            throw new RuntimeException("Node to move controller to cannot be found. No action taken.");
         }

         s_logger.info("Promoting new topology to move controller.");
         VersionedTopology updatedTopology = new VersionedTopology(topology.getName(), updated);
         // The rebuilt topology is handed to the helper before the promotion call runs.
         m_updateTopologyHelper.setTopology(updatedTopology);
         m_updateTopologyHelper.promotePendingToRequestedAndMakeCurrentForAll();

         // wait until started
         try {
            // Blocks until the services that pass the filter are reported started: controller
            // services, matched by base name ignoring case, on a node whose id equals the target
            // value ignoring case.
            m_statusWatcher.getBuilder()
               .withServiceFilter((nodeId, service) -> ServiceConfiguration.TABADMINCONTROLLER.getServiceName().equalsIgnoreCase(service.getBaseName())
                                                         && nodeId.equalsIgnoreCase(m_nodeToAddController))
               .waitForServices();
            s_logger.info("Controller service started after move.");
         } catch (Exception e) {
            s_logger.error("Controller service was not able to start after the move.");
            // The failure key is set before rethrowing; the outer catch then wraps this exception
            // as well.
            m_performFailedMessageKey = "movecontroller.start_controller_failed";
            throw e;
         }
      } catch (Exception e) {
         // Wraps every exception from the steps above, including the two rethrown ones, and keeps
         // it as the cause.
         throw new InstallerException("Error moving controller", e).setMessageKey("movecontroller.move_controller_error");
      }
   }
}
