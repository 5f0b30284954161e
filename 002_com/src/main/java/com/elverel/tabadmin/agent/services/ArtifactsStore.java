/*
 * Keeps the last artifacts document read from ZooKeeper and announces changes to it on the shared
 * input-state event bus. Host-record changes switch watching on or off. A record with a
 * configuration version starts a node cache on the artifacts path with this object as its
 * callback. A record without one, or a delete, stops the cache and clears the held artifacts. Each
 * dataChanged parses the node's bytes as JSON into Artifacts and posts an ArtifactsChangedEvent
 * only when the result differs from the held value.
 */
package com.elverel.tabadmin.agent.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.elverel.tabadmin.agent.services.events.ArtifactsChangedEvent;
import com.elverel.tabadmin.agent.topology.events.HostRecordChangedEvent;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Holds onto state relating to what packages/manifests are required
 * for this version of the configuration on this host.
 *
 */
@Component
public final class ArtifactsStore implements NodeCacheWorker.ICallback
{
    /**
     * Null whenever watching is off; restartNodeCache and stopNodeCache use this null as their
     * started/stopped flag.
     */
    private NodeCacheWorker m_nodeCache;
    private final EventBus m_eventBus;
    private final ObjectMapper m_mapper;
    private final ZooKeeperConnection m_zkConnection;
    private final TabadminZNodeLayout m_zkPaths;
    /**
     * Last posted value. It is cleared when the cache stops, so the first read after a restart
     * differs from null and is posted again.
     */
    private Artifacts m_artifacts;
    private boolean m_hasConfig = false;
    private static Logger s_logger = LoggerFactory.getLogger(ArtifactsStore.class);

    @Autowired
    public ArtifactsStore(ZooKeeperConnection zkConnection,
                          TabadminZNodeLayout zkPaths,
                          ObjectMapper mapper,
                          @Qualifier(value = "inputStateChanges") EventBus eventBus)
    {
        m_zkConnection = zkConnection;
        m_zkPaths = zkPaths;
        m_mapper = mapper;
        m_eventBus = eventBus;
        m_eventBus.register(this);
    }

    @PreDestroy
    public void stop()
    {
        m_eventBus.unregister(this);
        stopNodeCache();
    }

    /**
     * Null ChildData or a null payload is ignored, and the held artifacts and the bus stay
     * untouched.
     */
    @Override
    public void dataChanged(ChildData data)
    {
        Artifacts artifacts = null;
        if (data != null && data.getData() != null)
        {
            try
            {
                artifacts = m_mapper.readValue(data.getData(), Artifacts.class);
                // Comparing before posting suppresses repeat events when the cache reports the
                // same content again.
                if (!artifacts.equals(m_artifacts))
                {
                    s_logger.info("Posting artifacts change. Old {}, new {}", m_artifacts, artifacts);
                    m_artifacts = artifacts;
                    m_eventBus.post(new ArtifactsChangedEvent(artifacts,
                                                              (artifacts == null)));
                } else
                {
                    s_logger.debug("No difference found in artifacts.");
                }
            } catch (Exception e)
            {
                s_logger.error("Failed to process artifacts change.", e);
                // After logging, a parse or post failure is rethrown unchecked to the cache's
                // caller; m_artifacts keeps its previous value if parsing failed.
                throw new RuntimeException(e);
            }
        }
    }

    public Artifacts getArtifacts()
    {
        return m_artifacts;
    }

    public void hostRecordChanged(HostRecordChangedEvent event)
    {
        // A non-delete event always carries a record here; its configuration version alone decides
        // whether watching runs.
        if (!event.isDeleteEvent())
        {
            if (event.getData().getConfigurationVersion() == null)
            {
                s_logger.info("Host has no configuration version. Artifacts events are disabled.");
                stopNodeCache();
            } else
            {
                s_logger.info("Host has configuration version. Artifacts events are enabled.");
                restartNodeCache();
            }
        } else if (m_nodeCache != null)
        {
            s_logger.info("Delete event from the host node. Artifacts events are disabled.");
            stopNodeCache();
        }
    }

    /**
     * Does nothing when a cache is already running, so repeated host updates that carry a version
     * never create a second watcher.
     */
    private void restartNodeCache()
    {
        if (m_nodeCache != null)
        {
            s_logger.info("Artifacts node cache already started. Restart not needed.");
            return;
        }
        m_nodeCache = new NodeCacheWorker(m_zkConnection,
                                          m_zkPaths.getArtifactsPath());
        m_nodeCache.setCallback(this);
        m_nodeCache.start();
    }

    /**
     * Does nothing when no cache is running; otherwise it drops the callback, the cache reference
     * and the held artifacts together.
     */
    private void stopNodeCache()
    {
        if (m_nodeCache != null)
        {
            m_nodeCache.stopAndRemoveCallback();
            m_nodeCache = null;
            m_artifacts = null;
        }
    }
}
