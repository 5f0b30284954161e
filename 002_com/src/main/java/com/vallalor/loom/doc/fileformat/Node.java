package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A node (step) of a flow, over its JSON object in the flow document: {@code id}, {@code name},
 * {@code nodeType} (which kind of node, e.g. {@code .v1.WriteToCsv}, naming the class that reads
 * it), {@code baseType} and {@code nextNodes} (its edges). Properties a class does not read are
 * kept as they are.
 */
public class Node {

    private final ObjectNode m_json;

    public Node(ObjectNode json) {
        m_json = Objects.requireNonNull(json, "json");
    }

    /** A new node of the given type, with no id or name yet. */
    protected Node(String nodeType, NodeBaseType baseType) {
        m_json = com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode();
        m_json.put("nodeType", nodeType);
        m_json.put("baseType", baseType.name());
    }

    /** The node's JSON object, with any change made through the node. */
    public ObjectNode getJson() {
        return m_json;
    }

    public String getId() {
        return text("id");
    }

    public void setId(String id) {
        m_json.put("id", id);
    }

    public String getName() {
        return text("name");
    }

    public void setName(String name) {
        m_json.put("name", name);
    }

    public String getNodeType() {
        return text("nodeType");
    }

    /** What the node does; null if the document does not say or names no known base type. */
    public NodeBaseType getBaseType() {
        final String baseType = text("baseType");
        if (baseType == null) {
            return null;
        }
        for (NodeBaseType type : NodeBaseType.values()) {
            if (type.name().equalsIgnoreCase(baseType)) {
                return type;
            }
        }
        return null;
    }

    /** The node's edges to the nodes after it (a copy). */
    public List<NodeEdge> getNextNodes() {
        final List<NodeEdge> edges = new ArrayList<>();
        for (JsonNode edge : m_json.path("nextNodes")) {
            edges.add(new NodeEdge(edge.path("namespace").asText(null), edge.path("nextNodeId").asText(null),
                    edge.path("nextNamespace").asText(null)));
        }
        return edges;
    }

    public void setNextNodes(List<NodeEdge> edges) {
        final ArrayNode array = m_json.putArray("nextNodes");
        for (NodeEdge edge : edges) {
            array.addObject().put("namespace", edge.namespace).put("nextNodeId", edge.nextNodeId)
                    .put("nextNamespace", edge.nextNamespace);
        }
    }

    protected String text(String field) {
        final JsonNode value = m_json.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    protected com.vallalor.loom.doc.fileformat.parameters.StringParameter parameter(String field) {
        final String value = text(field);
        return value == null ? null : new com.vallalor.loom.doc.fileformat.parameters.StringParameter(value);
    }
}
