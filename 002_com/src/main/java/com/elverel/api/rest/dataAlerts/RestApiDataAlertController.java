/*
 * Exposes a site's data-driven alerts over REST, with routes for listing, fetching, updating one
 * or many, deleting, and adding or removing recipients. Each handler takes the version, the
 * authenticated user and the path or body values that Spring and the parameter annotations bind.
 * It hands them to the injected application service. Read and update handlers pass the service's
 * TsResponse to RestApiUtils.wrapResponseWithVersion with the requested version and return that
 * result. The two delete handlers return nothing, so only the status is sent. The controller keeps
 * no state besides the service reference.
 */
package com.elverel.api.rest.dataAlerts;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiFilterQueryParam;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route below is nested under the version and site segments, so a list call has the form
 * /{apiVersion}/sites/{siteLuid}/dataAlerts. Responses can be produced as XML or JSON, each with a
 * UTF-8 charset.
 */
@ApiRegistry(teamAlias = "dda-devteam")
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}", produces = { MediaType.APPLICATION_XML_VALUE + ";charset=utf-8", MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8" })
public class RestApiDataAlertController {

	// The service that does all the alert work; it is set once by the constructor and shared by
	// every request this controller handles.
	private final IRestApiDataAlertAppService m_appService;

	// Spring supplies the service through constructor injection, so the controller cannot be built
	// without one and the final field never changes afterwards.
	@Autowired
	public RestApiDataAlertController( IRestApiDataAlertAppService appService ) throws Exception
    {
        m_appService = appService;
    }

    /**
    *Get all of the data-driven alerts on site, with optional filters and paging parameters.
    */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "Data Driven Alerts")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_2)
    @ResponseStatus(value=HttpStatus.OK)
    @RequestMapping(value = "/dataAlerts", method = RequestMethod.GET)
    @Instrumented("api.rest.getDataDrivenAlerts")
    public IRestApiResponse getDataDrivenAlerts(@RestApiVersionParam RestApiVersion apiVersion,
                                                      @RestApiPagingParams PagingParams pagingParams,
                                                      @RestApiFilterQueryParam(type=RestApiResourceType.DataAlert) RestApiFilterQuery filterQuery,
                                                      IAuthenticatedUser authUser) throws Exception {
      // Paging and filter values arrive already parsed by their parameter annotations, with the
      // filter bound for the DataAlert resource type. Both go to the service unchanged along with
      // the caller, so this method itself applies no filtering or paging.
      TsResponse result = m_appService.getDataAlerts(apiVersion, authUser, pagingParams, filterQuery);
      // The service result and the requested version go to wrapResponseWithVersion, and whatever
      // that returns is sent with status 200 as set by @ResponseStatus.
      return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
    *Gets the specified data-driven alert.
    */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "Data Driven Alerts")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_2)
    @ResponseStatus(value=HttpStatus.OK)
    @RequestMapping(value = "/dataAlerts/{dataAlertLuid}", method = RequestMethod.GET)
    @Instrumented("api.rest.getDataDrivenAlert")
    public IRestApiResponse getDataDrivenAlert(@RestApiVersionParam RestApiVersion apiVersion,
                                                     IAuthenticatedUser authUser,
                                                     @PathVariable String dataAlertLuid
                                                     ) throws Exception {
      // The alert id is taken as text straight from the path segment after /dataAlerts/ and is
      // passed on without any check in this method.
      TsResponse result = m_appService.getDataAlert(apiVersion, authUser, dataAlertLuid);
      // Wrapped the same way as the list handler, so single and list reads answer through the same
      // versioned wrapper.
      return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
    *Remove the specified data-driven alert from the site.
    */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Data Driven Alerts")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_2)
    @ResponseStatus(value=HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/dataAlerts/{dataAlertLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDataDrivenAlert")
    public void deleteDataDrivenAlert(@RestApiVersionParam RestApiVersion apiVersion,
                                                     IAuthenticatedUser authUser,
                                                     @PathVariable String dataAlertLuid
                                                     ) throws Exception {
      // Unlike the read handlers, this one does not forward the version; the service gets only the
      // caller and the alert id. Because the method is void, Spring sends 204 No Content with an
      // empty body when the call returns without an exception.
      m_appService.deleteDataAlert(authUser, dataAlertLuid);
    }

    /**
    *Add the user given in the request to the recipient list of the specified data-driven alert.
    */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Data Driven Alerts")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_2)
    @ResponseStatus(value=HttpStatus.OK)
    @RequestMapping(value = "/dataAlerts/{dataAlertLuid}/users", method = RequestMethod.POST)
    @Instrumented("api.rest.addDataDrivenAlertRecipient")
    public IRestApiResponse addDataDrivenAlertRecipient(@RestApiVersionParam RestApiVersion apiVersion,
                                                     IAuthenticatedUser authUser,
                                                     @PathVariable String dataAlertLuid,
                                                     @RequestBody TsRequest tsRequest
                                                     ) throws Exception {
      // Only the user's id is used from the request body, read through getUser().getId(), and any
      // other user fields are ignored. The alert id comes from the path, not the body.
      TsResponse result = m_appService.addDataAlertRecipient(apiVersion, authUser, dataAlertLuid, tsRequest.getUser().getId());
      // The service's result for the added recipient is wrapped with the requested version and
      // sent with status 200.
      return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
    *Delete the specified user from the recipient list for a data-driven alert.
    */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Data Driven Alerts")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_2)
    @ResponseStatus(value=HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/dataAlerts/{dataAlertLuid}/users/{recipientLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDataDrivenAlertRecipient")
    public void deleteDataDrivenAlertRecipient(@RestApiVersionParam RestApiVersion apiVersion,
                                                     IAuthenticatedUser authUser,
                                                     @PathVariable String dataAlertLuid,
                                                     @PathVariable String recipientLuid
                                                     ) throws Exception {
      // Both ids come from the path and are passed to the service in path order, the alert first
      // and the recipient second. As with the other delete, a normal return yields 204 with no
      // body.
      m_appService.deleteDataAlertRecipient(authUser, dataAlertLuid, recipientLuid);
    }

    /**
    *Changes the properties of the specified data-driven alert.
    */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Data Driven Alerts")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_2)
    @ResponseStatus(value=HttpStatus.OK)
    @RequestMapping(value = "/dataAlerts/{dataAlertLuid}", method = RequestMethod.PUT)
    @Instrumented("api.rest.updateDataDrivenAlert")
    public IRestApiResponse updateDataDrivenAlert(@RestApiVersionParam RestApiVersion apiVersion,
                                                     IAuthenticatedUser authUser,
                                                     @PathVariable String dataAlertLuid,
                                                     @RequestBody TsRequest tsRequest
                                                     ) throws Exception {
      // Only the dataAlert element of the body is forwarded. The alert to change is named by the
      // path id, which is passed separately from the body's alert.
      TsResponse result = m_appService.updateDataAlert(apiVersion, authUser, dataAlertLuid, tsRequest.getDataAlert());
      // Wrapped with the requested version like the other read and update responses.
      return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
    *Changes the properties of multiple data-driven alerts at a time.
    */
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = {"VizQL"},
            supports = "Data Driven Alerts")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(value=HttpStatus.MULTI_STATUS)
    @RequestMapping(value = "/dataAlerts", method = RequestMethod.PUT)
    @Instrumented("api.rest.updateDataDrivenAlertsBatch")
    public IRestApiResponse updateDataDrivenAlertsBatch(@RestApiVersionParam RestApiVersion apiVersion,
                                                     IAuthenticatedUser authUser,
                                                     @RequestBody TsRequest tsRequest
                                                     ) throws Exception {
      // The body's list of alerts goes to the service in a single call. This handler is valid from
      // RestApiVersion.V3_4, whereas the others start at V3_2, and it answers with 207
      // Multi-Status instead of 200.
      TsResponse result = m_appService.updateDataAlertsBatch(apiVersion, authUser, tsRequest.getDataAlerts());
      // The batch result is wrapped with the requested version in the same way as the single-alert
      // responses.
      return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

}
