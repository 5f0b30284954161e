/*
 * Wraps a transform node whose columnNames array lists the columns to remove; each name is kept as
 * text that may hold parameter references.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An action that removes columns ({@code columnNames}).
 */
public class RemoveColumns extends Node {

    public static final String NODE_TYPE = ".v1.RemoveColumns";

    public RemoveColumns() {
        super(NODE_TYPE, NodeBaseType.transform);
    }

    public RemoveColumns(ObjectNode json) {
        super(json);
    }

    public List<StringParameter> getColumnNames() {
        final List<StringParameter> names = new ArrayList<>();
        // A missing columnNames field yields an empty list. Each entry is read as its raw text
        // with references unresolved; StringParameter.getValue resolves them against a scope.
        for (JsonNode name : getJson().path("columnNames")) {
            names.add(new StringParameter(name.asText()));
        }
        return names;
    }

    public void setColumnNames(List<StringParameter> columnNames) {
        // putArray replaces any existing array, so the given list becomes the whole set of names
        // rather than being appended to the old one.
        final ArrayNode names = getJson().putArray("columnNames");
        columnNames.forEach(name -> names.add(name.getNativeParameter()));
    }
}
