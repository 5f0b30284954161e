/*
 * Immutable set of three flags: whether the database class can be connected to, and whether the
 * user may connect or download.
 */
package com.elverel.api.webclient.viewmodels;

public class ConnectabilityDetailsViewModel
{
    final boolean m_isConnectableDBClass;
    final boolean m_hasConnectPermission;
    final boolean m_hasDownloadPermission;

    public ConnectabilityDetailsViewModel( boolean isConnectableDBClass,
            boolean hasConnectPermission,
            boolean hasDownloadPermission  )
    {
        m_isConnectableDBClass = isConnectableDBClass;
        m_hasConnectPermission = hasConnectPermission;
        m_hasDownloadPermission = hasDownloadPermission;
    }

    /**
     * The get prefix on an "Is" name gives the property name isConnectableDBClass.
     */
    public boolean getIsConnectableDBClass()
    {
        return m_isConnectableDBClass;
    }

    public boolean getHasConnectPermission()
    {
        return m_hasConnectPermission;
    }

    public boolean getHasDownloadPermission()
    {
        return m_hasDownloadPermission;
    }
}
