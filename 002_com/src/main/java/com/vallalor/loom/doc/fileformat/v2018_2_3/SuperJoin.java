package com.vallalor.loom.doc.fileformat.v2018_2_3;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;

/**
 * A join step: joins the rows of two inputs on join clauses.
 */
public class SuperJoin extends Node {

    public SuperJoin(ObjectNode json) {
        super(json);
    }
}
