package com.elverel.api.rest;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.util.RestApiDataExportParams;
import com.elverel.api.rest.util.RestApiDataExportProperties;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFieldsParam;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiFilterQueryParam;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiSortFieldsParam;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.util.List;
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
 * Every route below is prefixed by the API version path segment. Responses are XML or JSON in
 * UTF-8, chosen by content negotiation.
 */
@RestController
@RequestMapping(
    value = {"/{apiVersion}"},
    produces = {"application/xml;charset=utf-8",
                       "application/json;charset=utf-8"})
public class RestApiController
{
    // Sign-in takes no authenticated user: the credentials come only from the request body. It is
    // available from API version 2.0 onward.
    @ApiRegistry(
        teamAlias = "coresvcsauth")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/auth/signin", method = RequestMethod.POST)
    @Instrumented("api.rest.signIn")
    public IRestApiResponse signIn(
        @RestApiVersionParam RestApiVersion apiVersion, @RequestBody TsRequest signInRequest,
        HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        // Only the credentials element of the request body is read here.
        return _apiService.signIn(apiVersion, signInRequest.getCredentials(), request, response);
    }

    // Success returns 204 with no body, which is why this method returns void.
    @ApiRegistry(
        teamAlias = "vizportal-ops",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW,
        dependencies = {"SessionService"},
        supports = {"SignOut"})
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/auth/signout", method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.signOut")
    public void signOut(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        _apiService.signOut(apiVersion, authenticatedUser, request, response);
    }

    // Site switching needs API version 2.6 or later and is not tied to the caller's current site.
    @ApiRegistry(
        teamAlias = "serversitemgmt",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = {"SessionService"},
        supports = {"SignOut", "SignIn"})
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/auth/switchSite", method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.switchSite")
    public IRestApiResponse switchSite(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        @RequestBody TsRequest switchSiteRequest,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        return _apiService.switchSite(
            apiVersion,
            authenticatedUser,
            switchSiteRequest.getSite().getContentUrl(),
            request,
            response);
    }

    // The site in the path is not bound here; the project is addressed only by its LUID. The
    // publishSamples query parameter is optional and defaults to false.
    @ApiRegistry(
        teamAlias = "contentspaces",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = {"Project Management"})
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/projects/{projectLuid}", method = RequestMethod.PUT)
    @Instrumented("api.rest.updateProject")
    public IRestApiResponse updateProject(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        @PathVariable String projectLuid,
        @RequestParam(value = "publishSamples", required = false, defaultValue = "false")
            String publishSamplesString,
        @RequestBody TsRequest updateProjectRequest,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        // Boolean.valueOf yields true only for "true" in any letter case; any other value, such as
        // "1", "yes" or an empty string, silently becomes false rather than being rejected.
        boolean publishSamples = Boolean.valueOf(publishSamplesString).booleanValue();
        return _apiService.updateProject(
            apiVersion,
            authenticatedUser,
            projectLuid,
            updateProjectRequest.getProject(),
            publishSamples,
            request,
            response);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/views", method = RequestMethod.GET)
    @Instrumented("api.rest.getWorkbookViews")
    public IRestApiResponse getWorkbookViews(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        @PathVariable String workbookLuid,
        @RequestParam(value = "includeUsageStatistics", required = false, defaultValue = "false")
            String includeUsageStatisticsString)
        throws Exception
    {
        // As with publishSamples, only a case-insensitive "true" turns usage statistics on, and a
        // missing parameter falls back to the "false" default.
        boolean includeUsageStatistics = Boolean.valueOf(includeUsageStatisticsString).booleanValue();
        return _apiService.getWorkbookViews(
            apiVersion,
            authenticatedUser,
            workbookLuid,
            includeUsageStatistics);
    }

    // The image bytes are written directly to the response, so nothing is returned and the status
    // is fixed at 200.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
        value = "/sites/{siteLuid}/workbooks/{workbookLuid}/views/{viewLuid}/previewImage",
        method = RequestMethod.GET)
    @Instrumented("api.rest.getViewPreviewImage")
    public void getViewPreviewImage(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        @PathVariable String workbookLuid,
        @PathVariable String viewLuid,
        HttpServletResponse response)
        throws Exception
    {
        _apiService.getViewPreviewImage(
            apiVersion,
            authenticatedUser,
            workbookLuid,
            viewLuid,
            true,
            response);
    }

    // Available from API version 2.8 onward and subject to concurrency throttling. The exported
    // data is written straight to the servlet response rather than returned as a value.
    @ApiRegistry(
        teamAlias = "devplat.automation")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
        value = "/sites/{siteLuid}/views/{viewLuid}/data",
        method = RequestMethod.GET)
    @Instrumented("api.rest.getData")
    @ConcurrencyThrottled
    public void getViewData(
        @RestApiVersionParam RestApiVersion apiVersion,
        @LanguageCodeParam LanguageCode language,
        IAuthenticatedUser authenticatedUser,
        @RestApiDataExportParams RestApiDataExportProperties properties,
        @PathVariable String viewLuid,
        @PathVariable String siteLuid,
        HttpServletResponse response)
        throws Exception
    {
        _apiService.getViewData(
            apiVersion,
            language,
            authenticatedUser,
            properties,
            viewLuid,
            true,
            response);
    }

    // Paging, filter, sort and field selection are parsed by the custom parameter annotations, all
    // scoped to the View resource type. This route needs API version 2.2 or later.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_2)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/views", method = RequestMethod.GET)
    @Instrumented("api.rest.getViews")
    public IRestApiResponse getViews(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        @RestApiPagingParams PagingParams pagingParams,
        @RequestParam(value = "includeUsageStatistics", required = false, defaultValue = "false")
            String includeUsageStatisticsString,
        @RestApiFilterQueryParam(type = RestApiResourceType.View) RestApiFilterQuery filterQuery,
        @RestApiSortFieldsParam(type = RestApiResourceType.View) List<SortOrderClause> sortClauses,
        @RestApiFieldsParam(type = RestApiResourceType.View) RestApiFieldsList fieldsList)
        throws Exception
    {
        // A case-insensitive "true" enables usage statistics, and every other value disables them
        // without raising an error.
        boolean includeUsageStatistics = Boolean.valueOf(includeUsageStatisticsString).booleanValue();
        return _apiService.getViews(
            apiVersion,
            authenticatedUser,
            pagingParams,
            includeUsageStatistics,
            filterQuery,
            sortClauses,
            fieldsList);
    }

}
