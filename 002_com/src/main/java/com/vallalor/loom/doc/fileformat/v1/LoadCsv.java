package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.InputNode;

/**
 * An input node that reads a text (CSV) file through one of the document's connections.
 */
public class LoadCsv extends InputNode<Object> {

    public LoadCsv(ObjectNode json) {
        super(json);
    }
}
