package com.elverel.tabadmin.storage.zookeeper;

import com.elverel.tabadmin.agent.zookeeper.LockToken;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.storage.IVersionedStorage;
import com.elverel.tabadmin.storage.Versioned;
import com.elverel.tabadmin.storage.exceptions.BadVersionException;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.curator.utils.ZKPaths;
import org.apache.zookeeper.KeeperException;

/**
 * Versioned records kept as ZooKeeper nodes, the node's data version being the record's version.
 * Locks are ZooKeeper locks below the cluster's "locks" node; they can be bypassed (as during an
 * upgrade, when older agents cannot take part in them).
 */
public class ZookeeperStorage implements IVersionedStorage, AutoCloseable {
    static final String LOCKS_NODE = "locks";
    private static final long CONNECTION_TIMEOUT_SECONDS = 60;

    private final TabadminZNodeLayout m_layout;
    private final Supplier<Boolean> m_bypassLocking;
    private final ZooKeeperWorker m_worker;

    public ZookeeperStorage(ZooKeeperConnection connection, TabadminZNodeLayout layout) {
        this(connection, layout, () -> Boolean.FALSE);
    }

    public ZookeeperStorage(ZooKeeperConnection connection, TabadminZNodeLayout layout, Supplier<Boolean> bypassLocking) {
        m_worker = new ZooKeeperWorker(connection, "versioned storage");
        m_layout = layout;
        m_bypassLocking = bypassLocking;
    }

    /**
     * Starts the worker and waits until it is connected: its reads and writes fail while it is not
     * (the callers read right after starting it).
     */
    public ZookeeperStorage start() {
        return startAndWaitForConnection();
    }

    /** Starts the worker and waits until it is connected. */
    public ZookeeperStorage startAndWaitForConnection() {
        m_worker.start();
        try {
            m_worker.waitForConnection(100, TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT_SECONDS), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("The versioned storage could not connect to ZooKeeper", e);
        }
        return this;
    }

    /** Disconnects from ZooKeeper. */
    @Override
    public void close() {
        m_worker.close();
    }

    @Override
    public Optional<Versioned<byte[]>> read(String path) throws Exception {
        ZNode<byte[]> node = m_worker.getDataForPath(path);
        if (node.getVersion() < 0) {
            return Optional.empty();
        }
        return Optional.of(new Versioned<>(node.getData(), node.getVersion()));
    }

    @Override
    public List<String> getChildren(String path) throws Exception {
        if (!m_worker.zkPathExists(path)) {
            return Collections.emptyList();
        }
        return m_worker.getChildrenForPath(path);
    }

    @Override
    public void write(String path, byte[] data, int version) throws Exception {
        try {
            if (version < 0) {
                m_worker.createOrSetDataForPath(path, data);
            } else {
                m_worker.createOrSetDataForPath(path, data, version);
            }
        } catch (KeeperException.BadVersionException e) {
            throw new BadVersionException(path + " changed since version " + version, e);
        }
    }

    @Override
    public <T> T withLock(String lockName, Callable<T> work) throws Exception {
        if (Boolean.TRUE.equals(m_bypassLocking.get())) {
            return work.call();
        }
        LockToken lock = m_worker.lock(ZKPaths.makePath(m_layout.getClusterRootPath(), LOCKS_NODE, lockName));
        try {
            return work.call();
        } finally {
            m_worker.release(lock);
        }
    }
}
