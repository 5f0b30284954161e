/*
 * Holds one authored flow node: its ID, name, NodeType, version, the IDs of the nodes it feeds
 * into, and a free-form property map. The fields are final, but the list and the map are kept by
 * reference and handed out as they are, so their contents can still change after construction.
 */
package com.elverel.domain.content.flows.authoring;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Partially immutable representation of a flow node
 */
public class Node
{
    private final String m_id;
    private final String m_name;
    private final NodeType m_nodeType;
    private final List<String> m_nextNodeIds;
    private final Map<String, Object> m_properties;
    private final String m_version;

    /**
     * Short form that gives the node a fresh, empty and modifiable HashMap of properties.
     */
    public Node(String id, String name, NodeType nodeType, String version, List<String> nextNodeIds)
    {
        this(id, name, nodeType, version, nextNodeIds, new HashMap<>());
    }

    public Node(
        String id,
        String name,
        NodeType nodeType,
        String version,
        List<String> nextNodeIds,
        Map<String, Object> properties)
    {
        m_id = id;
        m_name = name;
        m_nodeType = nodeType;
        m_nextNodeIds = nextNodeIds;
        m_properties = properties;
        m_version = version;
    }

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public NodeType getNodeType()
    {
        return m_nodeType;
    }

    public String getVersion()
    {
        return m_version;
    }

    public List<String> getNext()
    {
        return m_nextNodeIds;
    }

    public Map<String, Object> getProperties()
    {
        return m_properties;
    }
}
