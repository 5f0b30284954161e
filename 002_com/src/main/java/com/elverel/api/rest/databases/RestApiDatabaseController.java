/*
 * Exposes REST endpoints for reading, updating, deleting, grouping and moving catalog databases,
 * tables and columns. Each handler is a thin adapter over RestApiDatabaseAppService. Spring
 * resolves the API version, authenticated user, path variables, paging, filter, sort and field
 * arguments, and the handler forwards them to the matching service method. Every handler that
 * returns a body passes the service's TsResponse to RestApiUtils.wrapResponseWithVersion, while
 * the three delete handlers return nothing and answer 204. The two grouping endpoints first check
 * the features.MergeDedupeDatabases flag through the injected IAppConfig, and no handler keeps
 * state between requests.
 */
package com.elverel.api.rest.databases;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFieldsParam;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiFilterQueryParam;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiSortFieldsParam;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.core.FeatureFlags;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route here is rooted at /{apiVersion}/sites/{siteLuid} and can produce XML or JSON in
 * UTF-8, chosen by content negotiation against the Accept header. The
 * ConditionalOnAppConfiguration annotation ties the controller to the features.ExternalContent
 * configuration key, and ApiRegistry tags it with a team alias.
 */
@RestController
@RequestMapping(
        value = "/{apiVersion}/sites/{siteLuid}",
        produces = {
                MediaType.APPLICATION_XML_VALUE + ";charset=utf-8",
                MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8"})
@ConditionalOnAppConfiguration(key = "features.ExternalContent")
@ApiRegistry(teamAlias = "datacatalogteam")
public class RestApiDatabaseController {
    private final Logger m_logger = LoggerFactory.getLogger(RestApiDatabaseController.class);
    // Application configuration, read only by the feature-flag checks in createDatabaseGroup and
    // ungroupDatabase.
    private final IAppConfig m_app;
    // Service that carries out every database, table and column operation; each handler calls
    // exactly one of its methods and either wraps its result or, for deletes, returns nothing.
    private final RestApiDatabaseAppService m_restApiDatabaseAppService;
    private final IRemoteIP m_remoteIP;
    private final ISiteService m_siteService;

    // Constructor injection by Spring; the collaborators are stored in final fields and never
    // reassigned afterwards.
    @Autowired
    public RestApiDatabaseController(IAppConfig appConfig,
                                     IRemoteIP remoteIP,
                                     RestApiDatabaseAppService restApiDatabaseAppService,
                                     ISiteService siteservice) {
        m_app = appConfig;
        m_remoteIP = remoteIP;
        m_restApiDatabaseAppService = restApiDatabaseAppService;
        m_siteService = siteservice;
    }

    /**
     * Update details about a database
     * @param apiVersion version specified in the url
     * @param databaseLuid
     *      id of the database that needs to be updated
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "/databases/{databaseLuid}",
            method = RequestMethod.PUT)
    @Instrumented(value = "api.rest.updateDatabase")
    public IRestApiResponse updateDatabase(@RestApiVersionParam RestApiVersion apiVersion,
                                           IAuthenticatedUser authUser,
                                           @PathVariable String databaseLuid,
                                           @RequestBody TsRequest tsRequest) {
        // All validation and the update itself happen in the service; this controller passes the
        // raw TsRequest body and the databaseLuid path string through unchanged.
        TsResponse result = m_restApiDatabaseAppService.updateDatabase(apiVersion, authUser, databaseLuid, tsRequest);
        // Wraps the service result together with the resolved apiVersion; the same final step ends
        // every handler in this class that returns a body.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Calls groupDatabases with the request body; it is marked valid starting from V3_9 and is
    // also gated at runtime by a feature flag, so both the version rule and the flag must allow
    // the call before the service runs.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "/databases/group",
            method = RequestMethod.POST)
    @Instrumented(value = "api.rest.createDatabaseGroup")
    public IRestApiResponse createDatabaseGroup(@RestApiVersionParam RestApiVersion apiVersion,
                                                IAuthenticatedUser authUser,
                                                @RequestBody TsRequest tsRequest) throws Exception {
        /*
         * Only allow this method to be called if the feature flag to allow database de-duplication
         * is on.
         */
        if (!FeatureFlags.isFeatureFlagSet(m_app, "features.MergeDedupeDatabases")) {
            // With the flag off, the request is rejected with
            // HttpRequestMethodNotSupportedException before the service is touched, so the caller
            // gets a method-not-supported error rather than a feature-specific one.
            throw new HttpRequestMethodNotSupportedException("POST");
        }
        // Unlike updateDatabase, apiVersion is not forwarded to groupDatabases; here it is used
        // only when wrapping the response.
        TsResponse response = m_restApiDatabaseAppService.groupDatabases(authUser, tsRequest);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Paging, filter and sort arguments are produced by the annotated argument resolvers for
    // resource type Database, so the filter and sort fields accepted here are those defined for
    // that type.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "/databases",
            method = RequestMethod.GET)
    @Instrumented(value = "api.rest.getDatabases")
    public IRestApiResponse getDatabases(@RestApiVersionParam RestApiVersion apiVersion,
                                         IAuthenticatedUser authUser,
                                         @RestApiPagingParams PagingParams pagingParams,
                                         @RestApiFilterQueryParam(type = RestApiResourceType.Database)
                                             RestApiFilterQuery filterQuery,
                                         @RestApiSortFieldsParam(type = RestApiResourceType.Database)
                                             List<SortOrderClause> sortClauses) throws Exception {
        // The controller does no checks of its own on these arguments, so empty or absent paging,
        // filter or sort values reach the service exactly as the resolvers produced them.
        TsResponse response = m_restApiDatabaseAppService.getDatabases(apiVersion, authUser, pagingParams, filterQuery,
                sortClauses);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Handles POST on the bare /databases path by calling moveDatabasesInProjects. It shares the
    // path with the GET listing, and Spring chooses between the two by HTTP method. It is marked
    // valid starting from V3_15.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "/databases",
            method = RequestMethod.POST)
    @Instrumented(value = "api.rest.moveDatabaseInProjects")
    public IRestApiResponse moveDatabasesInProjects(@RestApiVersionParam RestApiVersion apiVersion,
                                                   IAuthenticatedUser authUser,
                                                   @RequestBody TsRequest tsRequest) throws Exception {
        // apiVersion and the unparsed request body are both handed to the service, which decides
        // what the body must contain.
        TsResponse response = m_restApiDatabaseAppService.moveDatabasesInProjects(apiVersion, authUser, tsRequest);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Fetches a single database identified by the databaseLuid path segment; the id string reaches
    // the service without any checks here.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "/databases/{databaseLuid}",
            method = RequestMethod.GET)
    @Instrumented(value = "api.rest.getDatabase")
    public IRestApiResponse getDatabase(@RestApiVersionParam RestApiVersion apiVersion,
                                        IAuthenticatedUser authUser,
                                        @PathVariable String databaseLuid) throws Exception {
        TsResponse response = m_restApiDatabaseAppService.getDatabase(apiVersion, authUser, databaseLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Answers 204 No Content with an empty body. apiVersion is bound, but only authUser and
    // databaseLuid reach deleteDatabase.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.NO_CONTENT)
    @RequestMapping(
            value = "databases/{databaseLuid}",
            method = RequestMethod.DELETE)
    @Instrumented(value = "api.rest.deleteDatabase")
    public void deleteDatabase(@RestApiVersionParam RestApiVersion apiVersion,
                               IAuthenticatedUser authUser,
                               @PathVariable String databaseLuid) {
        // Any exception from the service propagates out of the handler. On success nothing is
        // returned, so the 204 status from the annotation is the whole response.
        m_restApiDatabaseAppService.deleteDatabase(authUser, databaseLuid);
    }

    // Calls ungroupDatabase for the database in the path using DELETE on
    // /databases/{databaseLuid}/group. Like createDatabaseGroup, it is marked valid starting from
    // V3_9 and sits behind the same feature flag.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "databases/{databaseLuid}/group",
            method = RequestMethod.DELETE)
    @Instrumented(value = "api.rest.ungroupDatabase")
    public IRestApiResponse ungroupDatabase(@RestApiVersionParam RestApiVersion apiVersion,
                                                   IAuthenticatedUser authUser,
                                                   @PathVariable String databaseLuid,
                                                   @RequestParam(value = "copyMetadataToUngroupedItems",
                                                           required = false) Boolean copyMetadata) throws Exception {
        /*
         * Only allow this method to be called if the feature flag to allow database de-duplication
         * is on.
         */
        if (!FeatureFlags.isFeatureFlagSet(m_app, "features.MergeDedupeDatabases")) {
            // Same rejection as in createDatabaseGroup, raised before the optional query parameter
            // is even looked at.
            throw new HttpRequestMethodNotSupportedException("POST");
        }
        // The optional copyMetadataToUngroupedItems query parameter arrives as a nullable Boolean
        // and is turned into false when absent. For example, ?copyMetadataToUngroupedItems=true
        // gives true, while omitting the parameter gives false, so the service is never handed
        // null.
        copyMetadata = (copyMetadata == null) ? false : copyMetadata.booleanValue();
        TsResponse result = m_restApiDatabaseAppService.ungroupDatabase(authUser, databaseLuid, copyMetadata);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * Update details about a table
     * @param apiVersion version specified in the url
     * @param tableLuid
     *      id of the table that needs to be updated
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "/tables/{tableLuid}",
            method = RequestMethod.PUT)
    @Instrumented(value = "api.rest.updateTable")
    public IRestApiResponse updateTable(@RestApiVersionParam RestApiVersion apiVersion,
                                        IAuthenticatedUser authUser,
                                        @PathVariable String tableLuid,
                                        @RequestBody TsRequest tsRequest) {
        // Tables follow the same pass-through pattern as databases: apiVersion, the user,
        // tableLuid and the raw body go to updateTable in that order.
        TsResponse result = m_restApiDatabaseAppService.updateTable(apiVersion, authUser, tableLuid, tsRequest);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Lists tables. Alongside paging, filter and sort, a fields list is also resolved for resource
    // type Table, so all four arguments are validated against the Table resource definitions.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "/tables",
            method = RequestMethod.GET)
    @Instrumented(value = "api.rest.getTables")
    public IRestApiResponse getTables(@RestApiVersionParam RestApiVersion apiVersion,
                                      IAuthenticatedUser authUser,
                                      @RestApiPagingParams PagingParams pagingParams,
                                      @RestApiFilterQueryParam(type = RestApiResourceType.Table)
                                          RestApiFilterQuery filterQuery,
                                      @RestApiSortFieldsParam(type = RestApiResourceType.Table)
                                          List<SortOrderClause> sortClauses,
                                      @RestApiFieldsParam(type = RestApiResourceType.Table)
                                          RestApiFieldsList fieldsList) throws Exception {
        // Argument order matches getDatabases: apiVersion, user, paging, filter, then sort
        // clauses, all forwarded as resolved.
        TsResponse response = m_restApiDatabaseAppService.getTables(apiVersion, authUser, pagingParams, filterQuery,
                                                                        sortClauses);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Single-table lookup by the tableLuid path segment, mirroring getDatabase.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "/tables/{tableLuid}",
            method = RequestMethod.GET)
    @Instrumented(value = "api.rest.getTable")
    public IRestApiResponse getTable(@RestApiVersionParam RestApiVersion apiVersion,
                                     IAuthenticatedUser authUser,
                                     @PathVariable String tableLuid) throws Exception {
        TsResponse response = m_restApiDatabaseAppService.getTable(apiVersion, authUser, tableLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Answers 204 with no body; only authUser and tableLuid reach deleteTable.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.NO_CONTENT)
    @RequestMapping(
            value = "tables/{tableLuid}",
            method = RequestMethod.DELETE)
    @Instrumented(value = "api.rest.deleteTable")
    public void deleteTable(@RestApiVersionParam RestApiVersion apiVersion,
                            IAuthenticatedUser authUser,
                            @PathVariable String tableLuid) {
        m_restApiDatabaseAppService.deleteTable(authUser, tableLuid);
    }

    /**
     * Update details about a column
     * @param apiVersion version specified in the url
     * @param tableLuid
     *      id of the table to which the column belongs to
     * @param columnLuid
     *      id of the column that needs to be updated
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "tables/{tableLuid}/columns/{columnLuid}",
            method = RequestMethod.PUT)
    @Instrumented(value = "api.rest.updateColumn")
    public IRestApiResponse updateColumn(@RestApiVersionParam RestApiVersion apiVersion,
                                         IAuthenticatedUser authUser,
                                         @PathVariable String tableLuid,
                                         @PathVariable String columnLuid,
                                         @RequestBody TsRequest tsRequest) {
        // Both path ids are forwarded, tableLuid before columnLuid, along with the body. Both are
        // plain Strings, so swapping them would compile yet address different objects.
        TsResponse result = m_restApiDatabaseAppService.updateColumn(apiVersion, authUser, tableLuid,
                                                                        columnLuid, tsRequest);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Lists the columns of the table named in the path. Paging, filter, sort and fields are
    // resolved for resource type Column, so column-specific field names apply here.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "tables/{tableLuid}/columns",
            method = RequestMethod.GET)
    @Instrumented(value = "api.rest.getColumns")
    public IRestApiResponse getColumns(@RestApiVersionParam RestApiVersion apiVersion,
                                       IAuthenticatedUser authUser,
                                       @PathVariable String tableLuid,
                                       @RestApiPagingParams PagingParams pagingParams,
                                       @RestApiFilterQueryParam(type = RestApiResourceType.Column)
                                           RestApiFilterQuery filterQuery,
                                       @RestApiSortFieldsParam(type = RestApiResourceType.Column)
                                           List<SortOrderClause> sortClauses,
                                       @RestApiFieldsParam(type = RestApiResourceType.Column)
                                           RestApiFieldsList fieldsList) throws Exception {
        // The path's tableLuid comes right after authUser, and the resolved fieldsList is
        // forwarded as the last argument so the service receives the requested field selection.
        TsResponse response = m_restApiDatabaseAppService.getColumns(apiVersion, authUser, tableLuid, pagingParams,
                                                                        filterQuery, sortClauses, fieldsList);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Single-column lookup; tableLuid and columnLuid are both passed to the service in path order.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.OK)
    @RequestMapping(
            value = "tables/{tableLuid}/columns/{columnLuid}",
            method = RequestMethod.GET)
    @Instrumented(value = "api.rest.getColumn")
    public IRestApiResponse getColumn(@RestApiVersionParam RestApiVersion apiVersion,
                                      IAuthenticatedUser authUser,
                                      @PathVariable String tableLuid,
                                      @PathVariable String columnLuid) throws Exception {
        TsResponse response = m_restApiDatabaseAppService.getColumn(apiVersion, authUser, tableLuid, columnLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // The path contains tableLuid, but only columnLuid is bound and sent to deleteColumn, so the
    // column is addressed by its own id alone. The response is 204 with no body.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @ResponseStatus(code = HttpStatus.NO_CONTENT)
    @RequestMapping(
            value = "tables/{tableLuid}/columns/{columnLuid}",
            method = RequestMethod.DELETE)
    @Instrumented(value = "api.rest.deleteColumn")
    public void deleteColumn(@RestApiVersionParam RestApiVersion apiVersion,
                             IAuthenticatedUser authUser,
                             @PathVariable String columnLuid) {
        m_restApiDatabaseAppService.deleteColumn(authUser, columnLuid);
    }
}
