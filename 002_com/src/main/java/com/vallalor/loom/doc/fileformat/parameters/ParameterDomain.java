package com.vallalor.loom.doc.fileformat.parameters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The values a parameter may take. Written in a flow document as an object whose {@code type} is
 * {@code any}, {@code binary}, {@code list} or {@code range}.
 */
public abstract class ParameterDomain {

    /** Whether the value (already checked against the parameter's type) is in the domain. */
    public abstract boolean contains(String type, String value);

    protected abstract String getTypeName();

    protected void writeTo(ObjectNode json) {
    }

    public ObjectNode toJson() {
        final ObjectNode json = JsonNodeFactory.instance.objectNode();
        json.put("type", getTypeName());
        writeTo(json);
        return json;
    }

    /** The domain written in the JSON; any value for none. */
    public static ParameterDomain fromJson(JsonNode json) {
        if (json == null || json.isNull()) {
            return new ParameterAnyDomain();
        }
        switch (json.path("type").asText("any")) {
            case "binary":
                return new ParameterBinaryDomain();
            case "list":
                return ParameterListDomain.read(json);
            case "range":
                return ParameterRangeDomain.read(json);
            default:
                return new ParameterAnyDomain();
        }
    }
}
