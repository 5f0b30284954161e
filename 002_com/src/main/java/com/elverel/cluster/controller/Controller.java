package com.elverel.cluster.controller;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.framework.api.BackgroundPathable;
import org.apache.curator.framework.api.ErrorListenerPathable;
import org.apache.curator.framework.recipes.leader.LeaderSelectorListener;
import org.apache.curator.framework.recipes.leader.LeaderSelectorListenerAdapter;
import org.apache.curator.framework.recipes.locks.InterProcessLock;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.curator.framework.recipes.nodes.PersistentNode;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.curator.utils.EnsurePath;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.data.ACL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Controller - essentially a leader.
 *
 */
public class Controller implements ILeaderListener {
    /**
     * All nodes live under this prefix. The leader lock path below always uses it, whatever leader
     * or nodes path the builder sets.
     */
    public static final String CLUSTER_PATH_PREFIX = "/clustercontroller";
    public static final String DEFAULT_CLUSTER_NODES_PATH = CLUSTER_PATH_PREFIX + "/nodes";
    public static final String DEFAULT_LEADER_NODE_PATH = CLUSTER_PATH_PREFIX + "/leader";
    public static final String DEFAULT_LEADER_NODE_LOCK_PATH = CLUSTER_PATH_PREFIX + "/leaderlock";
    /**
     * Milliseconds. Used both as the wait for the ephemeral controller node to be created and as
     * the wait for the leader lock.
     */
    public static final long NODE_TIMEOUT =  5000;

    protected static Logger s_logger = LoggerFactory.getLogger(Controller.class);

    private final ZKConnectionBuilder m_zkConnBuilder;
    private final int m_leaderTimeout;
    private final String m_clusterNodesPath;
    private final String m_leaderNodePath;
    protected final ILeaderListener m_leaderListener;

    private String m_nodeName;
    private PersistentNode m_node;
    private CuratorFramework m_client;
    private LeaderManager m_leaderManager;

    private Set<ILeaderRunnable> m_leaderRunnables;

    /*
     * Semaphore with one permit used as a latch to wait for close() to release().
     */
    private Semaphore m_stopLatch = new Semaphore(1);

    protected InterProcessLock m_leaderLock;
    private final Object m_syncObject = new Object();
    /**
     * Set true only after the leader runnables have run, and set back to false by close(). Both
     * happen under m_syncObject. close() does nothing while this is false.
     */
    private volatile boolean m_leader = false;
    protected ConnectionStateListener m_connectionStateListener;

    private final ExecutorService m_executor;

    /**
     * Protected constructor, to be called from a {@link Controller} or {@link StandaloneController}
     * builder.
     *
     * @param builder A configured {@link ControllerBuilder}.
     */
    protected Controller(ControllerBuilder builder) {
        // Two threads run the leader runnables. invokeAll waits for every runnable, so a third
        // runnable waits until a thread is free.
        m_executor = Executors.newFixedThreadPool(2);
        m_zkConnBuilder = builder.m_zkConnBuilder;

        // Use this as a listener if no other listener is specified.
        m_leaderListener = (builder.m_leaderListener == null) ? this : builder.m_leaderListener;

        m_leaderTimeout = builder.m_leaderTimeout;
        m_clusterNodesPath = builder.m_clusterNodesPath;
        m_leaderNodePath = builder.m_leaderNodePath;
        m_nodeName = builder.m_nodeName;
        m_leaderManager = builder.m_leaderManager;
    }

   /**
    * Replaces any stale node with a fresh ephemeral one. Returns false if it is not created within
    * NODE_TIMEOUT; start() then throws.
    */
   private boolean registerControllerNode() throws Exception
   {
      String nodePath = m_clusterNodesPath + "/" + m_nodeName;
      // There could be a legacy cluster controller node left over from an ungraceful shutdown - remove if exists
      try {
         // A node left by an earlier session would stay until that session expires.
         // NoNodeException is the normal case on a clean start.
         m_client.delete().forPath( nodePath );
      } catch (KeeperException.NoNodeException ex) {
         s_logger.debug( "There was no node at " + nodePath);
      }

      s_logger.info( String.format( "Delete legacy controller node %s", m_nodeName ) );
      // The parent path must exist before the ephemeral child is created under it.
      EnsurePath p = new EnsurePath(m_clusterNodesPath);
      p.ensure(m_client.getZookeeperClient());
      // EPHEMERAL, so the node disappears when this session ends. PersistentNode creates it again
      // if it goes away while running.
      m_node = new PersistentNode( m_client, CreateMode.EPHEMERAL, false, nodePath, new byte[0] );
      m_node.start();
      return m_node.waitForInitialCreate( NODE_TIMEOUT, TimeUnit.MILLISECONDS );
   }

   /**
    * The order matters: connect, register the node, add the reconnect listener, and only then join
    * the election. A controller that fails to register throws here and never competes for
    * leadership.
    */
   public void start()
   {
      m_client = m_zkConnBuilder.openConnection( m_leaderTimeout );
      // Not configurable: every controller locks the same path, whatever leader node path it was
      // built with.
      m_leaderLock = new InterProcessMutex(m_client, DEFAULT_LEADER_NODE_LOCK_PATH);

      boolean nodeCreated = false;
      try {
         nodeCreated = registerControllerNode();
         s_logger.info( "Controller Registered" );
      } catch( Exception ex ) {
         s_logger.error( "Exception for node creation" , ex );
      }

      if ( !nodeCreated ) {
         String message = "Unable to register controller node for " + m_nodeName;
         s_logger.error( message );
         ServerStatusInfo retval = new ServerStatusInfo( new TableauErrorCode(-1628189679), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN );
         throw new TableauRuntimeException( message, retval );
      }

      m_connectionStateListener = new ConnectionStateListener() {
         @Override
         public void stateChanged(CuratorFramework client, ConnectionState newState) {
            // After a reconnect, a current leader stops its runnables and wakes the blocked
            // leaderCallback thread. That thread then releases the lock and returns, and the
            // auto-requeued election runs again.
            if (newState == ConnectionState.RECONNECTED && hasLeadership()) {
               // Kill the leader election thread in sync
               try {
                  close();
               } catch (Exception e) {
                  s_logger.error("Failed to release leadership thread on zookeeper reconnection.", e);
               }
            }
         }
      };
      // Added before the election starts, so a reconnect during the first leadership term is seen.
      m_client.getConnectionStateListenable().addListener(m_connectionStateListener);

      startLeaderManager();
   }

   protected void startLeaderManager()
   {
      LeaderSelectorListener listener = new LeaderSelectorListenerAdapter()
      {
         @Override
         public void takeLeadership(CuratorFramework client) throws Exception {
            if ( m_leaderListener != null ) {
               m_leaderListener.leaderCallback();
            }
         }
      };

      m_leaderManager.start( m_client, m_leaderNodePath, listener );
   }

    /**
     * The election stops first, so no new callback starts. With the default listener, close()
     * wakes the leader thread. The client closes last because the node and the lock use it.
     */
    public void stop() {
        s_logger.info("Controller stop");
        s_logger.info("Stopping the leader election manager");
        m_leaderManager.stop();

        if (m_leaderListener != null) {
            s_logger.debug("Stopping the leader listener.");
            try
            {
                m_leaderListener.close();
            } catch (Exception e) {
                s_logger.error("Error closing leader election listener", e);
            }
        }
        m_executor.shutdown();
        if ( m_node != null )
        {
           try
           {
              m_node.close();
           } catch ( IOException e )
           {
              s_logger.error("Error closing controller node", e);
           }
        }
        if ( m_client != null )
        {
           m_client.close();
        }
    }

    /*
     * This is what happens when we as a controller are selected as the leader by Zookeeper.
     */
    @Override
    public void leaderCallback() {
        // Runs on the election thread. Leadership lasts only while this method blocks, so
        // returning from any branch ends the term.
        s_logger.info("This ClusterController instance got called to be the leader.");
        try {
            // If the leader lock is already held here, release it and give up the leadership.
            if(m_leaderLock.isAcquiredInThisProcess()){
                s_logger.warn("This ClusterController instance already held the leader lock and got called to be the leader . Releasing it and relinquishing the leadership.");
                m_leaderLock.release();
                return;
            }
            // On timeout, the else branch calls close() and returns, which gives up this term
            // without running anything.
            if(m_leaderLock.acquire(NODE_TIMEOUT, TimeUnit.MILLISECONDS)){
                synchronized (m_syncObject) {
                    s_logger.info("This ClusterController instance is the Leader");

                    // The ACLs are applied before any runnable starts.
                    setACLs();

                    if (m_leaderRunnables != null) {
                        Set<Callable<Object>> callables = new HashSet<>(m_leaderRunnables.size());
                        for (ILeaderRunnable runnable : m_leaderRunnables) {
                            callables.add(Executors.callable(runnable));
                        }

                        try {
                            // Blocks until every runnable's run() returns while holding
                            // m_syncObject. A runnable that never returns also blocks close() and
                            // the reconnect listener.
                            m_executor.invokeAll(callables);
                        } catch (InterruptedException e) {
                            // m_leader is still set to true. The acquire below then throws at
                            // once, and the finally block cleans up.
                            Thread.currentThread().interrupt();
                        }
                    }

                    m_leader = true;
                }

                // This semaphore just needs to block the leaderCallback thread until close() releases it.
                // This is intentionally outside the syncronized block and it could be interrupted.
                boolean interrupted = false;
                try {
                    // Drains a spare permit, either the initial one or one left by an earlier
                    // close(). Example: permits 1, tryAcquire takes it to 0, and acquire then
                    // waits for the next release().
                    m_stopLatch.tryAcquire();
                    m_stopLatch.acquire();
                    s_logger.info("The leader thread on this ClusterController was released");
                } catch (InterruptedException e) {
                    interrupted = true;
                    s_logger.info("The leader thread on this ClusterController was interrupted");
                } finally {
                    s_logger.info("Giving up the leadership on this ClusterController");
                    try {
                        if(m_leaderLock != null && m_leaderLock.isAcquiredInThisProcess()){
                            m_leaderLock.release();
                        }
                    } catch (Exception e) {
                        s_logger.error("", e);
                    }
                    // Sync cleanup in close() for handling interruptions
                    close();

                    if (interrupted) {
                        // Reset the interrupted state
                        Thread.currentThread().interrupt();
                    }
                }
            }
            else {
                // Sync cleanup in close()
                close();
            }
        } catch (Exception e) {
            // Any failure is only logged. The method still returns, which ends this leadership
            // term.
            s_logger.error("The leader callback failed.", e);
        }
    }

    @SuppressWarnings("deprecation")
    private void setACLs()
   {
      ACLProvider p = m_zkConnBuilder.getACLProvider();
      if ( p != null )
      {
         List<ACL> acls = p.getDefaultAcl();
         try
         {
            m_client.setACL().withACL( acls ).inBackground().forPath( CLUSTER_PATH_PREFIX );
            m_client.setACL().withACL( acls ).inBackground().forPath( m_clusterNodesPath );
            m_client.setACL().withACL( acls ).inBackground().forPath( m_leaderNodePath );
         } catch (Exception ex) {
            s_logger.warn( "Exception setting default ACLs", ex );
         }
      }
   }

    /*
     * This method doesn't close the zookeeper client connection; it closes the leader runnables
     * and releases the leader thread.
     */
    @Override
    public void close() throws Exception {
        // Safe to call more than once per term, from the reconnect listener, stop() and
        // leaderCallback. Only the first call while m_leader is true does any work.
        synchronized (m_syncObject) {
            if (m_leader) {
                s_logger.info("Controller close");

                if (m_leaderRunnables != null) {
                    for (ILeaderRunnable closeable : m_leaderRunnables) {
                        try {
                            // A failure in one runnable does not stop the rest from being closed.
                            closeable.close();
                        } catch (Exception e) {
                            s_logger.error(String.format("Error closing %s", closeable.getClass().toString()), e);
                        }
                    }
                }

                m_leader = false;
            } else {
                return;
            }
        }

        /*
         * We let the thread that was running leaderCallback have the opportunity to wake up here.
         * If it has already woken up, that's fine too.
         * This is outside the syncronized block.
         */
        m_stopLatch.release();
    }

    /**
     * Read when leadership is taken, so set it before start(). Null means nothing runs.
     */
    public void setLeaderRunnables(Set<ILeaderRunnable> leaderRunnables) {
        m_leaderRunnables = leaderRunnables;
    }

    public boolean hasLeadership()
    {
       return m_leaderManager.hasLeadership();
    }

    /**
     * Builder for the {@link Controller} class.
     *
     */
    public static class ControllerBuilder {
        private final int m_leaderTimeout;
        private final ZKConnectionBuilder m_zkConnBuilder;

        private ILeaderListener m_leaderListener;
        private String m_leaderNodePath = Controller.DEFAULT_LEADER_NODE_PATH;
        private String m_clusterNodesPath = Controller.DEFAULT_CLUSTER_NODES_PATH;
        private String m_nodeName;
        private LeaderManager m_leaderManager;
        private IAppConfig m_app = null;

        /**
         * Create a clusterController builder using the supplied zookeeper connection builder.
         *
         * @param zkConnBuilder A ZKConnectionBuilder
         */
        @Autowired
        public ControllerBuilder( ZKConnectionBuilder zkConnBuilder, IAppConfig app, LeaderManager leaderManager, ServiceRegistrationHolder registration ) {
           // The node name is the registered host. ControllerListener matches it against service
           // discovery hosts.
           this(zkConnBuilder, registration.getInfo().getHost(), ConfigUtils.getLeaderTimeout(app), leaderManager);
           m_app = app;
        }

        /**
         * Create a clusterController builder using the supplied zookeeper connection builder, node name,
         * leader timeout and leader manager. Everything else is optional.
         *
         * @param zkConnBuilder A ZKConnectionBuilder
         * @param leaderTimeout How long to wait for zookeeper connect requests?
         */
        public ControllerBuilder( ZKConnectionBuilder zkConnBuilder, String nodeName, int leaderTimeout, LeaderManager leaderManager ) {
            m_zkConnBuilder = zkConnBuilder;
            m_nodeName = nodeName;
            m_leaderTimeout = leaderTimeout;
            m_leaderManager = leaderManager;
        }

       /**
        * Build and return the new ClusterController based on "standalone" vs. "zookeeper" mode. This method adheres to the
        * builder pattern.
        *
        * @return An instance of Controller or StandaloneController based on whether standalone mode is set in the configuration
        * or not.
        */
        public Controller get(){
            Controller retval;
            // Only the autowired constructor sets m_app, so the four-argument constructor always
            // yields a plain Controller.
            if ( m_app != null && ConfigUtils.isStandaloneMode(m_app) ) {
                retval = new StandaloneController( this );
            } else {
                retval = new Controller( this );
            }
            return retval;
        }

        /**
         * Set an ILeaderListener to expliticly listen for us to become the leader.
         *
         * @param listener An ILeaderListener
         * @return The ControllerBuilder for chaining
         */
        public ControllerBuilder setLeaderListener( ILeaderListener listener ) {
            m_leaderListener = listener;
            return this;
        }

        /**
         * Set the path to the leader selection node.
         *
         * @param path String zk node
         * @return The ControllerBuilder for chaining
         */
        public ControllerBuilder setLeaderNodePath( String path ) {
           m_leaderNodePath = path;
           return this;
        }

        /**
         * Set the path to the cluster nodes parent.
         *
         * @param path
         * @return The ControllerBuilder for chaining
         */
        public ControllerBuilder setClusterNodesPath( String path ) {
           m_clusterNodesPath = path;
           return this;
        }

        /**
         * Set the node name to be used when registering controller with zookeeper.
         *
         * @param name
         * @return The ControllerBuilder for chaining
         */
        public ControllerBuilder setNodeName( String name ) {
           m_nodeName = name;
           return this;
        }
    }

}
