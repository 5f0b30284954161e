package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;

/**
 * A step that appends the rows of its inputs.
 */
public class SimpleUnion extends Node {

    public SimpleUnion(ObjectNode json) {
        super(json);
    }
}
