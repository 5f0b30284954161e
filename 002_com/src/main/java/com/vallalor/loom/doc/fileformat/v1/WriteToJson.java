package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.PathBasedOutputNode;

/**
 * An output node that writes a JSON file.
 */
public class WriteToJson extends PathBasedOutputNode {

    public WriteToJson(ObjectNode json) {
        super(json);
    }
}
