/*
 * Keeps a cached Solr ClusterState read from ZooKeeper and pushes it to registered listeners.
 * start() schedules init() once and a periodic notifier on one daemon thread. init() builds a
 * ZooKeeper client and ZkStateReader and registers callbacks, and those callbacks only queue
 * UpdateEvent values into a locked list. The notifier drains that list; when it held at least one
 * event, the notifier copies the reader's current ClusterState and hands it to every listener. A
 * queued CONNECTION_LOST instead makes it close everything and reschedule init(), while
 * m_updateLock keeps setup, teardown and the state refresh from interleaving.
 */
package com.elverel.domain.solr;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.SearchServiceServerException;
import com.elverel.domain.solr.exceptions.errorcodes.SolrErrorCode;
import com.elverel.solr.zookeeperauth.SecureSolrZkClient;
import com.elverel.solr.zookeeperauth.SecureZkStateReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.solr.common.cloud.CloudCollectionsListener;
import org.apache.solr.common.cloud.ClusterState;
import org.apache.solr.common.cloud.CollectionStateWatcher;
import org.apache.solr.common.cloud.DefaultConnectionStrategy;
import org.apache.solr.common.cloud.DocCollection;
import org.apache.solr.common.cloud.LiveNodesListener;
import org.apache.solr.common.cloud.SolrZkClient;
import org.apache.solr.common.cloud.ZkStateReader;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrClusterStateManager implements ISolrClusterStateManager {
  private static Logger s_logger = LoggerFactory.getLogger(SolrClusterStateManager.class);

  /**
   * Read once in the constructor; sets the pause in milliseconds between the end of one notifier
   * run and the start of the next.
   */
  public static final String NOTIFIER_IERATION_DELAY_MILLIS_PROPERTY =
      "searchserver.cluster_state_manager.notifier.iteration_delay_millis";

  /**
   * Delay before each init() attempt, including retries from restart(), so a failing connection is
   * retried about once a second rather than in a tight loop.
   */
  static final int INIT_DELAY_MILLIS = 1000;
  /**
   * The notifier first runs 5000 ms after start(); with an iteration delay of 500 it then runs 500
   * ms after each previous run finishes.
   */
  static final int NOTIFIER_INITIAL_DELAY_MILLIS = 5000;
  /**
   * stop() waits at most this long for a running task before closing the clients anyway.
   */
  static final int EXECUTOR_SHUTDOWN_WAIT_MILLIS = 2000;

  private final int m_iterationDelayMillis;
  private final IAppConfig m_app;
  private final List<IClusterStateChangeListener> m_clusterStateChangeListeners;

  /**
   * Reasons queued by triggerClusterStateUpdate; the notifier only counts them, except
   * CONNECTION_LOST, which forces a restart instead of a refresh.
   */
  enum UpdateEvent {
    FINISHED_INIT,
    LIVE_NODES_CHANGE,
    CONNECTED,
    CONNECTION_LOST,
    RECONNECTED,
    COLLECTION_COUNT_CHANGED,
    COLLECTION_STATE_CHANGED
  }

  /**
   * One watcher instance is shared by every collection; the callback learns which collection
   * changed from its DocCollection argument.
   */
  private final CollectionStateWatcher m_sharedCollectionStateWatcher =
      this::collectionStateChanged;
  private final LiveNodesListener m_liveNodesListener = this::liveNodesChanged;
  private final CloudCollectionsListener m_cloudCollectionsListener =
      this::cloudCollectionsChanged;

  /**
   * Held as fields so tests can run exactly the tasks the executor schedules.
   */
  @VisibleForTesting final Runnable m_initRunnable = this::init;
  @VisibleForTesting final Runnable m_notifierRunnable = this::performNotificationsIfNeeded;

  /**
   * Guards the client, reader and cached state across initClient, closeAll and the notifier's
   * refresh.
   */
  private final Object m_updateLock = new Object();
  /**
   * A separate lock, so callback threads only contend for the short list operations and never wait
   * on m_updateLock, which the notifier holds while calling listeners.
   */
  private final Object m_updateEventListLock = new Object();
  private final List<UpdateEvent> m_updateEventList = new ArrayList<>();

  /**
   * One thread runs both init() and the notifier, so the two never execute at the same time;
   * daemon threads do not keep the JVM alive.
   */
  private final ScheduledExecutorService m_executorService =
      Executors.newSingleThreadScheduledExecutor(
          new ThreadFactoryBuilder()
              .setNameFormat(getClass().getSimpleName() + "-ScheduledTask-%d")
              .setDaemon(true)
              .build());

  private ZkStateReader m_zkStateReader;
  private SolrZkClient m_solrZkClient;
  /**
   * Volatile so getClusterState() callers on other threads see the latest snapshot without taking
   * m_updateLock; null until the first notifier refresh after init and again after each closeAll.
   */
  private volatile ClusterState m_clusterState = null;

  public SolrClusterStateManager(IAppConfig app) {
    m_app = app;
    m_iterationDelayMillis =
        app.getInt(SolrClusterStateManager.NOTIFIER_IERATION_DELAY_MILLIS_PROPERTY);
    // Copy-on-write so listeners can be added while the notifier is iterating over them.
    m_clusterStateChangeListeners = Lists.newCopyOnWriteArrayList();
  }

  @PostConstruct
  void start() {
    // When disabled nothing is scheduled, so no client is built and getClusterState() throws
    // instead of returning state.
    if (!m_app.getBool("searchserver.enabled")) {
      s_logger.info("Search server is disabled. Skip starting.");
      return;
    }

    s_logger.info("Starting");
    // Init is scheduled first and, at 1000 ms against 5000 ms, normally runs before the notifier;
    // a notifier run that finds no reader just returns.
    scheduleInit();
    scheduleNotifier();
  }

  @PreDestroy
  void stop() {
    if (!m_app.getBool("searchserver.enabled")) {
      s_logger.info("Stopping; Search server is disabled. Nothing to do.");
      return;
    }

    s_logger.info("Stopping SolrClusterStateManager");
    try {
      s_logger.debug("Stopping; Cleaning up threads");
      // shutdown() stops the periodic notifier from being rescheduled; awaitTermination returns
      // after 2000 ms even if a task is still running.
      m_executorService.shutdown();
      s_logger.debug("Stopping; Waiting for threads to die");
      m_executorService.awaitTermination(EXECUTOR_SHUTDOWN_WAIT_MILLIS, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      s_logger.warn("Stopping: Got exception during executor shutdown", e);
    } finally {
      // Runs even when waiting fails or is interrupted, so the ZooKeeper client and reader still
      // get closed.
      closeAll();
    }

    s_logger.info("Stopped SolrClusterStateManager");
  }

  @Override
  public void addClusterStateChangeListener(IClusterStateChangeListener listener) {
    m_clusterStateChangeListeners.add(listener);
  }

  /**
   * Returns the current ClusterState. May be null if there was some problem in initializing the
   * connection
   */
  @Override
  public ClusterState getClusterState() {
    if (!m_app.getBool("searchserver.enabled")) {
      throw new SearchServiceServerException(
          SolrErrorCode.SOLR_NOT_ENABLED, "Search service is not enabled");
    }
    // Returns the snapshot copied during the last notifier run that saw events, not a live read
    // from ZooKeeper.
    return m_clusterState;
  }

  private void scheduleNotifier() {
    s_logger.info("Scheduling notifier");
    // With a fixed delay a slow listener postpones the next run rather than overlapping it; an
    // exception escaping the task would cancel all later runs, which is why
    // performNotificationsIfNeeded catches everything.
    m_executorService.scheduleWithFixedDelay(
        m_notifierRunnable,
        NOTIFIER_INITIAL_DELAY_MILLIS,
        m_iterationDelayMillis,
        TimeUnit.MILLISECONDS);
    s_logger.info("Scheduled notifier");
  }

  private void scheduleInit() {
    s_logger.info("Scheduling init...");
    m_executorService.schedule(m_initRunnable, INIT_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    s_logger.info("Scheduled init");
  }

  void init() {
    if (Thread.currentThread().isInterrupted()) {
      s_logger.info("runInit thread was interrupted. Skip initializing.");
      return;
    }
    s_logger.info("Initializing");
    try {
      initClient();
    } catch (Exception e) {
      s_logger.warn("Exception while initializing.", e);
      // Any failure, including a half-built setup, is cleared by closeAll and retried 1000 ms
      // later, repeating until initClient succeeds.
      restart();
    }
  }

  @VisibleForTesting
  void restart() {
    s_logger.info("Restarting");
    // Closing first leaves every field null and the event list empty before the next init attempt.
    closeAll();
    scheduleInit();
  }

  private void closeAll() {
    s_logger.info("Closing dependencies");
    // syncronized with initClient() so we can't close in the middle of a partial
    // startup (at which point fields would represent a mix of "old state" and "new
    // state")
    synchronized (m_updateLock) {
      s_logger.debug("Closing m_zkStateReader");
      // Each close is tried separately, so a failure closing the reader still lets the client
      // close.
      if (m_zkStateReader != null) {
        try {
          m_zkStateReader.close();
        } catch (Exception e) {
          s_logger.warn("Error closing zkStateReader; this may cause a leak", e);
        }
      }

      if (m_solrZkClient != null) {
        try {
          m_solrZkClient.close();
        } catch (Exception e) {
          s_logger.warn("Error closing solrZkClient; this may cause a leak", e);
        }
      }

      s_logger.debug("Closed client");

      // Reset all fields back to "stated state"
      s_logger.debug("Closed dependencies");
      // Clearing here drops events queued before the restart; the FINISHED_INIT queued by the next
      // initClient brings a fresh notification.
      m_zkStateReader = null;
      m_solrZkClient = null;
      m_clusterState = null;
      sizeAndClearUpdateEventList();
    }
    s_logger.info("Closed dependencies");
  }

  @VisibleForTesting
  void initClient() throws KeeperException, InterruptedException {
    s_logger.info("Initializing solrZkClient and solrZkReader");
    // Create clients, set watchers, etc.
    synchronized (m_updateLock) {
      // With the flag on, the reader wraps the secure client; otherwise a plain ZkStateReader is
      // built over the plain client.
      if (m_app.getBool("features.SolrZkACL")) {
        m_solrZkClient = buildSecureSolrZkClient(m_app);
        m_zkStateReader =
            SecureZkStateReader.withEmbeddedSecureSolrZkClient((SecureSolrZkClient) m_solrZkClient);
      } else {
        m_solrZkClient = buildSolrZkClient(m_app);
        m_zkStateReader = new ZkStateReader(m_solrZkClient);
      }
      // The reader field is assigned before any listener is registered because
      // cloudCollectionsChanged uses m_zkStateReader to add collection watchers.
      m_zkStateReader.registerCloudCollectionsListener(m_cloudCollectionsListener);
      m_zkStateReader.createClusterStateWatchersAndUpdate();
      m_zkStateReader.registerLiveNodesListener(m_liveNodesListener);
      // Queues an event so the next notifier run copies the freshly loaded state and notifies
      // listeners even if no ZooKeeper event follows.
      triggerClusterStateUpdate(UpdateEvent.FINISHED_INIT);
    }
    s_logger.info("Finished initializing solrZkClient and solrZkReader");
  }

  SolrZkClient buildSolrZkClient(IAppConfig app) {
    String zkServerAddress = SolrConnection.getSolrZookeeper(app);
    Integer sessionTimeout = app.getInt("searchserver.zookeeper_session_timeout_milliseconds");

    // This allows us to trigger updates on connection-related changes before
    // we receive an actual node state change event.
    DefaultConnectionStrategy strategy = new DefaultConnectionStrategy();
    // Connection changes are queued like any other event; a CONNECTION_LOST entry makes the next
    // notifier run restart instead of refreshing.
    strategy.addConnectedListener(
        () -> SolrClusterStateManager.this.triggerClusterStateUpdate(UpdateEvent.CONNECTED));
    strategy.addDisconnectedListener(
        () -> SolrClusterStateManager.this.triggerClusterStateUpdate(UpdateEvent.CONNECTION_LOST));

    // The last argument is the reconnect hook, which queues RECONNECTED.
    return new SolrZkClient(
        zkServerAddress,
        sessionTimeout,
        strategy,
        () -> triggerClusterStateUpdate(UpdateEvent.RECONNECTED));
  }

  SecureSolrZkClient buildSecureSolrZkClient(IAppConfig app) {
    String zkServerAddress = SolrConnection.getSolrZookeeper(m_app);
    Integer sessionTimeout = m_app.getInt("searchserver.zookeeper_session_timeout_milliseconds");

    SecureSolrZkClient.Builder builder =
        new SecureSolrZkClient.Builder()
            .withZkServerAddress(zkServerAddress)
            .withClientTimeout(sessionTimeout)
            .withConnectedListener(
                () -> SolrClusterStateManager.this.triggerClusterStateUpdate(UpdateEvent.CONNECTED))
            .withDisconnectedListener(
                () ->
                    SolrClusterStateManager.this.triggerClusterStateUpdate(
                        UpdateEvent.CONNECTION_LOST))
            .withOnReconnect(
                () -> SolrClusterStateManager.this.triggerClusterStateUpdate(UpdateEvent.RECONNECTED));

    // Digest credentials are added only under the same flag initClient checks; the previous,
    // current and pending passwords are all handed to the builder.
    if (app.getBool("features.SolrZkACL")) {
      builder.withDigestCredentials(
          app.getString("searchserver.zookeeper.username"),
          app.getString("previous.searchserver.zookeeper.password"),
          app.getString("searchserver.zookeeper.password"),
          app.getString("pending.searchserver.zookeeper.password"));
    }

    return builder.build();
  }

  /**
   * Callback invoked by the ZkStateReader whenever the set of collections changes (including when
   * we first look at it on startup)
   */
  @VisibleForTesting
  void cloudCollectionsChanged(
      Set<String> oldCollections /* oldCollections may be null */,
      Set<String> newCollections /* newCollections may be null */) {

    s_logger.debug("cloudCollectionsChanged");

    // Null sets count as empty, so when the old set is null every collection in the new set is
    // treated as added.
    if (oldCollections == null) {
      oldCollections = Collections.emptySet();
    }
    if (newCollections == null) {
      newCollections = Collections.emptySet();
    }

    s_logger.debug("oldCollections: {}", oldCollections.toString());
    s_logger.debug("newCollections: {}", newCollections.toString());

    // Example: old {a,b} and new {b,c} give removed {a} and added {c}; only c gets a watcher, and
    // one COLLECTION_COUNT_CHANGED event is queued.
    Sets.SetView<String> removedCollections = Sets.difference(oldCollections, newCollections);
    Sets.SetView<String> addedCollections = Sets.difference(newCollections, oldCollections);

    // Collection state watchers registered for removedCollections are not unregistered here
    for (String removedCollection : removedCollections) {
      s_logger.debug(
          "Collection {} has been removed; we should get no more notifications", removedCollection);
    }

    for (String addedCollection : addedCollections) {
      s_logger.debug("Adding collection state watcher for new collection {}", addedCollection);
      m_zkStateReader.registerCollectionStateWatcher(addedCollection, m_sharedCollectionStateWatcher);
    }
    // Queued even when the two sets are equal, so each call leads to one refresh.
    triggerClusterStateUpdate(UpdateEvent.COLLECTION_COUNT_CHANGED);
  }

  /** Callback invoked by the ZkStateReader whenever any collection's state changes */
  @VisibleForTesting
  boolean collectionStateChanged(Set<String> liveNodes, DocCollection collectionState) {
    // The name is used only for logging; a null state still queues an event.
    String coll = (null == collectionState) ? "<unknown>" : collectionState.getName();

    // Trigger a cluster state update, which reloads all collection state
    s_logger.info("State of collection {} changed. Triggering reload", coll);
    triggerClusterStateUpdate(UpdateEvent.COLLECTION_STATE_CHANGED);

    // Returning true removes the watcher; only do so when the collection is gone
    boolean collection_is_unknown = (collectionState == null);
    // A watcher returning true is removed by the reader, so watchers for vanished collections are
    // dropped here rather than in cloudCollectionsChanged.
    return collection_is_unknown;
  }

  /**
   * Callback invoked by ZkStateReader whenever live nodes change.
   *
   * @return Always returns false, so the listener stays registered
   */
  @VisibleForTesting
  boolean liveNodesChanged(SortedSet<String> oldLiveNodes, SortedSet<String> newLiveNodes) {
    // The node sets are not inspected; the notifier rereads the whole ClusterState instead.
    triggerClusterStateUpdate(UpdateEvent.LIVE_NODES_CHANGE);
    return false;
  }

  /** Records the given event so the notifier picks it up on its next run */
  void triggerClusterStateUpdate(UpdateEvent updateEvent) {
    s_logger.info(
        "Cluster update event received; bumping pendingUpdateEvent counter because {}", updateEvent);
    // Callbacks arrive on ZooKeeper threads while the notifier reads the list on the executor
    // thread, so each add is made under the list lock.
    synchronized (m_updateEventListLock) {
      m_updateEventList.add(updateEvent);
    }
  }

  public List<UpdateEvent> getPendingUpdateEvents() {
    return m_updateEventList;
  }

  /**
   * Count and clear happen in one locked step, so no event can slip in between them and be cleared
   * uncounted.
   */
  int sizeAndClearUpdateEventList() {
    int size;
    synchronized (m_updateEventListLock) {
      size = m_updateEventList.size();
      m_updateEventList.clear();
    }

    return size;
  }

  /**
   * If something in the Solr cluster has changed, notify all listeners; otherwise do nothing.
   * Invoked periodically by the Executor task scheduled in start()
   */
  @VisibleForTesting
  void performNotificationsIfNeeded() {
    try {
      boolean connectionLost;
      int pendingCount;
      synchronized (m_updateEventListLock) {
        // Both values come from one locked read; the list is not cleared here, since closeAll
        // inside restart does that.
        connectionLost = m_updateEventList.contains(UpdateEvent.CONNECTION_LOST);
        pendingCount = m_updateEventList.size();
      }
      if (connectionLost) {
        s_logger.info("Restart was triggered; skipping {} updates and restarting", pendingCount);
        // CONNECTION_LOST outranks everything: a list of LIVE_NODES_CHANGE, CONNECTION_LOST and
        // RECONNECTED leads to a restart and all three events are discarded.
        restart();
        return;
      }

      s_logger.trace("Checking for cluster state updates...");

      // synchronized here so that we won't try to reinit() while in the middle of
      // getClusterState
      synchronized (m_updateLock) {
        s_logger.trace("Got our own updateLock");
        // Null between closeAll and a successful initClient; queued events then wait for a later
        // run.
        if (m_zkStateReader == null) {
          s_logger.trace("No zkStateReader; cannot get cluster state.");
          return;
        }

        // Acquire zkStateReader's lock, check for updates, and only update the cluster_state if
        // there have been any; this prevents changing the cluster_state in between a change in the
        // collection list and a change in at least one collection's state
        int eventCount = 0;
        synchronized (m_zkStateReader.getUpdateLock()) {
          s_logger.trace("Got zkStateReader updateLock");
          // Events arriving after this clear stay queued for the next run, and several events
          // collapse into one notification.
          eventCount = sizeAndClearUpdateEventList();
          if (eventCount > 0) {
            m_clusterState = m_zkStateReader.getClusterState();
          } else {
            s_logger.trace("We saw no cluster state updates; performing no notifications");
          }
          s_logger.trace("Released zkStateReader updateLock");
        }
        if (eventCount > 0) {
          s_logger.debug("We saw {} cluster state events; notifying listeners", eventCount);
          // Listeners run while m_updateLock is held, so closeAll and initClient wait until every
          // listener returns.
          notifyListeners(m_clusterState);
          s_logger.debug("Finished notifying listeners");
        }
        s_logger.trace("Released our own updateLock");
      }
    } catch (Exception e) {
      s_logger.warn("Notification thread encountered exception", e);
    }
  }

  private void notifyListeners(ClusterState clusterState) {
    // A listener's exception is logged and the loop moves on, so one failing listener does not
    // stop the rest.
    for (IClusterStateChangeListener listener : m_clusterStateChangeListeners) {
      try {
        listener.stateChanged(clusterState);
      } catch (Exception e) {
        s_logger.warn("An IClusterStateChangeListener had an error", e);
      }
    }
  }
}
