/*
 * Tracks this agent's own host record in ZooKeeper and announces each change on the
 * "inputStateChanges" event bus. The constructor builds a NodeCacheWorker for the path derived
 * from the node's unique identifier. The worker is started once when the Spring context is
 * refreshed and stopped on destroy. Each event is read into a Host and compared with the last one
 * seen. Only a difference is posted as a HostRecordChangedEvent, and getCachedHost exposes that
 * last value.
 */
package com.elverel.tabadmin.agent.topology;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.elverel.service.NodeInfoProvider;
import com.elverel.tabadmin.agent.topology.events.HostRecordChangedEvent;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.topology.Host;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public final class HostStore implements NodeCacheWorker.ICallback {

  private static Logger s_logger = LoggerFactory.getLogger(HostStore.class);

  private final NodeCacheWorker m_nodeCache;
  private final EventBus m_eventBus;
  private final ObjectMapper m_mapper;
  private Host m_cachedHost = null;
  /**
   * Guards start so a repeated ContextRefreshedEvent does not start the worker twice.
   */
  private AtomicBoolean m_nodeCacheStarted = new AtomicBoolean(false);

  @Autowired
  public HostStore(ZooKeeperConnection zkConnection,
      NodeInfoProvider nodeInfoProvider,
      TabadminZNodeLayout tabadminZNodeLayout,
      ObjectMapper mapper,
      @Qualifier("inputStateChanges") EventBus eventBus) {

    m_eventBus = eventBus;
    m_mapper = mapper;
    m_nodeCache = new NodeCacheWorker(zkConnection, tabadminZNodeLayout.getZooKeeperHostPath(nodeInfoProvider.getUniqueNodeIdentifier()));
    m_nodeCache.setCallback(this);
  }

  @PreDestroy
  public void stop() {
    m_nodeCache.stop();
  }

  @EventListener
  public void onApplicationEvent(ContextRefreshedEvent event) {
    if (!m_nodeCacheStarted.getAndSet(true)) {
      m_nodeCache.start();
    }
  }

  /**
   * A null ChildData and a null payload both become a null host, which the event's second argument
   * marks as a removal. A further empty event equals the cached null and is dropped.
   */
  @Override
  public void dataChanged(ChildData data) {

    Host host = null;
    if ((data != null) && (data.getData() != null)) {
      try {
        // Unreadable data is rethrown unchecked; nothing is posted and the cached host is kept.
        host = m_mapper.readValue(data.getData(), Host.class);
      } catch (Exception e) {
        // This should never happen, bad data stored in zk?
        throw new RuntimeException(e);
      }
    }

    if (!Objects.equals(host, m_cachedHost)) {
      s_logger.info("Received host record update. Cached host {}, new host {}", m_cachedHost, host);
      // New event; bus it and update cached data
      m_eventBus.post(new HostRecordChangedEvent(host, host == null));
      // Updated after post, so a subscriber that calls getCachedHost during a delivery made on
      // this thread still sees the previous record.
      m_cachedHost = host;
    } else {
      s_logger.debug("Received Host event. New record matches old record.");
    }
  }

  /**
   * Null before the first non-empty record arrives and after the record is removed.
   */
  public Host getCachedHost() {
    return m_cachedHost;
  }

}
