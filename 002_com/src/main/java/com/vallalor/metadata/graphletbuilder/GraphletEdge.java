package com.vallalor.metadata.graphletbuilder;

/**
 * An edge of a graphlet from its root node: its name and the node it leads to, either a node of
 * the graphlet (built by {@link #getTarget()}) or an external node known only by its id.
 */
public final class GraphletEdge {

    private final String m_name;
    private final String m_targetNodeId;
    private final ContentNodeBuilder<?> m_target;

    GraphletEdge(String name, String targetNodeId, ContentNodeBuilder<?> target) {
        m_name = name;
        m_targetNodeId = targetNodeId;
        m_target = target;
    }

    public String getName() {
        return m_name;
    }

    public String getTargetNodeId() {
        return m_targetNodeId;
    }

    /** The node the edge leads to, built with the graphlet; null for an external node. */
    public ContentNodeBuilder<?> getTarget() {
        return m_target;
    }

    public boolean isExternal() {
        return m_target == null;
    }
}
