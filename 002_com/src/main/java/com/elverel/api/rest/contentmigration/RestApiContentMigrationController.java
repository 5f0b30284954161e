/*
 * Exposes two POST endpoints under /{apiVersion}/contentmigration that produce XML or JSON in
 * UTF-8. Each endpoint is registered with the API registry, needs version 3.14 or later, requires
 * a site-scoped authenticated user and is instrumented under the same metric name. Both handlers
 * throw NotImplementedException, so a request to either endpoint ends in that exception instead of
 * the OK status declared on the handler.
 */
package com.elverel.api.rest.contentmigration;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@ApiRegistry(teamAlias = "contentmigrationteam")
@RestController
@RequestMapping(value = "/{apiVersion}/contentmigration",
        produces = {"application/xml;charset=utf-8",
                "application/json;charset=utf-8"})
public class RestApiContentMigrationController {
  // The logger is used only for the startup message.
  private final Logger m_logger = LoggerFactory.getLogger(RestApiContentMigrationController.class);

  // The application service is supplied by Spring constructor injection.
  private final RestApiContentMigrationAppService m_contentMigrationAppService;

  @Autowired
  public RestApiContentMigrationController(RestApiContentMigrationAppService contentMigrationAppService) {
    m_contentMigrationAppService = contentMigrationAppService;
  }

  // Spring calls this once, after construction and injection, to log that the controller is ready.
  @PostConstruct
  public void setUp() {
    m_logger.info("REST API content migration controller started successfully.");
  }

  // The method-level registry entry gives the team alias in a different spelling from the
  // class-level one and declares a slow latency profile.
  @ApiRegistry(teamAlias         = "ContentMigrationTeam",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile     = ApiRegistry.LatencyProfile.SLOW,
          supports           = "Content Migration")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/initiateContentMigration", method = RequestMethod.POST)
  @WithRestApiAuthenticatedUser(siteScoped = true)
  @Instrumented("api.rest.contentmigration")
  public IRestApiResponse initiateContentMigration(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser, @RequestBody TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response) {
    // No service call happens, so the annotated OK status is never sent for this path.
    throw new NotImplementedException();
  }

  // Unlike initiateContentMigration, this handler takes no IAuthenticatedUser parameter, although
  // it is still annotated as needing a site-scoped authenticated user.
  @ApiRegistry(teamAlias         = "ContentMigrationTeam",
          criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile     = ApiRegistry.LatencyProfile.SLOW,
          supports           = "Content Migration")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/uploadContentManifest", method = RequestMethod.POST)
  @WithRestApiAuthenticatedUser(siteScoped = true)
  @Instrumented("api.rest.contentmigration")
  public IRestApiResponse uploadContentManifest(@RestApiVersionParam RestApiVersion apiVersion, @RequestBody TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response) {
    // The request body and servlet objects are not read before this exception is thrown.
    throw new NotImplementedException();
  }
}
