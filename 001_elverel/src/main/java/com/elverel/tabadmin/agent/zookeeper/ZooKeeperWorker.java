package com.elverel.tabadmin.agent.zookeeper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.framework.recipes.atomic.DistributedAtomicLong;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.framework.recipes.locks.InterProcessSemaphoreMutex;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.utils.CloseableUtils;
import org.apache.curator.utils.ZKPaths;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Id;
import org.apache.zookeeper.data.Stat;
import org.apache.zookeeper.server.auth.DigestAuthenticationProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZooKeeperWorker holds standard logic for zookeeper works.
 *
 */
public class ZooKeeperWorker implements AutoCloseable
{
    private static Logger s_logger = LoggerFactory.getLogger(ZooKeeperWorker.class);
    private static final long CLOSE_WAIT_SECONDS = 2;

    private final ZooKeeperConnection m_connectionFactory;
    private final ConnectionStateListener m_connectionListener;
    /**
     * Guards m_client, m_issuedLocks and subclass state such as the node cache. Nested acquisition
     * from the same thread is allowed because monitors are reentrant.
     */
    private Object m_clientLock = new Object();

    protected volatile CuratorFramework m_client;

    /**
     * A single thread runs init retries, connection-state events and subclass cache events one
     * after another.
     */
    protected ScheduledExecutorService m_executor = Executors.newSingleThreadScheduledExecutor();
    private Collection<LockToken> m_issuedLocks = Collections.synchronizedSet(new HashSet<LockToken>());

    /**
     * Volatile because stop sets it on the caller's thread, while init and restart read it on
     * m_executor.
     */
    private volatile boolean m_stopRequested = false;
    /**
     * Initializes a new instance of ZooKeeperWorker for the provided {@link ZooKeeperConnection}
     *
     * @param zkConnection
     */
    public ZooKeeperWorker(ZooKeeperConnection zkConnection)
    {
        this.m_connectionFactory = zkConnection;
        this.m_connectionListener = new ConnectionListener();
    }

    /**
     * A worker for the given owner (a name, or the object using it), named in the log.
     */
    public ZooKeeperWorker(ZooKeeperConnection zkConnection, Object owner)
    {
        this(zkConnection);
        s_logger.debug("ZooKeeper worker for {}", owner instanceof String ? owner : owner.getClass().getSimpleName());
    }

    @Override
    public void close()
    {
        stop();
    }

    /** The connection timeout of the worker's connection, in whole seconds (at least one). */
    public long getZookeeperConnectionTimeoutInSecs()
    {
        return Math.max(1L, TimeUnit.MILLISECONDS.toSeconds(m_connectionFactory.getConnectionInfo().getConnectionTimeoutMs()));
    }

    /**
     * Waits until the worker is connected, checking every poll interval; throws when it is not
     * connected within the timeout.
     */
    public void waitForConnection(long pollInterval, long timeout, TimeUnit unit) throws Exception
    {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!isConnected())
        {
            if (System.nanoTime() > deadline)
            {
                throw new KeeperException.ConnectionLossException();
            }
            unit.sleep(pollInterval);
        }
    }

    public void createOrSetDataForPath(String nodePath, byte[] data) throws Exception
    {
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }
            if (m_client.checkExists().forPath(nodePath) == null)
            {
                m_client.create().creatingParentsIfNeeded().forPath(nodePath, data);
            }
            else
            {
                m_client.setData().forPath(nodePath, data);
            }
        }
    }

    /** Creates the node in the given mode (replacing one that exists), or sets its data. */
    public void createOrSetDataForPathForCreateMode(String nodePath, byte[] data, CreateMode mode) throws Exception
    {
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }
            Stat stat = m_client.checkExists().forPath(nodePath);
            if (stat != null && (stat.getEphemeralOwner() != 0) != mode.isEphemeral())
            {
                m_client.delete().forPath(nodePath);
                stat = null;
            }
            if (stat == null)
            {
                m_client.create().creatingParentsIfNeeded().withMode(mode).forPath(nodePath, data);
            }
            else
            {
                m_client.setData().forPath(nodePath, data);
            }
        }
    }

    public boolean zkPathExists(String path) throws Exception
    {
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }
            return m_client.checkExists().forPath(path) != null;
        }
    }

    public List<String> getChildrenForPath(String path) throws Exception
    {
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }
            return m_client.getChildren().forPath(path);
        }
    }

    /** Deletes the node and its children; a missing node is left as it is. */
    public void deletePath(String path) throws Exception
    {
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }
            if (m_client.checkExists().forPath(path) != null)
            {
                m_client.delete().deletingChildrenIfNeeded().forPath(path);
            }
        }
    }

    /** Sets the counter kept at the path to the value, unless the counter is already there. */
    public void initializeCounter(String path, long initialValue) throws Exception
    {
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }
            DistributedAtomicLong counter = new DistributedAtomicLong(m_client, path, new ExponentialBackoffRetry(1000, 3));
            counter.initialize(initialValue);
        }
    }

    /** Sets the ACLs of the node alone. */
    public void setACLsForPath(String path, List<ACL> acls) throws Exception
    {
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }
            m_client.setACL().withACL(acls).forPath(path);
        }
    }

    /** Sets the ACLs the provider gives each node, of the node and of everything below it. */
    public void setACLsForPathAndChildren(String path, ACLProvider aclProvider) throws Exception
    {
        for (String node : getPathAndChildren(path))
        {
            setACLsForPath(node, aclProvider.getAclForPath(node));
        }
    }

    /** Gives the worker's user all rights on the node and everything below it, besides the ACLs they have. */
    public void addACLsForPathAndChildren(String path) throws Exception
    {
        ACL own = getOwnAcl();
        for (String node : getPathAndChildren(path))
        {
            synchronized (m_clientLock)
            {
                Stat stat = new Stat();
                List<ACL> acls = new ArrayList<>(m_client.getACL().storingStatIn(stat).forPath(node));
                if (!acls.contains(own))
                {
                    acls.add(own);
                    m_client.setACL().withVersion(stat.getAversion()).withACL(acls).forPath(node);
                }
            }
        }
    }

    /** Whether the worker's user has all rights on the node and everything below it. */
    public boolean verifyACLsForPathAndChildren(String path) throws Exception
    {
        ACL own = getOwnAcl();
        for (String node : getPathAndChildren(path))
        {
            synchronized (m_clientLock)
            {
                if (!m_client.getACL().forPath(node).contains(own))
                {
                    s_logger.warn("ZNode {} lacks the ACL {}", node, own);
                    return false;
                }
            }
        }
        return true;
    }

    /** All rights for the worker's user: its digest identity, or anyone without authentication. */
    private ACL getOwnAcl() throws Exception
    {
        IZooKeeperConnectionInfo info = m_connectionFactory.getConnectionInfo();
        if (info.getAuthMethod() == IZooKeeperConnectionInfoProvider.AuthMethod.DIGEST)
        {
            String credentials = info.getUsername().get() + ":" + info.getPassword().get();
            return new ACL(ZooDefs.Perms.ALL, new Id("digest", DigestAuthenticationProvider.generateDigest(credentials)));
        }
        return new ACL(ZooDefs.Perms.ALL, ZooDefs.Ids.ANYONE_ID_UNSAFE);
    }

    /** The node and all nodes below it, parents before children. */
    private List<String> getPathAndChildren(String path) throws Exception
    {
        List<String> nodes = new ArrayList<>();
        nodes.add(path);
        for (int i = 0; i < nodes.size(); i++)
        {
            for (String child : getChildrenForPath(nodes.get(i)))
            {
                nodes.add(ZKPaths.makePath(nodes.get(i), child));
            }
        }
        return nodes;
    }

    /**
     * Executes on start
     */
    public void start()
    {
        restart();
    }

    /**
     * Executes on stop
     */
    public void stop()
    {
        // The flag is set before cleanup so that a LOST event or a failing init during shutdown
        // does not schedule another start.
        m_stopRequested = true;
        cleanup();
        // A delayed init that is already scheduled may still run. It sees m_stopRequested and
        // returns false.
        m_executor.shutdown();
    }

    public void setDataForPath(String nodePath, byte[] data) throws Exception
    {
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                // Throws instead of using a client that is absent or not connected.
                throw new KeeperException.ConnectionLossException();
            }
            m_client.setData().forPath(nodePath, data);
        }
    }

    public void createOrSetDataForPath(String path, ZNode<byte[]> data) throws Exception
    {
        createOrSetDataForPath(path, data.getData(), data.getVersion());
    }

    public void createOrSetDataForPath(String nodePath, byte[] data, int version) throws Exception
    {
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }

            // A negative version, such as -1 from getDataForPath for a missing node, creates the
            // node and any missing parents. Otherwise the write is conditional and fails with
            // BadVersionException if the node changed after it was read.
            if (version < 0)
            {
                s_logger.debug("No config znode present at " + nodePath
                    + " - creating it.");
                m_client.create().creatingParentsIfNeeded().forPath(nodePath, data);
            }
            else
            {
                m_client.setData().withVersion(version).forPath(nodePath, data);
            }
        }
    }

    public ZNode<byte[]> getDataForPath(String path) throws Exception
    {
        Stat stat = new Stat();
        byte[] data = null;

        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }

            try
            {
                data = m_client.getData().storingStatIn(stat).forPath(path);
            }
            catch (KeeperException.NoNodeException ex)
            {
                s_logger.debug("No node for " + path);
                // A missing node is reported as version -1 with null data, not as an exception.
                return new ZNode<byte[]>(-1, null);
            }
        }
        return new ZNode<byte[]>(stat, data);
    }

    public LockToken lock(String lockPath) throws Exception
    {
        LockToken token;
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }

            // acquire blocks until the mutex is obtained. The client lock stays held meanwhile, so
            // this worker's other client operations wait.
            InterProcessSemaphoreMutex lock = new InterProcessSemaphoreMutex(m_client, lockPath);

            lock.acquire();
            token = new LockToken(lock);
            // Tracked so SUSPENDED and cleanup can release every outstanding lock.
            m_issuedLocks.add(token);
        }
        return token;
    }

    /**
     * Takes the lock, waiting at most the given time; throws when it could not be taken in time.
     */
    public LockToken lock(String lockPath, long time, TimeUnit unit) throws Exception
    {
        synchronized (m_clientLock)
        {
            if (!isConnected())
            {
                throw new KeeperException.ConnectionLossException();
            }
            InterProcessSemaphoreMutex lock = new InterProcessSemaphoreMutex(m_client, lockPath);
            if (!lock.acquire(time, unit))
            {
                throw new IllegalStateException("Could not lock " + lockPath + " within " + time + " " + unit);
            }
            LockToken token = new LockToken(lock);
            m_issuedLocks.add(token);
            return token;
        }
    }

    /** The ACL provider of the worker's connection. */
    public ACLProvider getACLProvider()
    {
        return m_connectionFactory.getACLProvider();
    }

    protected void releaseLocks()
    {
        synchronized (m_clientLock)
        {
          synchronized (m_issuedLocks)
          {
            for (LockToken lock : m_issuedLocks)
            {
                try
                {
                    lock.m_lock.release();
                }
                catch (Exception ignore)
                {
                    // ignore any exceptions, but report at debug if they
                    // occur
                    s_logger.debug("Ignoring exception when releasing lock", ignore);
                }
            }
            // Cleared even when some releases failed. Afterwards release() ignores the dropped
            // tokens.
            m_issuedLocks.clear();
          }
        }
    }

    public void release(LockToken lock) throws Exception
    {
        // Tokens that were never issued, or were already released or dropped, are ignored. The set's
        // own lock is taken, not the client lock: lock() holds that one while it waits for a mutex
        // that this release may free.
        synchronized (m_issuedLocks)
        {
            if (m_issuedLocks.contains(lock))
            {
                lock.m_lock.release();
                m_issuedLocks.remove(lock);
            }
        }
    }

    protected void restart()
    {
        // Avoid rescheduling if we've been stopped.
        if (!m_stopRequested)
        {
            s_logger.info("Scheduling zookeeper client to (re)start");
            // Retries are spaced one second apart.
            m_executor.schedule(new Runnable()
            {

                @Override
                public void run()
                {
                    ZooKeeperWorker.this.init();
                }
            }, 1000, TimeUnit.MILLISECONDS);
        }
        else
        {
            s_logger.debug("Stop requested. Ignoring restart request.");
        }
    }

    /**
     * Executed as a scheduled action.  All object state should be isolated within a synchronized block.
     */
    protected boolean init()
    {
        // Avoid rescheduling if we've been stopped.
        if (!m_stopRequested)
        {
            synchronized (m_clientLock)
            {
                try
                {
                    s_logger.info("Initializing zookeeper client");
                    m_client = this.m_connectionFactory.getClient();
                    m_client.getConnectionStateListenable().addListener(
                        m_connectionListener, this.m_executor);
                    m_client.start();
                    s_logger.debug("Zookeeper client started");
                }
                catch (Exception ex)
                {
                    s_logger.warn("Exception initializing zookeeper client.  Will cleanup and try again later.", ex);
                    // Closes the partly built client before the retry creates a new one.
                    cleanup();
                    restart();
                    return false;
                }
            }
            return true;
        }
        else
        {
            s_logger.debug("Stop requested. Ignoring init request.");
            return false;
        }
    }

    protected void cleanup()
    {
        synchronized (m_clientLock)
        {
            releaseLocks();
            if (m_client != null)
            {
                m_client.getConnectionStateListenable().removeListener(m_connectionListener);
                // The close waits for the session's close request, which a client whose reconnect the server
                // has not answered yet sends only once it is answered or the connection times out (the
                // session timeout, 40 s): it runs apart and is waited for at most CLOSE_WAIT_SECONDS, and not
                // at all while the client is not connected, so that a stop (supervisord's stopwaitsecs, 10 s)
                // does not wait for it, however many of the agent's clients are reconnecting.
                CuratorFramework client = m_client;
                long wait = isConnected() ? CLOSE_WAIT_SECONDS : 0;
                try
                {
                    CompletableFuture.runAsync(() -> CloseableUtils.closeQuietly(client)).get(wait, TimeUnit.SECONDS);
                }
                catch (InterruptedException interrupted)
                {
                    Thread.currentThread().interrupt();
                }
                catch (ExecutionException | TimeoutException unanswered)
                {
                    s_logger.warn("Zookeeper client not closed within {} s; its close goes on in the background.", wait);
                }
                m_client = null;
            }
        }
    }

    public boolean isConnected()
    {
        // Connected only when a client exists, has been started, and its underlying ZooKeeper
        // client reports a live connection.
        CuratorFramework client = m_client;
        return client != null && client.getState() == CuratorFrameworkState.STARTED && client.getZookeeperClient() != null && client.getZookeeperClient().isConnected();
    }

    /**
     * Acquires the internal client lock, then invokes {@code noThrow}, which is expected not to throw.
     */
    protected void withClientLock(Runnable noThrow)
    {
        synchronized (this.m_clientLock)
        {
            noThrow.run();
        }
    }

    private class ConnectionListener implements ConnectionStateListener
    {

        public void stateChanged(CuratorFramework framework, ConnectionState newState)
        {
            switch (newState)
            {
                case SUSPENDED :
                    // While the connection is suspended the locks cannot be counted on as held, so
                    // they are released and dropped.
                    releaseLocks();
                    break;
                case LOST :
                    // A lost session means the client is rebuilt from scratch, one second later
                    // unless stop was requested.
                    cleanup();
                    restart();
                    break;
                default :
                    // other states need no action
                    break;
            }
        }
    }
}
