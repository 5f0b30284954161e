package com.elverel.api.clientxml.util;

public class LinkHelper {

    private static final String DATASOURCE_OAUTH_PAGE_URL_TEMPLATE = "/%s/embeddedVizAuthentication.html?path=%s&attributes=%s";

    /**
     * The page where the user signs in to the data source, in the given language. The path and the
     * attributes are put into the query string as given, so the caller URL-encodes them, e.g.
     * "en", "" and "%7B...%7D" give /en/embeddedVizAuthentication.html?path=&attributes=%7B...%7D.
     */
    public static String getDatasourceOAuthPageUrl(String language, String path, String encodedAttributes) {
        return String.format(DATASOURCE_OAUTH_PAGE_URL_TEMPLATE, language, path, encodedAttributes);
    }
}
