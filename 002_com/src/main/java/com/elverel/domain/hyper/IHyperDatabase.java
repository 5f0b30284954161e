package com.elverel.domain.hyper;

import com.elverel.resource.usage.ResourceType;

public interface IHyperDatabase {

    public int getId();

    public String getName();

    public HyperDatabaseKind getKind();
    /**
     * A helper method to convert {@link HyperDatabaseKind} to {@link ResourceType}
     */
    public default ResourceType getResourceType() {
        // Throws IllegalArgumentException when getKind returns FUTURE, because that kind has no
        // resource type.
        return getKind().getResourceType();
    };
    
    public long getSize();
    
    public int getSiteId();
}
