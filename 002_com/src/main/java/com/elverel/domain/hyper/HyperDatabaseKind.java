/*
 * Maps each database kind to a short value kept in storage, a ResourceType and a name string.
 * FUTURE carries nulls and stands for any stored value that matches no other constant. fromDbValue
 * turns a stored short back into a constant. getDbValue, getResourceType and getName throw
 * IllegalArgumentException when called on FUTURE.
 */
package com.elverel.domain.hyper;

import com.google.common.base.Preconditions;
import com.elverel.resource.usage.ResourceType;

public enum HyperDatabaseKind {
    EXTRACT((short)0, ResourceType.Hyper, "extract"),
    GEOCODING((short)1, ResourceType.GeocodingHyper, "geocoding"),
    DATA_UPDATE_PAYLOAD((short) 2, ResourceType.DataUpdatePayload, "data_update_upload"),
    MATERIALIZED_VIEW((short) 3, ResourceType.MaterializedView, "materialized_views"),
    /**
     * Must stay last with null fields: the getters reject it, and fromDbValue returns it for
     * unknown values.
     */
    FUTURE(null, null, null);
    
    private final Short m_dbValue;
    private final ResourceType m_resourceType;
    private final String m_name;
    
    private HyperDatabaseKind(Short dbValue, ResourceType resourceType, String name) {
        this.m_dbValue = dbValue;
        this.m_resourceType = resourceType;
        this.m_name = name;
    }
    
    public ResourceType getResourceType() {
        Preconditions.checkArgument(m_resourceType != null);
        return this.m_resourceType;
    }

    public String getName() {
        Preconditions.checkArgument(this.m_name != null);
        return this.m_name;
    }
    
    /**
     * The null check skips FUTURE before the Short is unboxed for comparison; for example, 3
     * yields MATERIALIZED_VIEW and 7 yields FUTURE rather than throwing.
     */
    public static HyperDatabaseKind fromDbValue(short dbValue) {
        for (HyperDatabaseKind kind : values()) {
            if (kind.m_dbValue != null && kind.m_dbValue == dbValue) {
                return kind;
            }
        }
        return FUTURE;
    }
    
    public short getDbValue() {
        if (this.m_dbValue != null) {
            return this.m_dbValue;
        } else {
            throw new IllegalArgumentException("getDbValue was called for FUTURE");
        }
    }
    
    
}
