/*
 * Fetches downstream datasource and workbook counts for database or table luids from a catalog
 * client, in pages of at most 1000 luids, and merges them into one MetadataApiResponse keyed by
 * luid. getContentsFromMetadataApi drives the paging, updatePageResult picks the query by content
 * type, and the two query methods retry once with a freshly built client. One lazily created
 * catalog client is shared by every caller and replaced through a synchronized getter after a
 * failed call. Query and client failures are logged rather than thrown, so callers get whatever
 * pages were merged before the failure.
 */
package com.elverel.domain.content;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.catalog.CatalogApolloClient;
import com.elverel.catalog.GetDownstreamCountsForCRASSDatabasesQuery;
import com.elverel.catalog.GetDownstreamCountsForCRASSTablesQuery;
import com.elverel.datacatalogclient.DataCatalogClientFactory;
import com.elverel.datacatalogclient.DataCatalogClientFactoryException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ApiRegistry(teamAlias = "Elektra")
public class CatalogMetadataApiClient {

    private final Logger m_logger = LoggerFactory.getLogger(CatalogMetadataApiClient.class);
    /**
     * Page size cap; for example 2500 luids are sent as the slices [0,1000), [1000,2000) and
     * [2000,2500).
     */
    private final int m_metadataApiPageMaxLimit = 1000;

    /**
     * Not set by the constructor: it is created on first use and replaced after a failed query,
     * and is read and written only through the synchronized getCatalogApolloClient.
     */
    private CatalogApolloClient m_catalogApolloClient;
    private DataCatalogClientFactory m_dataCatalogClientFactory;

    @Autowired
    public CatalogMetadataApiClient(DataCatalogClientFactory dataCatalogClientFactory){
        this.m_dataCatalogClientFactory = dataCatalogClientFactory;
    }

    /**
     * Any exception inside the loop, including one from the retry or from the client factory, ends
     * paging and returns the pages already merged. An empty luid list skips the loop and returns
     * an empty response.
     */
    public MetadataApiResponse getContentsFromMetadataApi(IAuthenticatedUser user, List<String> luids, ContentType contentType) {
        int userId = user.getUserId();
        int siteId = user.getSiteId();
        m_logger.info("Calling Metadata API, UserId: {}, SiteId: {}, {} Luids: {}", userId, siteId, contentType, luids);
        MetadataApiResponse result = new MetadataApiResponse();
        try{
            Map<String, String> headers = getMetadataApiHeaders(user);
            int startIndex = 0;
            int pageNum = 0;
            while(startIndex < luids.size()) {
                int remainingSizeToFetch = luids.size() - startIndex;
                int endIndex = luids.size();
                if (remainingSizeToFetch > m_metadataApiPageMaxLimit) {
                    endIndex = startIndex + m_metadataApiPageMaxLimit;
                }
                // subList is a view backed by luids, so the caller's list must not be structurally
                // changed while this call runs.
                List<String> luidsToFetch = luids.subList(startIndex, endIndex);
                // startIndex moves past this page before the query, so the remaining-size values
                // logged below already exclude it.
                startIndex = endIndex;
                updatePageResult(headers, result, luidsToFetch, contentType, userId, siteId);
                // getSize counts entries merged over all pages so far, not only the entries from
                // this page.
                if(result.getSize() == 0) {
                    m_logger.info("Miss: No {} in Metadata API response. Luids {}. Page index: {}. Total size: {}. Remaining size: {}. UserId: {}. SiteId: {}",
                            contentType, luids, pageNum, luids.size(), luids.size() - startIndex, userId, siteId
                    );
                }
                else{
                    m_logger.info("Hit: Successfully retrieved downstream counts for {} {} from Metadata API. Page index: {}. Total size: {}. Remaining size: {}. UserId: {}. SiteId: {}",
                            result.getSize() == 1? result.getLuids().iterator().next(): result.getSize(),
                            contentType, pageNum, luids.size(),
                            luids.size() - startIndex, userId, siteId
                    );
                }
                pageNum += 1;
            }
        } catch( Exception ex) {
            m_logger.error(String.format("Failed to get downstream counts for %s from Metadata API. Count to fetch: %d. UserId: %d. SiteId: %d",
                    contentType, luids.size(), userId, siteId), ex);
        }
        return result;
    }

    private void updatePageResult(Map<String, String> headers, MetadataApiResponse result, List<String> luidsToFetch,
                                    ContentType contentType, int userId, int siteId) throws Exception {
        // Unsupported types only log; each page of the loop logs again and the response stays
        // empty.
        if (contentType != ContentType.DATABASE && contentType != ContentType.TABLE) {
            m_logger.error(String.format("%s type is not supported. UserId: %d. SiteId: %d", contentType, userId, siteId));
            return;
        }
        // Builds the shared client if none exists yet; a null from the factory makes this page add
        // nothing, while a factory exception propagates and ends paging.
        if(getCatalogApolloClient(false) == null) {
            return;
        }
        if (contentType == ContentType.DATABASE) {
            GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection response = getDownstreamCountsForDatabases(headers, luidsToFetch, userId, siteId);
            // A null response leaves the accumulated result unchanged.
            if(response == null) {
                return;
            }
            result.addDatabasesDownstreamCounts(response.nodes());
        }
        else {
            GetDownstreamCountsForCRASSTablesQuery.DatabaseTablesConnection response = getDownstreamCountsForTables(headers, luidsToFetch, userId, siteId);
            if(response == null) {
                return;
            }
            result.addTablesDownstreamCounts(response.nodes());
        }
    }

    private GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection getDownstreamCountsForDatabases(Map<String, String> headers,
                                                                                                           List<String> luidsToFetch, int userId, int siteId) throws Exception {
        GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection response = null;
        try{
            // The first attempt uses the cached client; on any exception the client is rebuilt and
            // the query is sent once more, and a second failure propagates to the paging loop.
            response = getCatalogApolloClient(false).getDownstreamCountsForCRASSDatabases(headers, luidsToFetch);
        } catch(Exception ex) {
            m_logger.error("Failed to get downstream counts for databases from Catalog Client. UserId: {}. SiteId: {}. Retrying..", userId, siteId, ex);
            // Retry with new Catalog Apollo Client
            response = getCatalogApolloClient(true).getDownstreamCountsForCRASSDatabases(headers, luidsToFetch);
        }
        return response;
    }

    private GetDownstreamCountsForCRASSTablesQuery.DatabaseTablesConnection getDownstreamCountsForTables(Map<String, String> headers,
                                                                                                         List<String> luidsToFetch, int userId, int siteId) throws Exception {
        GetDownstreamCountsForCRASSTablesQuery.DatabaseTablesConnection response = null;
        try{
            // Same single retry with a rebuilt client as the database query, applied to the table
            // query.
            response = getCatalogApolloClient(false).getDownstreamCountsForCRASSTables(headers, luidsToFetch);
        } catch(Exception ex) {
            m_logger.error("Failed to get downstream counts for tables from Catalog Client. UserId: {}. SiteId: {}. Retrying..", userId, siteId, ex);
            // Retry with new Catalog Apollo Client
            response = getCatalogApolloClient(true).getDownstreamCountsForCRASSTables(headers, luidsToFetch);
        }
        return response;
    }

    private Map<String, String> getMetadataApiHeaders(IAuthenticatedUser user) {
        // The site id from the user, as a decimal string, is the only header sent with each query.
        Map<String, String> headers = new HashMap<>();
        headers.put("site-id", Integer.toString(user.getSiteId()));
        return headers;
    }

    /**
     * Synchronized so concurrent requests neither build two clients nor see one while it is being
     * replaced; recreate set to true replaces the client for every caller, not only the one that
     * failed.
     */
    private synchronized CatalogApolloClient getCatalogApolloClient(boolean recreate) throws DataCatalogClientFactoryException {
        if(m_catalogApolloClient == null || recreate)  {
            m_catalogApolloClient = m_dataCatalogClientFactory.createCatalogApolloClient(
                    DataCatalogClientConstants.VIZPORTAL_CERT, DataCatalogClientConstants.VIZPORTAL_KEY_FILE,
                    DataCatalogClientConstants.VIZPORTAL_KEY_PASSWORD, DataCatalogClientConstants.VIZPORTAL_KEY_ALIAS,
                    DataCatalogClientConstants.CLIENT_ID_CRASS_CONTENT);
        }
        return m_catalogApolloClient;
    }

    /**
     * Entries accumulate across pages; a luid returned again overwrites its earlier entry.
     */
    public static class MetadataApiResponse {
        private Map<String, CatalogProps> m_luidToCatalogPropsMap = new HashMap<>();

        public int getSize() {
            return m_luidToCatalogPropsMap.size();
        }

        public boolean isContentInGraph(String luid) {
            return m_luidToCatalogPropsMap.containsKey(luid);
        }

        public Set<String> getLuids() {
            // HashMap keySet is a live view, so it reflects entries added by later pages.
            return m_luidToCatalogPropsMap.keySet();
        }

        /**
         * Each node becomes CatalogProps of its datasource count, workbook count and node id under
         * its luid; the list and each node's two connections must be non-null.
         */
        public void addDatabasesDownstreamCounts(List<GetDownstreamCountsForCRASSDatabasesQuery.Node> nodes) {
            nodes.forEach(node -> m_luidToCatalogPropsMap.put(node.luid(),
                    new CatalogProps(node.downstreamDatasourcesConnection().totalCount(),
                            node.downstreamWorkbooksConnection().totalCount(), node.id())));
        }

        public void addTablesDownstreamCounts(List<GetDownstreamCountsForCRASSTablesQuery.Node> nodes) {
            nodes.forEach(node -> m_luidToCatalogPropsMap.put(node.luid(),
                    new CatalogProps(node.downstreamDatasourcesConnection().totalCount(),
                            node.downstreamWorkbooksConnection().totalCount(), node.id())));
        }

        /**
         * Call only for luids where isContentInGraph is true; for an absent luid get returns null
         * and this throws NullPointerException, as do the two getters below.
         */
        public int getDownstreamDatasourceCounts(String luid) {
            CatalogProps catalogProps = m_luidToCatalogPropsMap.get(luid);
            return catalogProps.getDownstreamDatasourceCounts();
        }

        public int getDownstreamWorkbookCounts(String luid) {
            CatalogProps catalogProps = m_luidToCatalogPropsMap.get(luid);
            return catalogProps.getDownstreamWorkbookCounts();
        }

        public String getGraphQLId(String luid) {
            CatalogProps catalogProps = m_luidToCatalogPropsMap.get(luid);
            return catalogProps.getGraphQLId();
        }
    }

    /**
     * Immutable values copied from one query node for a single luid.
     */
    public static class CatalogProps {
        private final int m_downstreamDatasourcesCount;
        private final int m_downstreamWorkbooksCount;
        private final String m_graphQLId;

        public CatalogProps(int downstreamDatasourcesCount, int downstreamWorkbooksCount, String graphQLId) {
            this.m_downstreamDatasourcesCount = downstreamDatasourcesCount;
            this.m_downstreamWorkbooksCount = downstreamWorkbooksCount;
            this.m_graphQLId = graphQLId;
        }

        public int getDownstreamDatasourceCounts() {
            return m_downstreamDatasourcesCount;
        }

        public int getDownstreamWorkbookCounts() {
            return m_downstreamWorkbooksCount;
        }

        public String getGraphQLId() {
            return m_graphQLId;
        }
    }

}
