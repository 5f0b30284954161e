package com.vallalor.loom.doc.fileformat.v2020_3_3;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;

/**
 * A group of steps, shown as one in the flow.
 */
public class Group extends Node {

    public Group(ObjectNode json) {
        super(json);
    }
}
