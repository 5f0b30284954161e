package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.PathBasedOutputNode;

/**
 * An output node that writes a CSV file.
 */
public class WriteToCsv extends PathBasedOutputNode {

    public WriteToCsv(ObjectNode json) {
        super(json);
    }
}
