package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A node that writes the flow's data out.
 */
public class OutputNode extends Node {

    public OutputNode(ObjectNode json) {
        super(json);
    }
}
