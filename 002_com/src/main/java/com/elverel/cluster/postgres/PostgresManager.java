package com.elverel.cluster.postgres;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.notification.INotificationSink;
import com.elverel.cluster.postgres.instance.IPostgresInstance;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.cluster.util.ILocStrings;
import com.elverel.cluster.zk.postgres.MasterNodeValue;
import com.elverel.cluster.zk.postgres.NodeState;
import com.elverel.cluster.zk.postgres.WorkerNode;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;
import com.elverel.config.ServiceRegistrationHolder;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The main purpose of this class is to watch for the changes in the master node value.
 * The value points to the node on which the master Postgres should be running.
 * If this worker node is pointed to in that value, the manager should enable the master on this node.
 * If another worker node is pointed to, the manager should remove the master from this node
 * and start Postgres on this node as a slave of the new master.
 */
public class PostgresManager implements IPostgresManager {
   public static final String ZK_POSTGRES = "/postgres";
   public static final String ZK_POSTGRES_LAST_MASTER = ZK_POSTGRES + "/lastMaster";

   private static final Logger S_LOGGER = LoggerFactory.getLogger(PostgresManager.class);

   private final Collection<String> m_allPostgresNodes;
   private final String m_thisNode;
   private final int m_thisPort;
   private final long m_connectionTimeout;
   private final int m_leaderTimeout;
   private final int m_postgresTimeout;
   private final long m_heartbeatPeriod;
   private final IPostgresRunner m_postgresRunner;
   private final ZKConnectionBuilder m_zkConnBuilder;
   private CuratorFramework m_client;
   private NodeCache m_nodeCache;
   private long m_lastNodeUpdate = 0;
   private long m_startedHeartbeatCheck = 0;

   private final Object m_asyncLock = new Object();
   private ScheduledExecutorService m_executor = null;
   private ScheduledFuture<?> m_heartbeatTask;
   private AtomicBoolean m_stopRequested = new AtomicBoolean(false);
   private boolean m_firstRun = true;
   private boolean m_didSleep = false;

   @Autowired
   public PostgresManager(
         final IAppConfig app,
         final ZKConnectionBuilder zkConnBuilder,
         final IPostgresRunner runner,
         ServiceRegistrationHolder registration) {
      this(ConfigUtils.getAllDBHosts(app),
            registration.getInfo().getHost(),
            ConfigUtils.getPgsqlPort(app, registration.getInfo().getHost()),
            ConfigUtils.getLeaderTimeout(app),
            zkConnBuilder,
            runner);
   }

   public PostgresManager(Collection<String> allPostgresNodes,
                          String thisNode,
                          int thisPort,
                          int leaderTimeout,
                          ZKConnectionBuilder zkConnBuilder,
                          IPostgresRunner runner) {
      // 60000 ms is the connection timeout. It becomes the heartbeat limit used while this node is
      // master.
      this(allPostgresNodes, thisNode, thisPort, 60000L, leaderTimeout, zkConnBuilder, runner);
   }


   /**
    * Factory method to create the IPostgresManager instance.
    * @param app App config
    * @param zkConnBuilder Zookeeper connection builder
    * @param runner Contact point to the Postgres instance on this host.
    * @param registration Host information
    * @param sink Notification sink for the standalone postgres listener
    * @param strings Tableau strings interface for the standalone postgres listener
    * @return IPostgresManager instance, or null if this host is not a Postgres worker
    */
   public static IPostgresManager create(IAppConfig app,
                                          ZKConnectionBuilder zkConnBuilder,
                                          IPostgresRunner runner,
                                          ServiceRegistrationHolder registration,
                                          INotificationSink sink,
                                          ILocStrings strings) {
      // The result is null for hosts that are not Postgres workers, so callers must handle null.
      if (ConfigUtils.isPostgresWorker(app, registration.getInfo().getHost())) {
         return ConfigUtils.isStandaloneMode(app) ?
                 new StandalonePostgresManager(app, runner, new StandalonePostgresStateChangeListener(app, sink, strings)) :
                 new PostgresManager(app, zkConnBuilder, runner, registration);
      } else {
         // the app is not worker and won't need this manager
         return null;
      }
   }

   /**
    * Constructor
    * @param allPostgresNodes Collection of all postgres nodes to which we watch
    * @param thisNode The host name of this node
    * @param thisPort Port of this node
    * @param connectionTimeout Connection time out value, in milliseconds.
    * @param leaderTimeout Leader time out value as set in the configuration file.
    * @param zkConnBuilder Zookeeper connection builder
    * @param runner Contact point to the Postgres instance on this host.
    */
   public PostgresManager(Collection<String> allPostgresNodes, String thisNode, int thisPort, long connectionTimeout, int leaderTimeout,
                          ZKConnectionBuilder zkConnBuilder, IPostgresRunner runner) {
      m_zkConnBuilder = zkConnBuilder;
      m_postgresRunner = runner;
      m_allPostgresNodes = allPostgresNodes;
      m_thisNode = thisNode;
      m_thisPort = thisPort;
      m_connectionTimeout = connectionTimeout;
      m_leaderTimeout = leaderTimeout;
      m_postgresTimeout = zkConnBuilder.getSessionTimeout();
      // Integer division of the session timeout gives about 15 heartbeats per session. For
      // example, a 30000 ms session timeout gives a 2000 ms period. The same period also bounds
      // the wait in close() and in stopHeartbeatPropagationTask().
      m_heartbeatPeriod = m_postgresTimeout / 15;
      m_executor = Executors.newSingleThreadScheduledExecutor();
   }


   /**
   * Start PostgresManager on the current worker node
   * and watch if the master value changes.
   */
   @Override
   public void run() {
      // A restart scheduled before close() set the flag ends here without reconnecting.
      if (m_stopRequested.get()) {
         // no need to restart the manager if we're in the process of stopping it
         return;
      }

      S_LOGGER.info("Starting PostgresManager for worker node \"{}\"", m_thisNode);

      m_client = m_zkConnBuilder.openConnection();
      m_client.getConnectionStateListenable().addListener((client, newState) -> {
         S_LOGGER.trace("Zookeper event {}", newState);
         // A connection loss while Postgres has no role is treated as fatal. A node that has a
         // role is left to its heartbeat task to decide.
         if (getCurrentRole() == null && (newState == ConnectionState.SUSPENDED || newState == ConnectionState.LOST)) {
            // If we have *no* role, then the only thing certain to keep us alive in a zk disconnect is a heartbeat task,
            // so failure in that case is fatal. We restart the whole manager to reset the state, expire
            // any ephemeral nodes, and let this node try again to win the election if it should.
            // If we have a master role then being disconnected is bad, but we assume that ZK might be restarting or some
            // other transient issue has occurred.
            S_LOGGER.error("ZooKeeper connection loss when the heartbeat is not running. Restarting...");
            // This restart runs on Curator's event thread. The new run() is only scheduled on the
            // executor, one second later.
            restart();
         }
      });
      if (!registerWorkerNode()) {
         S_LOGGER.error("Couldn't register this worker node with PostgresController. Restarting...");
         restart();
         return;
      }

      // On a first run m_didSleep stays false. Becoming a slave is then deferred through the
      // session-timeout re-check below instead of trusting a master value that may be stale.
      m_didSleep = false;
      // m_firstRun is only cleared on the very first run. Every run() reached through restart()
      // therefore waits out the leader timeout before watching the master value.
      if (!m_firstRun) {
         // after we got restarted, we might need to wait for a stale ZooKeeper session
         // to go away, so wait for the leader timeout.
         int totalSleep = 0;
         int sleepInterval = 1000;
         try {
            long timeout = m_leaderTimeout;
            // The wait is done in 1000 ms steps so a stop request is noticed within a second.
            // Because of the steps it rounds up: a leader timeout of 2500 ms sleeps 3000 ms.
            while (totalSleep < timeout) {
               Thread.sleep(sleepInterval);
               totalSleep += sleepInterval;
               if (m_stopRequested.get()) {
                  throw new InterruptedException("Stop requested");
               }
            }

            // we've slept long enough to remove any stale sessions
            m_didSleep = true;
         } catch (InterruptedException e) {
            // not a big deal. bail out
            S_LOGGER.warn("Exception while waiting for the sessions to expire", e);
            try {
               cleanup();
            } catch (Exception e1) {
               S_LOGGER.warn("Exception while cleaning up", e1);
            }
            // After a stop request this returns without calling restart(), so nothing is scheduled
            // again.
            return;
         }
      } else {
         m_firstRun = false;
      }

      try {
         m_nodeCache = new NodeCache(m_client, "/postgres/master");
         S_LOGGER.info("Adding a listener for master node to be selected");
         m_nodeCache.getListenable().addListener(new NodeCacheListener() {
            @Override
            public void nodeChanged() throws Exception {
               processMasterValue();
            }
         });
         // Building the initial data before start returns lets the explicit call below see the
         // value that exists now.
         m_nodeCache.start(true);
         // The current master value is acted on right away, without waiting for a later change to
         // fire the listener.
         processMasterValue();
      } catch (Exception e) {
         S_LOGGER.error("Cannot set up master node listener", e);
         // Any failure to set up the watcher tears everything down and retries through restart().
         restart();
      }
   }

   /**
    * Returns negotiated session timeout after a successful connection, or a default
    * value if not. The default should be large enough to not cause a disconnect,
    * but not too large to cause excessive delays if it's a valid timeout.
    * @return session timeout (ms)
    */
   private long getSessionTimeout() {
      // The lock keeps disconnect() from closing the client while the negotiated timeout is being
      // read.
      synchronized (m_asyncLock) {
         try {
            if (m_client != null && m_client.getZookeeperClient().isConnected()) {
               long rval = m_client.getZookeeperClient().getZooKeeper().getSessionTimeout();
               S_LOGGER.debug("Negotiated session timeout is {} ms", rval);
               return rval;
            } else {
               S_LOGGER.debug("ZK client is not connected, so cannot get negotiated session timeout");
            }
         } catch (Exception ex) {
            S_LOGGER.debug("Exception getting negotiated session timeout", ex);
         }
      }

      // fall back on a static value. It's possible that the server was configured
      // to negotiate a lower value and this is too high.
      long rval = 40000L;
      S_LOGGER.debug("Requested session timeout (static from config) is {} ms", rval);

      return rval;
   }

   /**
    * Creates a worker node of state CONNECTED, deleting a stale one first.
    * Heartbeat is supposed to start after master is properly initialized
    * @return true if the node was successfully created
    */
   private boolean registerWorkerNode() {
      try {
         m_client.checkExists().creatingParentContainersIfNeeded().forPath(ZK_POSTGRES);

         WorkerNode node = new WorkerNode(m_thisNode, m_thisPort);
         // A worker node can be left over from an earlier session of this host. Create would fail
         // while it still exists.
         if (node.checkExists(m_client)) {
            try {
               S_LOGGER.warn("Deleting stale worker node \"{}\"", node.getName());
               node.delete(m_client);
            } catch (Exception e) {
               // not a big deal, it will be created again
               S_LOGGER.warn("Worker node disappeared before it could be deleted");
            }
         }

         S_LOGGER.info("Creating worker node \"{}\" as \"{}\"",
             node.getName(),
             NodeState.CONNECTED);
          // build NO_AUTH error into its own case so we can give a descriptive error.
          // Normally, the NO_AUTH will be thrown from checkExists, because that's the
          // first action taken.
         node.create(m_client, m_zkConnBuilder.getACLProvider().getDefaultAcl());
         return true;
      } catch (KeeperException.NoAuthException e) {
         S_LOGGER.error("Cannot access the node: \"{}\". Another worker node may exist. Uninstall Tableau Server from any old worker nodes you are not including in the installation.", e.getPath());
      } catch (Exception e) {
         S_LOGGER.error("Cannot register worker node \"{}\"", m_thisNode, e);
      }
      return false;
   }

   @Override
   public void close() throws Exception {
      S_LOGGER.info("PostgresManager close");
      // The flag is set before cleanup so that restart(), run() and processMasterValue() triggered
      // meanwhile return without rescheduling.
      m_stopRequested.set(true);
      cleanup();
      // Already scheduled tasks may still run after shutdown. This includes a pending
      // processMasterValue re-check, which then sees the stop flag or a null cache.
      m_executor.shutdown();

      // Give the executor a chance to complete. Use a timeout of one hearbeat period rather than the ZK
      // session timeout, since it's okay to force the issue if a task doesn't complete in time.
      m_executor.awaitTermination(m_heartbeatPeriod, TimeUnit.MILLISECONDS);
   }

   /**
    * Disconnects from ZooKeeper and stops postgres.
    */
   private void cleanup() {
      S_LOGGER.info("PostgresManager cleanup");
      try {
         // Postgres is stopped before the ZooKeeper client is closed. The stop runs first because
         // stopHeartbeatPropagationTask writes this worker's state through m_client.
         stop();
      } finally {
         // The finally block makes sure the client and cache are closed even when stopping
         // Postgres throws.
         disconnect();
      }
   }

   private void disconnect() {
      synchronized(m_asyncLock) {
         S_LOGGER.info("PostgresManager disconnect");
         IOUtils.closeQuietly(m_nodeCache);
         m_nodeCache = null;
         IOUtils.closeQuietly(m_client);
         m_client = null;
      }
   }

   /**
    * Reads the value of the master node and takes action if needed.
    * @return null
    * @throws Exception can be whatever.
    */
   private Void processMasterValue() throws Exception {

      // Note: m_asyncLock is grabbed here. That holds up ZK processing until we've completed
      // postgres start or FO. However this is protection against multiple actions against this node against two different
      // targets (currentRole != targetRole). Also avoids acting on a master value while the manager is shutting down.
      IPostgresInstance.PostgresRole currentRole = getCurrentRole();
      S_LOGGER.info("Processing new master node value; current role is {}", currentRole);
      synchronized(m_asyncLock) {
         // disconnect() clears m_nodeCache under the same lock. A null cache therefore means the
         // manager has been torn down and this call must not act.
         if (m_nodeCache == null) {
            S_LOGGER.info("Not processing master due to shutdown.");
            return null;
         }

         ChildData data = m_nodeCache.getCurrentData();
         MasterNodeValue masterValue = null;
         if (data != null && data.getData() != null)
         {
            masterValue = MasterNodeValue.valueOf(data.getData());
         }
         if (m_stopRequested.get()) {
            S_LOGGER.debug("Ignoring new master node value {} after stop requested", masterValue);
            return null;
         }
         if (masterValue == null) {
            S_LOGGER.info("No master value is set. Waiting...");
            return null;
         }

         S_LOGGER.info("Processing new master node value: \"{}\"", masterValue);
         boolean recognizedNode = false;
         if (m_allPostgresNodes.contains(masterValue.getHost())) {
            recognizedNode = true;
         }

         IPostgresInstance.PostgresRole targetRole = null;
         try {
            // When this node is named and is already master, nothing is done. A repeated master
            // value is then a no-op.
            if (masterValue.equalsHostPort(m_thisNode, m_thisPort) && currentRole != IPostgresInstance.PostgresRole.MASTER) {
               targetRole = IPostgresInstance.PostgresRole.MASTER;
               S_LOGGER.info("We want Postgres on this node as master");
               if (currentRole == null) {
                  // Postgres isn't running on this node yet. We can just start it as master.
                  S_LOGGER.info("Starting Postgres on the current node as master");
                  startMaster();
               } else {
                  // Postgres is already running here in another role, so fail over
                  S_LOGGER.info("Failing over Postgres on this node to become master");
                  failover();
               }
            } else if (!masterValue.equalsHostPort(m_thisNode, m_thisPort) && recognizedNode) {
               S_LOGGER.info("We want Postgres on this node as slave");
               if(m_didSleep){
                  // after all stale sessions have gone away we can safely make this node the slave
                  targetRole = IPostgresInstance.PostgresRole.SLAVE;
                  if ( currentRole != null && currentRole != IPostgresInstance.PostgresRole.SLAVE) {
                     // if we're running as master, starting as slave would fail.
                     S_LOGGER.info("Postgres currently has role {} ; stopping it to become slave", currentRole);
                     stop();
                  }
                  // If the master is not AVAILABLE yet, this node stays stopped. It waits for the
                  // next change of the master znode to start as slave.
                  if (masterValue.getState() == NodeState.AVAILABLE &&

                      // no need to start again if we're already running as slave
                      currentRole != IPostgresInstance.PostgresRole.SLAVE) {
                     S_LOGGER.info("Starting Postgres on this node as slave now that the master is AVAILABLE");
                     startSlave(masterValue);
                  }
               } else {
                  // check again after session timeout
                  long timeout = getSessionTimeout();
                  S_LOGGER.info("Potentially stale Master value indicates that this node should be a slave. Scheduling a check again in {} milliseconds", timeout);
                  // This is set before scheduling so the re-check goes on to the slave branch
                  // instead of scheduling yet another wait.
                  m_didSleep = true;
                  // The re-check runs on the single executor thread and re-reads whatever master
                  // value is cached at that time.
                  m_executor.schedule(this::processMasterValue, timeout, TimeUnit.MILLISECONDS);
               }
            } else if (!recognizedNode) {
               S_LOGGER.info("Master node value {} is not one of the {} configured Postgres nodes. Assuming it is stale and ignoring.",
                     masterValue, m_allPostgresNodes.size());
            }
         } catch(Exception e) {
            S_LOGGER.error("Failed to change the state of this node from {} to {}", currentRole, targetRole, e);
            try {
               new WorkerNode(m_thisNode, m_thisPort).setState(m_client, NodeState.FAILED);
            } catch (Exception e1) {
               S_LOGGER.warn("Failed to change the node state to FAILED", e1);
            }
            // restart the manager
            restart();
         }

         S_LOGGER.info("Finished processing master znode change; role at start : {} ; target role : {}", currentRole, targetRole);
         return null;
      }
   }

   /**
    * Start Postgres as master and start the heartbeat task.
    */
   private void startMaster() {
      S_LOGGER.info("startMaster");
      // The old task is stopped before the runner changes role, so it cannot judge the new role
      // with the old limits.
      stopHeartbeatPropagationTask();
      m_postgresRunner.startMaster();
      // The new task starts with no delay, so the first timestamp check happens at once.
      startHeartbeatPropagationTask();
   }

   /**
    * Start Postgres as slave and start the heartbeat task.
    * @param master master node value
    */
   private void startSlave(MasterNodeValue master) {
      S_LOGGER.info("startSlave");
      // startSlave passes the master's host and port from the znode value as they are. Only
      // startMaster and failover take no target.
      stopHeartbeatPropagationTask();
      m_postgresRunner.startSlave(master.getHost(), master.getPort());
      startHeartbeatPropagationTask();
   }

   /**
    * Stop Postgres on the current worker node.
    */
   private void stop() {
      S_LOGGER.info("PostgresManager stop");
      stopHeartbeatPropagationTask();
      m_postgresRunner.stop();
   }

   /**
    *  Remove a slave from being a slave so it can start up as new master
    */
   private void failover() {
      S_LOGGER.info("failover");
      stopHeartbeatPropagationTask();
      m_postgresRunner.failover();
      startHeartbeatPropagationTask();
   }

   /**
    * Start a timer task to update the local worker node in ZooKeeper.
    * It relies on getting the heartbeat timestamp from pgsql.
    * The manager restarts if that value does not change in time.
    */
   private void startHeartbeatPropagationTask() {
      S_LOGGER.info("Start heartbeat task...");

      final WorkerNode thisWorker = new WorkerNode(m_thisNode, m_thisPort);
      // the master rebuilds itself relatively fast.
      // the slave might be busy replaying the transaction logs or downloading the database
      final long maxBehind = hasMasterRole() ? m_connectionTimeout : 2*m_postgresTimeout;
      // This is read once per task start. If the client is not connected yet, it is the 40000 ms
      // fallback for the whole life of the task.
      final long maxBehindZK = getSessionTimeout();  // zk session timeout, not heartbeat.
      // The grace period for a missing pgsql timestamp is measured from this moment, not from when
      // Postgres started.
      m_startedHeartbeatCheck = new Date().getTime();
      m_heartbeatTask = m_executor.scheduleWithFixedDelay(
         () -> {
            try {
               updateWorkerHeartbeat(thisWorker,
                                     m_postgresRunner.getHeartbeatTimestamp(),
                                     m_postgresRunner.getLastReadTimestamp(),
                                     maxBehind,
                                     maxBehindZK);
            } catch (Exception e) {
               S_LOGGER.error("Error while updating heartbeat information for worker {}:{}", m_thisNode, m_thisPort, e);
            }
         },
         0,  // delay in ms
         m_heartbeatPeriod,  // period in ms
         TimeUnit.MILLISECONDS);
   }

   /**
    *  Stop timer task set up to update the worker node in ZooKeeper
    */
   private void stopHeartbeatPropagationTask() {
      S_LOGGER.info("Stop heartbeat task...");
      if (m_heartbeatTask == null) { return; }

      m_heartbeatTask.cancel(false);  // don't interrupt. let it finish without us

      try {
         // Wait for the task to finish rather than simply proceeding after m_heartbeatTask.cancel() returns,
         // so that a running heartbeat update can't overwrite the state set below.
         // The executor has a single thread, so this no-op task runs only after a running
         // heartbeat update has ended.
         m_executor.submit(() -> { }).get(m_heartbeatPeriod, TimeUnit.MILLISECONDS);
      } catch (Exception ignored) {
      }

      m_heartbeatTask = null;
      try {
         WorkerNode thisWorker = new WorkerNode(m_thisNode, m_thisPort);
         thisWorker.setState(m_client, NodeState.CONNECTED);
      } catch (Exception e) {
         S_LOGGER.error("Error while updating the state information for worker {}:{}", m_thisNode, m_thisPort, e);
      }
   }

   /**
    * Sets the state of this worker in ZooKeeper.
    * @param node this worker's node
    * @param updateTimestamp last heartbeat update
    * @param readTimestamp last heartbeat read confirmed
    * @param maxBehind Max number of milliseconds without updating a timestamp
    * @param maxBehindZK Max number of milliseconds without updating the ZK node
    * @throws Exception on Cannot set the postgres state
    */
   private void updateWorkerHeartbeat(WorkerNode node, java.util.Date updateTimestamp, java.util.Date readTimestamp, long maxBehind, long maxBehindZK) throws Exception {
      long now = new Date().getTime();
      // This value is only used in log messages. The conversion truncates, so 59999 ms is reported
      // as 59 seconds.
      long maxBehindSeconds = TimeUnit.SECONDS.convert(maxBehind, TimeUnit.MILLISECONDS);
      S_LOGGER.trace("Updating worker heartbeat now={}", now);

      if (updateTimestamp == null) {
         // no timestamp available yet. maybe pgsql has not started up yet
         if (now - m_startedHeartbeatCheck <= maxBehind) {
            S_LOGGER.debug("No timestamp available (heartbeat hasn't run successfully). Started checking at {}T.  Will keep waiting until {} seconds have elapsed.", m_startedHeartbeatCheck, maxBehindSeconds);
         } else {
            String sb = "Have not gotten any timestamp from worker {} for {} seconds.";
            if (readTimestamp != null) {
               long lastRead = TimeUnit.SECONDS.convert(now - readTimestamp.getTime(), TimeUnit.MILLISECONDS);
               sb += " Last successful read was {} seconds ago. Restarting...";
               S_LOGGER.error(sb, node, maxBehindSeconds, lastRead);
            } else {
               sb += " Restarting...";
               S_LOGGER.error(sb, node, maxBehindSeconds);
            }

            restart();
         }
      } else if (now - updateTimestamp.getTime() > maxBehind) {
         String sb = "Worker {} timestamp was not updated for {} seconds";
         if (readTimestamp != null) {
            long lastRead = TimeUnit.SECONDS.convert(now - readTimestamp.getTime(), TimeUnit.MILLISECONDS);
            sb += " Last successful read was {} seconds ago. Restarting...";
            S_LOGGER.error(sb, node, maxBehindSeconds, lastRead);
         } else {
            sb += " Restarting...";
            S_LOGGER.error(sb, node, maxBehindSeconds);
         }
         // Give up
         restart();
      } else {
         // everything is ok. Update the timestamp under the correct node state
         try {
            // A successful update writes the heartbeat timestamp from pgsql, not the local clock.
            // The state is AVAILABLE when this node is master and SYNCHRONIZED otherwise.
            node.setState(m_client, hasMasterRole() ? NodeState.AVAILABLE : NodeState.SYNCHRONIZED, updateTimestamp.getTime());
            m_lastNodeUpdate = now;
         } catch(Exception e) {
            // Our zk connection might be broken. Only restart if the node hasn't been updated
            // for longer than the ZK session timeout.
            if(now - m_lastNodeUpdate > maxBehindZK) {
               S_LOGGER.error("Worker {} node was not updated for {} seconds. Restarting...", node, TimeUnit.SECONDS.convert(maxBehindZK, TimeUnit.MILLISECONDS), e);
               restart();
            }
         }
      }
   }

   /**
    * Restart PostgresManager run function.
    */
   private void restart() {
      S_LOGGER.info("PostgresManager restart");
      try {
         cleanup();
      } catch(Exception ex) {
         // result of stop() or disconnect() failing. Rather than abort, let's continue
         // with restart and log this.
         S_LOGGER.warn("Exception from cleanup", ex);
      }
      if (m_stopRequested.get()) {
         // do not restart as we have a shutdown in progress
         return;
      }
      // The manager reschedules itself on its own single-thread executor. Heartbeat and re-check
      // tasks queued there wait while run() sleeps.
      m_executor.schedule(this, 1000, TimeUnit.MILLISECONDS);
   }

   /**
    * @return true if this node is running as a master
    */
   boolean hasMasterRole() {
      return IPostgresInstance.PostgresRole.MASTER.equals(getCurrentRole());
   }

   /** Get the current role, if any */
   IPostgresInstance.PostgresRole getCurrentRole() {
      return m_postgresRunner.getRole();
   }

   @VisibleForTesting
   public CuratorFramework getCuratorClient() {
      return m_client;
   }
}
