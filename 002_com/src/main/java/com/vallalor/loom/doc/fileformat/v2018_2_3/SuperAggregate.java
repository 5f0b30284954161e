package com.vallalor.loom.doc.fileformat.v2018_2_3;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;

/**
 * An aggregate step: groups rows and aggregates fields.
 */
public class SuperAggregate extends Node {

    public SuperAggregate(ObjectNode json) {
        super(json);
    }
}
