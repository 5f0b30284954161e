package com.vallalor.loom.doc.fileformat.v2018_3_4;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;

/**
 * A pivot step: turns columns into rows or rows into columns.
 */
public class SuperUnpivotExtended extends Node {

    public SuperUnpivotExtended(ObjectNode json) {
        super(json);
    }
}
