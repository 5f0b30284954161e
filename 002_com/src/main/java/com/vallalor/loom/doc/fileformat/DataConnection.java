package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A connection of a flow document, over its JSON object: {@code id}, {@code name},
 * {@code connectionType} (e.g. {@code .v1.SqlConnection}, naming the class that reads it),
 * {@code isPackaged} (its files are in the packaged document) and {@code connectionAttributes}
 * (which may use parameters).
 *
 * @param <T> the kind of connection
 */
public class DataConnection<T> {

    private final ObjectNode m_json;

    public DataConnection(ObjectNode json) {
        m_json = Objects.requireNonNull(json, "json");
    }

    public ObjectNode getJson() {
        return m_json;
    }

    public String getId() {
        final JsonNode id = m_json.get("id");
        return id == null || id.isNull() ? null : id.asText();
    }

    public String getConnectionType() {
        final JsonNode type = m_json.get("connectionType");
        return type == null || type.isNull() ? null : type.asText();
    }

    public StringParameter getName() {
        final JsonNode name = m_json.get("name");
        return name == null || name.isNull() ? null : new StringParameter(name.asText());
    }

    public void setName(StringParameter name) {
        if (name == null || name.getNativeParameter() == null) {
            m_json.remove("name");
        } else {
            m_json.put("name", name.getNativeParameter());
        }
    }

    public boolean getIsPackaged() {
        return m_json.path("isPackaged").asBoolean(false);
    }

    /** The attributes, with the parameters of the scope filled in (a new map). */
    public Map<String, String> getConnectionAttributes(ParameterScope scope) throws InvalidMaestroDocumentException {
        final Map<String, String> attributes = new LinkedHashMap<>();
        final Iterator<Map.Entry<String, JsonNode>> fields = m_json.path("connectionAttributes").fields();
        while (fields.hasNext()) {
            final Map.Entry<String, JsonNode> field = fields.next();
            attributes.put(field.getKey(), field.getValue().isNull() ? null
                    : new StringParameter(field.getValue().asText()).getValue(scope));
        }
        return attributes;
    }

    protected ObjectNode attributes() {
        final JsonNode attributes = m_json.get("connectionAttributes");
        return attributes instanceof ObjectNode ? (ObjectNode) attributes : m_json.putObject("connectionAttributes");
    }
}
