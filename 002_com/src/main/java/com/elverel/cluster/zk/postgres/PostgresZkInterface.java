package com.elverel.cluster.zk.postgres;

import java.nio.charset.StandardCharsets;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;

/**
 * The repository nodes in the coordination service:
 * <ul>
 * <li>/postgres/&lt;host&gt;:&lt;port&gt; - one ephemeral node per repository worker, holding its {@link NodeState};
 * <li>/postgres/timestamps/&lt;host&gt;:&lt;port&gt; - the last heartbeat time of each worker's database;
 * <li>/postgres/master - the current master, see {@link MasterNodeValue};
 * <li>/postgres/lastMaster - the host of the last master that became available.
 * </ul>
 */
public final class PostgresZkInterface {
    public static final String ROOT = "/postgres";
    public static final String MASTER = ROOT + "/master";
    public static final String LAST_MASTER = ROOT + "/lastMaster";
    public static final String TIMESTAMPS = ROOT + "/timestamps";

    private PostgresZkInterface() {
    }

    /** The raw value of the master node, or null when there is no master. */
    public static String getMasterNodeString(CuratorFramework client) throws Exception {
        return readString(client, MASTER);
    }

    /** The host of the last master, or null when none was recorded. */
    public static String getLastMasterNodeString(CuratorFramework client) throws Exception {
        return readString(client, LAST_MASTER);
    }

    public static void setLastMasterNodeValue(CuratorFramework client, String host) throws Exception {
        writeString(client, LAST_MASTER, host);
    }

    static String readString(CuratorFramework client, String path) throws Exception {
        try {
            byte[] data = client.getData().forPath(path);
            return data == null ? null : new String(data, StandardCharsets.UTF_8);
        } catch (KeeperException.NoNodeException e) {
            return null;
        }
    }

    /** Writes a persistent node, creating it and its parents when missing. */
    static void writeString(CuratorFramework client, String path, String value) throws Exception {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        try {
            client.setData().forPath(path, data);
        } catch (KeeperException.NoNodeException e) {
            try {
                client.create().creatingParentContainersIfNeeded().forPath(path, data);
            } catch (KeeperException.NodeExistsException raced) {
                client.setData().forPath(path, data);
            }
        }
    }
}
