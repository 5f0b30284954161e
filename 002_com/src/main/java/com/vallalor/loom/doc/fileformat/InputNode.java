package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A node that reads data from one of the document's connections ({@code connectionId}).
 *
 * @param <T> the kind of connection it reads from
 */
public class InputNode<T> extends Node {

    public InputNode(ObjectNode json) {
        super(json);
    }

    public String getConnectionId() {
        return text("connectionId");
    }
}
