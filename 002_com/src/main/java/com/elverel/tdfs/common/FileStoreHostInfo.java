/*
 * Holds one file store node's registration and turns it into, and back from, a UTF-8 record of the
 * form "host|port|state|timestamp". fromByteArray accepts a record only when it splits into
 * exactly four parts. A bad port, timestamp or state name makes it throw NumberFormatException or
 * the IllegalArgumentException of enum valueOf, both of which are IllegalArgumentException, so
 * callers can catch a single type.
 */
package com.elverel.tdfs.common;

import com.elverel.tdfs.thrift.interfaces.filestore.FileStoreNodeInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * The registration of a file store node: its host, port, state and when it was last updated (by
 * the coordination service's clock). Stored as "host|port|state|timestamp".
 */
public class FileStoreHostInfo {
    private String m_hostName;
    private int m_port;
    /**
     * A new object counts as accepting writes until a state is set or parsed.
     */
    private NodeState m_nodeState = NodeState.ReadWrite;
    private long m_updatedTimestamp;

    public String getHostName() {
        return m_hostName;
    }

    public void setHostName(String hostName) {
        m_hostName = hostName;
    }

    public int getPort() {
        return m_port;
    }

    public void setPort(int port) {
        m_port = port;
    }

    public NodeState getNodeState() {
        return m_nodeState;
    }

    public void setNodeState(NodeState nodeState) {
        m_nodeState = nodeState;
    }

    public long getUpdatedTimestamp() {
        return m_updatedTimestamp;
    }

    public void setUpdatedTimestamp(long updatedTimestamp) {
        m_updatedTimestamp = updatedTimestamp;
    }

    /**
     * Only host and port go into the Thrift description; the state and timestamp are dropped.
     */
    public FileStoreNodeInfo getFileStoreNodeInfo() {
        return new FileStoreNodeInfo(m_hostName, m_port);
    }

    /** The canonical host name of the node, or its host name when it cannot be resolved. */
    public String getCanonicalAddress() {
        try {
            // This does a DNS lookup on every call rather than caching the result.
            return InetAddress.getByName(m_hostName).getCanonicalHostName();
        } catch (UnknownHostException e) {
            return m_hostName;
        }
    }

    public byte[] toByteArray() {
        // For example, host "node1", port 8000, ReadWrite and timestamp 42 give
        // "node1|8000|ReadWrite|42".
        return (m_hostName + "|" + m_port + "|" + m_nodeState.name() + "|" + m_updatedTimestamp).getBytes(StandardCharsets.UTF_8);
    }

    public static FileStoreHostInfo fromByteArray(byte[] data) {
        // The bar is escaped because split takes a regex, and a bare "|" would match the empty
        // string at every position.
        String[] parts = new String(data, StandardCharsets.UTF_8).split("\\|");
        // split drops trailing empty strings, so "h|1|ReadWrite|" yields three parts and is
        // rejected here.
        if (parts.length != 4) {
            throw new IllegalArgumentException("malformed file store host registration");
        }
        FileStoreHostInfo info = new FileStoreHostInfo();
        info.setHostName(parts[0]);
        // A caller such as HostLocator.readHost skips a registration with a non-numeric port,
        // because NumberFormatException is an IllegalArgumentException.
        info.setPort(Integer.parseInt(parts[1]));
        info.setNodeState(NodeState.valueOf(parts[2]));
        info.setUpdatedTimestamp(Long.parseLong(parts[3]));
        return info;
    }

    @Override
    public String toString() {
        // The timestamp is left out of the text.
        return m_hostName + ":" + m_port + " " + m_nodeState;
    }
}
