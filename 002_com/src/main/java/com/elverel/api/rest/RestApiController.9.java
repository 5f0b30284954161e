package com.elverel.api.rest;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFieldsParam;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.FileData;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.util.List;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/{apiVersion}", produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiController {

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/views/{viewLuid}", method = RequestMethod.GET)
    @Instrumented("app.rest.getView")
    public IRestApiResponse getView(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                    @PathVariable String viewLuid,
                                    @RequestParam(value = "includeUsageStatistics", required = false, defaultValue = "false") Boolean includeUsageStatistics,
                                    @RestApiFieldsParam(type = RestApiResourceType.View) RestApiFieldsList fieldsList) throws Exception {
        return _restApiInternalService.getView(authUser, viewLuid, includeUsageStatistics, fieldsList, apiVersion);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/previewImage", method = RequestMethod.GET)
    @Instrumented("api.rest.getWorkbookPreviewImage")
    public void getWorkbookPreviewImage(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                        @PathVariable String workbookLuid, HttpServletResponse response) throws Exception {
        _restApiInternalService.writeWorkbookPreviewImage(authUser, workbookLuid, response);
    }

    @ApiRegistry(
        teamAlias = "vizportal-ops",
        criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW,
        supports = "ServerStatus"
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/serverInfo", method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(required = false, siteScoped = false)
    @Instrumented("api.rest.getServerInfo")
    
    public IRestApiResponse getServerInfo(@RestApiVersionParam RestApiVersion apiVersion,
                                          IAuthenticatedUser authenticatedUser) {
        return RestApiTypeConverter.convertToServerInfo(RestApiServletFilter.getServerName(),
                _restApiInternalService.getCurrentProductVersionString(),
                _restApiInternalService.getCurrentProductVersion().getMajorVersion(),
                _restApiInternalService.getCurrentProductVersion().getMinorVersion(),
                apiVersion);
    }

  @ApiRegistry(
    teamAlias = "extractmanagement",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"postgres"},
    supports = "Extract Management"
  )
  @RestApiMethod(validStartingFromVersion = RestApiVersion.EXPERIMENTAL)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/schedule_extract_consistency_check", method = RequestMethod.POST)
  @Instrumented("api.rest.scheduleExtractConsistencyCheck")
  @WithRestApiAuthenticatedUser(siteScoped = false)
  
  public IRestApiResponse scheduleExtractConsistencyCheck(
    @RestApiVersionParam RestApiVersion apiVersion,
    IAuthenticatedUser authenticatedUser
  ) {
    return null;
  }

  @ApiRegistry(
    teamAlias = "extractmanagement",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
    dependencies = {"postgres"},
    supports = "Extract Management"
  )
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/deleteExtract", method = RequestMethod.POST)
  @Instrumented("api.rest.deleteExtractForDatasource")
  
  public void deleteExtractForDatasource(@RestApiVersionParam RestApiVersion apiRequestParams,
                                         IAuthenticatedUser authenticatedUser,
                                         @PathVariable String datasourceLuid) {
    _deleteExtractResource.deleteForDataSource(authenticatedUser,datasourceLuid);
  }

  @ApiRegistry(
    teamAlias = "extractmanagement",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
    dependencies = {"postgres"},
    supports = "Extract Management"
  )
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/deleteExtract", method = RequestMethod.POST)
  @Instrumented("api.rest.deleteExtractsForWorkbook")
  
  public void deleteExtractsForWorkbook(@RestApiVersionParam RestApiVersion apiRequestParams,
                                        IAuthenticatedUser authenticatedUser,
                                        @PathVariable String workbookLuid,
                                        @RequestBody TsRequest tsRequest) {
    DeleteExtractRequest reqPayload = (DeleteExtractRequest) tsRequest;
    _deleteExtractResource.deleteForWorkbook(authenticatedUser, workbookLuid, reqPayload);
  }

    // The file itself is served by the web server through the X-SENDFILE header.
    private void setDownloadHeaders(HttpServletResponse response, FileData fileData,
                                    String defaultFilenameExtension, String contentDispositionNameTag) {
        String filename = fileData.getFilename();
        String filenameExtension = FilenameUtils.getExtension(filename);

        if (filenameExtension.equals(defaultFilenameExtension)) {
            response.setHeader("Content-Type", "application/octet-stream");
        } else {
            response.setHeader("Content-Type", "application/xml");
        }

        response.setHeader("Content-Disposition", "name=\"" + contentDispositionNameTag + "\"; filename=\"" +
                filename + "\"");
        response.setHeader("X-SENDFILE", fileData.getFile().getAbsolutePath());
    }

    @ApiRegistry(teamAlias = "data_acceleration")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tasks/dataAcceleration/{taskLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDataAccelerationTask")
    
    public void deleteDataAccelerationTask(@RestApiVersionParam RestApiVersion apiRequestParams,
                                           IAuthenticatedUser authenticatedUser,
                                           @PathVariable String taskLuid) {
        _DataAccelerationService.deleteTaskPerRequest(taskLuid);
    }

    @ApiRegistry(teamAlias = "data_acceleration")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/dataAccelerationReport", method = RequestMethod.GET)
    @Instrumented("api.rest.dataAccelerationReport")
    
    public IRestApiResponse dataAccelerationReport(@RestApiVersionParam RestApiVersion apiRequestParams,
                                                   IAuthenticatedUser authenticatedUser,
                                                   @PathVariable String siteLuid) throws Exception {
        List<DataAccelerationReport> apiDataAccelerationReports = _DataAccelerationService.getAllDataAccelerationReports();
        List<DataAccelerationReport> apiDataAccelerationReportResponses =
            apiDataAccelerationReports.stream().map(domainModel -> {
                DataAccelerationReport apiResponse = new DataAccelerationReport();
                apiResponse.setLuid(domainModel.getLuid());
                apiResponse.setViewsCount(domainModel.getViewsCount());
                apiResponse.setPriority(domainModel.getPriority());
                apiResponse.setAccelerationStatus(domainModel.getAccelerationStatus());
                apiResponse.setViewLuid(domainModel.getViewLuid());
                apiResponse.setT10AViews(domainModel.getT10Views());
                apiResponse.setT10FViews(domainModel.getT10Views());
                apiResponse.setT10FPCT(domainModel.getT10Views());
                apiResponse.setAccelerationAdminView(domainModel.getAdminView());
                apiResponse.setAccelerationAdminEnabledBy(domainModel.getAdminEnabledBy());
                apiResponse.setAccelerationAdminEnabledAt(domainModel.getAdminEnabledAt());
                apiResponse.setAccelerationAdminDisabledAt(domainModel.getAdminDisabledAt());
                return apiResponse;
            }).collect(Collectors.toList());
        return RestApiTypeConverter.toDataAccelerationReportResponse(apiDataAccelerationReportResponses, apiRequestParams);
    }

    @ApiRegistry(
        teamAlias = "contentspaces",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "PersonalSpace"
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_13)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/personalSpace", method = RequestMethod.GET)
    @Instrumented("api.rest.getPersonalSpace")
    
    public IRestApiResponse getPersonalSpace(@RestApiVersionParam RestApiVersion apiRequestParams,
                                 IAuthenticatedUser authenticatedUser) throws Exception {
        RestApiPersonalSpaceDTO dto = _serverPersonalSpaceInfoResource.getServerPersonalSpaceInformation(authenticatedUser, apiRequestParams);
        return RestApiTypeConverter.toPersonalSpaceResponse(dto, apiRequestParams);
    }

    @ApiRegistry(teamAlias = "coresvcsauth")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_11)
    @RequestMapping(value = "/auth/serverAdminAccessTokens", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.deleteServerAdminAccessTokens")
    public void deleteAllServerAdminAccessTokens(
        @RestApiVersionParam RestApiVersion apiRequestParams, IAuthenticatedUser authenticatedUser
    ) throws Exception {
        _restApiInternalService.revokeAllServerAdminTokens(authenticatedUser);
    }

}
