package com.elverel.tabadmin.webapp.filestore;

import com.elverel.service.NodeIdentifier;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.Host;
import com.elverel.tabadmin.webapp.RestApiErrorResponseCode;
import com.elverel.tabadmin.webapp.exceptions.RestException;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.StatefulTopologyHelper;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The controller's handling of the file store nodes: starting them, and moving them in and out of the topology.
 * <p>
 * A file store node keeps its own state (read-write, decommissioning, decommissioned, failed) and
 * is moved between the states through its file store service ({@code setNodeState}); a node asked
 * to go to DecommissionedReadOnly first copies the folders only it holds to the other read-write
 * nodes, and answers when that is done. The file store nodes are reached on the primary port of their
 * filestore instance, as the ports registry holds it. Once decommissioned, the node's filestore (and
 * its data engine, service name {@value #DATAENGINE}) are taken out of the pending topology.
 */
@Component
public class FilestoreSupportService {
    private static final Logger s_logger = LoggerFactory.getLogger(FilestoreSupportService.class);
    static final String FILESTORE = ServiceConfiguration.FILESTORE.getServiceName();
    static final String DATAENGINE = "dataengine";

    private final TopologyService m_topologyService;
    private final ServiceStatusWatcher m_statusWatcher;
    private final ServicePortsService m_portsService;
    private final NodeInfoService m_nodeInfoService;

    @Autowired
    public FilestoreSupportService(TopologyService topologyService, ServiceStatusWatcher statusWatcher,
                                   ServicePortsService portsService, NodeInfoService nodeInfoService) {
        m_topologyService = topologyService;
        m_statusWatcher = statusWatcher;
        m_portsService = portsService;
        m_nodeInfoService = nodeInfoService;
    }

    private interface FilestoreCall<T> {
        T call(FileTransferManagerService.Client client) throws Exception;
    }

    /**
     * Starts every file store of the cluster nodes that the requested topology has stopped, and
     * waits for them. The result says which were started, for {@link #disableFilestore}.
     */
    public Optional<StatefulTopologyHelper> enableFilestore() throws Exception {
        return StatefulTopologyHelper.enableServices(m_topologyService, m_statusWatcher,
            (nodeId, service) -> !NodeIdentifier.isExternalNode(nodeId) && FILESTORE.equals(service.getName()));
    }

    /** Stops again the file stores that {@link #enableFilestore} started. */
    public void disableFilestore(Optional<StatefulTopologyHelper> states) throws Exception {
        if (states != null && states.isPresent()) {
            states.get().restoreOriginalState();
        }
    }

    /** The state of each running file store of the cluster nodes, by node id; unreachable ones are left out. */
    public Map<String, NodeState> getCurrentlyStartedFilestoreNodes() throws Exception {
        Map<String, NodeState> states = new LinkedHashMap<>();
        Map<String, Set<ServiceIdentity>> running = m_statusWatcher.getServicesRunning((nodeId, identity) ->
            !NodeIdentifier.isExternalNode(nodeId) && FILESTORE.equals(identity.getBaseName()));
        for (String nodeId : running.keySet()) {
            try {
                states.put(nodeId, callFilestore(nodeId, FileTransferManagerService.Client::getNodeState));
            } catch (Exception e) {
                s_logger.warn("Cannot read the state of the file store on node {}.", nodeId, e);
            }
        }
        return states;
    }

    /**
     * Fails (with a {@link RestException} naming the reason) when the file stores of the nodes may
     * not be decommissioned: see {@link FilestoreValidationService#validateDecommissioning}.
     */
    public void decommissioningValidation(List<String> nodeIds, boolean failOnHaWarnings) throws Exception {
        FilestoreValidationService.validateDecommissioning(nodeIds, getFilestoreNodes(),
            getCurrentlyStartedFilestoreNodes(), failOnHaWarnings);
    }

    /** Makes the file store of the node read-only, so that no new data goes to it. */
    public void prepareHostForDecommissioning(NodeIdentifier node) throws Exception {
        setNodeState(node, NodeState.DecommissioningReadOnly);
    }

    /**
     * Has the file store of the node copy the folders only it holds to the other file stores and
     * become decommissioned; returns when it is done, fails when it could not copy them.
     */
    public void decommissionHost(NodeIdentifier node) throws Exception {
        setNodeState(node, NodeState.DecommissionedReadOnly);
    }

    /** Makes the file store of the node read-write again. */
    public void recommissionHost(NodeIdentifier node) throws Exception {
        setNodeState(node, NodeState.ReadWrite);
    }

    /**
     * Takes the file stores (and data engines) of the nodes out of the pending topology, when a file
     * store is left on another node.
     */
    public void removeFilestoreFromPendingTopology(List<String> nodeIds) throws Exception {
        TopologyDeployment remaining = TopologyDeployment
            .fromVersionedTopology(m_topologyService.getPendingTopology().getClusterNodes())
            .filter((nodeId, service) -> FILESTORE.equals(service.getName()) && !nodeIds.contains(nodeId));
        if (remaining.isEmpty()) {
            throw new RestException(RestApiErrorResponseCode.VALIDATION_FAILED, FilestoreValidationService.SUMMARY_KEY,
                FilestoreValidationService.NONE_LEFT_KEY, String.join(", ", nodeIds));
        }
        removeFromPending(nodeIds);
    }

    /** Takes the file stores (and data engines) of the nodes out of the pending topology, unchecked. */
    public void removeFilestoreFromPendingBypassValidation(List<String> nodeIds) throws Exception {
        removeFromPending(nodeIds);
    }

    private void removeFromPending(Collection<String> nodeIds) throws Exception {
        TopologyDeployment removed = TopologyDeployment
            .fromVersionedTopology(m_topologyService.getPendingTopology().getClusterNodes())
            .filter((nodeId, service) -> nodeIds.contains(nodeId)
                && (FILESTORE.equals(service.getName()) || DATAENGINE.equals(service.getName())));
        if (!removed.isEmpty()) {
            s_logger.info("Removing {} from the pending topology.", removed);
            m_topologyService.removePendingServices(removed);
        }
    }

    private Set<String> getFilestoreNodes() throws Exception {
        return TopologyDeployment.fromVersionedTopology(m_topologyService.getRequestedTopology().getClusterNodes())
            .filterByServiceName(FILESTORE)
            .getNodes();
    }

    private void setNodeState(NodeIdentifier node, NodeState state) throws Exception {
        s_logger.info("Setting the file store on node {} to {}.", node.getId(), state);
        callFilestore(node.getId(), client -> {
            client.setNodeState(state);
            return null;
        });
    }

    private <T> T callFilestore(String nodeId, FilestoreCall<T> call) throws Exception {
        ClusterNode node = m_topologyService.getRequestedTopology().getClusterNode(nodeId);
        int instanceId = node == null ? 0 : node.getServices().stream()
            .filter(service -> FILESTORE.equals(service.getName()))
            .mapToInt(ControllerRequestedService::getInstanceId)
            .findFirst().orElse(0);
        int port = m_portsService.getPort(nodeId, FILESTORE, instanceId);
        if (port < 0) {
            throw new IllegalStateException("The file store of node " + nodeId + " holds no port");
        }
        String host = m_nodeInfoService.getNode(nodeId).map(Host::getCanonicalAddress)
            .orElseThrow(() -> new IllegalStateException("Node " + nodeId + " is unknown"));
        try (TSocket socket = new TSocket(host, port)) {
            socket.open();
            return call.call(new FileTransferManagerService.Client(new TBinaryProtocol(socket)));
        }
    }
}
