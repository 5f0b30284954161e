/*
 * Mutable bean holding the language, locale, site id, site repository URL, feature flag map and
 * AskDataMode for a dashboard extension config. Each field stays unset, null or 0 for the site id,
 * until its setter runs, and setters may be called in any order.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.site.AskDataMode;

import java.util.Map;

public class AskDataDashboardExtensionConfigViewModel
{
    private String m_language;
    private String m_locale;
    private int m_siteId;
    private String m_siteRepositoryURL;
    private Map<String, Boolean> m_featureFlags;
    private AskDataMode m_askDataMode;

    public AskDataDashboardExtensionConfigViewModel()
    {}

    public void setLanguage(String language)
    {
        m_language = language;
    }
    
    public String getLanguage()
    {
        return m_language;
    }

    public void setLocale(String locale)
    {
        m_locale = locale;
    }

    public String getLocale()
    {
        return m_locale;
    }

    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }
    
    public int getSiteId()
    {
        return m_siteId;
    }

    /**
     * The setter's name ends in "Url" while the getter's ends in "URL"; both read and write the
     * same field.
     */
    public void setSiteRepositoryUrl(String siteRepositoryUrl)
    {
        m_siteRepositoryURL = siteRepositoryUrl;
    }

    public String getSiteRepositoryURL()
    {
        return m_siteRepositoryURL;
    }

    /**
     * The map is kept as passed, not copied, and getFeatureFlags returns that same map, so changes
     * by either side show through.
     */
    public void setFeatureFlags(Map<String, Boolean> featureFlags)
    {
        m_featureFlags = featureFlags;
    }

    public Map<String, Boolean> getFeatureFlags()
    {
        return m_featureFlags;
    }
    
    public void setAskDataMode(AskDataMode mode)
    {
        m_askDataMode = mode;
    }
    
    public AskDataMode getAskDataMode()
    {
        return m_askDataMode;
    }
}
