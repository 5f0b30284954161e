package com.elverel.tabadmin.agent.topology;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.elverel.service.NodeInfoProvider;
import com.elverel.tabadmin.agent.topology.events.ClusterNodeRecordChangedEvent;
import com.elverel.tabadmin.agent.topology.events.HostRecordChangedEvent;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.topology.ClusterNode;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Watches the versioned topology znode for the node this agent is being run on.
 * This class is responsible for recognizing newly added or updated data for that node,
 * logging these changes, and then posting them on the event bus.
 * It has a {@link NodeCacheWorker} that keeps track of its node.
 *
 */
@Component
public final class TopologyStore implements NodeCacheWorker.ICallback {

    /** Logger object */
    private static Logger s_logger = LoggerFactory.getLogger(TopologyStore.class);

    /**
     * Provides the unique identifier of this node.
     */
    private final NodeInfoProvider m_nodeInfoProvider;

    /**
     * The zookeeper connection object
     */
    private final ZooKeeperConnection m_zkConnection;

    /**
     * The zookeeper paths
     */
    private final TabadminZNodeLayout m_zkPaths;

    /**
     * The EventBus object for the state change events.
     */
    private final EventBus m_eventBus;

    /**
     * Instance of ObjectMapper for Jackson
     */
    private final ObjectMapper m_mapper;

    /**
     * The Cache on the node znode. Worker to handle tracking the Znode for this node under the
     * versioned topology structure.
     */
    private NodeCacheWorker m_versionedTopologyNodeCache;

    /**
     * Latest topology version that agent has seen from host node
     */
    private String m_topologyVersion;

    /**
     * This creates a new instance of the TopologyStore class
     *
     * @param zkConnection
     *            The zookeeper connection object
     * @param nodeInfoProvider
     *            The {@link NodeInfoProvider} implementation used to get the unique identifier of this node.
     * @param eventBus
     *            The EventBus for the state changes
     * @param zkPaths
     *            The zk paths.
     * @param mapper
     *            Instance of ObjectMapper for JSON conversions.
     *
     */
    @Autowired
    public TopologyStore(final ZooKeeperConnection zkConnection, final NodeInfoProvider nodeInfoProvider, @Qualifier("inputStateChanges") final EventBus eventBus, final TabadminZNodeLayout zkPaths,
            final ObjectMapper mapper) {
        m_nodeInfoProvider = nodeInfoProvider;
        m_zkConnection = zkConnection;
        m_eventBus = eventBus;
        // The constructor registers with the same "inputStateChanges" bus that TopologyManager
        // listens on. stop() unregisters it.
        m_eventBus.register(this);
        m_zkPaths = zkPaths;
        m_mapper = mapper;
    }

    @PreDestroy
    public void stop() {
    	m_eventBus.unregister(this);
        // The cache is null until a host record with a topology version arrives, and again after a
        // host delete.
        if (m_versionedTopologyNodeCache != null) {
            m_versionedTopologyNodeCache.stop();
        }
    }
    /**
     * Handles changes to zookeeper that need to be propagated to state table.
     *
     * @param data ZNode that changed.
     */
    @Override
    public void dataChanged(final ChildData data)
    {
        final ClusterNode node = getNode(data);
        // Local receipt time becomes the event time. TopologyManager ignores reconciliation events
        // stamped earlier than this.
        final long localEventTime = System.currentTimeMillis();
        // Null means the ZNode data or its payload was absent. Nothing is posted then.
        if (node == null)
        {
            s_logger.warn("Node data is null, stop processing this event.");
            return;
        }
        s_logger.info("New topology node {}.", node.toString());
        m_eventBus.post(new ClusterNodeRecordChangedEvent(node, localEventTime, node.isRemoved()));
    }

    /**
     * Handles change to the host node record to track service topology changes.
     *
     * @param event The new data from the host record change event.
     */
    public void hostRecordChanged(final HostRecordChangedEvent event) {
        s_logger.info("Processing topology after host record changed.");
        // Clearing the version as well means the next host record always creates a fresh cache,
        // even when it carries the same version as before.
        if (event.isDeleteEvent()) { // Host node doesn't exist so stop topology node and its cache
            if (m_versionedTopologyNodeCache != null) {
                s_logger.info("Delete event from the host node. Stopping the existing host cache.");
                m_versionedTopologyNodeCache.stopAndRemoveCallback();
                m_versionedTopologyNodeCache = null;
                m_topologyVersion =  null;
            } else {
                s_logger.info("Delete event from the host node. No existing host cache to stop.");
            }
        } else {
            // Ignore if the topology version hasn't changed.
            if (m_topologyVersion != null
                && m_topologyVersion.equalsIgnoreCase(event.getData().getTopologyVersion())) {
                s_logger.info("Topology version had not changed from {}. Ignoring.", m_topologyVersion);
                return;
            }

            // Stop any existing watches on the old node.
            if (m_versionedTopologyNodeCache != null) {
                s_logger.info("Stopping the existing topology node cache for {}.", m_versionedTopologyNodeCache.toString());
                // The callback is removed as well as the cache stopped, so the old version's node
                // can no longer reach dataChanged.
                m_versionedTopologyNodeCache.stopAndRemoveCallback();
                m_versionedTopologyNodeCache = null;
                m_topologyVersion = null;
            }

            // A host record without a topology version leaves no cache and a null version. The
            // next record that has a version creates one.
            if (event.getData().getTopologyVersion() != null) {
                m_topologyVersion = event.getData().getTopologyVersion();
                // Add a node cache/watch to the versioned topology node of this node.
                final String topologyNodePath = m_zkPaths.getTopologyNodePath(m_topologyVersion, m_nodeInfoProvider.getUniqueNodeIdentifier());
                s_logger.info("Creating new topology node cache for {}.", topologyNodePath);
                m_versionedTopologyNodeCache = new NodeCacheWorker(m_zkConnection, topologyNodePath);
                // The callback is attached before start(), so data seen once the cache runs
                // reaches dataChanged.
                m_versionedTopologyNodeCache.setCallback(this);
                m_versionedTopologyNodeCache.start();
            }
        }
    }

    /**
     * Gets the deserialized node from the node data.
     *
     * @param data ZNode that changed.
     * @return Parsed cluster node, or null if there is no data.
     */
    private ClusterNode getNode(final ChildData data)
    {
        ClusterNode node = null;
        if (data != null &&  data.getData() != null)
        {
           try {
                 // A parse failure is rethrown as an unchecked exception wrapping the cause. It
                 // never comes back as null, so malformed data is not mistaken for missing data.
                 node = m_mapper.readValue(data.getData(), ClusterNode.class);
                 return node;
            }
            catch (Exception e) { throw new RuntimeException(e); }
         }
        return node;
    }


}
