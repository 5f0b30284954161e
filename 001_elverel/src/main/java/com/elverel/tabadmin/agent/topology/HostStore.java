/*
 * Watches the local host's ZooKeeper node through a NodeCacheWorker and turns each data change
 * into a HostRecordChangedEvent on the inputStateChanges event bus. The worker is built in the
 * constructor with this store as its callback. It is started after construction and stopped before
 * the bean is destroyed, and node data reaches the store through dataChanged.
 */
package com.elverel.tabadmin.agent.topology;

import com.google.common.eventbus.EventBus;
import com.elverel.tabadmin.agent.core.AgentInfoProvider;
import com.elverel.tabadmin.agent.topology.events.HostRecordChangedEvent;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.TabadminZNodeLayout;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.topology.Host;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for hosting the host information in memory.
 */
@Component
public final class HostStore implements NodeCacheWorker.ICallback
{
    private final NodeCacheWorker m_nodeCache;

    private final EventBus m_eventBus;

    @Autowired
    public HostStore(
            final ZooKeeperConnection zkConnection,
            final AgentInfoProvider agentInfoProvider,
            final TabadminZNodeLayout tabadminZNodeLayout,
            @Qualifier("inputStateChanges")final EventBus eventBus)
    {
        m_eventBus = eventBus;

        // The watched path comes from the agent's local name, so each agent follows only its own
        // host node.
        m_nodeCache = new NodeCacheWorker(zkConnection, tabadminZNodeLayout.getZooKeeperHostPath(agentInfoProvider.getLocalName()));
        m_nodeCache.setCallback(this);
    }

    @PreDestroy
    public void stop()
    {
        m_nodeCache.stop();
    }

    @PostConstruct
    public void start()
    {
        m_nodeCache.start();
    }

    /**
     * Null data produces a delete event carrying a null host; any other bytes are parsed as JSON
     * into a Host.
     */
    public void dataChanged(byte[] data)
    {
        Host currentHost = null;

        if (data != null) {
            currentHost = Host.loadJson(data);
        }

        // The delete flag comes from the host being null, and TopologyStore reacts to it by
        // dropping its versioned topology cache.
        m_eventBus.post(new HostRecordChangedEvent(currentHost, (currentHost == null)));
    }
}
