/*
 * Converts a permissions model into the Permissions message carried by graph nodes, with a default
 * instance standing in when no model is given.
 */
package com.elverel.datacat.models;

import com.vallalor.datacat.graphletprovider.v2.Permissions;

public final class PermissionsAdapter {

    // Not for instantiation, util class
    private PermissionsAdapter() {
        // Throwing here also stops creation through reflection.
        throw new AssertionError("static class");
    }

    public static Permissions defaultPermissions() {
        return Permissions.getDefaultInstance();
    }

    public static Permissions from(com.vallalor.permissions.models.Permissions permissions) {
        if (permissions == null) {
            return defaultPermissions();
        }

        // Each of the five id collections from the model is appended to its matching allowed-id
        // list on a fresh builder.
        Permissions.Builder builder = Permissions.newBuilder();
        builder.addAllAllowedOwnerIds(permissions.getAllOwnerIds());
        builder.addAllAllowedDirectOwnerIds(permissions.getDirectOwnerIds());
        builder.addAllAllowedDerivedOwnerIds(permissions.getDerivedOwnerIds());
        builder.addAllAllowedSetIds(permissions.getAllowedSetIds());
        builder.addAllAllowedDownstreamSetIds(permissions.getAllowedDownstreamSetIds());
        return builder.build();
    }
}
