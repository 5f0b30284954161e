package com.vallalor.loom.doc.fileformat.v2021_1_3;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.FileFormatTypes;
import com.vallalor.loom.doc.fileformat.Node;

/**
 * The step of a flow that holds a prediction step ({@code actionNode}).
 */
public class SuperPredictionNode extends Node {

    public SuperPredictionNode(ObjectNode json) {
        super(json);
    }

    /** The step it holds; null if it holds none. */
    public Node getActionNode() {
        final JsonNode action = getJson().get("actionNode");
        return action instanceof ObjectNode ? FileFormatTypes.node((ObjectNode) action) : null;
    }
}
