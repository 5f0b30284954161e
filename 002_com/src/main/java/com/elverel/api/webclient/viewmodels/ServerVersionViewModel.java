/*
 * Holds server version details for the client. The external version string is wrapped in an
 * ExternalVersionViewModel once, in the constructor. Build, bitness, platform and the
 * release-stage flag are stored exactly as given.
 */
package com.elverel.api.webclient.viewmodels;

public class ServerVersionViewModel
{
    ExternalVersionViewModel m_externalVersion;
    String m_build;
    String m_bitness;
    String m_platform;
    boolean m_isReleaseStage;

    public ServerVersionViewModel(final String externalVersion, final String build, final String bitness, final String platform, final boolean isReleaseStage)
    {
        // The wrapper is created eagerly, so each call to getExternalVersion returns the same
        // instance.
        m_externalVersion = new ExternalVersionViewModel(externalVersion);
        m_build = build;
        m_bitness = bitness;
        m_platform = platform;
        m_isReleaseStage = isReleaseStage;
    }

    public ExternalVersionViewModel getExternalVersion()
    {
        return m_externalVersion;
    }

    public String getBuild()
    {
        return m_build;
    }

    public String getBitness()
    {
        return m_bitness;
    }

    public String getPlatform()
    {
        return m_platform;
    }

    /**
     * The get-plus-Is prefix makes the bean property isReleaseStage rather than releaseStage.
     */
    public boolean getIsReleaseStage()
    {
        return m_isReleaseStage;
    }
}
