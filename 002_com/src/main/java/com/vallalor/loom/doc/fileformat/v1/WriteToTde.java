package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.PathBasedOutputNode;

/**
 * An output node that writes an extract file of the older format.
 */
public class WriteToTde extends PathBasedOutputNode {

    public WriteToTde(ObjectNode json) {
        super(json);
    }
}
