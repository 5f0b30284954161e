package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.DataConnection;

/**
 * A connection to a database or a file, known by its attributes; {@code class} says which kind of
 * database.
 */
public class SqlConnection extends DataConnection<SqlConnection> {

    public SqlConnection(ObjectNode json) {
        super(json);
    }

    /** The {@code class} attribute, as written. */
    public String getConnectionClass() {
        final JsonNode connectionClass = getJson().path("connectionAttributes").get("class");
        return connectionClass == null || connectionClass.isNull() ? null : connectionClass.asText();
    }

    /** Sets the attribute, adding it if there is none. */
    public void upsertConnectionAttribute(String name, String value) {
        attributes().put(name, value);
    }

    public void deleteConnectionAttribute(String name) {
        attributes().remove(name);
    }
}
