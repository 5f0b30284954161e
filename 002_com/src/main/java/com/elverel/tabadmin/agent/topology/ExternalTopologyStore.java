package com.elverel.tabadmin.agent.topology;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.tabadmin.agent.status.ExternalStatusStore;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.Host;

import java.util.Objects;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

/**
 * Watches the external topology node in ZK for the topology version of the external
 * Host record, caches it locally and informs the status store when it changes.
 */
@Component
@ConditionalOnExpression("${features.ExternalServices} and ${tabadminagent.externalservice.status_monitoring.enabled}")
public class ExternalTopologyStore implements NodeCacheWorker.ICallback {

  private final ExternalStatusStore m_externalStatusStore;

  private final ZooKeeperConnection m_zkConnection;
  private final TabadminZNodeLayout m_zkPaths;
  private final ObjectMapper m_mapper;

  private static Logger s_logger = LoggerFactory.getLogger(ExternalTopologyStore.class);

  private NodeCacheWorker m_topologyNodeCache;

  private volatile ClusterNode m_cachedClusterNode;
  private volatile String m_topologyVersion;

  @Autowired
  public ExternalTopologyStore(ZooKeeperConnection zkConnection,
      TabadminZNodeLayout zkPaths,
      ObjectMapper mapper,
      ExternalStatusStore externalStatusStore) {
    m_zkConnection = zkConnection;
    m_zkPaths = zkPaths;
    m_mapper = mapper;
    m_externalStatusStore = externalStatusStore;
  }

  /**
   * Forgets the version and the node, so the next non-null host opens a cache even for the same
   * version, and that cache's first node is always passed on. A running cache is left as it is.
   */
  public void clear() {
    m_topologyVersion = null;
    m_cachedClusterNode = null;
  }

  /**
   * A second call does nothing. m_topologyVersion is kept.
   */
  public synchronized void stop() {
    s_logger.info("Stopping");

    if (m_topologyNodeCache != null) {
      m_topologyNodeCache.stopAndRemoveCallback();
      m_topologyNodeCache = null;
    }
  }

  /**
   * A null node is passed on every time, even when already null, so a deletion always reaches the
   * status store; a non-null node only when it differs from the cached one. hostChanged calls this
   * while holding the same monitor, which Java locks allow.
   */
  @Override
  public synchronized void dataChanged(ChildData data) {

    // This callback is invoked when the topology node changes.
    // Missing data is passed on as a null topology node.
    ClusterNode node = null;
    if (data != null) {
      byte[] clusterNodeData = data.getData();
      if (clusterNodeData != null) {
        try {
          node = m_mapper.readValue(clusterNodeData, ClusterNode.class);
        } catch (Exception e) {
          // This should never happen, bad data stored in zk?
          throw new RuntimeException(e);
        }
      }
    }

    // Trigger external topology callback if the node is null or differs from the cached node
    if (node == null || !Objects.equals(m_cachedClusterNode, node)) {
      s_logger.debug("New topology node {}.", node == null ? "null" : node.toString());
      m_cachedClusterNode = node;
      m_externalStatusStore.topologyChanged(node);
    }
  }

  /**
   * Triggered when the Host record changes and checks to see if the topology node must be updated.
   */
  public synchronized void hostChanged(Host host) {
    s_logger.debug("External host record topology version changed.");

    // If the host is null, let's remove our topology node cache listener
    if (host == null) {
      // Only acts while a cache is running: the null node goes to the status store before the
      // watch is dropped.
      if (m_topologyNodeCache != null) {
        s_logger.info("Delete event from the host node. Stopping the existing topology node cache.");
        // Explicitly inform the callback that the parent node has been deleted.
        // This also should clear all cluster node based information
        dataChanged(null);
        stop();
      }
    } else {
      String newTopologyVersion = host.getTopologyVersion();
      // Ignore the event if the topology version is already set, has not changed and its cache is running
      if (m_topologyVersion != null && m_topologyNodeCache != null
          && m_topologyVersion.equalsIgnoreCase(newTopologyVersion)) {
        s_logger.debug("Topology version had not changed from {}. Ignoring.", m_topologyVersion);
        return;
      }

      // Stop the existing cache, the topology has definitely changed when this event was triggered
      if (m_topologyNodeCache != null) {
        s_logger.debug("Stopping the existing topology node cache for {}.", m_topologyNodeCache.toString());
        // Stopped before a new cache is made, so only one worker calls back at a time.
        stop();
      }

      // Create the new cache if the topology version is not null
      if (newTopologyVersion != null) {
        // The version is recorded only when a cache is opened for it.
        m_topologyVersion = newTopologyVersion;
        String topologyNodePath = m_zkPaths.getTopologyNodePath(m_topologyVersion, "external");
        s_logger.info("Creating new topology node cache for {}.", topologyNodePath);
        m_topologyNodeCache = new NodeCacheWorker(m_zkConnection, topologyNodePath);
        m_topologyNodeCache.setCallback(this);
        m_topologyNodeCache.start();
      }
    }
  }
}
