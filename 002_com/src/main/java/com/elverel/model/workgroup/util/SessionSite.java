/*
 * Keeps the site of the current request in a per-thread SiteInfo holder, so code running on that
 * thread can read it without passing it along. setSite stores the site and records its name in the
 * logging MDC. The getters return a default such as null, an empty string or false while no site
 * is set. reset and remove clear the state, for instance before a pooled thread handles another
 * request.
 */
package com.elverel.model.workgroup.util;

import com.elverel.domain.site.ISite;

import org.slf4j.MDC;

/**
 * Holds Site related information for the current request.
 */
public final class SessionSite
{
    /**
    * Request state - stores the current site
    */
    private static class SiteInfo
    {
        private ISite m_site;
    }

    /**
     * Because initialValue always supplies a SiteInfo, get() never returns null here, so the
     * getters only need to check m_site. Child threads start with the parent's SiteInfo object.
     */
    private static InheritableThreadLocal<SiteInfo> s_requestState = getThreadLocal();

    /**
    * Creates the thread local request state
    *
    * @return request state
    */
    private static InheritableThreadLocal<SiteInfo> getThreadLocal()
    {
        return new InheritableThreadLocal<SiteInfo>()
        {
            @Override
            protected SiteInfo initialValue()
            {
                return new SiteInfo();
            }
        };
    }

    public static void reset()
    {
        // Puts a fresh, empty holder on the thread, so getSite returns null afterwards.
        s_requestState.set(new SiteInfo());
    }

    /**
    * Removes the request state of the current thread.
    */
    public static void remove()
    {
        // Drops the thread's value entirely; the next get() builds a new SiteInfo through
        // initialValue.
        s_requestState.remove();
    }

    /**
     * Private constructor - prevents construction
     */
    private SessionSite()
    {
    }

    /**
     * Set the current site to be used for this request
     */
    public static void setSite(ISite site)
    {
        s_requestState.get().m_site = site;
        if (null != site)
        {
            // Log lines then carry the key "siteName", set to "-" when the site has no name.
            MDC.put("siteName", site.getName() != null ? site.getName() : "-");
        }
    }

    public static ISite getSite()
    {
        return s_requestState.get().m_site;
    }

    public static Integer getSiteId()
    {
        return (s_requestState.get().m_site != null) ? s_requestState.get().m_site.getId() : null;
    }

    public static String getSiteName()
    {
        return (s_requestState.get().m_site != null) ? s_requestState.get().m_site.getName() : "";
    }

    public static String getSiteNamespace()
    {
        return (s_requestState.get().m_site != null) ? s_requestState.get().m_site.getUrlNamespace() : "";
    }

    public static String getSiteNamespaceUrl()
    {
        if (s_requestState.get().m_site != null)
        {
            String siteName = s_requestState.get().m_site.getUrlNamespace();

            if (!siteName.equals(""))
            {
                // For example, a namespace of "sales" gives "/t/sales", while an empty namespace
                // falls through and returns "".
                return "/t/" + siteName;
            }
        }

        return "";
    }

    public static boolean getSubscriptionsEnabled()
    {
        return (s_requestState.get().m_site != null) ? s_requestState.get().m_site.isSubscriptionsEnabled() : false;
    }

    public static boolean getDataAlertsEnabled()
    {
        return (s_requestState.get().m_site != null) ? s_requestState.get().m_site.isDataAlertsEnabled() : false;
    }

    public static boolean getAuthoringDisabled()
    {
        // Inverts the site's flag, but returns false when no site is set.
        return (s_requestState.get().m_site != null) ? (!s_requestState.get().m_site.isAuthoringEnabled()) : false;
    }
}
