/*
 * Exposes group management for a site over HTTP: creating, updating, deleting and listing groups,
 * and adding, listing and removing group members. Each handler passes its path, body and query
 * inputs, together with the authenticated user, to the injected group application service. It then
 * wraps the service's response with the request's API version. Create and update also look up the
 * caller's site through the site service to build a Location header and choose the status,
 * depending on whether the service returned a job or a group. The controller keeps no per-request
 * state, and both services are set once in the constructor.
 */
package com.elverel.api.rest.groups;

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
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@ApiRegistry(teamAlias = "slap")
@RestController
@RequestMapping(value="/{apiVersion}/sites/{siteLuid}", produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiGroupController
{
    // Used only for the startup message in setUp.
    private final Logger m_logger = LoggerFactory.getLogger(RestApiGroupController.class);
    // Does the group work for every handler; each endpoint forwards to exactly one of its methods.
    private final IRestApiGroupAppService m_appService;
    // Used only by createGroup and updateGroup, to resolve the caller's site for the Location
    // header.
    private final ISiteService m_siteService;

    // Spring injects both services; the body only stores them, so nothing in it throws despite the
    // declared Exception.
    @Autowired
    public RestApiGroupController(
        IRestApiGroupAppService appService,
        ISiteService siteService)
        throws Exception
    {
        m_appService = appService;
        m_siteService = siteService;
    }

    // Runs once after injection completes and only logs that the controller is ready.
    @PostConstruct
    public void setUp() throws InterruptedException
    {
        m_logger.info("REST API: Group Controller initialized");
    }


    // Adds the user described in the request body to the group named in the path; the fixed 200
    // status comes from the ResponseStatus annotation, not from the service result.
    @Instrumented("api.rest.addUserToGroup")
    @WithRestApiAuthenticatedUser(allowApiTokens = "groupusermgmt")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Group Management")
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value="/groups/{groupLuid}/users", method = RequestMethod.POST)
    public IRestApiResponse addUserToGroup(@RestApiVersionParam RestApiVersion apiVersion,
                                           IAuthenticatedUser authUser,
                                           @PathVariable String groupLuid,
                                           @RequestBody TsRequest tsRequest,
                                           HttpServletRequest request,
                                           HttpServletResponse response)
        throws Exception
    {
        // Only the user element of the request body is forwarded; any other elements in the body
        // are not read here.
        TsResponse result = m_appService.addUserToGroup(apiVersion, authUser, groupLuid, tsRequest.getUser());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }


    // Creates a group from the body. Unlike the handlers with a fixed ResponseStatus, it sets the
    // status and Location header itself, based on what the service returned. The optional asJob
    // query flag is passed on as a raw string and is "false" when absent.
    @Instrumented("api.rest.createGroup")
    @WithRestApiAuthenticatedUser(allowApiTokens = "groupusermgmt")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      dependencies = "ActiveDirectory (it depends)",
      supports = "Group Management")
    @RequestMapping(value="/groups", method = RequestMethod.POST)
    public IRestApiResponse createGroup(@RestApiVersionParam RestApiVersion apiVersion,
                                        IAuthenticatedUser authUser,
                                        @RequestBody TsRequest tsRequest,
                                        @RequestParam(value = "asJob", required = false, defaultValue = "false") String asJob,
                                        HttpServletResponse response)
    {
        // The result is expected to carry either a job or a group, and the branch below depends on
        // which one is present.
        TsResponse result = m_appService.createGroup(apiVersion, authUser, tsRequest.getGroup(), asJob);

        // The site comes from the authenticated user, not from the siteLuid path segment, so the
        // Location always names the caller's site.
        ISite site = m_siteService.getSite(authUser);

        String resultLoc;
        HttpStatus statusCode;
        // A job means the work is deferred, so the client is pointed at the job resource with 202
        // Accepted. For example, with version name V, site LUID S and job id J, the Location
        // becomes /api/V/sites/S/jobs/J.
        if(result.getJob() != null)
        {
            resultLoc = String.format(
                "/api/%s/sites/%s/jobs/%s",
                apiVersion.getName(),
                site.getLuid(),
                result.getJob().getId());
            statusCode = HttpStatus.ACCEPTED;
        }
        else
        {
            // Otherwise the group already exists and Location points at it, e.g.
            // /api/V/sites/S/groups/G for group id G; this branch requires result.getGroup() to be
            // non-null.
            resultLoc = String.format(
                "/api/%s/sites/%s/groups/%s",
                apiVersion.getName(),
                site.getLuid(),
                result.getGroup().getId());
            // 201 Created marks a new resource; updateGroup uses 200 in the same branch, which is
            // what tells the two responses apart.
            statusCode = HttpStatus.CREATED;
        }
        // Both header and status are set on the servlet response because this handler has no
        // ResponseStatus annotation; without setStatus the container's default status would be
        // sent.
        response.setHeader("Location", resultLoc);
        response.setStatus(statusCode.value());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }


    // Deletes the group named in the path; it is marked valid only from V2_1, while every other
    // handler here starts at V2_0.
    @Instrumented("api.rest.deleteGroup")
    @WithRestApiAuthenticatedUser(allowApiTokens = "groupusermgmt")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_1)
    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Group Management")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value="/groups/{groupLuid}", method = RequestMethod.DELETE)
    public void deleteGroup(@RestApiVersionParam RestApiVersion apiVersion,
                            IAuthenticatedUser authUser,
                            @PathVariable String groupLuid)
        throws Exception
    {
        // apiVersion is not forwarded; the service receives only the caller and the group LUID,
        // and the void return yields an empty 204 response.
        m_appService.deleteGroup(authUser, groupLuid);
    }


    // Lists groups for the caller. Paging, filter, sort and field selection are each parsed from
    // the query string by their parameter annotations, typed to the Group resource, before this
    // method runs.
    @Instrumented("api.rest.queryGroups")
    @WithRestApiAuthenticatedUser(allowApiTokens = "groupusermgmt")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Group Management")
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value="/groups", method = RequestMethod.GET)
    public IRestApiResponse queryGroups(@RestApiVersionParam RestApiVersion apiVersion,
                                        IAuthenticatedUser authUser,
                                        @RestApiPagingParams PagingParams pagingParams,
                                        @RestApiFilterQueryParam(type = RestApiResourceType.Group) RestApiFilterQuery filterQuery,
                                        @RestApiSortFieldsParam(type = RestApiResourceType.Group) List<SortOrderClause> sortClauses,
                                        @RestApiFieldsParam(type = RestApiResourceType.Group) RestApiFieldsList fieldsList)
        throws Exception
    {
        // The argument order differs from the parameter order: the service takes filter and sort
        // before paging.
        TsResponse result = m_appService.queryGroups(apiVersion, authUser, filterQuery, sortClauses, pagingParams, fieldsList);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }


    // Returns one page of members of the group in the path, using the same paging parameters as
    // queryGroups but no filter, sort or field selection.
    @Instrumented("api.rest.getGroupUsers")
    @WithRestApiAuthenticatedUser(allowApiTokens = "groupusermgmt")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Group Management")
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value="/groups/{groupLuid}/users", method = RequestMethod.GET)
    public IRestApiResponse getGroupUsers(@RestApiVersionParam RestApiVersion apiVersion,
                                          IAuthenticatedUser authUser,
                                          @RestApiPagingParams PagingParams pagingParams,
                                          @PathVariable String groupLuid)
    {
        TsResponse result = m_appService.getGroupUsers(apiVersion, authUser, groupLuid, pagingParams);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }


    // Removes the user named in the path from the group named in the path; like deleteGroup, the
    // response is an empty 204.
    @Instrumented("api.rest.removeUserFromGroup")
    @WithRestApiAuthenticatedUser(allowApiTokens = "groupusermgmt")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Group Management")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value="/groups/{groupLuid}/users/{userLuid}", method = RequestMethod.DELETE)
    public void removeUserFromGroup(@RestApiVersionParam RestApiVersion apiVersion,
                                    IAuthenticatedUser authUser,
                                    @PathVariable String groupLuid,
                                    @PathVariable String userLuid)
    {
        // Both LUIDs are taken from the URL as given, and this controller does not check them
        // before the call.
        m_appService.removeUserFromGroup(authUser, groupLuid, userLuid);
    }


    // Updates the group in the path from the body's group element. Status and Location are chosen
    // as in createGroup, and asJob is again passed on as an unparsed string.
    @Instrumented("api.rest.updateGroup")
    @WithRestApiAuthenticatedUser(allowApiTokens = "groupusermgmt")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      dependencies = "ActiveDirectory (it depends)",
      supports = "Group Management")
    @RequestMapping(value="/groups/{groupLuid}", method = RequestMethod.PUT)
    public IRestApiResponse updateGroup(@RestApiVersionParam RestApiVersion apiVersion,
                                        IAuthenticatedUser authUser,
                                        @RequestBody TsRequest tsRequest,
                                        @PathVariable String groupLuid,
                                        @RequestParam(value = "asJob", required = false, defaultValue = "false") String asJob,
                                        HttpServletResponse response)
    {
        // Both the body's group and the path's groupLuid are passed on, and nothing here checks
        // that they agree.
        TsResponse result = m_appService.updateGroup(apiVersion, authUser, tsRequest.getGroup(), groupLuid, asJob);

        // Copied and pasted from createGroup().  Ideally these would be shared.
        ISite site = m_siteService.getSite(authUser);

        String resultLoc;
        HttpStatus statusCode;
        // Same split as in createGroup: a job yields 202 with a Location under jobs.
        if(result.getJob() != null)
        {
            resultLoc = String.format(
                "/api/%s/sites/%s/jobs/%s",
                apiVersion.getName(),
                site.getLuid(),
                result.getJob().getId());
            statusCode = HttpStatus.ACCEPTED;
        }
        else
        {
            resultLoc = String.format(
                "/api/%s/sites/%s/groups/%s",
                apiVersion.getName(),
                site.getLuid(),
                result.getGroup().getId());
            // An in-place update returns 200 rather than 201 because no new resource is created,
            // but Location still names the group.
            statusCode = HttpStatus.OK;
        }
        // The status is set here explicitly because this handler, like createGroup, has no
        // ResponseStatus annotation.
        response.setHeader("Location", resultLoc);
        response.setStatus(statusCode.value());

        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }
}
