/*
 * Represents a user as a graph content node. from() copies the fields of a user protobuf message
 * through the Lombok builder into the private constructor, which derives the node id from the uri
 * alone. getId, getType and getPermissions then give the graph layer that id as a string, a fixed
 * type name and an empty permission set.
 */
package com.elverel.datacat.models;

import com.google.common.base.Preconditions;
import com.vallalor.datacat.graphletprovider.v2.Permissions;
import com.vallalor.datacat.grpcGraphlet.AbstractContentNode;
import com.vallalor.datacat.grpcGraphlet.IgnoreProp;
import com.vallalor.domain.content.v1.UserOuterClass;
import com.elverel.datacat.nodes.NodeIdCalculator;

import java.util.UUID;

import lombok.Builder;

import org.jetbrains.annotations.NotNull;

public class UserNode extends AbstractContentNode {

    @IgnoreProp
    public static final String CONTENT_TYPE = "TableauUser";
    private final UUID id;

    // Properties
    public final String uri;
    public final String vizportalId;
    public final String username;
    public final String name;
    public final String domain;
    public final String email;
    public final String luid;

    @Builder
    private UserNode(
            String uri, String vizportalId, String username, String name, String domain, String email, String luid) {

        // Only uri feeds the id, so two users with the same uri share an id whatever their other
        // fields hold; a null uri makes the @NonNull check in calculateUserNodeId throw
        // NullPointerException.
        this.id = NodeIdCalculator.calculateUserNodeId(uri);
        this.uri = uri;
        this.vizportalId = vizportalId;
        this.username = username;
        this.name = name;
        this.domain = domain;
        this.email = email;
        this.luid = luid;
    }

    @NotNull
    @Override
    public String getId() {
        // Gives the UUID in its standard hyphenated text form.
        return this.id.toString();
    }

    @NotNull
    @Override
    public String getType() {

        return CONTENT_TYPE;
    }

    public static UserNode from(UserOuterClass.User user) {
        Preconditions.checkNotNull(user);
        // Fails with IllegalArgumentException when the message reports unset required fields.
        Preconditions.checkArgument(user.isInitialized());

        // The message's display name fills the name property.
        return UserNode.builder()
            .uri(user.getUri())
            .vizportalId(user.getVizportalId())
            .username(user.getUsername())
            .name(user.getDisplayName())
            .domain(user.getDomain())
            .email(user.getEmail())
            .luid(user.getLuid())
            .build();
    }

    @NotNull
    @Override
    public Permissions getPermissions() {
        // Builds a new, empty Permissions message on every call.
        return Permissions.newBuilder().build();
    }
}
