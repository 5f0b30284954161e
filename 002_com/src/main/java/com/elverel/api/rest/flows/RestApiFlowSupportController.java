/*
 * Maps the Flow routes under /{apiVersion}/sites/{siteLuid} to three application services and
 * returns each result in XML or JSON, both UTF-8. Every handler receives the parsed RestApiVersion
 * and the IAuthenticatedUser, adds the path variables and request body parts it needs, and makes
 * one service call. Every handler except the DELETE then passes the TsResponse to
 * RestApiUtils.wrapResponseWithVersion with the same apiVersion. The only state is four final
 * collaborators set once in the constructor, so the handlers share no mutable data. No handler
 * binds siteLuid itself, even though it is part of the class-level path.
 */
package com.elverel.api.rest.flows;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.permissions.IRestApiPermissionsAppService;
import com.elverel.api.rest.util.GranteeTypeParam;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.Throttled;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST API endpoint supporting Flow.
 */
@ApiRegistry(teamAlias = "dm-tower")
@RestController
@RequestMapping(value= "/{apiVersion}/sites/{siteLuid}",
    produces = { MediaType.APPLICATION_XML_VALUE + ";charset=utf-8", MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8" })
public class RestApiFlowSupportController

{
    // Spring builds the controller through this constructor, and it is the only place the four
    // final fields are assigned. m_restApiAppService backs the schedule and user-flow handlers,
    // m_restApiFlowAppService backs the run-flow task handlers, and m_restApiPermissionsAppService
    // backs the default-permission handlers.
    @Autowired
    RestApiFlowSupportController(IRestApiAppService restApiAppService, IRestApiPermissionsAppService restApiPermissionsAppService, IRestApiFlowAppService restApiFlowAppService, IRemoteIP remoteIP)
    {
        // Each injected collaborator is stored as given; nothing here checks for null.
        m_restApiAppService = restApiAppService;
        m_restApiPermissionsAppService = restApiPermissionsAppService;
        m_restApiFlowAppService = restApiFlowAppService;
        m_remoteIP = remoteIP;
    }

    // PUT /api-version/sites/site-luid/schedules/schedule-luid/flows
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports="Flow")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/schedules/{scheduleLuid}/flows", method = RequestMethod.PUT)
    @Instrumented("api.rest.AddFlowToSchedule")
    public IRestApiResponse addFlowToSchedule(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String scheduleLuid,
            @RequestBody TsRequest tsRequest) throws Exception {

        // Only the task element of the body goes to the service, and scheduleLuid comes from the
        // path. A request with no body is rejected by Spring before this method runs, because
        // @RequestBody is required by default.
        TsResponse result = m_restApiAppService.addFlowToSchedule(apiVersion, authUser, scheduleLuid, tsRequest.getTask());

        // The service result is wrapped with the version taken from the URL, so the reply carries
        // the same apiVersion the caller asked for.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // GET /api-version/sites/site-luid/tasks/runFlow
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports="Flow")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/tasks/runFlow", method = RequestMethod.GET)
    @Instrumented("api.rest.getRunFlowTasks")
    public IRestApiResponse getRunFlowTasks(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser) {

        // No paging, filter or path values are read, so the service gets only the version and the
        // user.
        TsResponse result = m_restApiFlowAppService.getRunFlowTasks(apiVersion, authUser);

        // Wrapped the same way as every other handler that returns a TsResponse.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // GET /api-version/sites/site-luid/tasks/runFlow/task-luid
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports="Flow")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/tasks/runFlow/{taskLuid}", method = RequestMethod.GET)
    @Instrumented("api.rest.getRunFlowTask")
    public IRestApiResponse getRunFlowTask(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String taskLuid) {

        // taskLuid comes unchanged from the last path segment, and any lookup or permission check
        // on it is left to the flow service.
        TsResponse result = m_restApiFlowAppService.getRunFlowTask(apiVersion, authUser, taskLuid);

        // The single-task lookup is wrapped exactly as the list lookup above it is.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // POST /api-version/sites/site-luid/tasks/runFlow/task-luid/runNow
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports="Flow")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/tasks/runFlow/{taskLuid}/runNow", method = RequestMethod.POST)
    @Instrumented("api.rest.runRunFlowTask")
    @Throttled("api.rest.run_flow")
    public IRestApiResponse runRunFlowTask(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String taskLuid) {

        // This handler differs from the two GET handlers by calling runFlowTask rather than a
        // getter, and it is the only handler in the class marked @Throttled.
        TsResponse result = m_restApiFlowAppService.runFlowTask(apiVersion, authUser, taskLuid);

        // The TsResponse from starting the run is wrapped in the same way as the read results.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    //
    // Flow end points
    //
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports="Flow")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/users/{userLuid}/flows", method = RequestMethod.GET)
    @Instrumented("api.rest.getFlowsForUser")
    public IRestApiResponse getFlowsForUser(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @RestApiPagingParams PagingParams pagingParams,
        @RequestParam(value = "ownedBy", required = false, defaultValue = "false") String ownedBy,
        @PathVariable String userLuid,
        HttpServletRequest request)
    {
        // ownedBy stays a String, and Spring supplies "false" when the query parameter is absent,
        // so the service never receives null for it. The server URL is worked out from this
        // request by m_remoteIP and passed along with the paging parameters.
        TsResponse result = m_restApiAppService.getFlowsForUser(
            apiVersion, authUser, userLuid, pagingParams, ownedBy, m_remoteIP.getServerUrl(request));
        // The paged list from the application service is wrapped with the requested version like
        // the other results.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    //
    // PUT /api-version/sites/site-luid/projects/project-luid/default-permissions/flows
    //
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports="Flow")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/flows", method = RequestMethod.PUT)
    @Instrumented("api.rest.addProjectPermissionTemplatesForFlows")
    public IRestApiResponse addProjectPermissionTemplatesForFlows(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        // The generic permission-template service is called with TemplateType.Flow fixed here,
        // which is what limits this route to flow defaults. Only the permissions element of the
        // body is forwarded, together with the project from the path.
        TsResponse result = m_restApiPermissionsAppService.addProjectPermissionTemplates(
            authUser,
            projectLuid,
            IPermissionTemplate.TemplateType.Flow,
            tsRequest.getPermissions());
        // The service's TsResponse is wrapped with the request's version before it is returned.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    //
    // GET /api-version/sites/site-luid/projects/project-luid/default-permissions/flows
    //
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports="Flow")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/flows", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjectTemplatePermissionsForFlows")
    public IRestApiResponse getProjectTemplatePermissionsForFlows(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable String projectLuid,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        // Unlike the add and delete routes, this uses a flow-specific getter instead of passing a
        // TemplateType.
        TsResponse result = m_restApiPermissionsAppService.getProjectPermissionTemplatesForFlows(authUser, projectLuid);
        // The template list is returned wrapped with the version taken from the URL.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    //
    // DELETE /api-version/sites/site-luid/projects/project-luid/default-permissions/flows/grantee-type/grantee-luid/capability-name/capability-mode
    //
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports="Flow")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/flows/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteProjectPermissionTemplateForFlows")
    public void deleteProjectPermissionTemplateForFlows(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable String projectLuid,
        @GranteeTypeParam IPermission.GranteeType granteeType,
        @PathVariable String granteeLuid,
        @PathVariable String capabilityName,
        @PathVariable String capabilityMode,
        HttpServletRequest request,
        HttpServletResponse response) throws Exception
    {
        // The method returns nothing, so on normal completion Spring sends the 204 status declared
        // above with an empty body. Any exception from the service propagates instead. The
        // grantee, capability name and capability mode go through as parsed from the path, with
        // TemplateType.Flow added here to keep the delete aimed at flow defaults.
        m_restApiPermissionsAppService.deleteProjectPermissionTemplate(
            authUser,
            projectLuid,
            granteeType,
            granteeLuid,
            capabilityName,
            capabilityMode,
            IPermissionTemplate.TemplateType.Flow);
    }

    /** Members **/
    private final IRestApiAppService m_restApiAppService;
    // Used by the add, get and delete default-permission handlers.
    private final IRestApiPermissionsAppService m_restApiPermissionsAppService;
    // Used only by the three /tasks/runFlow handlers.
    private final IRestApiFlowAppService m_restApiFlowAppService;
    // Read only in getFlowsForUser, to turn the incoming request into a server URL.
    private final IRemoteIP m_remoteIP;
}
