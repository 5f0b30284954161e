package com.elverel.web.utils;

import com.elverel.utils.EncodingUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Site parts of server paths: a site other than the default one is addressed as "/t/{namespace}".
 */
public final class RedirectUrlUtils
{
    private static final Pattern SITE_PATTERN = Pattern.compile("/t/([^/?#]+)");

    private RedirectUrlUtils()
    {
    }

    /** The path under the site: "/t/{namespace}/path", or the path itself for the default site. */
    public static String prefix(String siteNamespace, String path)
    {
        if (siteNamespace == null || siteNamespace.isEmpty())
        {
            return path;
        }
        return "/t/" + siteNamespace + (path.startsWith("/") ? path : "/" + path);
    }

    /** The namespace of the site the URL is in, "" for the default site. */
    public static String parseSiteNamespace(String url)
    {
        String site = extractSiteNameFromFullUrl(url, SITE_PATTERN);
        return site == null ? "" : site;
    }

    /** The first group the pattern finds in the URL, decoded; null when it finds none. */
    public static String extractSiteNameFromFullUrl(String url, Pattern pattern)
    {
        if (url == null)
        {
            return null;
        }
        Matcher matcher = pattern.matcher(url);
        return matcher.find() ? EncodingUtils.urlDecode(matcher.group(1)) : null;
    }

    /**
     * Adds "siteUrlName={site}" to the URL when the route id is in a site; the pattern's last group
     * is the site's namespace.
     */
    public static String appendSiteUrlNameFromRouteID(String url, String routeId, Pattern pattern)
    {
        if (routeId == null)
        {
            return url;
        }
        Matcher matcher = pattern.matcher(routeId);
        if (!matcher.matches() || matcher.groupCount() == 0)
        {
            return url;
        }
        String site = matcher.group(matcher.groupCount());
        if (site == null || site.isEmpty())
        {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "siteUrlName=" + EncodingUtils.urlEncode(site);
    }
}
