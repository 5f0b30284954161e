/*
 * Holds a tag node whose only settable property is its name; MetricGraphletBuilder.addTagsEdge
 * links it by its node id.
 */
package com.vallalor.metadata.graphletbuilder;

/**
 * Builds a tag node.
 */
public class TagContentNodeBuilder extends ContentNodeBuilder<TagContentNodeBuilder> {

    public static final String TYPE = "Tag";

    public TagContentNodeBuilder(String nodeId) {
        super(nodeId, TYPE);
    }

    public TagContentNodeBuilder setName(String name) {
        return set("name", name);
    }
}
