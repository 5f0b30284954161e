/*
 * Builds the REST path to a flow's thumbnail, or returns null.
 */
package com.elverel.api.webclient.util;

import java.util.Date;

public class LinkHelper {

    private static final String WEB_CLIENT_REST_API_BASE_URL = "/vizportal/api/rest/v1/";
    private static final String FLOW_THUMBNAIL_URL_TEMPLATE = WEB_CLIENT_REST_API_BASE_URL + "flows/%d/thumbnail?%d";

    public static String getFlowThumbnailUrl(Integer flowId, boolean hasThumbnail, Date ifModifiedSinceDate, boolean flowThumbnailsEnabled) {
        // A disabled thumbnail feature returns null even when the flow has a thumbnail.
        if (!flowThumbnailsEnabled) return null;
        if (hasThumbnail) {
            // The date's milliseconds become the query string, so flow 7 at time 1000 gives
            // .../flows/7/thumbnail?1000.
            return String.format(FLOW_THUMBNAIL_URL_TEMPLATE, flowId, ifModifiedSinceDate.getTime());
        }
        return null;
    }
}
