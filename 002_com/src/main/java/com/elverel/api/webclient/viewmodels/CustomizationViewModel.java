/*
 * Groups the header, sign-in and compact logos with the server name for display customization.
 * Each logo is a CustomLogoViewModel stored exactly as passed in. Nothing checks for null, so any
 * getter may return null if the caller supplied it, and the object never changes after
 * construction.
 */
package com.elverel.api.webclient.viewmodels;

public class CustomizationViewModel
{
    private final CustomLogoViewModel m_customHeaderLogo;
    private final CustomLogoViewModel m_customSignInLogo;
    private final CustomLogoViewModel m_customCompactLogo;
    private final String m_serverName;

    public CustomizationViewModel( CustomLogoViewModel customHeaderLogo,
                                   CustomLogoViewModel customSignInLogo,
                                   CustomLogoViewModel customCompactLogo,
                                   String serverName )
    {
        m_customHeaderLogo = customHeaderLogo;
        m_customSignInLogo = customSignInLogo;
        m_customCompactLogo = customCompactLogo;
        m_serverName = serverName;
    }

    public CustomLogoViewModel getCustomHeaderLogo()
    {
        return m_customHeaderLogo;
    }

    public CustomLogoViewModel getCustomSignInLogo()
    {
        return m_customSignInLogo;
    }

    public CustomLogoViewModel getCustomCompactLogo()
    {
        return m_customCompactLogo;
    }

    public String getServerName()
    {
        return m_serverName;
    }
}
