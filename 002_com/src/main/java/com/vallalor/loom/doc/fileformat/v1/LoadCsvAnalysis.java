package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.InputNode;

/**
 * An input node that reads a text file whose layout is worked out from the file itself.
 */
public class LoadCsvAnalysis extends InputNode<Object> {

    public LoadCsvAnalysis(ObjectNode json) {
        super(json);
    }
}
