/*
 * Mirrors the external host record in ZooKeeper into a local Host and passes each real change on
 * to the external topology and configuration stores. A NodeCacheWorker watching the external host
 * path calls dataChanged. That method reads the JSON bytes into a Host with the shared
 * ObjectMapper and compares the result with the cached one. Only a difference replaces the cache
 * and notifies both stores in turn. start and stop own the worker, and an AtomicBoolean keeps
 * repeated calls from creating or tearing down a second worker.
 */
package com.elverel.tabadmin.agent.topology;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.tabadmin.agent.configuration.ExternalConfigurationStore;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.topology.Host;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

/**
 * Watches the external Host record in ZK, caches it locally and informs the
 * topology and configuration stores when it changes.
 */
@Component
@ConditionalOnExpression("${features.ExternalServices} and ${tabadminagent.externalservice.status_monitoring.enabled}")
public class ExternalHostStore implements NodeCacheWorker.ICallback {

  private static Logger s_logger = LoggerFactory.getLogger(ExternalHostStore.class);

  private final String m_nodePath;
  private final ExternalTopologyStore m_externalTopologyStore;
  private final ExternalConfigurationStore m_externalConfigurationStore;
  private final ZooKeeperConnection m_zooKeeperConnection;
  private final ObjectMapper m_mapper;

  /**
   * Flipped with getAndSet, so two start calls build only one worker and stop tears down only a
   * worker that start created.
   */
  private AtomicBoolean m_nodeCacheStarted = new AtomicBoolean(false);
  private NodeCacheWorker m_nodeCache;

  /**
   * Null when the node is absent or has no payload; volatile because start resets it outside the
   * synchronized dataChanged.
   */
  private volatile Host m_cachedHost = null;

  @Autowired
  public ExternalHostStore(
      ZooKeeperConnection zooKeeperConnection,
      TabadminZNodeLayout zNodeLayout,
      ObjectMapper mapper,
      ExternalTopologyStore externalTopologyStore,
      ExternalConfigurationStore externalConfigurationStore) {
    m_mapper = mapper;
    m_externalTopologyStore = externalTopologyStore;
    m_externalConfigurationStore = externalConfigurationStore;
    m_zooKeeperConnection = zooKeeperConnection;
    m_nodePath = zNodeLayout.getZooKeeperHostPath("external");
  }

  /**
   * Synchronized so watcher events are applied one at a time, keeping the compare, cache write and
   * both notifications together. A null ChildData and a null payload both mean no host, so a
   * second empty event after a deletion notifies nobody.
   */
  @Override
  public synchronized void dataChanged(ChildData data) {
    Host host = null;
    if (data != null) {
      byte[] hostData = data.getData();
      if (hostData != null) {
        try {
          // Unreadable data is rethrown unchecked before the cache or stores are touched, so the
          // previous Host stays cached.
          host = m_mapper.readValue(hostData, Host.class);
        } catch (Exception e) {
          // This should never happen, bad data stored in zk?
          throw new RuntimeException(e);
        }
      }
    }

    if (!Objects.equals(m_cachedHost, host)) {
      s_logger.debug("Received host record update. Cached host {}, new host {}", m_cachedHost, host);
      m_cachedHost = host;
      // Trigger a change to the topology store
      m_externalTopologyStore.hostChanged(host);
      // Inform the configuration store that the host changed
      m_externalConfigurationStore.hostChanged(host);
    } else {
      s_logger.debug("Received Host event. New record matches old record.");
    }
  }

  public void stop() {
    s_logger.info("Stopping");

    if (m_nodeCacheStarted.getAndSet(false)) {
      m_nodeCache.stopAndRemoveCallback();
      m_nodeCache = null;
    }
  }

  public void start() {
    s_logger.info("Starting");

    // Cleared even when the worker is already running, so the next event counts as a change and
    // reaches both stores again.
    m_cachedHost = null;
    if (!m_nodeCacheStarted.getAndSet(true)) {
      m_nodeCache = new NodeCacheWorker(m_zooKeeperConnection, m_nodePath);
      m_nodeCache.setCallback(this);
      m_nodeCache.start();
    }
  }
}
