package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

/**
 * A setting kept for a node apart from it, over its JSON object: {@code propertyType} names the
 * kind (e.g. {@code .v2020_2_1.RefreshByOutput}) and the class that reads it.
 */
public class NodeProperty {

    private final ObjectNode m_json;

    public NodeProperty(ObjectNode json) {
        m_json = Objects.requireNonNull(json, "json");
    }

    public ObjectNode getJson() {
        return m_json;
    }

    public String getPropertyType() {
        return text("propertyType");
    }

    protected String text(String field) {
        final JsonNode value = m_json.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    protected boolean bool(String field) {
        return m_json.path(field).asBoolean(false);
    }
}
