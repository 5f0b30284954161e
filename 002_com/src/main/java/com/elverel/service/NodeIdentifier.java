package com.elverel.service;

import java.util.Locale;
import java.util.Objects;

/**
 * The id of a node of the cluster (for example "node1"). The services outside the cluster are kept
 * under the pseudo-node {@value #EXTERNAL_NODE_ID}. Ids compare without case.
 */
public final class NodeIdentifier {
    public static final String EXTERNAL_NODE_ID = "external";

    private final String m_id;

    public NodeIdentifier(String id) {
        m_id = Objects.requireNonNull(id, "id");
    }

    public String getId() {
        return m_id;
    }

    /** Whether the id is that of the pseudo-node of the services outside the cluster. */
    public static boolean isExternalNode(String nodeId) {
        return EXTERNAL_NODE_ID.equalsIgnoreCase(nodeId);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NodeIdentifier && m_id.equalsIgnoreCase(((NodeIdentifier) other).m_id);
    }

    @Override
    public int hashCode() {
        return m_id.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return m_id;
    }
}
