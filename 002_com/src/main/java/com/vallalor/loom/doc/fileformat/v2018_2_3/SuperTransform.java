/*
 * Wraps the JSON of a flow step, built either fresh under its own type name or over an existing
 * object; each setter stores a list of annotations as a JSON array under a fixed field.
 */
package com.vallalor.loom.doc.fileformat.v2018_2_3;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.SuperNodeAnnotation;

import java.util.List;

/**
 * A cleaning step: it holds actions, done in order, before ({@code beforeActionAnnotations}) and
 * after ({@code afterActionAnnotations}) its own work.
 */
public class SuperTransform extends Node {

    public static final String NODE_TYPE = ".v2018_2_3.SuperTransform";

    public SuperTransform() {
        super(NODE_TYPE, NodeBaseType.superNode);
    }

    public SuperTransform(ObjectNode json) {
        super(json);
    }

    public void setBeforeActionAnnotations(List<SuperNodeAnnotation> annotations) {
        write("beforeActionAnnotations", annotations);
    }

    public void setAfterActionAnnotations(List<SuperNodeAnnotation> annotations) {
        write("afterActionAnnotations", annotations);
    }

    private void write(String field, List<SuperNodeAnnotation> annotations) {
        // putArray puts a new empty array under the field, so each call replaces what an earlier
        // call wrote.
        final ArrayNode array = getJson().putArray(field);
        // Entries keep the list's order; an empty list leaves an empty array.
        annotations.forEach(annotation -> array.add(annotation.toJson()));
    }
}
