package com.vallalor.loom.doc.fileformat.v2019_2_2;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;

/**
 * A script step: runs a script on the rows.
 */
public class SuperExtensibilityNode extends Node {

    public SuperExtensibilityNode(ObjectNode json) {
        super(json);
    }
}
