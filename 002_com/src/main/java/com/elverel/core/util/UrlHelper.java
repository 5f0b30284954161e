/*
 * Builds link strings into the web client, almost all of them from base(), which joins the trimmed
 * prefix, the "/#" fragment marker and the optional site segment, followed by fixed path words and
 * values. Numeric ids are appended as decimal text. String values go through segment(), so a slash
 * or space in them cannot split the path. addQueryParamsToBaseUrl works on any finished URL and
 * adds its parameters inside the fragment when there is one.
 */
package com.elverel.core.util;

import java.util.Map;

import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

import com.google.common.base.Strings;

/**
 * Builds links into the web client. The prefix is the server's base URL ("" for a link relative to
 * the server); the site's URL namespace adds a "/site/{namespace}" segment unless it is empty, the
 * default site. Pages live in the URL fragment: {@code {prefix}/#/site/{namespace}/workbooks/42/views}.
 */
public final class UrlHelper
{
    /** The tabs of a workbook's page. */
    public enum WorkbookTab
    {
        /**
         * Each path is the last segment that getWorkbookUrl(…, tab) appends, e.g. workbook 42 with
         * ExtractRefreshes gives "…/workbooks/42/extractRefreshes".
         */
        Views("views"),
        DataSources("datasources"),
        ExtractRefreshes("extractRefreshes"),
        Subscriptions("subscriptions"),
        History("history");

        private final String m_path;

        WorkbookTab(String path)
        {
            m_path = path;
        }

        public String getPath()
        {
            return m_path;
        }
    }

    /**
     * Domain used for a name with no backslash, so "bob" links to "/user/local/bob".
     */
    private static final String DEFAULT_USER_DOMAIN = "local";

    private UrlHelper()
    {
    }

    public static String getSiteUrl(String urlPrefix, String siteNamespace)
    {
        return base(urlPrefix, siteNamespace) + "/";
    }

    public static String getWorkbookUrl(String urlPrefix, String siteNamespace, int workbookId)
    {
        return base(urlPrefix, siteNamespace) + "/workbooks/" + workbookId;
    }

    public static String getWorkbookUrl(String urlPrefix, String siteNamespace, int workbookId, WorkbookTab tab)
    {
        return getWorkbookUrl(urlPrefix, siteNamespace, workbookId) + "/" + tab.getPath();
    }

    public static String getWorkbookViewsUrl(String urlPrefix, String siteNamespace, int workbookId)
    {
        return getWorkbookUrl(urlPrefix, siteNamespace, workbookId, WorkbookTab.Views);
    }

    public static String getViewUrl(String urlPrefix, String siteNamespace, String sheetId, String workbookRepositoryUrl)
    {
        // The repository URL comes before the sheet id and both are encoded, so "Sales" and "Q1
        // Summary" give "…/views/Sales/Q1%20Summary".
        return base(urlPrefix, siteNamespace) + "/views/" + segment(workbookRepositoryUrl) + "/" + segment(sheetId);
    }

    public static String getCustomizedViewUrl(String urlPrefix, String siteNamespace, String sheetId,
            String workbookRepositoryUrl, String ownerUserName, String customizedViewUrlId)
    {
        return getViewUrl(urlPrefix, siteNamespace, sheetId, workbookRepositoryUrl)
                + "/" + segment(ownerUserName) + "/" + segment(customizedViewUrlId);
    }

    public static String getCustomizedViewUrlWithLuid(String urlPrefix, String siteNamespace, String sheetId,
            String workbookRepositoryUrl, String customizedViewLuid, String customizedViewUrlId)
    {
        return getViewUrl(urlPrefix, siteNamespace, sheetId, workbookRepositoryUrl)
                + "/" + segment(customizedViewLuid) + "/" + segment(customizedViewUrlId);
    }

    public static String getDatasourceUrl(String urlPrefix, String siteNamespace, int datasourceId)
    {
        return base(urlPrefix, siteNamespace) + "/datasources/" + datasourceId;
    }

    public static String getFlowUrl(String urlPrefix, String siteNamespace, int flowId)
    {
        return base(urlPrefix, siteNamespace) + "/flows/" + flowId;
    }

    public static String getProjectUrl(String urlPrefix, String siteNamespace, int projectId)
    {
        return base(urlPrefix, siteNamespace) + "/projects/" + projectId;
    }

    public static String getMetricUrl(String urlPrefix, String siteNamespace, int metricId)
    {
        return base(urlPrefix, siteNamespace) + "/metrics/" + metricId;
    }

    public static String getLensUrl(String urlPrefix, String siteNamespace, int lensId)
    {
        return base(urlPrefix, siteNamespace) + "/lens/" + lensId;
    }

    public static String getCollectionUrl(String urlPrefix, String siteNamespace, String collectionLuid)
    {
        return base(urlPrefix, siteNamespace) + "/collections/" + segment(collectionLuid);
    }

    public static String getPublishedConnectionUrl(String urlPrefix, String siteNamespace, int publishedConnectionId)
    {
        return base(urlPrefix, siteNamespace) + "/connections/" + publishedConnectionId;
    }

    public static String getPublishedConnectionEditorUrl(String urlPrefix, String publishedConnectionLuid)
    {
        // Uses the prefix as given, without base()'s slash trimming, "/#" marker or site segment,
        // so this path lies outside the fragment.
        return Strings.nullToEmpty(urlPrefix) + "/publishedConnectionEditor/" + segment(publishedConnectionLuid);
    }

    /** The user's page; the name is "domain\\user" or a plain user name of the local domain. */
    public static String getUserUrl(String urlPrefix, String siteNamespace, String fullyQualifiedUserName)
    {
        String name = Strings.nullToEmpty(fullyQualifiedUserName);
        // Splits at the first backslash only: "dom\a\b" gives domain "dom" and user "a\b", and
        // "\bob" gives an empty domain and "/user//bob". A null name becomes "" and links to
        // "/user/local/".
        int separator = name.indexOf('\\');
        String domain = separator < 0 ? DEFAULT_USER_DOMAIN : name.substring(0, separator);
        String user = separator < 0 ? name : name.substring(separator + 1);
        return base(urlPrefix, siteNamespace) + "/user/" + segment(domain) + "/" + segment(user);
    }

    public static String getUserSettingUrl(String urlPrefix, String siteNamespace, String fullyQualifiedUserName)
    {
        return getUserUrl(urlPrefix, siteNamespace, fullyQualifiedUserName) + "/settings";
    }

    public static String getUserSubscriptionUrl(String urlPrefix, String siteNamespace, String fullyQualifiedUserName)
    {
        return getUserUrl(urlPrefix, siteNamespace, fullyQualifiedUserName) + "/subscriptions";
    }

    /**
     * Adds the parameters to the URL. Parameters of a link into the web client belong to its
     * fragment, so when the URL has a fragment they are added there.
     */
    public static String addQueryParamsToBaseUrl(String url, Map<String, String> params)
    {
        if (params == null || params.isEmpty())
        {
            return url;
        }
        int hash = url.indexOf('#');
        String head = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? null : url.substring(hash + 1);
        // Parameters go into the fragment whenever a '#' exists, even an empty one ("x#" becomes
        // "x#?a=1"); otherwise they go into the URL itself.
        String target = fragment != null ? fragment : head;

        UriComponentsBuilder builder = UriComponentsBuilder.newInstance();
        for (Map.Entry<String, String> param : params.entrySet())
        {
            builder.queryParam(param.getKey(), param.getValue());
        }
        // The builder holds only these parameters, so getQuery() yields just the encoded pairs in
        // the map's iteration order, e.g. {"q": "a b"} gives "q=a%20b".
        String query = builder.build().encode().getQuery();
        String withParams = target + (target.indexOf('?') < 0 ? "?" : "&") + query;
        return fragment != null ? head + "#" + withParams : withParams;
    }

    private static String base(String urlPrefix, String siteNamespace)
    {
        String prefix = Strings.nullToEmpty(urlPrefix);
        if (prefix.endsWith("/"))
        {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        // A null or empty namespace means the default site and adds nothing; others are encoded,
        // so "a b" becomes "/site/a%20b".
        String site = Strings.isNullOrEmpty(siteNamespace) ? "" : "/site/" + segment(siteNamespace);
        return prefix + "/#" + site;
    }

    private static String segment(String value)
    {
        // Percent-encodes as UTF-8 every character not allowed in a single path segment, '/'
        // included; null becomes "".
        return UriUtils.encodePathSegment(Strings.nullToEmpty(value), "UTF-8");
    }
}
