package com.vallalor.loom.doc.fileformat.v2018_2_3;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;

/**
 * A union step: appends the rows of its inputs, matching their fields.
 */
public class SuperUnion extends Node {

    public SuperUnion(ObjectNode json) {
        super(json);
    }
}
