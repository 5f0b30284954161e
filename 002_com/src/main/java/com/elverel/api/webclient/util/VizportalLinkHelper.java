/*
 * Builds server-relative link strings for downloads, thumbnails, client pages and version history
 * by filling fixed String.format templates with the caller's site prefix or namespace, repository
 * URLs, ids and version numbers. Every member is static and the only state is the constant
 * templates and one shared Guava map joiner, so calls need no order. Values go in as given, with
 * no URL encoding, and a null string argument is rendered by String.format as the text "null".
 */
package com.elverel.api.webclient.util;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.Map;

public final class VizportalLinkHelper
{
    /**
     * Private so the helper is never instantiated.
     */
    private VizportalLinkHelper() {} 
    
    //Server internal URLs
    private static final String WEB_CLIENT_REST_API_BASE_URL = "/vizportal/api/rest/v1/";

    /**
     * Download templates put the site prefix verbatim before the path, e.g. prefix "/p" and
     * repository URL "Q1" give "/p/workbooks/Q1.twb", while an empty prefix gives
     * "/workbooks/Q1.twb".
     */
    private static final String DOWNLOAD_WORKBOOK_URL_TEMPLATE = "%s/workbooks/%s.twb";
    private static final String DOWNLOAD_DATASOURCE_URL_TEMPLATE = "%s/datasources/%s.tds";
    private static final String DOWNLOAD_FLOW_URL_TEMPLATE = "%s/flows/%s.%s";
    private static final String DOWNLOAD_FLOW_DRAFT_URL_TEMPLATE = "%s/flows/drafts/%s.%s";
    /**
     * The %d slot takes the update time in epoch milliseconds as a long.
     */
    private static final String DOWNLOAD_FLOW_GRAPH_IMAGE_TEMPLATE = "%s/flows/%s/flowGraphImage.png?%d";
    private static final String FLOW_VERSION_DOWNLOAD_URL_TEMPLATE = "%s/flows/history/%s_%d.%s";
    /**
     * Thumbnail templates hang off the fixed REST base path and take no site prefix; %d needs an
     * int id.
     */
    private static final String WORKBOOK_THUMBNAIL_URL_TEMPLATE = WEB_CLIENT_REST_API_BASE_URL + "workbooks/%d/thumbnail?%s";
    private static final String VIEW_THUMBNAIL_URL_TEMPLATE = WEB_CLIENT_REST_API_BASE_URL + "views/%d/thumbnail?%s";
    private static final String NEW_WORKBOOK_FROM_DATASOURCE_URL_TEMPLATE = "%s/authoringNewWorkbook/%s";

    //Client page URLs
    private static final String WORKBOOK_PAGE_URL_TEMPLATE = "/#%s/workbooks/%d/views";
    private static final String WORKBOOK_VIEW_PAGE_URL_TEMPLATE = "%s/views/%s/%s";

    private static final String DATASOURCE_DETAIL_PAGE_URL_TEMPLATE = "/#%s/datasources/%d/details";

    /**
     * Preview paths are relative, with no leading slash and no site part.
     */
    private static final String WORKBOOK_VERSION_PREVIEW_WITH_SHEET_URL_TEMPLATE = "workbooks/%s/%s/history/%d";
    private static final String WORKBOOK_VERSION_PREVIEW_WITHOUT_SHEET_URL_TEMPLATE = "workbooks/%s/history/%d";
    private static final String WORKBOOK_VERSION_DOWNLOAD_URL_TEMPLATE = "%s/workbooks/history/%s_%d.twb";

    private static final String DATASOURCE_VERSION_DOWNLOAD_URL_TEMPLATE = "%s/datasources/history/%s_%d.tds";

    /**
     * Guava joiners are immutable, so one shared instance serves every call.
     */
    private static final Joiner.MapJoiner JOINER = Joiner.on("&").withKeyValueSeparator("=");

    public static String getDownloadWorkbookUrl(final String repositoryUrl, final String siteUrlPrefix)
    {
        // The parameters arrive as repository URL then prefix, but the prefix is written first.
        return String.format(DOWNLOAD_WORKBOOK_URL_TEMPLATE, siteUrlPrefix, repositoryUrl);
    }
    
    public static String getDownloadFlowUrl(final String flowUUID, final String siteUrlPrefix, final String flowFileType) {
        return String.format(DOWNLOAD_FLOW_URL_TEMPLATE, siteUrlPrefix, flowUUID, flowFileType);
    }

    public static String getDownloadFlowDraftUrl(final String draftLuid, final String siteUrlPrefix, final String flowFileType) {
        return String.format(DOWNLOAD_FLOW_DRAFT_URL_TEMPLATE, siteUrlPrefix, draftLuid, flowFileType);
    }
    
    public static String getDownloadFlowGraphImageUrl(final String flowId, final String siteUrlPrefix, final Date updatedAt) {
        // updatedAt must be non-null; its milliseconds form the query string, so the URL differs
        // for each update time.
        return String.format(DOWNLOAD_FLOW_GRAPH_IMAGE_TEMPLATE, siteUrlPrefix, flowId, updatedAt.getTime());
    }

    public static String getDownloadDatasourceUrl(final String repositoryUrl, final String siteUrlPrefix)
    {
        return String.format(DOWNLOAD_DATASOURCE_URL_TEMPLATE, siteUrlPrefix, repositoryUrl);
    }
    
    public static String getWorkbookPageUrl(final int workbookId, final String siteUrlNamespace)
    {
        // An empty namespace drops the site part: id 42 gives "/#/workbooks/42/views", namespace
        // "acme" gives "/#/site/acme/workbooks/42/views"; a null namespace throws here.
        String siteSegments = siteUrlNamespace.isEmpty() ? "" : "/site/" + siteUrlNamespace;
        return String.format(WORKBOOK_PAGE_URL_TEMPLATE, siteSegments, workbookId);
    }

    public static String getWorkbookViewPageUrl(final String sitePrefix, final String workbookRepositoryUrl, final String viewSheetId)
    {
        return String.format(WORKBOOK_VIEW_PAGE_URL_TEMPLATE, sitePrefix, workbookRepositoryUrl, viewSheetId);
    }

    public static String getDatasourceDetailsPageUrl(final int unifiedDataConnectionId, final String siteUrlNamespace)
    {
        // Same site rule as the workbook page, e.g. id 7 and "acme" give
        // "/#/site/acme/datasources/7/details".
        String siteSegments = siteUrlNamespace.isEmpty() ? "" : "/site/" + siteUrlNamespace;
        return String.format(DATASOURCE_DETAIL_PAGE_URL_TEMPLATE, siteSegments, unifiedDataConnectionId);
    }

    public static String getWorkbookThumbnailUrl(final int workbookId, final String thumbnailId)
    {
        // thumbnailId is placed after the '?' unencoded, e.g. 5 and "t1" give
        // "/vizportal/api/rest/v1/workbooks/5/thumbnail?t1".
        return String.format(WORKBOOK_THUMBNAIL_URL_TEMPLATE, workbookId, thumbnailId);
    }

    public static String getViewThumbnailUrl(final int viewId, final String thumbnailId)
    {
        return String.format(VIEW_THUMBNAIL_URL_TEMPLATE, viewId, thumbnailId);
    }

    public static String getNewWorkbookFromDatasourceUrl(final String sitePrefix, final String datasourceRepositoryUrl)
    {
        return String.format(NEW_WORKBOOK_FROM_DATASOURCE_URL_TEMPLATE, sitePrefix, datasourceRepositoryUrl);
    }

    public static String getQueryString(final Map<String, String> queryParams)
    {
        // Entries join in the map's iteration order, e.g. {a=1, b=2} gives "a=1&b=2"; an empty map
        // gives "", and Guava's joiner throws on a null key or value.
        return JOINER.join(queryParams);
    }
    
    public static String getWorkbookVersionPreviewUrl(final String workbookRepoUrl, final String viewSheetId, final int versionNumber)
	{
    	String previewUrl;
        // A null or empty sheet id picks the shorter form: repository "Q1", version 3 gives
        // "workbooks/Q1/history/3", and sheet "S" gives "workbooks/Q1/S/history/3".
        if (Strings.isNullOrEmpty(viewSheetId))
        {
            previewUrl = String.format(WORKBOOK_VERSION_PREVIEW_WITHOUT_SHEET_URL_TEMPLATE, workbookRepoUrl, versionNumber);
        }
        else
        {
            previewUrl = String.format(WORKBOOK_VERSION_PREVIEW_WITH_SHEET_URL_TEMPLATE, workbookRepoUrl, viewSheetId, versionNumber);
        }
        return previewUrl;
    }
    
    public static String getWorkbookVersionDownloadUrl(final String sitePrefix, final String workbookRepoUrl, final int versionNumber) {
		// Repository URL and version join with an underscore, e.g. "/p", "Q1", 3 give
		// "/p/workbooks/history/Q1_3.twb".
		return String.format(WORKBOOK_VERSION_DOWNLOAD_URL_TEMPLATE, sitePrefix, workbookRepoUrl, versionNumber);
	}
    
    public static String getDatasourceVersionDownloadUrl(final String sitePrefix, final String datasourceRepoUrl, final int versionNumber) {
        return String.format(DATASOURCE_VERSION_DOWNLOAD_URL_TEMPLATE, sitePrefix, datasourceRepoUrl, versionNumber);
    }

    public static String getFlowVersionDownloadUrl(final String sitePrefix, final String flowLuid, final int versionNumber, final String flowFileType) {
        // The file type supplies the extension, e.g. "/p", "f9", 2, "tfl" give
        // "/p/flows/history/f9_2.tfl".
        return String.format(FLOW_VERSION_DOWNLOAD_URL_TEMPLATE, sitePrefix, flowLuid, versionNumber, flowFileType);
    }

}
