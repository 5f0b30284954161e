package com.vallalor.loom.doc.fileformat;

/**
 * An edge from a node to the next one: {@code {"namespace":..,"nextNodeId":..,"nextNamespace":..}}
 * (the namespaces name the output and input of the two nodes the edge joins).
 */
public class NodeEdge {

    public String namespace;
    public String nextNodeId;
    public String nextNamespace;

    public NodeEdge(String nextNodeId) {
        this("Default", nextNodeId, "Default");
    }

    public NodeEdge(String namespace, String nextNodeId, String nextNamespace) {
        this.namespace = namespace;
        this.nextNodeId = nextNodeId;
        this.nextNamespace = nextNamespace;
    }
}
