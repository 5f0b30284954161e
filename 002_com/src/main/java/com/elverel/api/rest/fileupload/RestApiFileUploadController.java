/*
 * Exposes two REST endpoints for upload sessions under a site. A POST asks the upload service to
 * open a session, answers 201, and sets a Location header built from the new session id. A PUT
 * with a multipart/mixed body sends one named part's stream to the service for the session given
 * in the path, and answers 200. Both endpoints pass the authenticated user to the service and wrap
 * its TsResponse with the request's API version. A client must call the POST first to get the
 * session id that the PUT path needs.
 */
package com.elverel.api.rest.fileupload;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@ApiRegistry(teamAlias = "seamlessexperience")
@RestController
@RequestMapping(
    value = "/{apiVersion}",
    produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiFileUploadController {

  // Sole collaborator for both endpoints; set once by the constructor and never reassigned.
  private final IRestApiFileUploadAppService m_restApiFileUploadAppService;

  @Autowired
  public RestApiFileUploadController(IRestApiFileUploadAppService restApiFileUploadAppService)
      throws Exception {
    m_restApiFileUploadAppService = restApiFileUploadAppService;
  }

  @ApiRegistry(
      teamAlias = "publishing",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW,
      dependencies = "FileServer",
      supports = "PublishToOnline")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(
      value = "/sites/{siteLuid}/fileUploads/{uploadId}",
      method = RequestMethod.PUT,
      consumes = "multipart/mixed")
  @Instrumented("api.rest.appendFileUpload")
  public @WithRestApiAuthenticatedUser IRestApiResponse appendFileUpload(
      @RestApiVersionParam RestApiVersion apiVersion,
      IAuthenticatedUser authUser,
      @PathVariable String uploadId,
      @RequestPart("tableau_file") MultipartFile file,
      MultipartHttpServletRequest request,
      HttpServletResponse response)
      throws Exception {
    // The siteLuid path segment is matched by the mapping but not read here. The service gets only
    // the user, the session id and the raw stream of the named part, not the MultipartFile.
    final TsResponse result = m_restApiFileUploadAppService.appendFileUpload(authUser, uploadId, file.getInputStream());
    return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }

  @ApiRegistry(
    teamAlias = "publishing",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW,
    dependencies = "FileServer",
    supports = "PublishToOnline"
  )
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
  @ResponseStatus(HttpStatus.CREATED)
  @RequestMapping(value = "/sites/{siteLuid}/fileUploads", method = RequestMethod.POST)
  @Instrumented("api.rest.initiateFileUpload")
  public @WithRestApiAuthenticatedUser IRestApiResponse initiateFileUpload(
      @RestApiVersionParam RestApiVersion apiVersion,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response,
      @PathVariable String siteLuid)
      throws Exception {
    // Only the user goes to the service. The site id from the path is used just for the Location
    // path below.
    final TsResponse result = m_restApiFileUploadAppService.initiateFileUpload(authUser);
    // For example, if getName() gives "2.0", siteLuid is "abc" and the session id is "s1", this
    // yields "/api/2.0/sites/abc/fileUploads/s1". That matches the path shape the PUT endpoint
    // maps.
    String fileUploadPath =
        String.format(
            "/api/%s/sites/%s/fileUploads/%s",
            apiVersion.getName(), siteLuid, result.getFileUpload().getUploadSessionId());
    // The header is set on the servlet response before the body is returned, so it goes out with
    // the 201 status.
    response.setHeader("Location", fileUploadPath);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }
}
