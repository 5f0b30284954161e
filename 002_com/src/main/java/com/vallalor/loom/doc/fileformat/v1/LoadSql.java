package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.InputNode;

/**
 * An input node that reads a table or query of a database through one of the document's connections.
 */
public class LoadSql extends InputNode<SqlConnection> {

    public LoadSql(ObjectNode json) {
        super(json);
    }
}
