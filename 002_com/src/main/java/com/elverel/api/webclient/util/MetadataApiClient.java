/*
 * Fetches database or table nodes for a list of luids from the Metadata API through a catalog
 * client that is built on first use. getContentsFromMetadataApi splits the luids into pages of at
 * most 1000, sends each page with the user's session headers and joins the returned nodes. When a
 * query throws, it is retried once on a freshly created client. That client is shared state,
 * reached only through a synchronized getter. Any failure while paging is logged and gives an
 * empty response, not partial results.
 */
package com.elverel.api.webclient.util;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.catalog.CatalogApolloClient;
import com.elverel.catalog.GetDatabasesForCRASSByLuidsQueryResponse;
import com.elverel.catalog.GetTablesForCRASSByLuidsQueryResponse;
import com.elverel.datacatalogclient.DataCatalogClientFactory;
import com.elverel.datacatalogclient.DataCatalogClientFactoryException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@ApiRegistry(teamAlias = "connectto")
@Component
public class MetadataApiClient {
    private final Logger m_logger = LoggerFactory.getLogger(MetadataApiClient.class);

    /**
     * Page size cap. For example, 2500 luids go out as pages of 1000, 1000 and 500.
     */
    private final int m_metadataApiPageMaxLimit = 1000;

    /**
     * Name of the header that carries the user's session token.
     */
    private final String m_authHeaderName = "X-Tableau-Auth";

    /**
     * Built on first use and replaced on retry. It is read and written only inside the
     * synchronized getter.
     */
    private CatalogApolloClient m_catalogApolloClient;

    private DataCatalogClientFactory m_dataCatalogClientFactory;

    @Autowired
    public MetadataApiClient(DataCatalogClientFactory dataCatalogClientFactory) {
        m_dataCatalogClientFactory = dataCatalogClientFactory;
    }

    /**
     * T is unchecked, so the caller must choose the node type that matches contentType.
     */
    public <T> MetadataApiResponse<T> getContentsFromMetadataApi(IAuthenticatedUser user, List<String> luids, ContentType contentType) {
        List<T> contents = new ArrayList<>();

        int userId = user.getUserId();
        int siteId = user.getSiteId();

        try {
            Map<String, String> headers = getMetadataApiHeaders(user);
            int startIndex = 0;
            int pageNum = 0;
            // An empty luid list skips the loop, so no query is sent and the result is empty.
            while (startIndex < luids.size()) {
                int remainingSizeToFetch = luids.size() - startIndex;
                int endIndex = luids.size();
                if (remainingSizeToFetch > m_metadataApiPageMaxLimit) {
                    endIndex = startIndex + m_metadataApiPageMaxLimit;
                }
                // subList is a view of the caller's list, so that list must not change size while
                // paging runs.
                List<String> luidsToFetch = luids.subList(startIndex, endIndex);
                startIndex = endIndex;

                MetadataApiResponse<T> pageResult = getPageResult(headers, luidsToFetch, contentType, userId, siteId);
                // For any type other than DATABASE or TABLE, getPageResult returns null, this line
                // throws, and the catch turns the whole call into an empty result.
                contents.addAll(pageResult.getNodes());

                m_logger.info(String.format("Successfully retrieved %d %s from Metadata API. Page index: %d. Total size: %d. Remaining size: %d. UserId: %d. SiteId: %d",
                        pageResult.getNodes().size(), contentType, pageNum, luids.size(), luids.size() - startIndex, userId, siteId));

                pageNum++;
            }
            return new MetadataApiResponse<>(contents);
        } catch (Exception ex) {
            m_logger.error(String.format("Failed to get %s from Metadata API. Count to fetch: %d. UserId: %d. SiteId: %d", contentType, luids.size(), userId, siteId), ex);
            // Nodes from pages already fetched are dropped, so callers cannot tell a failure apart
            // from no matches.
            return new MetadataApiResponse<>(Collections.emptyList());
        }
    }

    private <T> MetadataApiResponse<T> getPageResult(Map<String, String> headers, List<String> luidsToFetch, ContentType contentType, int userId, int siteId) throws Exception {
        if (contentType != ContentType.DATABASE && contentType != ContentType.TABLE) {
            m_logger.error(String.format("%s type is not supported in Metadata API. UserId: %d. SiteId: %d", contentType, userId, siteId));
            return null;
        }

        List<T> nodesInCurPage = new ArrayList<>();
        // A null client from the factory gives an empty page. A factory exception propagates to
        // the caller's catch.
        if (getCatalogApolloClient(false) == null) {
            return new MetadataApiResponse<T>(nodesInCurPage);
        }

        if (contentType == ContentType.DATABASE) {
            GetDatabasesForCRASSByLuidsQueryResponse response = getDatabasesByLuids(headers, luidsToFetch, userId, siteId);
            if (response != null) {
                // The cast is unchecked. A null response leaves the page empty.
                nodesInCurPage = (List<T>) response.getDatabasesConnection().nodes();
            }
        } else {
            GetTablesForCRASSByLuidsQueryResponse response = getTablesByLuids(headers, luidsToFetch, userId, siteId);
            if (response != null) {
                nodesInCurPage = (List<T>) response.getDatabaseTablesConnection().nodes();
            }
        }
        return new MetadataApiResponse<T>(nodesInCurPage);
    }

    private GetDatabasesForCRASSByLuidsQueryResponse getDatabasesByLuids(Map<String, String> headers, List<String> luidsToFetch, int userId, int siteId) throws Exception {
        GetDatabasesForCRASSByLuidsQueryResponse response = null;
        try {
            response = getCatalogApolloClient(false).getDatabasesForCRASSByLuids(headers, luidsToFetch);
        } catch (Exception ex) {
            m_logger.error("Failed to get databases from Catalog Client. UserId: {}. SiteId: {}. Retrying..",
                    userId, siteId, ex);
            // The single retry uses a recreated client. A second failure propagates and ends the
            // whole fetch with an empty result.
            response = getCatalogApolloClient(true).getDatabasesForCRASSByLuids(headers, luidsToFetch);
        }
        return response;
    }

    private GetTablesForCRASSByLuidsQueryResponse getTablesByLuids(Map<String, String> headers, List<String> luidsToFetch, int userId, int siteId) throws Exception {
        GetTablesForCRASSByLuidsQueryResponse response = null;
        try {
            response = getCatalogApolloClient(false).getTablesForCRASSByLuids(headers, luidsToFetch);
        } catch (Exception ex) {
            m_logger.error("Failed to get tables from Catalog Client. UserId: {}. SiteId: {}. Retrying..",
                    userId, siteId, ex);
            response = getCatalogApolloClient(true).getTablesForCRASSByLuids(headers, luidsToFetch);
        }
        return response;
    }

    private Map<String, String> getMetadataApiHeaders(IAuthenticatedUser user) {
        // The session token, user id and site id are sent as headers on every page.
        String sessionId = user.getSession().getSessionToken();

        Map<String, String> headers = new HashMap<>();
        headers.put(m_authHeaderName, sessionId);
        headers.put("user-id", Integer.toString(user.getUserId()));
        headers.put("site-id", Integer.toString(user.getSiteId()));
        return headers;
    }

    /**
     * Lazily creates the CatalogApolloClient on first use. The existing object is returned unless recreate is true,
     * in which case a new client is created.
     * @return a client for making SSL requests to the Metadata API
     * @throws DataCatalogClientFactoryException
     *             When it can't load the certificates or keystore passed as parameter
     */
    private synchronized CatalogApolloClient getCatalogApolloClient(boolean recreate) throws DataCatalogClientFactoryException {
      // Recreating replaces the shared client for all callers, not only the one retrying. The
      // synchronized check-then-create stops two threads from each building a client.
      if (m_catalogApolloClient == null || recreate) {
        m_catalogApolloClient = m_dataCatalogClientFactory.createCatalogApolloClient(DataCatalogClientConstants.VIZPORTAL_CERT,
                DataCatalogClientConstants.VIZPORTAL_KEY_FILE, DataCatalogClientConstants.VIZPORTAL_KEY_PASSWORD,
                DataCatalogClientConstants.VIZPORTAL_KEY_ALIAS, DataCatalogClientConstants.CLIENT_ID_CRASS);
      }
      return m_catalogApolloClient;
    }

    /**
     * Wraps the fetched nodes. The list is stored as given, without a copy.
     */
    public static class MetadataApiResponse<T> {
        private List<T> m_nodes;

        public MetadataApiResponse(List<T> nodes) {
            m_nodes = nodes;
        }

        public List<T> getNodes() {
            return m_nodes;
        }
    }
}
