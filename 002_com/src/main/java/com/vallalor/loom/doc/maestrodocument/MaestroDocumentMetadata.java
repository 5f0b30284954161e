package com.vallalor.loom.doc.maestrodocument;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * What a flow document says about itself, over its JSON object: whether it is packaged (holds the
 * files of its connections) and which document features it uses ({@code documentFeatures}).
 */
public class MaestroDocumentMetadata {

    private final ObjectNode m_json;

    public MaestroDocumentMetadata(ObjectNode json) {
        m_json = Objects.requireNonNull(json, "json");
    }

    public static MaestroDocumentMetadata of(boolean packaged) {
        final ObjectNode json = JsonNodeFactory.instance.objectNode();
        json.put("isPackaged", packaged);
        return new MaestroDocumentMetadata(json);
    }

    public ObjectNode getJson() {
        return m_json;
    }

    public boolean getIsPackagedMaestroDocument() {
        return m_json.path("isPackaged").asBoolean(false);
    }

    public void setIsPackagedMaestroDocument(boolean packaged) {
        m_json.put("isPackaged", packaged);
    }

    public List<String> getDocumentFeaturesUsedInDocument() {
        final List<String> features = new ArrayList<>();
        for (JsonNode feature : m_json.path("documentFeatures")) {
            features.add(feature.asText());
        }
        return features;
    }
}
