package com.vallalor.loom.doc.fileformat.v2021_1_3;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;

/**
 * A step that adds predictions to the rows, as its {@code predictionSettings} say.
 */
public class PredictionNode extends Node {

    public PredictionNode(ObjectNode json) {
        super(json);
    }

    /** The settings; null if the node has none. */
    public PredictionSettings getPredictionSettings() {
        final JsonNode settings = getJson().get("predictionSettings");
        return settings instanceof ObjectNode ? PredictionSettings.of((ObjectNode) settings) : null;
    }
}
