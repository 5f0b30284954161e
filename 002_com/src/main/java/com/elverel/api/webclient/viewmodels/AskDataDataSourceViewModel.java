/*
 * Wraps a datasource with an availability flag and a unified data connection id, reading name,
 * repository URL and id from the datasource on each call. The unified id is the only field that
 * can change after construction.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.datasources.IDatasource;

public final class AskDataDataSourceViewModel
{
    final IDatasource m_dataSource;
    final Boolean m_availability;
    Integer m_unifiedId;

    public AskDataDataSourceViewModel(final IDatasource dataSource, final Boolean availability, final Integer unifiedId)
    {
        m_dataSource = dataSource;
        m_availability = availability;
        m_unifiedId = unifiedId;
    }

    // Uses -1 as the unified data connection id when none is given.
    public AskDataDataSourceViewModel(final IDatasource dataSource, final Boolean availability)
    {
        this(dataSource, availability, -1);
    }

    public String getName()
    {
        return m_dataSource.getName();
    }

    public String getRepositoryUrl()
    {
        return m_dataSource.getRepositoryUrl();
    }

    public int getId()
    {
        return m_dataSource.getId();
    }
    
    public int getUnifiedDataConnectionId()
    {
        // Unboxes m_unifiedId, so a null id passed to the three-argument constructor throws
        // NullPointerException here.
        return m_unifiedId;
    }
    
    /**
     * Replaces the id set at construction, including the -1 default.
     */
    public void setUnifiedDataConnectionId(int id)
    {
        m_unifiedId = id;
    }

    public Boolean getAskDataAvailability()
    {
        return m_availability;
    }
}
