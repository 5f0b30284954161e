package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.PathBasedOutputNode;

/**
 * An output node that writes an extract (Hyper) file.
 */
public class WriteToHyper extends PathBasedOutputNode {

    public WriteToHyper(ObjectNode json) {
        super(json);
    }
}
