package com.vallalor.loom.doc.fileformat.v2020_2_1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.NodeProperty;

/**
 * Incremental refresh of an input node: only rows whose control field is past the highest value
 * of a field of an output ({@code outputNodeId}, {@code outputFieldName}) are read.
 */
public class RefreshByOutput extends NodeProperty {

    public RefreshByOutput(ObjectNode json) {
        super(json);
    }

    public boolean isIncrementalEnabled() {
        return bool("incrementalEnabled");
    }

    public String getControlFieldName() {
        return text("controlFieldName");
    }

    public String getOutputFieldName() {
        return text("outputFieldName");
    }

    public String getOutputNodeId() {
        return text("outputNodeId");
    }
}
