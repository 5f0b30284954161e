/*
 * Each setter stores one named property of the user node through ContentNodeBuilder.set and
 * returns this builder, so calls chain. MetricGraphletBuilder.addOwnerEdgeToNewTableauUser makes
 * one of these and returns it to be filled in.
 */
package com.vallalor.metadata.graphletbuilder;

/**
 * Builds a user node.
 */
public class TableauUserContentNodeBuilder extends ContentNodeBuilder<TableauUserContentNodeBuilder> {

    public static final String TYPE = "TableauUser";

    public TableauUserContentNodeBuilder(String nodeId) {
        super(nodeId, TYPE);
    }

    /**
     * Setting the same property twice keeps only the last value.
     */
    public TableauUserContentNodeBuilder setName(String name) {
        return set("name", name);
    }

    public TableauUserContentNodeBuilder setEmail(String email) {
        return set("email", email);
    }

    public TableauUserContentNodeBuilder setLuid(String luid) {
        return set("luid", luid);
    }

    public TableauUserContentNodeBuilder setUri(String uri) {
        return set("uri", uri);
    }

    public TableauUserContentNodeBuilder setUsername(String username) {
        return set("username", username);
    }

    public TableauUserContentNodeBuilder setVizportalId(String vizportalId) {
        return set("vizportalId", vizportalId);
    }

    public TableauUserContentNodeBuilder setDomain(String domain) {
        return set("domain", domain);
    }
}
