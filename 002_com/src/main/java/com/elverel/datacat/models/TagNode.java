/*
 * Represents a tag by name in the content graph, with an id derived from that name alone through
 * NodeIdCalculator and no permissions of its own.
 */
package com.elverel.datacat.models;

import static com.google.common.base.Preconditions.checkNotNull;

import com.vallalor.datacat.graphletprovider.v2.Permissions;
import com.vallalor.datacat.grpcGraphlet.AbstractContentNode;
import com.vallalor.datacat.grpcGraphlet.IgnoreProp;
import com.elverel.datacat.nodes.NodeIdCalculator;

import java.util.UUID;

import lombok.Builder;

import org.jetbrains.annotations.NotNull;

public class TagNode extends AbstractContentNode {

    @IgnoreProp
    public static final String CONTENT_TYPE = "Tag";

    @NotNull
    public String getId() {
        return id.toString();
    }

    @NotNull
    public Permissions getPermissions() {
        // A new, empty Permissions is built on each call.
        return Permissions.newBuilder().build();
    }

    @NotNull
    public String getType(){
        return CONTENT_TYPE;
    }

    private final UUID id;

    public final String name;

    @Builder
    private TagNode(String name) {
        // The id depends only on the name; the builder path does not check the name for null, only
        // from does.
        this.id = NodeIdCalculator.calculateTagNodeId(name);

        this.name = name;
    }

    public static TagNode from(String name) {
        checkNotNull(name);
        TagNodeBuilder builder = TagNode.builder();

        builder.name(name);

        return builder.build();
    }
}
