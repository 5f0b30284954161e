package com.vallalor.loom.doc.fileformat.v2019_3_1;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An input node that reads a published data source through its connection; the node's own
 * {@code connectionAttributes} say which one (e.g. its {@code dbname}).
 */
public class LoadSqlProxy extends InputNode<SqlConnection> {

    public LoadSqlProxy(ObjectNode json) {
        super(json);
    }

    /** The node's attributes, with the parameters of the scope filled in (a new map). */
    public Map<String, String> getConnectionAttributes(ParameterScope scope) throws InvalidMaestroDocumentException {
        final Map<String, String> attributes = new LinkedHashMap<>();
        final Iterator<Map.Entry<String, JsonNode>> fields = getJson().path("connectionAttributes").fields();
        while (fields.hasNext()) {
            final Map.Entry<String, JsonNode> field = fields.next();
            attributes.put(field.getKey(), field.getValue().isNull() ? null
                    : new StringParameter(field.getValue().asText()).getValue(scope));
        }
        return attributes;
    }
}
