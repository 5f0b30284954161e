/*
 * Adapts a hyper database to the custom geocoding descriptor interface, forwarding id, name, size
 * and site id to the wrapped database and always reporting the GeocodingHyper resource type.
 */
package com.elverel.resource.maps;

import com.google.common.base.Preconditions;
import com.elverel.domain.hyper.IHyperDatabase;
import com.elverel.resource.usage.ResourceType;

public class CustomGeocodingHyperDescriptor implements ICustomGeocodingDescriptor
{
    private final IHyperDatabase m_database;

    public CustomGeocodingHyperDescriptor(IHyperDatabase database)
    {
        // Rejecting null here lets every getter below dereference the database without checks.
        Preconditions.checkNotNull(database);
        this.m_database = database;
    }

    @Override
    public Integer getId()
    {
        return this.m_database.getId();
    }

    @Override
    public ResourceType getResourceType()
    {
        return ResourceType.GeocodingHyper;
    }

    @Override
    public String getSosId()
    {
        // The database name is what this descriptor reports as its storage id.
        return this.m_database.getName();
    }

    @Override
    public Long getSize()
    {
        return this.m_database.getSize();
    }

    public Integer getSiteId()
    {
        return this.m_database.getSiteId();
    }

    public IHyperDatabase getHyperDatabase()
    {
        return this.m_database;
    }
}
