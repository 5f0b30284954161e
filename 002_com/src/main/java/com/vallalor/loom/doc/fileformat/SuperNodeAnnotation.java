package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * An action done by a step that holds actions (a super node), on one of its inputs
 * ({@code namespace}): {@code {"namespace":..,"annotationNode":{..}}}.
 */
public class SuperNodeAnnotation {

    private final String m_namespace;
    private final Node m_annotationNode;

    public SuperNodeAnnotation(String namespace, Node annotationNode) {
        m_namespace = namespace;
        m_annotationNode = annotationNode;
    }

    public String getNamespace() {
        return m_namespace;
    }

    public Node getAnnotationNode() {
        return m_annotationNode;
    }

    public ObjectNode toJson() {
        final ObjectNode json = JsonNodeFactory.instance.objectNode();
        json.put("namespace", m_namespace);
        json.set("annotationNode", m_annotationNode.getJson());
        return json;
    }
}
