/*
 * Wraps one ZooKeeper node under /storageMonitor whose data is a Java-serialized
 * List<StorageResource>. The constructors build either a worker path, /storageMonitor/<worker>, or
 * a resource path below it named by the type's string id, and fromPath wraps an existing path. The
 * create methods store an empty list, setState overwrites the list, getState deserializes it, and
 * delete removes the node together with its children.
 */
package com.elverel.cluster.storage;

import com.elverel.domain.admin.ResourceType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates a single ZooKeeper storage monitoring node operations.
 */
public class StorageMonitorNode {
    private final String m_nodePath; // ZK node path
    /**
     * With fromPath this holds the last path segment, which for a resource path is the type id
     * rather than a worker name.
     */
    private final String m_workerName;
    private static final Logger S_LOGGER = LoggerFactory.getLogger(StorageMonitorNode.class);

    /**
     * Private, so callers obtain paths only through the public constructors or fromPath.
     */
    private StorageMonitorNode(final String path, final String workerName) {
        m_nodePath = path;
        m_workerName = workerName;
    }

    public StorageMonitorNode(final String workerName) {
        this(String.format("%s/%s", StorageManager.ZK_STORAGE_MONITOR, workerName), workerName);
    }

    public StorageMonitorNode(final String workerName, final ResourceType type) {
        // For example, worker "host1" gives "/storageMonitor/host1/" followed by type.getStrId().
        this(String.format("%s/%s/%s", StorageManager.ZK_STORAGE_MONITOR, workerName, type.getStrId()),
             workerName);
    }

    public void createPersistent(final CuratorFramework client) throws Exception {
        // An empty list is stored so that a reader gets an empty list, not null, before the first
        // setState.
        final List<StorageResource> state = new ArrayList<>();
        try (final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
             final ObjectOutputStream objectOut = new ObjectOutputStream(bytesOut)) {
            objectOut.writeObject(state);
            // creatingParentsIfNeeded also creates the worker node when a resource child is
            // created first.
            client.create()
                .creatingParentsIfNeeded()
                .withMode(CreateMode.PERSISTENT)
                .forPath(m_nodePath, bytesOut.toByteArray());
        }
    }

    public void createEphemeral(final CuratorFramework client) throws Exception {
        final List<StorageResource> state = new ArrayList<>();
        try (final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
             final ObjectOutputStream objectOut = new ObjectOutputStream(bytesOut)) {
            objectOut.writeObject(state);
            // Ephemeral, so ZooKeeper removes the node when the creating client's session ends.
            client.create()
                .creatingParentsIfNeeded()
                .withMode(CreateMode.EPHEMERAL)
                .forPath(m_nodePath, bytesOut.toByteArray());
        }
    }

    public void delete(final CuratorFramework client) throws Exception {
        try {
            // Removes a worker node and its resource children in one call. A missing node is
            // ignored, so deleting twice does not throw.
            client.delete().deletingChildrenIfNeeded().forPath(m_nodePath);
        } catch (KeeperException.NoNodeException noNodeException) {
            // ignore exception when attempting to delete a nonexistent node
            S_LOGGER.debug("Attempting to delete the nonexistent path '{}'. Skipping...", m_nodePath);
        }
    }

    public boolean checkExists(final CuratorFramework client) throws Exception {
        // checkExists returns a Stat for an existing node and null otherwise.
        return client.checkExists().forPath(m_nodePath) != null;
    }

    @SuppressWarnings("unchecked")
    public List<StorageResource> getState(final CuratorFramework client) throws Exception {
        try {
            // Returns null both for a node without data and for a missing node, so callers receive
            // null in either case.
            final byte[] data = client.getData().forPath(m_nodePath);
            if (data == null) {
                return null;
            }
            try (final ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
                 final ObjectInputStream objectIn = new ObjectInputStream(bytesIn)) {
                return (List<StorageResource>) objectIn.readObject();
            }
        } catch (KeeperException.NoNodeException e) {
            // ignore exception when attempting to read a nonexistent node
            return null;
        }
    }

    public void setState(final CuratorFramework client, final List<StorageResource> obj) throws Exception {
        try (final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
             final ObjectOutputStream objectOut = new ObjectOutputStream(bytesOut)) {
            objectOut.writeObject(obj);
            // setData writes without a version check, so the last writer wins. It throws
            // NoNodeException if the node does not exist.
            client.setData().forPath(m_nodePath, bytesOut.toByteArray());
        }
    }

    public String getName() {
        return m_workerName;
    }

    public String getNodePath() {
        return m_nodePath;
    }

    @Override
    public String toString() {
        return String.format("[%s: worker name='%s', node path='%s']", this.getClass().getSimpleName(),
                             m_workerName, m_nodePath);
    }

    public static StorageMonitorNode fromPath(final String path) {
        // For example, "/storageMonitor/host1" gives "host1". A path without '/' is kept whole,
        // because lastIndexOf returns -1.
        final String nodeName = path.substring(path.lastIndexOf('/') + 1);
        return new StorageMonitorNode(path, nodeName);
    }
}
