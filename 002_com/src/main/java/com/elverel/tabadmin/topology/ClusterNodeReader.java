/*
 * Builds a map from each known server host to its cluster node configuration, read as JSON from
 * ZooKeeper. The node ids and hosts come from the server node store, and each id with its host's
 * topology version picks the znode whose bytes the object mapper parses. The Curator client is
 * started after construction and closed before destruction, so reads work only between those two
 * calls.
 */
package com.elverel.tabadmin.topology;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.service.state.ServerNodeStore;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;

/**
 * Reads the cluster node configuration for the whole cluster
 */
public class ClusterNodeReader implements IClusterNodeReader {

    private final TabadminZNodeLayout m_tabadminZNodeLayout;
    private final ServerNodeStore m_serverNodeStore;
    /**
     * Taken from the ZooKeeper connection at construction; this class starts and closes it itself.
     */
    private final CuratorFramework m_curatorFramework;
    private final ObjectMapper m_mapper;

    public ClusterNodeReader(final TabadminZNodeLayout tabadminZNodeLayout, final ObjectMapper mapper,
            final ServerNodeStore serverNodeStore, final ZooKeeperConnection zooKeeperConnection) {
        m_tabadminZNodeLayout = tabadminZNodeLayout;
        m_curatorFramework = zooKeeperConnection.getClient();
        m_mapper = mapper;
        m_serverNodeStore = serverNodeStore;
    }

    @PostConstruct
    public void start() {
        // Must run before getClusterNodes, since a Curator client rejects operations until it is
        // started.
        m_curatorFramework.start();
    }

    @PreDestroy
    public void stop() {
        // After this, getClusterNodes can no longer read through the client.
        m_curatorFramework.close();
    }

    @Override
    public Map<Host, ClusterNode> getClusterNodes() {
        Map<Host, ClusterNode> clusterNodeMap = new HashMap<Host, ClusterNode>();
        try {
            Map<String, Host> serverNodes = m_serverNodeStore.getServerNodes();

            for (Map.Entry<String, Host> entry : serverNodes.entrySet()) {
                String nodeId = entry.getKey();
                Host host = entry.getValue();
                String nodePath = m_tabadminZNodeLayout.getTopologyNodePath(host.getTopologyVersion(), nodeId);
                byte[] nodeData = m_curatorFramework.getData().forPath(nodePath);
                // Keyed by Host, so two node ids whose hosts are equal leave only the later node's
                // configuration.
                clusterNodeMap.put(host, m_mapper.readValue(nodeData, ClusterNode.class));
            }
            return clusterNodeMap;
        }
        catch (Exception e) {
            ServerStatusInfo info = new ServerStatusInfo(new TableauErrorCode(535603846), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
            throw new TableauRuntimeException(info, e);
        }
    }
}
