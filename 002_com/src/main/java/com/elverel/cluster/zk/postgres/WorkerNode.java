/*
 * Maps a repository worker, known by host name and port, to its node under /postgres, and reads
 * and writes its state there. fromPath parses a child path back into a worker, create registers it
 * ephemerally as CONNECTED, and setState and getState store the enum name as UTF-8 text; the
 * three-argument setState also writes the heartbeat time to a separate persistent node.
 * triggerWhenStatusChanges watches the node through a NodeCache and runs an action once, when the
 * wanted state shows. Equality and hashing use name and port only.
 */
package com.elverel.cluster.zk.postgres;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.ACL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The node a repository worker keeps in the coordination service while it runs:
 * /postgres/&lt;host&gt;:&lt;port&gt;, ephemeral, holding the worker's {@link NodeState}. Its
 * heartbeat time is kept apart, in /postgres/timestamps/&lt;host&gt;:&lt;port&gt;.
 */
public final class WorkerNode {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(WorkerNode.class);

    private final String m_name;
    private final int m_port;

    public WorkerNode(String name, int port) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("worker name is required");
        }
        m_name = name;
        m_port = port;
    }

    /** The worker of a node path, or null when the path is no worker node. */
    public static WorkerNode fromPath(String path) {
        // Requiring "/postgres/" with its slash rejects "/postgres" itself and siblings such as
        // "/postgresX/h:1".
        if (path == null || !path.startsWith(PostgresZkInterface.ROOT + "/")) {
            return null;
        }
        String child = path.substring(PostgresZkInterface.ROOT.length() + 1);
        // The last colon splits name from port, so "/postgres/a:b:5432" gives name "a:b" and port
        // 5432.
        int colon = child.lastIndexOf(':');
        // Nested paths such as "/postgres/timestamps/h:1" fail the slash test; "master" and
        // "lastMaster" have no colon; ":5432" fails colon <= 0 because the name would be empty.
        if (child.isEmpty() || child.contains("/") || colon <= 0) {
            return null;
        }
        try {
            // A port that is empty or not a number, as in "h:" or "h:x", throws here and yields
            // null.
            return new WorkerNode(child.substring(0, colon), Integer.parseInt(child.substring(colon + 1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getName() {
        return m_name;
    }

    public int getPort() {
        return m_port;
    }

    private String id() {
        return m_name + ":" + m_port;
    }

    public String getPath() {
        return PostgresZkInterface.ROOT + "/" + id();
    }

    public String getTimestampPath() {
        return PostgresZkInterface.TIMESTAMPS + "/" + id();
    }

    public boolean checkExists(CuratorFramework client) throws Exception {
        return client.checkExists().forPath(getPath()) != null;
    }

    /** Registers the worker as CONNECTED; the node goes away with the client's session. */
    public void create(CuratorFramework client, List<ACL> acl) throws Exception {
        // Creation fails with NodeExistsException when a node of the same path is still present.
        client.create().creatingParentContainersIfNeeded().withMode(CreateMode.EPHEMERAL).withACL(acl)
              .forPath(getPath(), NodeState.CONNECTED.name().getBytes(StandardCharsets.UTF_8));
    }

    public void delete(CuratorFramework client) throws Exception {
        client.delete().forPath(getPath());
    }

    public void setState(CuratorFramework client, NodeState state) throws Exception {
        client.setData().forPath(getPath(), state.name().getBytes(StandardCharsets.UTF_8));
    }

    /** Sets the state and records the heartbeat time of the worker's database. */
    public void setState(CuratorFramework client, NodeState state, long timestamp) throws Exception {
        // The state is written first; when that write throws, no heartbeat time is recorded.
        setState(client, state);
        PostgresZkInterface.writeString(client, getTimestampPath(), Long.toString(timestamp));
    }

    public NodeState getState(CuratorFramework client) throws Exception {
        // The text is trimmed before parsing; a value naming no NodeState makes valueOf throw
        // IllegalArgumentException.
        return NodeState.valueOf(new String(client.getData().forPath(getPath()), StandardCharsets.UTF_8).trim());
    }

    /** The last heartbeat time of the worker's database, or 0 when none was recorded. */
    public long getTimestamp(CuratorFramework client) throws Exception {
        String value = PostgresZkInterface.readString(client, getTimestampPath());
        // A stored "42" gives 42; a value that is present but not a number throws
        // NumberFormatException.
        return value == null || value.trim().isEmpty() ? 0L : Long.parseLong(value.trim());
    }

    /**
     * Runs the action once, as soon as the worker reports the state (at once when it already
     * does). Watching stops after the action ran.
     */
    public void triggerWhenStatusChanges(CuratorFramework client, Runnable action, NodeState state) throws Exception {
        final NodeCache cache = new NodeCache(client, getPath());
        final Object lock = new Object();
        // The flag and its lock are shared by the listener thread and the calling thread, so
        // whichever first sees the state runs the action and the other returns.
        final boolean[] done = {false};
        cache.getListenable().addListener(() -> {
            ChildData data = cache.getCurrentData();
            // Deletion of the node and any other state leave the watch running.
            if (data == null || data.getData() == null
                || !state.name().equals(new String(data.getData(), StandardCharsets.UTF_8).trim())) {
                return;
            }
            synchronized (lock) {
                if (done[0]) {
                    return;
                }
                done[0] = true;
            }
            try {
                action.run();
            } finally {
                try {
                    cache.close();
                } catch (Exception e) {
                    S_LOGGER.warn("failed to stop watching {}", this, e);
                }
            }
        });
        // Starting with true fills the cache with the node's current data before returning, so the
        // check below sees it at once.
        cache.start(true);
        ChildData initial = cache.getCurrentData();
        // This covers a worker that already reports the state, for which no later change may fire
        // the listener.
        if (initial != null && initial.getData() != null
            && state.name().equals(new String(initial.getData(), StandardCharsets.UTF_8).trim())) {
            synchronized (lock) {
                if (done[0]) {
                    return;
                }
                done[0] = true;
            }
            try {
                action.run();
            } finally {
                cache.close();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WorkerNode)) {
            return false;
        }
        WorkerNode other = (WorkerNode) o;
        return m_name.equals(other.m_name) && m_port == other.m_port;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_name, m_port);
    }

    @Override
    public String toString() {
        return id();
    }
}
