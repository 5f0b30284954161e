package com.vallalor.loom.doc.fileformat.v2020_3_1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.OutputNode;

/**
 * An output node that writes to a table of a database, through one of the document's connections
 * ({@code connectionId}).
 */
public class WriteToDatabase extends OutputNode {

    public WriteToDatabase(ObjectNode json) {
        super(json);
    }

    public String getConnectionId() {
        return text("connectionId");
    }
}
