package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterDefinition;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The flow of a flow document, over its JSON object: {@code nodes} (by id), {@code connections}
 * (by id), {@code connectionIds}, {@code parameters} (by id) and {@code nodeProperties} (by node
 * id, then property name). What the program does not read is kept as it is; {@link #toJson()}
 * gives the document with the changes made through it.
 */
public class LoomDoc {

    private final ObjectNode m_json;
    private final Map<String, Node> m_nodes = new LinkedHashMap<>();
    @SuppressWarnings("rawtypes")
    private Map<String, DataConnection> m_connections = new LinkedHashMap<>();
    private final ParameterScope m_parameters;
    private final Map<String, Map<String, NodeProperty>> m_nodeProperties = new LinkedHashMap<>();

    public LoomDoc(ObjectNode json) {
        m_json = Objects.requireNonNull(json, "json");
        forEach(json.get("nodes"), (id, node) -> m_nodes.put(id, FileFormatTypes.node(node)));
        forEach(json.get("connections"), (id, connection) -> m_connections.put(id, FileFormatTypes.connection(connection)));
        final Map<String, ParameterDefinition> parameters = new LinkedHashMap<>();
        forEach(json.get("parameters"), (id, parameter) -> parameters.put(id, ParameterDefinition.fromJson(parameter)));
        m_parameters = new ParameterScope(parameters);
        forEach(json.get("nodeProperties"), (nodeId, properties) -> {
            final Map<String, NodeProperty> byName = new LinkedHashMap<>();
            forEach(properties, (name, property) -> byName.put(name, FileFormatTypes.property(property)));
            m_nodeProperties.put(nodeId, byName);
        });
    }

    /** The nodes of the flow by id, as held by the document (changes change it). */
    public Map<String, Node> getNodes() {
        return m_nodes;
    }

    /** All nodes by id, with the nodes held inside container nodes ({@code loomContainer.nodes}). */
    public Map<String, Node> getAllNodes() {
        final Map<String, Node> all = new LinkedHashMap<>();
        for (Node node : m_nodes.values()) {
            addWithContained(node, all);
        }
        return all;
    }

    /** The same as {@link #getAllNodes()}. */
    public Map<String, Node> getFlattenedNodeMap() {
        return getAllNodes();
    }

    public List<Node> getOutputNodes() {
        final List<Node> outputs = new ArrayList<>();
        for (Node node : getAllNodes().values()) {
            if (node.getBaseType() == NodeBaseType.output) {
                outputs.add(node);
            }
        }
        return outputs;
    }

    @SuppressWarnings("rawtypes")
    public Map<String, DataConnection> getConnections() {
        return m_connections;
    }

    @SuppressWarnings("rawtypes")
    public void setConnections(Map<String, DataConnection> connections) {
        m_connections = new LinkedHashMap<>(connections);
    }

    /** The ids of the connections the document lists, or of all its connections if it lists none. */
    public List<String> getConnectionIds() {
        final JsonNode ids = m_json.get("connectionIds");
        if (ids == null || !ids.isArray()) {
            return new ArrayList<>(m_connections.keySet());
        }
        final List<String> result = new ArrayList<>();
        ids.forEach(id -> result.add(id.asText()));
        return result;
    }

    public ParameterScope getParameters() {
        return m_parameters;
    }

    public Map<String, Map<String, NodeProperty>> getNodeProperties() {
        return m_nodeProperties;
    }

    /** The document's JSON with the current nodes, connections, parameters and node properties. */
    public ObjectNode toJson() {
        final ObjectNode json = m_json.deepCopy();
        final ObjectNode nodes = json.putObject("nodes");
        m_nodes.forEach((id, node) -> nodes.set(id, node.getJson()));
        final ObjectNode connections = json.putObject("connections");
        m_connections.forEach((id, connection) -> connections.set(id, connection.getJson()));
        if (m_json.has("connectionIds")) {
            final ArrayNode ids = json.putArray("connectionIds");
            final List<String> listed = getConnectionIds();
            listed.retainAll(m_connections.keySet());
            m_connections.keySet().stream().filter(id -> !listed.contains(id)).forEach(listed::add);
            listed.forEach(ids::add);
        }
        final ObjectNode parameters = json.putObject("parameters");
        m_parameters.getParameters().forEach((id, parameter) -> parameters.set(id, parameter.toJson()));
        if (!m_nodeProperties.isEmpty() || m_json.has("nodeProperties")) {
            final ObjectNode properties = json.putObject("nodeProperties");
            m_nodeProperties.forEach((nodeId, byName) -> {
                final ObjectNode forNode = properties.putObject(nodeId);
                byName.forEach((name, property) -> forNode.set(name, property.getJson()));
            });
        }
        return json;
    }

    private static void addWithContained(Node node, Map<String, Node> all) {
        all.put(node.getId(), node);
        forEach(node.getJson().path("loomContainer").get("nodes"),
                (id, contained) -> addWithContained(FileFormatTypes.node(contained), all));
    }

    private static void forEach(JsonNode object, java.util.function.BiConsumer<String, ObjectNode> action) {
        if (object == null || !object.isObject()) {
            return;
        }
        final Iterator<Map.Entry<String, JsonNode>> fields = object.fields();
        while (fields.hasNext()) {
            final Map.Entry<String, JsonNode> field = fields.next();
            if (field.getValue() instanceof ObjectNode) {
                action.accept(field.getKey(), (ObjectNode) field.getValue());
            }
        }
    }
}
