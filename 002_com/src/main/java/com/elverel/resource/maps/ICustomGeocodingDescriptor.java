/*
 * Exposes getters for a custom geocoding entry's id, site, resource type, SOS id and size.
 */
package com.elverel.resource.maps;

import com.elverel.resource.usage.ResourceType;

public interface ICustomGeocodingDescriptor
{
    Integer getId();

    Integer getSiteId();

    ResourceType getResourceType();

    String getSosId();

    Long getSize();
}
