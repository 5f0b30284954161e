package com.vallalor.datacat.grpcGraphlet;

import com.vallalor.datacat.graphletprovider.v2.Permissions;

/**
 * A node of the content graph sent to the data catalog: its id, its content type and who may see
 * it. Its public fields not marked {@link IgnoreProp} are its properties.
 */
public abstract class AbstractContentNode {

    public abstract String getId();

    public abstract String getType();

    public abstract Permissions getPermissions();
}
