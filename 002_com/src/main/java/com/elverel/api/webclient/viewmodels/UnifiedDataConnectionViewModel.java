/*
 * Wraps one unified data connection for the web client. Id, owner, type and the hierarchical flag
 * are read live from the wrapped connection. The two constructor flags are fixed. The display
 * name, the two detail view models and the two remaining flags stay null or false until their
 * setters run, so callers must set them before the object is read or serialized.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;

public class UnifiedDataConnectionViewModel
{
    final IUnifiedDataConnection m_unifiedDataConnection;
    final boolean m_isConnectionTypeEditable;
    final boolean m_isConnectionOAuth;
    
    /**
     * Optional parts that are filled in after construction; each keeps its default null or false
     * when no setter is called.
     */
    DatasourceConnectionDetailViewModel m_datasourceConnectionDetails;
    PublishedDatasourceViewModel m_publishedDatasourceDetails;
    String m_connectionTypeDisplayName;
    boolean m_isTestingConnectionAllowed;
    boolean m_isUsingRemoteQueryAgent;
    
    public UnifiedDataConnectionViewModel(IUnifiedDataConnection unifiedDataConnection, boolean isConnectionTypeEditable, boolean isConnectionOAuth)
    {
        m_unifiedDataConnection = unifiedDataConnection;
        m_isConnectionTypeEditable = isConnectionTypeEditable;
        m_isConnectionOAuth = isConnectionOAuth;
    }

    /**
     * Kept out of Jackson output, so only the flattened getters are serialized and the domain
     * object itself is not.
     */
    @JsonIgnore
    public IUnifiedDataConnection getUnifiedDataConnection()
    {
        return m_unifiedDataConnection;
    }
    
    public void setDatasourceConnectionDetails(DatasourceConnectionDetailViewModel connectionDetails)
    {
        this.m_datasourceConnectionDetails = connectionDetails;
    }
    
    /**
     * The setter name differs from its getter, getPublishedDatasourceDetails, but both use the
     * same field.
     */
    public void setDatasourceDetails(PublishedDatasourceViewModel datasourceDetails)
    {
        this.m_publishedDatasourceDetails = datasourceDetails;
    }
    
    public void setIsTestingConnectionAllowed(boolean isTestingConnectionAllowed)
    {
        this.m_isTestingConnectionAllowed = isTestingConnectionAllowed;
    }
    
    public void setIsUsingRemoteQueryAgent(boolean isUsingRemoteQueryAgent)
    {
        this.m_isUsingRemoteQueryAgent = isUsingRemoteQueryAgent;
    }

    /**
     * The numeric id is returned as text, e.g. 42 becomes "42"; getOwnerId converts the owner id
     * the same way.
     */
    public String getId()
    {
        return Integer.toString(m_unifiedDataConnection.getId());
    }

    public String getOwnerId()
    {
        return Integer.toString(m_unifiedDataConnection.getOwnerId());
    }
    
    public String getConnectionType()
    {
        return m_unifiedDataConnection.getDatasourceType();
    }
    
    public boolean getIsHierarchical()
    {
        return m_unifiedDataConnection.isHierarchical();
    }
    
    public void setConnectionTypeDisplayName(String displayName)
    {
        m_connectionTypeDisplayName = displayName;
    }
    
    public String getConnectionTypeDisplayName()
    {
        return m_connectionTypeDisplayName;
    }
    
    /**
     * Returns null unless setDatasourceConnectionDetails was called; the getter and setter names
     * do not match.
     */
    public DatasourceConnectionDetailViewModel getConnectionDetails()
    {
        return m_datasourceConnectionDetails;
    }
    
    public PublishedDatasourceViewModel getPublishedDatasourceDetails()
    {
        return m_publishedDatasourceDetails;
    }

    public boolean isConnectionTypeEditable()
    {
        return m_isConnectionTypeEditable;
    }
    
    public boolean isConnectionOAuth()
    {
        return m_isConnectionOAuth;
    }
    
    public boolean isTestingConnectionAllowed()
    {
        return m_isTestingConnectionAllowed;
    }

	public boolean isUsingRemoteQueryAgent() {
		return m_isUsingRemoteQueryAgent;
	}
}
