/*
 * Mutable holder of the values the telemetry reporter stamps onto each event; it only stores them.
 */
package com.elverel.telemetry.client;

/** The properties the client adds to every event it reports. */
public class ComputedPropertiesSettings
{
    /**
     * Defaults to the server family, so on-prem-only reports go out unless the family is set to
     * ONLINE.
     */
    private String m_productFamily = ProductFamily.SERVER.toString();
    /**
     * A null version, host name or cluster id is left out of the event JSON.
     */
    private String m_productVersion;
    private String m_hostName;
    /**
     * A null or empty cluster id makes reportEventOnPremOnly drop the event.
     */
    private String m_clusterId;
    private boolean m_preRelease;
    private DeploymentInfo m_deploymentInfo;

    public String getProductFamily()
    {
        return m_productFamily;
    }

    public void setProductFamily(String productFamily)
    {
        m_productFamily = productFamily;
    }

    /**
     * Stores the enum's name, the same string the reporter compares against; a null argument
     * throws NullPointerException.
     */
    public void setProductFamily(ProductFamily productFamily)
    {
        m_productFamily = productFamily.toString();
    }

    public String getProductVersion()
    {
        return m_productVersion;
    }

    public void setProductVersion(String productVersion)
    {
        m_productVersion = productVersion;
    }

    public String getHostName()
    {
        return m_hostName;
    }

    public void setHostName(String hostName)
    {
        m_hostName = hostName;
    }

    public String getClusterId()
    {
        return m_clusterId;
    }

    public void setClusterId(String clusterId)
    {
        m_clusterId = clusterId;
    }

    public boolean isPreRelease()
    {
        return m_preRelease;
    }

    public void setPreRelease(boolean preRelease)
    {
        m_preRelease = preRelease;
    }

    public DeploymentInfo getDeploymentInfo()
    {
        return m_deploymentInfo;
    }

    public void setDeploymentInfo(DeploymentInfo deploymentInfo)
    {
        m_deploymentInfo = deploymentInfo;
    }
}
