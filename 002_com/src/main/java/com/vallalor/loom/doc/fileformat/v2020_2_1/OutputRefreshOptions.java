package com.vallalor.loom.doc.fileformat.v2020_2_1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.NodeProperty;

/**
 * How an output node is written on a full run ({@code outputOperationType}) and on an incremental
 * one ({@code incrementalOutputOperationType}), and whether runs are incremental by default.
 */
public class OutputRefreshOptions extends NodeProperty {

    public OutputRefreshOptions(ObjectNode json) {
        super(json);
    }

    public boolean isIncrementalDefault() {
        return bool("incrementalDefault");
    }

    public OutputOperationType getOutputOperationType() {
        return OutputOperationType.of(text("outputOperationType"));
    }

    public OutputOperationType getIncrementalOutputOperationType() {
        return OutputOperationType.of(text("incrementalOutputOperationType"));
    }
}
