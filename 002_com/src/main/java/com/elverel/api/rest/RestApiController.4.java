package com.elverel.api.rest;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Thin REST entry points that hand each call to a domain controller. Every path starts with the
 * API version and answers in XML or JSON, UTF-8. siteLuid is matched in each path, but no handler
 * here binds it; only the luids below the site are passed on.
 */
@RestController
@RequestMapping(value = "/{apiVersion}", produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiController {

    // The colon in "tags:batchDelete" is part of the literal path segment. This DELETE reads the
    // tags to remove from the request body, not from the path. It is valid only from API 3.9.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/tags:batchDelete", method = RequestMethod.DELETE)
    @Instrumented("api.rest.batchDeleteTags")
    @ApiRegistry(
            teamAlias = "datacatalog")
    public void batchDeleteTags(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @RequestBody TsRequest tsRequest) throws Exception {
        _tagController.batchDeleteTags(authUser, tsRequest);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/columns/{columnLuid}/tags/{tagName}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteTagFromColumn")
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies="postgres",
            supports = { "Tags" })
    public void deleteTagFromColumn(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String columnLuid, @PathVariable String tagName) throws Exception {
        // tagName comes from the path, so one call removes a single tag from a single column.
        _columnController.deleteTagFromColumn(authUser, columnLuid, tagName);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteWorkbook")
    public void deleteWorkbook(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String workbookLuid) throws Exception {
        _workbookController.deleteWorkbook(authUser, workbookLuid, false);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/revisions/{revisionNumber}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteWorkbookRevision")
    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW,
            supports = { "ContentRevisioning" })
    public void deleteWorkbookRevision(@RestApiVersionParam RestApiVersion version, IAuthenticatedUser authUser,
            @PathVariable String workbookLuid, @PathVariable String revisionNumber) {
        // This method declares no throws clause, unlike its siblings. Anything the controller
        // throws, Errors included, leaves through the catch below.
        try {
            // revisionNumber is passed on as the raw path string; it is not parsed or
            // range-checked here.
            _workbookController.deleteWorkbookRevision(authUser, workbookLuid, revisionNumber);
        } catch (Throwable undeclared$) {
            // checked exceptions are rethrown without being declared
            throw rethrow$(undeclared$);
        }
    }

    // Only this download is marked @ConcurrencyThrottled; the other content downloads here are
    // not.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/content", method = RequestMethod.GET)
    @Instrumented("api.rest.downloadDatasource")
    @ConcurrencyThrottled
    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = { "FileServer" },
            supports = { "DownloadPublishedContent" })
    public void downloadDatasource(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String datasourceLuid, @RequestParam(value = "includeExtract", required = false, defaultValue = "true") boolean includeExtract, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        // The controller takes the inverse of includeExtract. If the parameter is omitted, it
        // defaults to true, so false is passed here. Keep the negation if the query parameter's
        // meaning or default changes.
        _dataSourceController.downloadDatasource(authUser, datasourceLuid, request, response, !includeExtract, null);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/revisions/{revisionNumber}/content", method = RequestMethod.GET)
    @Instrumented("api.rest.downloadDatasourceRevision")
    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = { "FileServer" },
            supports = { "ContentRevisioning" })
    public void downloadDatasourceRevision(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String datasourceLuid, @PathVariable String revisionNumber, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        // The handler returns void because the controller writes the file straight into the
        // servlet response.
        _dataSourceController.downloadDatasourceRevision(authUser, datasourceLuid, revisionNumber, request, response);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/content", method = RequestMethod.GET)
    @Instrumented("api.rest.downloadWorkbook")
    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = { "FileServer" },
            supports = { "DownloadPublishedContent" })
    public void downloadWorkbook(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String workbookLuid, @RequestParam(value = "includeExtract", required = false, defaultValue = "true") boolean includeExtract, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        // Same inversion as for data sources: includeExtract=true (the default) reaches the
        // controller as false.
        _workbookController.downloadWorkbook(authUser, workbookLuid, request, response, !includeExtract);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/revisions/{revisionNumber}/content", method = RequestMethod.GET)
    @Instrumented("api.rest.downloadWorkbookRevision")
    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = { "FileServer" },
            supports = { "ContentRevisioning" })
    public void downloadWorkbookRevision(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String workbookLuid, @PathVariable String revisionNumber, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        _workbookController.downloadWorkbookRevision(authUser, workbookLuid, revisionNumber, request, response);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/revisions", method = RequestMethod.GET)
    @Instrumented("api.rest.getWorkbookRevisions")
    @ApiRegistry( 
        teamAlias = "publishing",                           
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW,
        supports = { "ContentRevisioning" })
    public IRestApiResponse getWorkbookRevisions(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String workbookLuid, @RestApiPagingParams PagingParams pagingParams) throws Exception {
        // Page size and number are bound through @RestApiPagingParams rather than plain request
        // parameters.
        return _workbookController.getWorkbookRevisions(authUser, workbookLuid, pagingParams);
    }

}
