/*
 * Serves the linked-task REST endpoints under a site path: listing linked tasks, reading one by
 * its luid, and triggering one to run immediately. Each handler passes the authenticated user,
 * plus the linked task luid taken from the URL where there is one, to the injected app service. It
 * then wraps the returned TsResponse for the API version named in the path. The controller keeps
 * no state beyond the service reference set once by the constructor.
 */
package com.elverel.api.rest.linkedtasks;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level mapping is the prefix for every handler below, and each response is produced as
 * UTF-8 XML or JSON.
 */
@ApiRegistry(teamAlias = "prep-integrationstation")
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}/tasks/linked", produces = {MediaType.APPLICATION_XML_VALUE + ";charset=utf-8", MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8"})
public class RestApiLinkedTaskController {

  private final Logger m_logger = LoggerFactory.getLogger(RestApiLinkedTaskController.class);

  // Spring supplies the app service through this constructor, and it is the only place the final
  // field is assigned.
  @Autowired
  public RestApiLinkedTaskController(RestApiLinkedTaskAppService restApiLinkedTaskAppService) {
    m_restApiLinkedTaskAppService = restApiLinkedTaskAppService;
  }

  // A POST to the runNow sub-path of a given linked task luid runs that task; the declared status
  // is 200.
  @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "LinkedTask")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/{linkedTaskLuid}/runNow", method = RequestMethod.POST)
  @Instrumented("api.rest.runLinkedTaskNow")
  public IRestApiResponse runLinkedTaskNow(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser, @PathVariable String linkedTaskLuid, HttpServletResponse response) {
    // The luid is handed on exactly as it came from the path; this controller does no lookup or
    // check of its own.
    TsResponse tsResponse = m_restApiLinkedTaskAppService.runLinkedTask(authUser, linkedTaskLuid);
    // The same TsResponse is wrapped with the requested apiVersion so it is rendered for that
    // version.
    return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
  }

  // The empty sub-path maps this GET to the bare prefix, and only the caller identity is passed to
  // the service.
  @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "LinkedTask")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "", method = RequestMethod.GET)
  @Instrumented("api.rest.getLinkedTasks")
  public IRestApiResponse getLinkedTasks(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser) {
    TsResponse tsResponse = m_restApiLinkedTaskAppService.getLinkedTasks(authUser);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
  }

  // A GET of a single luid under the prefix.
  @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "LinkedTask")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/{linkedTaskLuid}", method = RequestMethod.GET)
  @Instrumented("api.rest.getLinkedTask")
  public IRestApiResponse getLinkedTask(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser, @PathVariable String linkedTaskLuid) {
    TsResponse tsResponse = m_restApiLinkedTaskAppService.getLinkedTask(authUser, linkedTaskLuid);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
  }

  // Every handler delegates its work to this service.
  private final RestApiLinkedTaskAppService m_restApiLinkedTaskAppService;

}
