/*
 * Exposes three recommendation endpoints under a site-scoped, versioned path: a GET that returns
 * recommendations for a requested content type, a PUT that records a dismissal described by the
 * request body, and a DELETE that removes a dismissal identified by type and id. Each handler
 * passes the API version, the authenticated user and its own inputs straight to the injected
 * application service, which does the work. The controller keeps no state other than that service.
 * Only the GET builds a response body; the other two return nothing.
 */
package com.elverel.api.rest.recommendations;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@ApiRegistry(teamAlias = "recommendations")
@RestController
@RequestMapping(
    value = "/{apiVersion}/sites/{siteLuid}",
    produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiRecommendationsController {
  // Set once by the constructor and shared by all three handlers; it is the only path from these
  // endpoints to the recommendation logic.
  private final IRestApiRecommendationsAppService m_appService;

  // Spring supplies the service implementation through this constructor, so the controller cannot
  // exist without one.
  @Autowired
  public RestApiRecommendationsController(IRestApiRecommendationsAppService appService) {
    m_appService = appService;
  }

  @ApiRegistry(
      teamAlias = "ai-recommendations",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.SLOW,
      dependencies = "monolith services (authorization, workbooks, favorites, ...)",
      supports = "Recommendations")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/recommendations", method = RequestMethod.GET)
  @Instrumented(value = "api.rest.getRecommendations")
  public IRestApiResponse getRecommendations(
      @RestApiVersionParam RestApiVersion apiVersion,
      IAuthenticatedUser authUser,
      @RequestParam(value = "type") String contentType
  ) {
    // The "type" query parameter is required by Spring's default, so a request without it is
    // rejected before this call runs.
    TsResponse result = m_appService.getRecommendations(apiVersion, authUser, contentType);
    // The service result is wrapped together with the caller's API version before it is serialized
    // as XML or JSON under the class-level produces list.
    return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }

  @ApiRegistry(
      teamAlias = "ai-recommendations",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.SLOW,
      dependencies = "monolith services (authorization, workbooks, favorites, ...)",
      supports = "Recommendations")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/recommendations/dismissals/", method = RequestMethod.PUT)
  @Instrumented(value = "api.rest.createRecommendationDismissal")
  public void createRecommendationDismissal(
      @RestApiVersionParam RestApiVersion apiVersion,
      IAuthenticatedUser authUser,
      @RequestBody TsRequest tsRequest
  ) {
    // The dismissal details come only from the deserialized request body, and a successful call
    // answers 200 with an empty body.
    m_appService.createRecommendationDismissal(apiVersion, authUser, tsRequest);
  }

  @ApiRegistry(
      teamAlias = "ai-recommendations",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.SLOW,
      dependencies = "monolith services (authorization, workbooks, favorites, ...)",
      supports = "Recommendations")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @RequestMapping(value = "/recommendations/dismissals/", method = RequestMethod.DELETE)
  @Instrumented(value = "api.rest.deleteRecommendationDismissal")
  public void deleteRecommendationDismissal(
      @RestApiVersionParam RestApiVersion apiVersion,
      IAuthenticatedUser authUser,
      @RequestParam(value = "type") String contentType,
      @RequestParam(value = "id") String contentLuid
  ) {
    // Both "type" and "id" are required query parameters. Success answers 204 rather than the 200
    // used by the PUT on the same trailing-slash path.
    m_appService.deleteRecommendationDismissal(apiVersion, authUser, contentType, contentLuid);
  }
}
