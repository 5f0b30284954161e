/*
 * Spring component that builds the links placed in site invite emails. Each link starts with the
 * configured canonical URL and the site's namespace, and ends with a redirect_source query
 * parameter that marks the site invite as its origin.
 */
package com.elverel.domain.siteinvitenotifications.emailAttributes;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.site.ISite;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SiteInviteUrl {

    public static final String REDIRECT_SOURCE_URL_KEY = "redirect_source";
    public static final String REDIRECT_SOURCE_URL_VALUE = "recommendations_site_invite";

    public static final String REDIRECT_TO_VIEW = "redirect_to_view";
    public static final String REDIRECT_SOURCE_QUERY_PARAM =
            REDIRECT_SOURCE_URL_KEY + "=" + REDIRECT_SOURCE_URL_VALUE;

    /**
     * Read once at construction and kept final, so every URL from this instance uses the same
     * base.
     */
    private final String m_urlBase;

    @Autowired
    public SiteInviteUrl(IAppConfig app) {
        m_urlBase = app.getString("svcmonitor.notification.smtp.canonical_url");
    }

    public String getEmailUrl(ISite site) {
        return UrlHelper.getSiteUrl(m_urlBase, site.getUrlNamespace()) +
                "?" + REDIRECT_SOURCE_QUERY_PARAM;
    }

    public String getRecommendationsSpaceUrl(ISite site) {
        return UrlHelper.getSiteUrl(m_urlBase, site.getUrlNamespace()) +
                "/recommendations" + "?" + REDIRECT_SOURCE_QUERY_PARAM;
    }

    /**
     * For example, vizId 42 appends
     * /redirect_to_view/42?redirect_source=recommendations_site_invite to the site URL.
     */
    public String getVizUrl(ISite site, int vizId) {
        return UrlHelper.getSiteUrl(m_urlBase, site.getUrlNamespace()) +
                "/" + REDIRECT_TO_VIEW +
                "/" + vizId +
                "?" + REDIRECT_SOURCE_QUERY_PARAM;
    }

}
