/*
 * Follows the host record to learn which topology version applies, then watches this agent's node
 * under that version and republishes its contents as ClusterNodeRecordChangedEvent on the same
 * bus. Host events arrive through hostRecordChanged, which replaces the versioned NodeCacheWorker
 * when the version changes and drops it when the host record is deleted. The worker calls back
 * into dataChanged. The cache and version fields are set and cleared together, and stop
 * unregisters from the bus before stopping any active worker.
 */
package com.elverel.tabadmin.agent.topology;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.tabadmin.agent.core.AgentInfoProvider;
import com.elverel.tabadmin.agent.topology.events.ClusterNodeRecordChangedEvent;
import com.elverel.tabadmin.agent.topology.events.HostRecordChangedEvent;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.TabadminZNodeLayout;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.topology.ClusterNode;

import javax.annotation.PreDestroy;

import org.apache.curator.utils.ZKPaths;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for hosting and updating the topology information in memory.
 */
@Component
public final class TopologyStore implements NodeCacheWorker.ICallback
{
    private static Logger s_logger = LoggerFactory.getLogger(TopologyStore.class);

    private final AgentInfoProvider m_agentInfoProvider;
    private final ZooKeeperConnection m_zkConnection;
    private final TabadminZNodeLayout m_zkPaths;

    private final EventBus m_eventBus;

    /**
     * Stays null until a host record with a non-null topology version arrives, and is replaced on
     * each version change.
     */
    private NodeCacheWorker m_versionedTopologyNodeCache;
    /**
     * The version the current cache was built for, compared case-insensitively with incoming host
     * records to skip redundant rebuilds.
     */
    private String m_topologyVersion;

    @Autowired
    public TopologyStore(
            final ZooKeeperConnection zkConnection,
            final AgentInfoProvider agentInfoProvider,
            @Qualifier("inputStateChanges") final EventBus eventBus,
            final TabadminZNodeLayout zkPaths)
    {
        m_agentInfoProvider = agentInfoProvider;
        m_zkConnection = zkConnection;

        m_eventBus = eventBus;
        // There is no PostConstruct start, so the versioned cache only comes into being once a
        // host event arrives here.
        m_eventBus.register(this);
        m_zkPaths = zkPaths;
    }

    @PreDestroy
    public void stop()
    {
        m_eventBus.unregister(this);

        // The cache may never have been created if no host record with a topology version arrived.
        if (m_versionedTopologyNodeCache != null)
        {
            m_versionedTopologyNodeCache.stop();
        }
    }

    /**
     * Null data produces a delete event with a null cluster node, which TopologyManager turns into
     * an empty requested map, so every tracked service is moved to NONE.
     */
    public void dataChanged(final byte[] data)
    {
        ClusterNode clusterNodeNode = null;

        if (data != null)
        {
            clusterNodeNode = ClusterNode.loadJson(data);
        }

        s_logger.debug("New topology node {}.", clusterNodeNode == null ? "null" : clusterNodeNode.toString());
        m_eventBus.post(new ClusterNodeRecordChangedEvent(clusterNodeNode, (clusterNodeNode == null)));
    }

    @Subscribe
    public void hostRecordChanged(final HostRecordChangedEvent event)
    {
        // Clearing both fields on deletion means the next host record builds a fresh cache even if
        // its version is unchanged.
        if (event.isDeleteEvent())
        {
            if (m_versionedTopologyNodeCache != null)
            {
               s_logger.info("Delete event from the host node. Stopping the existing host cache.");
               m_versionedTopologyNodeCache.stop();
               m_versionedTopologyNodeCache = null;
               m_topologyVersion = null;
            }
        }
        else
        {
            // For example, with m_topologyVersion "a", a host record carrying "A" is ignored. A
            // record carrying "b" or null falls through; null only stops the old cache.
            if ( (m_topologyVersion != null)
                 && (m_topologyVersion.equalsIgnoreCase(event.getData().getTopologyVersion())))
            {
                s_logger.debug("Topology version had not changed from {}. Ignoring.", m_topologyVersion);
                return; // skip redundant updates
            }

            // The old cache is stopped before a new one is made, so this store keeps at most one
            // versioned worker running.
            if (m_versionedTopologyNodeCache != null)
            {
               s_logger.debug("Existing topology node cache. Stopping.");
               m_versionedTopologyNodeCache.stop();
               m_versionedTopologyNodeCache = null;
               m_topologyVersion = null;
            }

            // Only update if the topology version is not null
            if (event.getData().getTopologyVersion() != null)
            {
                m_topologyVersion = event.getData().getTopologyVersion();
                // The watched node is this agent's local name under the versioned topology path.
                final String topologyNodePath = ZKPaths.makePath(
                        m_zkPaths.getTopologyPath(m_topologyVersion),
                        m_agentInfoProvider.getLocalName());

                s_logger.info("Creating new topology node cache for {}.", topologyNodePath);
                m_versionedTopologyNodeCache = new NodeCacheWorker(m_zkConnection, topologyNodePath);
                // The callback is set before start, so dataChanged is wired in before the worker
                // runs.
                m_versionedTopologyNodeCache.setCallback(this);
                m_versionedTopologyNodeCache.start();
            }
        }
    }
}
