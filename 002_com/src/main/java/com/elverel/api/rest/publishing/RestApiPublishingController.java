/*
 * Publishes workbooks and datasources to a site through two versioned multipart POST endpoints.
 * Each handler checks the request size first, then builds a map of string options from the servlet
 * request (server URL, the request id from the logging context, user agent) and passes it to the
 * publishing app service with the payload part, the optional file part and the query flags. The
 * returned response picks the outcome: if it carries a job, the handler answers 202 Accepted with
 * a Location pointing at that job. Otherwise it answers 201 Created with a Location pointing at
 * the new item, and the body is wrapped with the API version.
 */
package com.elverel.api.rest.publishing;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.shared.Throttled;
import com.elverel.api.util.publishing.PublishRequestSizeValidator;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.util.WebUtils;

@RestController
@RequestMapping(value = "/{apiVersion}",
    produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiPublishingController
{
    // Key under which the current request's logging id is passed in the options map given to the
    // app service.
    public static final String PUBLISHING_OPTION_REQUEST_ID = "requestId";
    
    /**
     * Constant for the HTTP header REST Api Authorization Token
     */
    public static final String REST_API_AUTH_TOKEN = "X-Tableau-Auth";
    
    /**
     * Constant for a cookie name for workgroup session id.
     */
    public static final String SESSION_ID = "workgroup_session_id";

    // Does the actual publishing; this controller only gathers inputs and turns the service's
    // response into HTTP status, headers and body.
    private final IRestApiPublishingAppService m_restApiAppService;
    // Used only to derive the "xmlbase" option from the incoming request.
    private final IRemoteIP m_remoteIP;
    // Called first in both handlers, before any option is built or the service is reached.
    private final PublishRequestSizeValidator m_publishRequestSizeValidator;

    @Autowired
    public RestApiPublishingController(IRemoteIP remoteIP,
        IRestApiPublishingAppService restApiAppService,
        PublishRequestSizeValidator publishRequestSizeValidator)
    {
        m_remoteIP = remoteIP;
        m_restApiAppService = restApiAppService;
        m_publishRequestSizeValidator = publishRequestSizeValidator;
    }



    /**
     * Publish a workbook through the Rest API.
     */
    @ApiRegistry(teamAlias = "publishing", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
        dependencies = {"FileServer", "Hyper", "DataServer"}, supports = "PublishToOnline")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks", method = RequestMethod.POST, consumes = "multipart/mixed")
    @Instrumented("api.rest.publishWorkbook")
    @Throttled("api.rest.publish")
    @WithRestApiAuthenticatedUser
    public IRestApiResponse publishWorkbook(@RestApiVersionParam RestApiVersion apiVersion,
        @LanguageCodeParam LanguageCode languageCode,
        IAuthenticatedUser authUser,
        @RequestPart("request_payload") TsRequest tsRequest,
        @RequestPart(value = "tableau_workbook", required = false) MultipartFile file,
        @RequestParam(value = "uploadSessionId", required = false) String uploadSessionId,
        @RequestParam(value = "workbookType", required = false) String workbookType,
        @RequestParam(value = "overwrite", required = false) String overwrite,
        @RequestParam(value = "asJob", required = false, defaultValue = "false") Boolean asJob,
        @RequestParam(value = "skipConnectionCheck", required = false, defaultValue = "false") Boolean skipConnectionCheck,
        MultipartHttpServletRequest request, HttpServletResponse response,
        @PathVariable String siteLuid) throws Exception
    {
        // Runs before anything else, so if it throws, nothing is published and no options are
        // built.
        m_publishRequestSizeValidator.validateRequestSize(request, languageCode, "");
    
        Map<String, String> options = Maps.newHashMap();
        options.put("host", request.getServerName());
        options.put("xmlbase", m_remoteIP.getServerUrl(request));
        // MDC.get returns null when the thread's logging context has no "requestId". HashMap
        // accepts null values, so in that case the key is still present with a null value.
        options.put(PUBLISHING_OPTION_REQUEST_ID, MDC.get("requestId"));
        // The default of "false" means this Boolean is never null when the parameter is absent.
        // The option is therefore always "true" or "false".
        options.put("skipConnectionCheck", skipConnectionCheck.toString());
        // A request without this header stores null under the key rather than leaving it out.
        options.put("User-Agent", request.getHeader("User-Agent"));
        // Check online publish.
        Cookie sessionIdCookie = WebUtils.getCookie(request, SESSION_ID);
        // A browser upload is one with no auth-token header and a session cookie whose value is
        // non-empty. For example, cookie "abc" with no token header gives true. Any non-empty
        // token header gives false, whatever the cookie holds.
        boolean onlineUploadRequest =
            (Strings.isNullOrEmpty(request.getHeader(REST_API_AUTH_TOKEN)) && sessionIdCookie != null && !Strings
                .isNullOrEmpty(sessionIdCookie.getValue()));
        // The flag is added only when true; otherwise the key is absent rather than set to
        // "false".
        if (onlineUploadRequest) {
            options.put("UploadWorkbookFromWeb", Boolean.TRUE.toString());
        }
        // The file part and uploadSessionId are both optional and are forwarded as they are, so
        // either may be null. Only the locale of the language code is passed here.
        TsResponse tsresponse =
            m_restApiAppService.publishWorkbook(apiVersion, authUser, options, file,
                tsRequest.getWorkbook(), uploadSessionId, workbookType, overwrite,
                languageCode.getLocale(), asJob);
    
        String resultLoc;
        HttpStatus statusCode;
        // A job in the response means publishing continues asynchronously. For example, site "s1"
        // and job "j9" give "/api/<version name>/sites/s1/jobs/j9" with status 202.
        if (tsresponse.getJob() != null) {
            resultLoc =
                String.format("/api/%s/sites/%s/jobs/%s", apiVersion.getName(), siteLuid,
                    tsresponse.getJob().getId());
            statusCode = HttpStatus.ACCEPTED;
        } else {
            // Without a job, the Location is built from the workbook id in the response, and the
            // status is 201.
            resultLoc =
                String.format("/api/%s/sites/%s/workbooks/%s", apiVersion.getName(), siteLuid,
                    tsresponse.getWorkbook().getId());
            statusCode = HttpStatus.CREATED;
        }
    
        // The Location header and status are set on the servlet response directly; the returned
        // object carries only the body.
        response.setHeader("Location", resultLoc);
        response.setStatus(statusCode.value());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, tsresponse);
    }
    
    /**
     * Publish a datasource through the Rest API.
     */
    @ApiRegistry(teamAlias = "publishing", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED, dependencies = "FileServer",
        supports = "PublishToOnline")
    @Instrumented("api.rest.publishDatasource")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @RequestMapping(value = "sites/{siteLuid}/datasources", method = RequestMethod.POST, consumes = "multipart/mixed")
    @Throttled("api.rest.publish")
    @WithRestApiAuthenticatedUser
    public IRestApiResponse publishDatasource(@RestApiVersionParam RestApiVersion apiVersion,
        @LanguageCodeParam LanguageCode languageCode,
        IAuthenticatedUser authUser,
        @RequestPart("request_payload") TsRequest tsRequest,
        @RequestPart(value = "tableau_datasource", required = false) MultipartFile file,
        @RequestParam(value = "uploadSessionId", required = false) String uploadSessionId,
        @RequestParam(value = "datasourceType", required = false) String datasourceType,
        @RequestParam(value = "overwrite", required = false) String overwrite,
        @RequestParam(value = "append", required = false) String append,
        @RequestParam(value = "asJob", required = false, defaultValue = "false") Boolean asJob,
        MultipartHttpServletRequest request, HttpServletResponse response, @PathVariable String siteLuid) throws Exception
    {
        // Same size check as for workbooks, again before any options are built or the service is
        // called.
        m_publishRequestSizeValidator.validateRequestSize(request, languageCode, "");
    
        // Unlike the workbook path, there is no host, no skipConnectionCheck and no browser-upload
        // flag here. The options instead carry the API version name.
        Map<String, String> options = Maps.newHashMap();
        options.put(PUBLISHING_OPTION_REQUEST_ID, MDC.get("requestId"));
        options.put("xmlbase", m_remoteIP.getServerUrl(request));
        options.put("User-Agent", request.getHeader("User-Agent"));
        options.put("RestApiVersion", apiVersion.getName());
        // This service call receives the whole LanguageCode rather than only its locale. It also
        // forwards the optional append parameter, which may be null.
        TsResponse tsresponse =
            m_restApiAppService.publishDatasource(apiVersion, authUser, options, file,
                tsRequest.getDatasource(), uploadSessionId, datasourceType, overwrite, append, languageCode,
                asJob);
    
        String resultLoc;
        HttpStatus statusCode;
        // Same rule as for workbooks: a job gives 202 and a jobs Location. Otherwise the
        // datasource id gives 201 and a datasources Location.
        if (tsresponse.getJob() != null) {
            resultLoc =
                String.format("/api/%s/sites/%s/jobs/%s", apiVersion.getName(), siteLuid,
                    tsresponse.getJob().getId());
            statusCode = HttpStatus.ACCEPTED;
        } else {
            resultLoc =
                String.format("/api/%s/sites/%s/datasources/%s", apiVersion.getName(), siteLuid,
                    tsresponse.getDatasource().getId());
            statusCode = HttpStatus.CREATED;
        }
    
        // Header and status are applied before the versioned body is returned.
        response.setHeader("Location", resultLoc);
        response.setStatus(statusCode.value());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, tsresponse);
    }

}
