/*
 * Identifies a site by its pod name and server site LUID. Both values come from the constructor
 * and can later be replaced through the setters.
 */
package com.elverel.domain.online.subscription;

public class ServerSiteIdentifier
{
    private String m_podName;
    private String m_serverSiteLuid;

    /**
     * Stores both values as given, nulls included.
     */
    public ServerSiteIdentifier(String podName, String serverSiteLuid)
    {
        m_podName = podName;
        m_serverSiteLuid = serverSiteLuid;
    }

    public String getPodName()
    {
        return m_podName;
    }

    public void setPodName(String podName)
    {
        m_podName = podName;
    }

    public String getServerSiteLuid()
    {
        return m_serverSiteLuid;
    }

    public void setServerSiteLuid(String serverSiteLuid)
    {
        m_serverSiteLuid = serverSiteLuid;
    }
}
