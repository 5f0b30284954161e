package com.elverel.sos.interfaces;

import com.elverel.sos.core.SosSiteContext;

/**
 * Site contexts for items that are not isolated to a site.
 */
public final class SiteIsolationHelper {
    private static final ISosSiteContext GLOBAL_SITE_CONTEXT = new SosSiteContext(null, null);

    private SiteIsolationHelper() {
    }

    /** The context of items shared by all sites: it carries neither a site id nor a site LUID. */
    public static ISosSiteContext getGlobalSiteContext() {
        return GLOBAL_SITE_CONTEXT;
    }

    public static boolean isGlobal(ISosSiteContext siteContext) {
        return siteContext == null || (!siteContext.getSiteId().isPresent() && !siteContext.getSiteLuid().isPresent());
    }
}
