package com.vallalor.loom.doc.fileformat.v2021_1_3;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

/**
 * Where a prediction step gets its predictions from; {@code type} says which service.
 */
public class PredictionSettings {

    private final ObjectNode m_json;

    public PredictionSettings(ObjectNode json) {
        m_json = Objects.requireNonNull(json, "json");
    }

    public ObjectNode getJson() {
        return m_json;
    }

    public String getType() {
        return m_json.path("type").asText(null);
    }

    /** The settings of the given JSON, of the class its type names. */
    static PredictionSettings of(ObjectNode json) {
        return "salesforce".equalsIgnoreCase(json.path("type").asText(""))
                ? new SalesforcePredictionSettings(json) : new PredictionSettings(json);
    }
}
