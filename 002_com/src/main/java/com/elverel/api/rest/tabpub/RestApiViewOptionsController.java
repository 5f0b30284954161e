/*
 * Serves versioned, site-scoped REST endpoints that read and update view options for workbooks and
 * projects, and that read and add view-option rights on projects. Each handler takes the API
 * version, the authenticated user and a resource id from the URL path. It passes them to the
 * injected view-option service, then wraps the service's TsResponse together with the same version
 * through RestApiUtils. The only state is the service reference, set once in the constructor. Each
 * PUT handler rejects a null request body before any service call. The view option inside the body
 * is forwarded without a null check.
 */
package com.elverel.api.rest.tabpub;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewOptionType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@ApiRegistry(teamAlias = "publicteam")
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}", produces = { "application/xml;charset=utf-8", "application/json;charset=utf-8" })
public class RestApiViewOptionsController
{
    // Single collaborator that does the actual reads and writes; it is final and assigned only in
    // the constructor, so every request handled by this controller uses the same service instance.
    private final IRestApiViewOptionsAppService m_viewOptionService;

    // Spring supplies the service through this constructor; with no other constructor and a final
    // field, the controller cannot exist without a service.
    @Autowired
    public RestApiViewOptionsController (IRestApiViewOptionsAppService viewOptionService)
    {
        m_viewOptionService = viewOptionService;
    }

    // Read endpoint for one workbook's view options, marked valid from API version V3_14 and
    // answering 200 when the service returns normally.
    @ApiRegistry(teamAlias = "publicteam", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "postgres",
        supports = "View Option Service (for Tableau Public site)")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/workbooks/{workbookLuid}/viewOptions", method = RequestMethod.GET)
    @Instrumented("api.rest.getWorkbookViewOptions")
    public IRestApiResponse getWorkbookViewOptions(@RestApiVersionParam RestApiVersion apiVersion,
                                                   IAuthenticatedUser authUser,
                                                   @PathVariable String workbookLuid)
    {

        // The controller does no checks on workbookLuid or on the user; any validation of the id
        // or of access is left to the service, and its exceptions propagate unchanged.
        TsResponse response = m_viewOptionService.getViewOptionsForWorkbook(apiVersion, authUser, workbookLuid);

        // The apiVersion that selected this handler is also given to the wrapper, so the response
        // is tied to the version the caller asked for.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Write endpoint for a workbook's view option; it is mapped to the same path as the read
    // endpoint and told apart only by the PUT method.
    @ApiRegistry(teamAlias = "publicteam", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "postgres",
                 supports = "View Option Service (for Tableau Public site)")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/workbooks/{workbookLuid}/viewOptions", method = RequestMethod.PUT)
    @Instrumented("api.rest.updateViewOptionForWorkbook")
    public IRestApiResponse updateViewOptionForWorkbook(@RestApiVersionParam RestApiVersion apiVersion,
                                                        @RequestBody TsRequest body,
                                                        @PathVariable String workbookLuid,
                                                        IAuthenticatedUser authUser)
    {
        // Checking for a null body here means body.getViewOption() below cannot throw a
        // NullPointerException; a missing tsRequest is reported to the caller as a bad request
        // instead.
        if (body == null)
        {
            throw new BadRequestRestException("The tsRequest element is missing.");
        }

        // Only the viewOption element of the request is used; if the body lacks it, null is passed
        // on to the service.
        ViewOptionType viewOptionUpdateRequest = body.getViewOption();
        // The service's try-method builds the whole response, so success and rejection both come
        // back from this call or from an exception it throws.
        TsResponse response = m_viewOptionService.tryUpdateViewOptionForWorkbook(apiVersion, authUser,
                                                                                 workbookLuid, viewOptionUpdateRequest);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    @ApiRegistry(teamAlias = "publicteam", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "postgres",
                 supports = "View Option Service (for Tableau Public site)")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/viewOptions", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjectViewOptions")
    public IRestApiResponse getProjectViewOptions(@RestApiVersionParam RestApiVersion apiVersion,
                                                  IAuthenticatedUser authUser,
                                                  @PathVariable String projectLuid)
    {
        // Same flow as the workbook read, but keyed by projectLuid and sent to the project lookup
        // on the service.
        TsResponse response = m_viewOptionService.getViewOptionsForProject(apiVersion, authUser, projectLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    @ApiRegistry(teamAlias = "publicteam", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "postgres",
                 supports = "View Option Service (for Tableau Public site)")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/viewOptions", method = RequestMethod.PUT)
    @Instrumented("api.rest.updateViewOptionForProject")
    public IRestApiResponse updateViewOptionForProject(@RestApiVersionParam RestApiVersion apiVersion,
                                                       @RequestBody TsRequest body,
                                                       @PathVariable String projectLuid,
                                                       IAuthenticatedUser authUser)
    {
        // Same guard as the workbook update, with the same message, so callers see identical
        // errors for both resource types.
        if (body == null)
        {
            throw new BadRequestRestException("The tsRequest element is missing.");
        }

        ViewOptionType viewOption = body.getViewOption();
        // The project id from the path and the view option from the body are forwarded unchanged;
        // the controller does no merging or defaulting.
        TsResponse response = m_viewOptionService.tryUpdateViewOptionForProject(apiVersion, authUser,
                projectLuid, viewOption);

        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    @ApiRegistry(teamAlias = "publicteam", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "postgres",
                 supports = "View Option Service (for Tableau Public site)")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/viewOptionsRights", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjectViewOptionsRights")
    public IRestApiResponse getProjectViewOptionsRights(@RestApiVersionParam RestApiVersion apiVersion,
                                                        IAuthenticatedUser authUser,
                                                        @PathVariable String projectLuid)
    {
        // Rights are fetched by a separate service call from the view options themselves, under
        // their own path segment, viewOptionsRights.
        TsResponse response =
                m_viewOptionService.getProjectViewOptionsRights(apiVersion, authUser, projectLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    @ApiRegistry(teamAlias = "publicteam", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = "postgres",
                 supports = "View Option Service (for Tableau Public site)")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/viewOptionsRights", method = RequestMethod.PUT)
    @Instrumented("api.rest.addRightToProject")
    public IRestApiResponse addRightToProject(@RestApiVersionParam RestApiVersion apiVersion,
                                              @RequestBody TsRequest body,
                                              @PathVariable String projectLuid,
                                              IAuthenticatedUser authUser)
    {
        // This check covers only the outer request; a body without a viewOption element still
        // passes this point.
        if (body == null)
        {
            throw new BadRequestRestException("The tsRequest or ViewOption element is missing.");
        }

        ViewOptionType viewOption = body.getViewOption();
        // A PUT on the rights path goes to addRightToProject, so the rights endpoint has a read
        // and an add, and this controller offers no remove.
        TsResponse response = m_viewOptionService.addRightToProject(apiVersion, authUser, projectLuid, viewOption);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }
}
