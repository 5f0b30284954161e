/*
 * Exposes a domain datasource to REST view models through getters that mostly pass values through.
 * A few values are renamed: the repository URL becomes the content URL and the DB class becomes
 * the type. Others are converted: the server and database names fall back to an empty string when
 * the datasource does not implement them, and the size is reported in megabytes.
 */
package com.elverel.api.rest.impl;

import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.domain.content.datasources.IDatasource;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

public class RestApiDatasourceAdapter
{
    private IDatasource m_datasource;

    public RestApiDatasourceAdapter(IDatasource datasource)
    {
        m_datasource = datasource;
    }

    public static RestApiDatasourceAdapter adaptDatasource(IDatasource datasource)
    {
        return new RestApiDatasourceAdapter(datasource);
    }

    /**
     * Returns the wrapped domain object itself, for callers that need more than the adapter
     * exposes.
     */
    public IDatasource getDatasource()
    {
        return m_datasource;
    }

    public String getId()
    {
        return m_datasource.getLuid();
    }

    public String getName()
    {
        return m_datasource.getName();
    }

    public String getDescription()
    {
        return m_datasource.getDescription();
    }

    public String getContentUrl()
    {
        return m_datasource.getRepositoryUrl();
    }

    public String getType()
    {
        return m_datasource.getDBClass();
    }

    public Date getCreatedAt()
    {
        return m_datasource.getCreatedAt();
    }

    public Date getUpdatedAt()
    {
        return m_datasource.getUpdatedAt();
    }

    public boolean getIsCertified()
    {
        return m_datasource.getIsCertified();
    }

    /**
     * A datasource that throws NotImplementedException reports an empty server name; any other
     * exception propagates.
     */
    public String getServerName()
    {
        try
        {
            return m_datasource.getServerName();
        }
        catch (NotImplementedException e)
        {
            return "";
        }
    }

    /**
     * Same fallback as getServerName: NotImplementedException gives an empty string.
     */
    public String getDatabaseName()
    {
        try
        {
            return m_datasource.getDatabaseName();
        }
        catch (NotImplementedException e)
        {
            return "";
        }
    }

    public boolean getHasExtracts()
    {
        return m_datasource.hasRefreshableExtract();
    }

    public boolean getHasAlert()
    {
        return m_datasource.hasAlert();
    }

    /**
     * Bytes are converted to megabytes by RestApiUtils, then narrowed with intValue, so any
     * fraction is dropped before the value is widened to long.
     */
    public long getSize()
    {
        return RestApiUtils.convertBytesToMB(m_datasource.getSize()).intValue();
    }

    public Boolean getIsPublished()
    {
        return m_datasource.isPublished();
    }

    public long getConnectedWorkbooksCount()
    {
        return m_datasource.getConnectedWorkbooksCount();
    }

    public long getFavoritesTotal()
    {
        return m_datasource.getFavoritesTotal();
    }

    public Collection<String> getTags()
    {
        return m_datasource.getTags();
    }

    public String getCertificationNote()
    {
        return m_datasource.getCertificationNote();
    }
}
