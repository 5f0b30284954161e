/*
 * Immutable holder of four values that are set once in the constructor and read back by getters.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.auth.SiteUserAuthSetting;

/**
 * Where a user who signs in through site SAML belongs: the site and how it authenticates.
 */
public class SiteSamlLoginParams {
    private final String m_siteName;
    private final String m_siteLuid;
    private final SiteUserAuthSetting m_authSetting;
    private final String m_urlNamespace;

    /**
     * Stores the arguments as given, without null checks. siteName, siteLuid and urlNamespace are
     * all strings, so callers must keep this argument order.
     */
    public SiteSamlLoginParams(String siteName, String siteLuid, SiteUserAuthSetting authSetting, String urlNamespace) {
        m_siteName = siteName;
        m_siteLuid = siteLuid;
        m_authSetting = authSetting;
        m_urlNamespace = urlNamespace;
    }

    public String getSiteName() {
        return m_siteName;
    }

    public String getSiteLuid() {
        return m_siteLuid;
    }

    public SiteUserAuthSetting getAuthSetting() {
        return m_authSetting;
    }

    public String getUrlNamespace() {
        return m_urlNamespace;
    }
}
