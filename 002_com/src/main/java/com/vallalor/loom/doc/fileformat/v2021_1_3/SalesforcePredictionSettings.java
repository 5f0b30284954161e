package com.vallalor.loom.doc.fileformat.v2021_1_3;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Predictions from a prediction service reached through one of the document's connections
 * ({@code connectionId}).
 */
public class SalesforcePredictionSettings extends PredictionSettings {

    public SalesforcePredictionSettings(ObjectNode json) {
        super(json);
    }

    public String getConnectionId() {
        return getJson().path("connectionId").asText(null);
    }
}
