/*
 * Serves the REST endpoints for flows under a versioned, per-site URL: listing and reading flows
 * and flow runs, permissions, connections, publishing, downloading, running, cancelling, updating
 * and deleting. Each handler pulls the version, the authenticated user and any path, query or body
 * values, and forwards them to the injected flow application service, which does the actual work.
 * The service's TsResponse is then wrapped with the requested API version, so every JSON or XML
 * body is rendered for that version. Publishing also builds a Location header and picks the status
 * code, and downloads only set headers that point at a stored file.
 */
package com.elverel.api.rest.flows;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.GranteeTypeParam;
import com.elverel.api.rest.util.PublishingFileType;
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
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.shared.Throttled;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FileData;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * The fields are assigned once in the constructor and only read afterwards, so concurrent requests
 * handled by this controller share no mutable state here. The class-level mapping puts every
 * handler below the version and site segments.
 */
@ApiRegistry(teamAlias = "dm-tower")
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}/flows", produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiFlowController
{
  // Used only to record that the controller finished initialising.
  private final Logger m_logger = LoggerFactory.getLogger(RestApiFlowController.class);
  // Every endpoint delegates its business logic to this service; the controller itself holds no
  // flow rules.
  private final IRestApiFlowAppService m_restApiFlowAppService;
  // Read only by publishFlow, which needs the site's LUID to build the Location header.
  private final ISiteService m_siteService;

  // Constructor injection keeps both collaborators final, so a controller cannot exist without
  // them.
  @Autowired
  public RestApiFlowController(IRestApiFlowAppService restApiFlowAppService, ISiteService siteservice)
  {
    m_restApiFlowAppService = restApiFlowAppService;
    m_siteService = siteservice;
  }

  // Runs once after injection, so the log line appears only when both services were supplied.
  @PostConstruct
  public void setUp()
  {
    m_logger.info("REST API controller started successfully.");
  }

  // add permissions
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{flowLuid}/permissions", method = RequestMethod.PUT)
  @Instrumented("api.rest.addFlowPermissions")
  public IRestApiResponse addFlowPermissions(@RestApiVersionParam RestApiVersion apiVersion,
                                             IAuthenticatedUser authUser,
                                             @PathVariable String flowLuid,
                                             @RequestBody TsRequest tsRequest,
                                             HttpServletRequest request,
                                             HttpServletResponse response)
  {
    // Only the permissions element of the request body is passed on; any other elements in the
    // TsRequest are ignored by this endpoint.
    TsResponse tsResponse = m_restApiFlowAppService.addFlowPermissions(apiVersion, authUser, flowLuid,
                                                                       tsRequest.getPermissions());
    // Wrapping with apiVersion lets the same TsResponse be shaped for the version the caller used
    // in the URL.
    return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
  }

  // delete permissions
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @RequestMapping(value = "/{flowLuid}/permissions/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}",
                  method = RequestMethod.DELETE)
  @Instrumented("api.rest.deleteFlowPermission")
  public void deleteFlowPermission(@RestApiVersionParam RestApiVersion apiVersion,
                                   IAuthenticatedUser authUser,
                                   @PathVariable String flowLuid,
                                   @GranteeTypeParam IPermission.GranteeType granteeType,
                                   @PathVariable String granteeLuid,
                                   @PathVariable String capabilityName,
                                   @PathVariable String capabilityMode)
  {
    // Nothing is returned, so on success the client gets 204 with an empty body from the annotated
    // status. Any failure must come from the service as an exception. The grantee type is
    // converted from the path by its own parameter annotation, not by @PathVariable.
    m_restApiFlowAppService.deleteFlowPermission(authUser, flowLuid, granteeType, granteeLuid, capabilityName,
                                                 capabilityMode);
  }

  // query flow runs
  @ApiRegistry(teamAlias = "prep-integrationstation",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/runs", method = RequestMethod.GET)
  @Instrumented("api.rest.getFlowRuns")
  public IRestApiResponse getFlowRuns (@RestApiVersionParam RestApiVersion apiVersion,
                                       IAuthenticatedUser authUser,
                                       @RestApiPagingParams PagingParams pagingParams,
                                       @RestApiFilterQueryParam(type = RestApiResourceType.FlowRun) RestApiFilterQuery filterQuery,
                                       @RestApiSortFieldsParam(type = RestApiResourceType.FlowRun) List<SortOrderClause> sortClauses,
                                       @RestApiFieldsParam(type = RestApiResourceType.FlowRun) RestApiFieldsList fieldsList)
  {
    // Paging, filter, sort and field selection arrive already parsed for the FlowRun resource type
    // and are forwarded unchanged, so filter or sort rules live in those parameter resolvers and
    // the service.
    TsResponse responseData = m_restApiFlowAppService.getFlowRuns(apiVersion, authUser, pagingParams,
                                                                  filterQuery, sortClauses, fieldsList);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, responseData);
  }

  // query flows
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow",
               dependencies = "Solr")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "", method = RequestMethod.GET)
  @Instrumented("api.rest.getFlows")
  public IRestApiResponse getFlows(@RestApiVersionParam RestApiVersion apiVersion,
                                   IAuthenticatedUser authUser,
                                   @RestApiPagingParams PagingParams pagingParams,
                                   @RestApiFilterQueryParam(type = RestApiResourceType.Flow) RestApiFilterQuery filterQuery,
                                   @RestApiSortFieldsParam(type = RestApiResourceType.Flow) List<SortOrderClause> sortClauses,
                                   @RestApiFieldsParam(type = RestApiResourceType.Flow) RestApiFieldsList fieldsList,
                                   HttpServletRequest request)
    throws Exception
  {
    // Same forwarding pattern as flow runs, but the parameters are parsed for the Flow resource
    // type, so a field valid for runs may be rejected here. The request argument is accepted but
    // not used.
    TsResponse responseData = m_restApiFlowAppService.getFlows(apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, responseData);
  }

  // query flow
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow",
               dependencies = "Solr")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{flowLuid}", method = RequestMethod.GET)
  @Instrumented("api.rest.getFlow")
  public IRestApiResponse getFlow(@RestApiVersionParam RestApiVersion apiVersion,
                                  IAuthenticatedUser authUser,
                                  @PathVariable String flowLuid,
                                  HttpServletRequest request)
    throws Exception
  {
    // A flow that cannot be found or read is left to the service to report, and this method adds
    // only the version wrapping.
    TsResponse responseData = m_restApiFlowAppService.getFlow(apiVersion, authUser, flowLuid);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, responseData);
  }

  // get flow connections
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               dependencies = "Solr",
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{flowLuid}/connections", method = RequestMethod.GET)
  @Instrumented("api.rest.getFlowConnections")
  public IRestApiResponse getFlowConnections(@RestApiVersionParam RestApiVersion apiVersion,
                                             IAuthenticatedUser authUser,
                                             @PathVariable String flowLuid)
    throws Exception
  {
    // Returns the data connections of one flow. Access checks and lookup of the LUID happen in the
    // service.
    TsResponse responseData = m_restApiFlowAppService.getFlowConnections(apiVersion, authUser, flowLuid);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, responseData);
  }

  // modify flow connection
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{flowLuid}/connections/{connectionLuid}", method = RequestMethod.PUT)
  @Instrumented("api.rest.updateFlowConnection")
  public IRestApiResponse updateFlowConnection(@RestApiVersionParam RestApiVersion apiVersion,
                                               IAuthenticatedUser authUser,
                                               @PathVariable String flowLuid,
                                               @PathVariable String connectionLuid,
                                               @RequestBody TsRequest tsRequest)
    throws Exception
  {
    // Only the connection element of the body is forwarded, together with both LUIDs from the
    // path, so the connection to change is chosen by the URL and not by any id inside the body.
    TsResponse responseData = m_restApiFlowAppService.updateFlowConnection(apiVersion, authUser, flowLuid, connectionLuid,
                                                                          tsRequest.getConnection());
    return RestApiUtils.wrapResponseWithVersion(apiVersion, responseData);
  }

  // get the permissions for a flow
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{flowLuid}/permissions", method = RequestMethod.GET)
  @Instrumented("api.rest.getFlowPermissions")
  public IRestApiResponse getFlowPermissions (@RestApiVersionParam RestApiVersion apiVersion,
                                              IAuthenticatedUser authUser,
                                              @PathVariable String flowLuid,
                                              HttpServletRequest request,
                                              HttpServletResponse response)
  {
    // Read-only counterpart of addFlowPermissions on the same path, and it also returns the whole
    // permission set wrapped for the version.
    TsResponse tsResponse = m_restApiFlowAppService.getFlowPermissions(apiVersion, authUser, flowLuid);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
  }

  // Unlike most handlers this one has no @ResponseStatus, because the status depends on the
  // outcome and is set directly on the response in each branch.
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
               latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
               dependencies = "FileServer",
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @RequestMapping(value = "", method = RequestMethod.POST, consumes = "multipart/mixed")
  @Instrumented("api.rest.publishFlow")
  @WithRestApiAuthenticatedUser
  // publish flow
  public IRestApiResponse publishFlow(@RestApiVersionParam RestApiVersion apiVersion,
                                      @LanguageCodeParam LanguageCode languageCode,
                                      IAuthenticatedUser authUser,
                                      @RequestPart("request_payload") TsRequest tsRequest,
                                      @RequestPart(value = "tableau_flow", required = false)
                                      MultipartFile publishedFile,
                                      @RequestParam(value = "uploadSessionId", required = false)
                                      String uploadSessionId,
                                      @RequestParam(value = "flowType", required = false)
                                      String flowFileType,
                                      @RequestParam(value = "overwrite", required = false)
                                      String overwrite,
                                      @RequestParam(value="runPublishPreCheck", required = false)
                                      boolean runPublishPreCheck,
                                      MultipartHttpServletRequest request,
                                      HttpServletResponse response)
    throws Exception
  {
    // A precheck only validates the uploaded file and does not publish it
    if (runPublishPreCheck)
    {
      // The file is checked and discarded and the flow is not published. The other parameters,
      // such as tsRequest, overwrite and uploadSessionId, are ignored on this path, and when the
      // query parameter is absent the boolean reads as false.
      IRestApiResponse apiResponse = publishPreCheck(apiVersion, authUser, publishedFile, response);
      // Set explicitly because the method has no annotated status. A successful check is always
      // 200.
      response.setStatus(HttpStatus.OK.value());
      return apiResponse;
    }

    // A raw HashMap, so absent query parameters are stored as null values under these keys instead
    // of being left out. The service reads them by these exact key strings.
    Map options = Maps.newHashMap();
    options.put("upload_session_id", uploadSessionId);
    options.put("flow_file_type", flowFileType);

    // Looked up before publishing so its LUID is ready for the Location URL in either branch.
    ISite site = m_siteService.getSite(authUser);

    // The file may be null when uploadSessionId is used instead, and overwrite is passed as the
    // raw string. The language code's locale is forwarded for localised results.
    TsResponse responseData =
      m_restApiFlowAppService.publishFlow(apiVersion, authUser, publishedFile, tsRequest, options, overwrite, languageCode.getLocale());

    String uri;
    HttpStatus status;
    // A job in the response means the publish continues asynchronously. The client is sent to the
    // job resource with 202, and otherwise the flow already exists and the answer is 201.
    if (responseData.getJob() != null)
    {
      // For example, a job with id J on site S gives /api/<version name>/sites/S/jobs/J.
      uri = String.format("/api/%s/sites/%s/jobs/%s",
                          apiVersion.getName(), site.getLuid(), responseData.getJob().getId());
      status = HttpStatus.ACCEPTED;
    }
    else
    {
      // This branch reads the flow from the response, so the service must return either a job or a
      // flow; the same pattern gives /api/<version name>/sites/S/flows/F.
      uri = String.format("/api/%s/sites/%s/flows/%s",
                          apiVersion.getName(), site.getLuid(), responseData.getFlow().getId());
      status = HttpStatus.CREATED;
    }

    // Headers and status are set on the servlet response before the body is returned, so they
    // apply to the wrapped response that is written afterwards.
    response.setHeader("Location", uri);
    response.setStatus(status.value());
    return RestApiUtils.wrapResponseWithVersion(apiVersion, responseData);
  }

  // Copies the uploaded part to a temporary file and lets the service validate it, returning the
  // service's verdict. Nothing is kept on disk afterwards.
  private IRestApiResponse publishPreCheck(RestApiVersion apiVersion,
                                           IAuthenticatedUser authUser,
                                           MultipartFile publishedFile,
                                           HttpServletResponse response)
    throws Exception
  {
    File flowTempFile = null;
    TsResponse tsResponse;
    try
    {
      // The prefix and suffix only shape the temp file name, and the file goes to the JVM's
      // default temp directory.
      flowTempFile = File.createTempFile("flowPublishPreCheck", "-tfl.tmp");
      // The service works on a File, not on the multipart stream, so the upload must be on disk
      // first.
      publishedFile.transferTo(flowTempFile);
      tsResponse = m_restApiFlowAppService.flowPublishCheck(authUser, flowTempFile);
    } finally {
      // Runs on success and on failure. If createTempFile threw, flowTempFile is still null, and
      // deleteQuietly then does nothing instead of throwing.
      FileUtils.deleteQuietly(flowTempFile);
    }

    // Wrapping happens after cleanup, so the temp file is already gone when the response is built.
    return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
  }

  // download the latest flow revision
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
               latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
               dependencies = "FileServer",
               supports = "Download Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{flowLuid}/content", method = RequestMethod.GET)
  @Instrumented("api.rest.downloadFlow")
  public void downloadFlow(@RestApiVersionParam RestApiVersion apiVersion,
                           IAuthenticatedUser authUser,
                           @PathVariable String flowLuid,
                           HttpServletRequest request,
                           HttpServletResponse response)
  {
    // A null revision asks the service for the current content, in contrast to
    // downloadFlowRevision, which passes a number.
    FileData flowFileData = m_restApiFlowAppService.downloadFlow(authUser, flowLuid, null);
    setFlowDownloadHeaders(response, flowFileData);
  }

  // download a specific flow revision
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
               dependencies = "FileServer",
               supports = "Download Flow Revision")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{flowLuid}/revisions/{revisionNumber}/content", method = RequestMethod.GET)
  @Instrumented("api.rest.downloadFlowRevision")
  public void downloadFlowRevision(@RestApiVersionParam RestApiVersion apiVersion,
                                   IAuthenticatedUser authUser,
                                   @PathVariable String flowLuid,
                                   @PathVariable String revisionNumber,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
  {
    // A non-numeric revision in the path makes Integer.parseInt throw NumberFormatException before
    // the service is called, so "3" works and "v3" does not.
    FileData flowFileData = m_restApiFlowAppService.downloadFlow(authUser, flowLuid, Integer.parseInt(revisionNumber));
    setFlowDownloadHeaders(response, flowFileData);
  }

  // Writes no body itself. The response carries only headers, including the absolute path of the
  // stored file in X-SENDFILE, and the content is expected to be sent from that path.
  private void setFlowDownloadHeaders(HttpServletResponse response, FileData fileData)
  {
    String fileName = fileData.getFilename();
    // Only a filename whose extension matches the TFLX type gets a binary content type. A name
    // with no extension gives an empty extension and so falls into the XML branch. The comparison
    // is case-sensitive.
    if (FilenameUtils.getExtension(fileName).equals(PublishingFileType.TFLX.getExtension()))
    {
      response.setHeader("Content-Type", "application/octet-stream");
    } else {
      response.setHeader("Content-Type", "application/xml");
    }
    // The filename is put between quotes as it stands, with no escaping, and the part name matches
    // the one publishFlow accepts for upload.
    response.setHeader("Content-Disposition", "name=\"tableau_flow\"; filename=\"" + fileName + "\"");
    // The server-side path, not the flow content, is what this header exposes, so the file must
    // stay at that location while the response is sent.
    response.setHeader("X-SENDFILE", fileData.getFile().getAbsolutePath());
  }

  // run flow now
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{flowLuid}/run", method = RequestMethod.POST)
  @Instrumented("api.rest.runFlowNow")
  public IRestApiResponse runFlowNow(@RestApiVersionParam RestApiVersion apiVersion,
                                     IAuthenticatedUser authUser,
                                     @PathVariable String flowLuid,
                                     @RequestBody TsRequest tsRequest,
                                     @RequestParam(value = "flowOutputStepIds", required = false)
                                     String flowOutputStepLuids,
                                     @RequestParam(value = "flowRunMode", required = false)
                                     String flowRunMode,
                                     HttpServletResponse response)
  {
    List<String> flowOutputStepLuidList;
    // A null or empty parameter becomes an empty mutable list and never a list holding one empty
    // string.
    if (Strings.isNullOrEmpty(flowOutputStepLuids))
    {
      flowOutputStepLuidList = new ArrayList<>();
    } else {
      // Comma-separated LUIDs are split as given, so "s1,s2" gives [s1, s2], while "s1,,s2" keeps
      // an empty middle element and spaces are not trimmed. Arrays.asList returns a fixed-size
      // list.
      flowOutputStepLuidList = Arrays.asList(flowOutputStepLuids.split(","));
    }

    TsResponse responseData;
    // The spec-based run is used only when the caller asked for 3.14 or later and also sent a
    // flowRunSpec. In that case flowLuid, the output step ids and flowRunMode are not passed on,
    // so the spec alone decides what runs.
    if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_14) && tsRequest.getFlowRunSpec() != null)
    {
      responseData = m_restApiFlowAppService.runFlow(apiVersion, authUser, tsRequest.getFlowRunSpec());
    } else {
      // Used both for callers before 3.14 and for newer callers that send no flowRunSpec, so
      // omitting the spec still runs the flow named in the path.
      responseData = m_restApiFlowAppService.runFlowPre314(apiVersion, authUser, flowLuid, flowOutputStepLuidList, flowRunMode);
    }

    return RestApiUtils.wrapResponseWithVersion(apiVersion, responseData);
  }

  // get flow run details
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/runs/{flowRunLuid}", method = RequestMethod.GET)
  @Instrumented("api.rest.getFlowRun")
  public IRestApiResponse getFlowRun (@RestApiVersionParam RestApiVersion apiVersion,
                                      IAuthenticatedUser authUser,
                                      @PathVariable String flowRunLuid
  )
  {
    // Available from version 3.9, earlier than the run listing and cancel endpoints, which start
    // at 3.10.
    TsResponse responseData = m_restApiFlowAppService.getFlowRun(apiVersion, authUser, flowRunLuid);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, responseData);
  }

  // cancel a running flow
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/runs/{flowRunLuid}", method = RequestMethod.PUT)
  @Instrumented("api.rest.cancelFlowRun")
  public IRestApiResponse cancelFlowRun(@RestApiVersionParam RestApiVersion apiVersion,
                                        IAuthenticatedUser authUser,
                                        @PathVariable String flowRunLuid
  )
  {
    // PUT on a run resource means cancel here, and the service's response, not an empty body, is
    // returned with 200.
    TsResponse tsResponse = m_restApiFlowAppService.cancelFlowRun(apiVersion, authUser, flowRunLuid);
    return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
  }

  // update flow
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{flowLuid}", method = RequestMethod.PUT)
  @Throttled("api.rest.updateFlow")
  @Instrumented("api.rest.updateFlow")
  public IRestApiResponse updateFlow(@RestApiVersionParam RestApiVersion apiVersion,
                                     IAuthenticatedUser authUser,
                                     @PathVariable String flowLuid,
                                     @RequestBody TsRequest tsRequest,
                                     HttpServletRequest request)
  {
    // Only the flow element of the body is forwarded, and the path LUID chooses the flow.
    // @Throttled marks this endpoint for rate limiting under its own key, apart from the other
    // handlers.
    TsResponse tsResponse = m_restApiFlowAppService.updateFlow(apiVersion, authUser, flowLuid, tsRequest.getFlow());
    return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
  }

  // delete flow
  @ApiRegistry(teamAlias = "prep-integrationstation",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = "Flow")
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @RequestMapping(value = "/{flowLuid}", method = RequestMethod.DELETE)
  @Instrumented("api.rest.deleteFlow")
  public void deleteFlow(@RestApiVersionParam RestApiVersion apiVersion,
                         IAuthenticatedUser authUser,
                         @PathVariable String flowLuid)
  {
    // Returns 204 with no body on success, like deleteFlowPermission. The apiVersion argument is
    // not forwarded, so deletion does not change with the version beyond the annotated minimum.
    m_restApiFlowAppService.deleteFlow(authUser, flowLuid);
  }
}
