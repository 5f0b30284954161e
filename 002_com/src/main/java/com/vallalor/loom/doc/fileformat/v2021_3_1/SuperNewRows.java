package com.vallalor.loom.doc.fileformat.v2021_3_1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;

/**
 * A new rows step: adds rows to fill gaps in a sequence.
 */
public class SuperNewRows extends Node {

    public SuperNewRows(ObjectNode json) {
        super(json);
    }
}
