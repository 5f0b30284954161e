/*
 * Models the master record as a host, a port and an optional state, and converts it both ways:
 * toString gives the stored text and valueOf parses it back. getMasterNodeValue and setValue read
 * and write the record through PostgresZkInterface. Parsing never throws; malformed text yields
 * null, so callers treat a bad record like a missing one.
 */
package com.elverel.cluster.zk.postgres;

import com.elverel.cluster.zk.IMasterNodeValue;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;

/**
 * The value of the /postgres/master node: "host:port" while the chosen master starts, and
 * "host:port:AVAILABLE" once it serves.
 */
public final class MasterNodeValue implements IMasterNodeValue {
    private final String m_host;
    private final int m_port;
    private final NodeState m_state;

    /**
     * Reached only through create, so the host is never null or empty.
     */
    private MasterNodeValue(String host, int port, NodeState state) {
        m_host = host;
        m_port = port;
        m_state = state;
    }

    public static MasterNodeValue create(String host, Integer port) {
        return create(host, port, null);
    }

    public static MasterNodeValue create(String host, Integer port, NodeState state) {
        // The Integer port is checked here because the constructor unboxes it and would otherwise
        // throw a NullPointerException.
        if (host == null || host.isEmpty() || port == null) {
            throw new IllegalArgumentException("master host and port are required");
        }
        return new MasterNodeValue(host, port, state);
    }

    /** Parses a stored value; null for null or malformed data. */
    public static MasterNodeValue valueOf(byte[] data) {
        return data == null ? null : valueOf(new String(data, StandardCharsets.UTF_8));
    }

    public static MasterNodeValue valueOf(String value) {
        if (value == null) {
            return null;
        }
        // Surrounding whitespace, such as a trailing newline, is ignored.
        String rest = value.trim();
        NodeState state = null;
        // The last colon is used so that a host which itself holds colons stays whole; "a:b:5432"
        // gives host "a:b".
        int last = rest.lastIndexOf(':');
        if (last < 0) {
            return null;
        }
        String tail = rest.substring(last + 1);
        // A tail that starts with a non-digit must be a NodeState name. "db1:5432:AVAILABLE" gives
        // state AVAILABLE, and the colon before it then splits "db1:5432" into host and port.
        // "db1:x" fails NodeState.valueOf and returns null.
        if (!tail.isEmpty() && !Character.isDigit(tail.charAt(0))) {
            try {
                state = NodeState.valueOf(tail);
            } catch (IllegalArgumentException e) {
                return null;
            }
            rest = rest.substring(0, last);
            last = rest.lastIndexOf(':');
            if (last < 0) {
                return null;
            }
        }
        try {
            return create(rest.substring(0, last), Integer.parseInt(rest.substring(last + 1)), state);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The current master, or null when there is none. */
    public static MasterNodeValue getMasterNodeValue(CuratorFramework client) throws Exception {
        return valueOf(PostgresZkInterface.getMasterNodeString(client));
    }

    public static void deleteMasterNode(CuratorFramework client) throws Exception {
        try {
            // A missing node is not an error, so deleting twice is harmless.
            client.delete().forPath(PostgresZkInterface.MASTER);
        } catch (KeeperException.NoNodeException e) {
            // already gone
        }
    }

    public void setValue(CuratorFramework client) throws Exception {
        // Stores toString's text, which valueOf parses back to an equal value.
        PostgresZkInterface.writeString(client, PostgresZkInterface.MASTER, toString());
    }

    @Override
    public String getHost() {
        return m_host;
    }

    @Override
    public int getPort() {
        return m_port;
    }

    /** AVAILABLE once the master serves; null while it starts. */
    public NodeState getState() {
        return m_state;
    }

    /** Whether both values name the same database, whatever their states. */
    public boolean equalsHostPort(String host, int port) {
        // The host comparison is case-sensitive.
        return m_host.equals(host) && m_port == port;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MasterNodeValue)) {
            return false;
        }
        MasterNodeValue other = (MasterNodeValue) o;
        // Unlike equalsHostPort, this treats a starting record and an available record for the
        // same database as different.
        return equalsHostPort(other.m_host, other.m_port) && m_state == other.m_state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_host, m_port, m_state);
    }

    @Override
    public String toString() {
        return m_host + ":" + m_port + (m_state != null ? ":" + m_state : "");
    }
}
