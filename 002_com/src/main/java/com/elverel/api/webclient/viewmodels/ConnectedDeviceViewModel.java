/*
 * Describes one connected device: its id, name, last-used time, two datasource counts and a
 * remote-agent flag. The full constructor sets all of these. The three-argument constructor leaves
 * both counts null and the flag false, and the setters can fill them in later.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;

import java.util.Date;

public class ConnectedDeviceViewModel
{
    private final String m_id;
    private final String m_displayName;
    private final Date m_lastUsed;
    private Integer m_connectedDatasourcesCount;
    private boolean m_isRemoteAgent;

    /**
     * Set by the full constructor and its setter, and still returned by its getter alongside the
     * connected count.
     */
    @Deprecated
    private Integer m_syncedDatasourceCount;

    public ConnectedDeviceViewModel( String id, String displayName, Date lastUsed, Integer syncedDatasourceCount, Integer connectedDatasourcesCount, boolean isRemoteAgent )
    {
        m_id = id;
        m_displayName = displayName;
        m_lastUsed = lastUsed;
        m_syncedDatasourceCount = syncedDatasourceCount;
        m_connectedDatasourcesCount = connectedDatasourcesCount;
        m_isRemoteAgent = isRemoteAgent;
    }

    public ConnectedDeviceViewModel( String id, String displayName, Date lastUsed )
    {
        this( id, displayName, lastUsed, null, null, false );
    }

    public String getId()
    {
        return m_id;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    /**
     * Formats the stored date as ISO 8601 on every call.
     */
    public String getLastUsed()
    {
        return TimeFormats.ISO8601.formatDate( m_lastUsed );
    }

    public Integer getSyncedDatasourceCount()
    {
        return m_syncedDatasourceCount;
    }

    /**
     * Takes an int, so once this setter has run the count can no longer be null.
     */
    public void setSyncedDatasourceCount( int syncedDatasourceCount )
    {
        m_syncedDatasourceCount = syncedDatasourceCount;
    }

    public Integer getConnectedDatasourcesCount()
    {
        return m_connectedDatasourcesCount;
    }

    public void setConnectedDatasourcesCount( int connectedDatasourcesCount )
    {
        m_connectedDatasourcesCount = connectedDatasourcesCount;
    }

    public boolean isRemoteAgent()
    {
        return m_isRemoteAgent;
    }

    public void setIsRemoteAgent( boolean isRemoteAgent )
    {
        m_isRemoteAgent = isRemoteAgent;
    }
}
