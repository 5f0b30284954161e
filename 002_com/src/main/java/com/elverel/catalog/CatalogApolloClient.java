/*
 * Offers one public method per catalog GraphQL query, and each runs the same sequence: add the
 * client-id header, call the matching query helper, turn GraphQL errors in the response into
 * GraphRequestException, then return part of the response data. All six query helpers share one
 * BuildApolloClient, so they use the same client, interceptor and timeouts. A transport failure
 * arrives as ApolloException and is rethrown as GraphRequestException with the original message,
 * cause and stack trace, plus the status code for HTTP failures. Any other exception type passes
 * through unchanged.
 */
package com.elverel.catalog;

import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloHttpException;
import com.google.common.annotations.VisibleForTesting;
import com.elverel.catalog.queries.DatabaseQueries;
import com.elverel.catalog.queries.DatasourceQueries;
import com.elverel.catalog.queries.FlowQueries;
import com.elverel.catalog.queries.TableQueries;
import com.elverel.catalog.queries.ViewQueries;
import com.elverel.catalog.queries.WorkbookQueries;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

public class CatalogApolloClient {

    /**
     * Shared by every query helper below, so there is a single underlying client for all requests
     * made through this object.
     */
    private final BuildApolloClient buildApolloClient;

    private final DatabaseQueries databaseQueries;
    private final DatasourceQueries datasourceQueries;
    private final FlowQueries flowQueries;
    private final TableQueries tableQueries;
    private final WorkbookQueries workbookQueries;
    private final ViewQueries viewQueries;
    /**
     * Sent as the client-id header on each request unless the caller's header map already has one.
     */
    private final String clientId;
    private static final String CLIENT_ID_HEADER_KEY = "client-id";
    private static final String CLIENT_ID_UNKNOWN = "UNKNOWN";

    /**
     * Constructor, accepts a url and creates an apolloclient instance. Sets default values for certificates parameters
     *
     * @param url
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */

    public CatalogApolloClient (String url) throws NoSuchAlgorithmException, KeyManagementException {
        // Uses UNKNOWN as the client id and null managers, so no custom TLS setup is applied.
        this(CLIENT_ID_UNKNOWN, url, null, null);
    }

    /**
     * Constructor, accepts a url and certificate managers and creates an apolloclient instance.
     *
     * @param url
     * @param trustManagers
     * @param keyManagers
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    @Deprecated
    public CatalogApolloClient (String url, TrustManager[] trustManagers, KeyManager[] keyManagers) throws NoSuchAlgorithmException, KeyManagementException {
        // Behaves like the four-argument constructor with the client id fixed to UNKNOWN.
        this.clientId = CLIENT_ID_UNKNOWN;
        this.buildApolloClient = new BuildApolloClient(url, trustManagers, keyManagers);
        this.databaseQueries = new DatabaseQueries(this.buildApolloClient);
        this.tableQueries = new TableQueries(this.buildApolloClient);
        this.workbookQueries = new WorkbookQueries(this.buildApolloClient);
        this.viewQueries = new ViewQueries(this.buildApolloClient);
        this.flowQueries = new FlowQueries(this.buildApolloClient);
        this.datasourceQueries = new DatasourceQueries(this.buildApolloClient);
    }

    public CatalogApolloClient (String clientId, String url, TrustManager[] trustManagers, KeyManager[] keyManagers) throws NoSuchAlgorithmException, KeyManagementException {
        // Any client id is accepted as given. A null value is simply stored here.
        this.clientId = clientId;
        // Building the client can throw the two checked security exceptions. If it does, no query
        // helpers are created and the constructor fails.
        this.buildApolloClient = new BuildApolloClient(url, trustManagers, keyManagers);
        this.databaseQueries = new DatabaseQueries(this.buildApolloClient);
        this.tableQueries = new TableQueries(this.buildApolloClient);
        this.workbookQueries = new WorkbookQueries(this.buildApolloClient);
        this.viewQueries = new ViewQueries(this.buildApolloClient);
        this.flowQueries = new FlowQueries(this.buildApolloClient);
        this.datasourceQueries = new DatasourceQueries(this.buildApolloClient);
    }

    /**
     * Constructor, accepts an ApolloClient
     *
     * @param apolloClient
     */
    @VisibleForTesting
    CatalogApolloClient (String clientId, ApolloClient apolloClient) {
        this.clientId = clientId;
        // Wraps the given client without building an HTTP stack. Properties are still loaded from
        // the classpath.
        this.buildApolloClient = new BuildApolloClient(apolloClient);
        this.databaseQueries = new DatabaseQueries(this.buildApolloClient);
        this.tableQueries = new TableQueries(this.buildApolloClient);
        this.workbookQueries = new WorkbookQueries(this.buildApolloClient);
        this.viewQueries = new ViewQueries(this.buildApolloClient);
        this.flowQueries = new FlowQueries(this.buildApolloClient);
        this.datasourceQueries = new DatasourceQueries(this.buildApolloClient);
    }

    public List<GetViewsInWorkbookQuery.Workbook> getViewsInWorkbook(Map<String, String> headerData, String luid) throws Exception {
        try {
            // addAttributes runs before the query, so the header map passed on already contains
            // client-id.
            IResponse<GetViewsInWorkbookQuery.Data> response = this.workbookQueries.getViewsInWorkbook(this.addAttributes(headerData), luid);
            // Errors are checked before the data is read, so a response with GraphQL errors throws
            // instead of returning partial data.
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return response.getData().workbooks();
        } catch (ApolloException apolloException) {
            // Only ApolloException is converted here. GraphRequestException thrown by the error
            // check passes out of the try block unchanged.
            throw this.getGraphRequestException(apolloException);
        }
    }

    public List<GetViewsDependentOnDatasourceQuery.PublishedDatasource> getViewsDependentOnDatasource(Map<String, String> headerData, String luid, int limit, int cursor) throws Exception {
        try {
            // limit and cursor are passed straight to the query helper. This method does no paging
            // of its own, so callers advance the cursor themselves.
            IResponse<GetViewsDependentOnDatasourceQuery.Data> response = this.datasourceQueries.getViewsDependentOnDatasource(this.addAttributes(headerData), luid, limit, cursor);
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return response.getData().publishedDatasources();
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public List<GetViewExtractStatusByLuidsQuery.View> getGetViewExtractStatusByLuids(Map<String, String> headerData, List<String> luids) throws Exception {
        try {
            // All luids go in one request, and the returned views come from the response as the
            // helper delivers them.
            IResponse<GetViewExtractStatusByLuidsQuery.Data> response = this.viewQueries.getViewExtractStatusByLuids(this.addAttributes(headerData), luids);
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return response.getData().views();
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public List<GetWorkbooksExtractStatusQuery.Workbook> getWorkbooksExtractStatus(Map<String, String> headerData, List<String> luids) throws Exception {
        try {
            // Shares the workbook helper with getViewsInWorkbook but takes a list of luids instead
            // of one.
            IResponse<GetWorkbooksExtractStatusQuery.Data> response = this.workbookQueries.getWorkbooksExtractStatus(this.addAttributes(headerData), luids);
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return response.getData().workbooks();
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public List<GetWorkbookUpstreamWarningsQuery.Workbook> getWorkbookUpstreamWarnings(Map<String, String> headerData, String luid) throws Exception {
        try {
            // Returns the whole workbook list from the response, not just the warnings, so callers
            // read the warnings from each workbook.
            IResponse<GetWorkbookUpstreamWarningsQuery.Data> response = this.workbookQueries.getWorkbookUpstreamWarnings(this.addAttributes(headerData), luid);
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return response.getData().workbooks();
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public List<GetViewUpstreamWarningsQuery.View> getViewUpstreamWarnings(Map<String, String> headerData, String luid) throws Exception {
        try {
            IResponse<GetViewUpstreamWarningsQuery.Data> response = this.viewQueries.getViewUpstreamWarnings(this.addAttributes(headerData), luid);
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return response.getData().views();
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    /**
     * Unlike the list methods, this returns the connection object, which keeps whatever paging
     * data the query selects alongside the nodes.
     */
    public GetDatabasesForCRASSQuery.DatabasesConnection getDatabasesForCRASS(Map<String, String> headerData, int limit, int cursor) throws Exception {
        try {
            IResponse<GetDatabasesForCRASSQuery.Data> response = this.databaseQueries.getDatabasesForCRASS(this.addAttributes(headerData), limit, cursor);
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return response.getData().databasesConnection();
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public GetDatabasesForCRASSByLuidsQueryResponse getDatabasesForCRASSByLuids(Map<String, String> headerData, List<String> luids) throws Exception {
        try {
            // luids.size() is passed alongside the list, for example 3 for three luids. A null
            // list throws NullPointerException before any request and is not converted, because
            // only ApolloException is caught.
            IResponse<GetDatabasesForCRASSByLuidsQuery.Data> response = this.databaseQueries.getDatabasesForCRASSByLuids(this.addAttributes(headerData), luids, luids.size());
            GetDatabasesForCRASSByLuidsQuery.Data data = response.getData();
            // The data is read before the error check but dereferenced only after it, so GraphQL
            // errors are reported before any use of a missing data object.
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            // The connection is wrapped in a response type instead of being returned directly as
            // getDatabasesForCRASS does.
            return new GetDatabasesForCRASSByLuidsQueryResponse(data.databasesConnection());
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public GetTablesForCRASSQuery.DatabaseTablesConnection getTablesForCRASS(Map<String, String> headerData, int limit, int cursor) throws Exception {
        try {
            // Same paging contract as getDatabasesForCRASS, but for tables through the table
            // helper.
            IResponse<GetTablesForCRASSQuery.Data> response = this.tableQueries.getTablesForCRASS(this.addAttributes(headerData), limit, cursor);
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return response.getData().databaseTablesConnection();
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public GetTablesForCRASSByLuidsQueryResponse getTablesForCRASSByLuids(Map<String, String> headerData, List<String> luids) throws Exception {
        try {
            // Mirrors getDatabasesForCRASSByLuids for tables, including passing the list size as a
            // separate argument.
            IResponse<GetTablesForCRASSByLuidsQuery.Data> response = this.tableQueries.getTablesForCRASSByLuids(this.addAttributes(headerData), luids, luids.size());
            GetTablesForCRASSByLuidsQuery.Data data = response.getData();
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return new GetTablesForCRASSByLuidsQueryResponse(data.databaseTablesConnection());
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public GetDownstreamCountsForCRASSDatabasesQuery.DatabasesConnection getDownstreamCountsForCRASSDatabases(Map<String, String> headerData, List<String> luids) throws Exception {
        try {
            // The count of luids travels with the list, and the raw connection is returned without
            // wrapping.
            IResponse<GetDownstreamCountsForCRASSDatabasesQuery.Data> response = this.databaseQueries.getDownstreamCountsForCRASSDatabasesQuery(this.addAttributes(headerData), luids, luids.size());
            GetDownstreamCountsForCRASSDatabasesQuery.Data data = response.getData();
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return data.databasesConnection();
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public GetDownstreamCountsForCRASSTablesQuery.DatabaseTablesConnection getDownstreamCountsForCRASSTables(Map<String, String> headerData, List<String> luids) throws Exception {
        try {
            // Same order of steps as the database counts method: data is fetched, errors are
            // checked, and only then is the connection read.
            IResponse<GetDownstreamCountsForCRASSTablesQuery.Data> response = this.tableQueries.getDownstreamCountsForCRASSTablesQuery(this.addAttributes(headerData), luids, luids.size());
            GetDownstreamCountsForCRASSTablesQuery.Data data = response.getData();
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return data.databaseTablesConnection();
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public List<GetDownstreamFlowsByVizportalUrlIdQuery.Flow> getDownstreamFlowsByFlowVizportalUrlId(Map<String, String> headerData, String vizPortalUrlId) throws Exception {
        try {
            // The id is passed as a single string. It is not a list of luids like the catalog
            // lookups above.
            IResponse<GetDownstreamFlowsByVizportalUrlIdQuery.Data> response = this.flowQueries.getDownstreamFlowsByVizportalUrlId(this.addAttributes(headerData), vizPortalUrlId);
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            // flows is read as a field of the generated data class rather than through an
            // accessor.
            return response.getData().flows;
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public List<GetUpstreamFlowsByVizportalUrlIdQuery.Flow> getUpstreamFlowsByFlowVizportalUrlId(Map<String, String> headerData, String vizPortalUrlId) throws Exception {
        try {
            // Upstream counterpart of the method above, with the same header and error handling.
            IResponse<GetUpstreamFlowsByVizportalUrlIdQuery.Data> response = this.flowQueries.getUpstreamFlowsByVizportalUrlId(this.addAttributes(headerData), vizPortalUrlId);
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return response.getData().flows;
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public List<GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Flow> getDownstreamLinkedFlowsByVizportalUrlId(Map<String, String> headerData, String vizPortalUrlId) throws Exception {
        try {
            IResponse<GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Data> response = this.flowQueries.getDownstreamLinkedFlowsByVizportalUrlId(this.addAttributes(headerData), vizPortalUrlId);
            // Holding the data in a local before the error check changes nothing in the result. It
            // is used only after errors have been ruled out.
            GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Data data = response.getData();
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return data.flows;
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    public List<GetUpstreamLinkedFlowsByVizportalUrlIdQuery.Flow> getUpstreamLinkedFlowsByVizportalUrlId(Map<String, String> headerData, String vizPortalUrlId) throws Exception {
        try {
            // Upstream counterpart of the linked-flows method above, with the same order of steps.
            IResponse<GetUpstreamLinkedFlowsByVizportalUrlIdQuery.Data> response = this.flowQueries.getUpstreamLinkedFlowsByVizportalUrlId(this.addAttributes(headerData), vizPortalUrlId);
            GetUpstreamLinkedFlowsByVizportalUrlIdQuery.Data data = response.getData();
            this.throwGraphRequestExceptionOnErrors(response.getErrors());
            return data.flows;
        } catch (ApolloException apolloException) {
            throw this.getGraphRequestException(apolloException);
        }
    }

    private Map<String, String> addAttributes(Map<String, String> headerData) {
      // putIfAbsent keeps a client-id the caller already set. The caller's map is changed in
      // place, so it still holds the header after the call, and a null map throws
      // NullPointerException.
      headerData.putIfAbsent(CLIENT_ID_HEADER_KEY, clientId);
      return headerData;
    }

    private void throwGraphRequestExceptionOnErrors(List<com.apollographql.apollo.api.Error> errors) {
        // A null or empty error list means success. Any error at all, even alongside data, fails
        // the whole call.
        if ((errors != null) && (!errors.isEmpty())) {
            throw new GraphRequestException(errors);
        }
    }

    private GraphRequestException getGraphRequestException(ApolloException apolloException) {
        // Message and cause are copied, and the stack trace is replaced with the Apollo one, so
        // logs point at where the request failed rather than at this helper.
        GraphRequestException graphRequestException = new GraphRequestException(apolloException.getMessage(), apolloException.getCause());
        graphRequestException.setStackTrace(apolloException.getStackTrace());

        // Only HTTP failures carry a status code. For other ApolloException types the code is left
        // unset.
        if (apolloException instanceof ApolloHttpException) {
            graphRequestException.setHttpCode(((ApolloHttpException) apolloException).code());
        }

        return graphRequestException;
    }
}
