package com.elverel.api.rest.subscriptions;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.modules.apiregistry.ApiRegistry.CriticalityProfile;
import com.vallalor.modules.apiregistry.ApiRegistry.LatencyProfile;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handlers for the subscription REST API endpoints.
 */
@ApiRegistry(teamAlias = "dda-devteam")
@RestController
@RequestMapping(value = "/{apiVersion}",
produces = { "application/xml;charset=utf-8",
"application/json;charset=utf-8"
})
public class RestApiSubscriptionController
{
  private final Logger m_logger = LoggerFactory.getLogger(RestApiSubscriptionController.class);
  // All subscription logic and access checks live behind this service; each handler only delegates
  // and wraps the result.
  private final IRestApiSubscriptionAppService m_appService;

  /**
   * Constructor for the RestApiSubscriptionController.
   * 
   * @param appService the subscription app service
   * @throws Exception
   */
  @Autowired
  public RestApiSubscriptionController(IRestApiSubscriptionAppService appService) throws Exception
  {
    m_appService = appService;
  }

  /**
   * @param apiVersion the api version
   * @param tsRequest the tsRequest containing the entity to be created
   * @param authUser the current authenticated user
   * @param response HTTP response object
   * @param siteLuid site luid
   * @return IRestApiResponse the TsResponse for a successful request.
   *
   * @throws Exception
   */
  @ApiRegistry(
    criticalityProfile = CriticalityProfile.DEFAULT,
    supports = { "Subscriptions" },
    latencyProfile = LatencyProfile.FAST,
    teamAlias = "workflows")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
  @ResponseStatus(HttpStatus.CREATED)
  @RequestMapping(value = "/sites/{siteLuid}/subscriptions", method = RequestMethod.POST)
  @Instrumented(value = "api.rest.createSubscription")
  public IRestApiResponse createSubscription(@RestApiVersionParam RestApiVersion apiVersion,
    @RequestBody TsRequest tsRequest, IAuthenticatedUser authUser, HttpServletResponse response, @PathVariable String siteLuid) throws Exception
  {
    // The app service receives only the user and the request's subscription; the site luid from
    // the path is not passed to it and is used only to build the Location header below.
    final TsResponse result = m_appService.createSubscription(apiVersion, authUser,tsRequest.getSubscription());

    // Set the location header for the new subscription.
    final String subscriptionPath = String.format("/api/%s/sites/%s/subscriptions/%s", apiVersion.getName(), siteLuid,
      result.getSubscription().getId());
    // The header must be set before returning, because the body is written after this method
    // returns and headers cannot change once it is. The path echoes the request's site luid and
    // the id from the result, for example /api/<version name>/sites/<siteLuid>/subscriptions/<id>.
    // It relies on the result always carrying a subscription with its id filled in.
    response.setHeader(HttpHeaders.LOCATION, subscriptionPath);

    // Wrapping ties the response to the requested API version, so it is serialized as that
    // version.
    return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }

  /**
   * @param version the api version
   * @param authUser the current authenticated user
   * @param subscriptionLuid subscription luid
   *
   */
  @ApiRegistry(
    criticalityProfile = CriticalityProfile.DEFAULT,
    supports = { "Subscriptions" },
    latencyProfile = LatencyProfile.SLOW,
    teamAlias = "workflows")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @RequestMapping(value = "/sites/{siteLuid}/subscriptions/{subscriptionLuid}", method = RequestMethod.DELETE)
  @Instrumented(value = "api.rest.deleteSubscription")
  public void deleteSubscription(@RestApiVersionParam RestApiVersion version, IAuthenticatedUser authUser,
    @PathVariable String subscriptionLuid)
  {
    // Nothing is returned, so the 204 status comes only from the annotation. Failures surface as
    // exceptions thrown by the service. The lookup uses only the user and the subscription luid.
    m_appService.deleteSubscription(authUser, subscriptionLuid);
  }

  /**
   * @param apiVersion the api version
   * @param authUser the current authenticated user
   * @param subscriptionLuid subscription luid
   * @return IRestApiResponse the TsResponse for a successful request.
   *
   * @throws Exception
   */
  @ApiRegistry(
    criticalityProfile = CriticalityProfile.DEFAULT,
    supports = { "Subscriptions" },
    latencyProfile = LatencyProfile.FAST,
    teamAlias = "workflows")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/sites/{siteLuid}/subscriptions/{subscriptionLuid}", method = RequestMethod.GET)
  @Instrumented(value = "api.rest.getSubscription")
  public IRestApiResponse getSubscription(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
    @PathVariable String subscriptionLuid) throws Exception
  {
    // The path's site luid is not bound here, so the lookup uses only the subscription luid and
    // the user.
    final TsResponse result = m_appService.getSubscription(apiVersion, authUser, subscriptionLuid);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }

  /**
   * @param apiVersion the api version
   * @param authUser the current authenticated user
   * @param pagingParams paging params for the query
   * @return IRestApiResponse the TsResponse for a successful request.
   *
   * @throws Exception
   */
  @ApiRegistry(
    criticalityProfile = CriticalityProfile.DEFAULT,
    supports = { "Subscriptions" },
    latencyProfile = LatencyProfile.SLOW,
    teamAlias = "workflows")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/sites/{siteLuid}/subscriptions", method = RequestMethod.GET)
  @Instrumented(value = "api.rest.getSubscriptions")
  public IRestApiResponse getSubscriptions(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
    @RestApiPagingParams PagingParams pagingParams) throws Exception
  {
    // Paging params are passed through unchanged; any limits on page size or number are applied
    // beyond this controller.
    final TsResponse result = m_appService.getSubscriptions(apiVersion, authUser, pagingParams);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }

  /**
   * @param apiVersion the api version
   * @param authUser the current authenticated user
   * @param subscriptionLuid subscription luid
   * @param tsRequest the TsRequest containing the entity to be updated
   * @return IRestApiResponse the TsResponse for a successful request.
   *
   * @throws Exception
   */
  @ApiRegistry(
    criticalityProfile = CriticalityProfile.DEFAULT,
    supports = { "Subscriptions" },
    latencyProfile = LatencyProfile.SLOW,
    teamAlias = "workflows")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/sites/{siteLuid}/subscriptions/{subscriptionLuid}", method = RequestMethod.PUT)
  @Instrumented(value = "api.rest.updateSubscription")
  public IRestApiResponse updateSubscription(@RestApiVersionParam RestApiVersion apiVersion,
    IAuthenticatedUser authUser, @PathVariable String subscriptionLuid, @RequestBody TsRequest tsRequest)
    throws Exception
  {
      // The subscription to change is named by the path luid. The request body's subscription
      // supplies the new values.
      final TsResponse result = m_appService.updateSubscription(apiVersion, authUser, subscriptionLuid,tsRequest.getSubscription());
      return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }

}
