/*
 * Serves the web client's binary and upload endpoints under /v1. Thumbnails and user images are
 * streamed straight into the servlet response, and sign-in redirects are built for workbook and
 * datasource links. Multipart uploads (user CSV imports, identity provider metadata, site logo,
 * user image) are checked here and passed to IWebClientRestService. Every POST handler first
 * compares the XSRF-TOKEN request parameter with the cookie through WebClientRestControllerHelper,
 * then stages or reads the upload, calls the service and wraps the result as HTML built from the
 * shared static template or through a ResponseFormatter. The nested CollectionType enum maps a
 * thumbnail path segment to a service call and a response content type.
 */
package com.elverel.api.webclient.rest;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.api.webclient.remoting.WebClientSerializer;
import com.elverel.api.webclient.rest.util.ResponseFormatter;
import com.elverel.api.webclient.rest.util.WebClientRestControllerHelper;
import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.ImageData;
import com.elverel.domain.exceptions.AuthenticationException;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.LogoType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * REST web service API for the Web Client.
 */
@ApiRegistry(teamAlias = "ssasContentManagement")
@RestController
@RequestMapping(value = "/v1", method = RequestMethod.GET)
public class WebClientRestController {

    /**
     * Records startup and per-request info and error lines; handlers log each DomainException here
     * before turning it into a formatted error body.
     */
    protected final Logger m_logger = LoggerFactory.getLogger(
        WebClientRestController.class);

    /**
     * Source of feature flags, read inside each request rather than cached at construction:
     * features.FlowThumbnails gates flow thumbnails and features.ValidateCsvFile switches
     * temp-file suffix handling.
     */
    private final IAppConfig m_app;
    /**
     * Does the domain work for every endpoint; the controller itself only deals with HTTP headers,
     * temp files, size limits and response formatting.
     */
    private final IWebClientRestService m_webClientRestService;
    private final IUserService m_userService;
    private final IRemoteIP m_remoteIP;
    private final IInternationalizationService m_i18nService;
    private final IUserManagementService m_userManagementService;
    private final WebClientSerializer m_webClientSerializer;
    /**
     * HTML page with one %s slot inside a hidden input's single-quoted value, plus a script
     * include. It is handed to the iframe helper and to each ResponseFormatter; being static but
     * assigned in the constructor, it stays null until the first instance is built.
     */
    private static String s_iframeResponseTemplate;

    /**
     * Byte cap for user images: 200 * 200 * 24 = 960,000, compared in updateUserImage against
     * MultipartFile.getSize(), so a 960,001-byte upload is rejected.
     */
    static final int MAX_USER_IMAGE_SIDE_LENGTH = 200;
    static final int MAX_BITS_PER_PIXEL = 24;
    private static final double MAX_USER_IMAGE_SIZE =
        Math.pow(MAX_USER_IMAGE_SIDE_LENGTH, 2) * MAX_BITS_PER_PIXEL;


    /**
     * Spring injects every collaborator; the constructor only stores them and sets the shared
     * template.
     */
    @Autowired
    public WebClientRestController(IAppConfig app,
                                   IWebClientRestService webClientRestService,
                                   IUserService userService,
                                   IRemoteIP remoteIP,
                                   IInternationalizationService i18nService,
                                   IUserManagementService userManagementService,
                                   WebClientSerializer webClientSerializer) {
        m_app = app;
        m_webClientRestService = webClientRestService;
        m_userService = userService;
        m_remoteIP = remoteIP;
        m_i18nService = i18nService;
        m_userManagementService = userManagementService;
        m_webClientSerializer = webClientSerializer;
        // Reassigned on each construction with the same literal, so all instances read identical
        // text.
        s_iframeResponseTemplate = "<html><body><input type=\"hidden\" id=\"json_response\" " +
            "value='%s' /><script type=\"text/javascript\" src=\"/iframe-response-parser.js\"></script></body></html>\n";
    }

    /**
     * Runs once after injection and only logs that the controller is ready.
     */
    @PostConstruct
    public void setUp() throws Exception {
        m_logger.info("VizPortal WebClient REST controller started successfully.");
    }

    /**
     * Resolves the {collectionType} path segment into a thumbnail kind plus the content type
     * written back: PNG for workbooks and views, SVG for flows. Unsupported carries empty strings
     * and is the fallback for any unknown name.
     */
    private static enum CollectionType {
        Workbooks("workbooks", "image/png;charset=utf-8"),
        Views("views", "image/png;charset=utf-8"),
        Flows("flows", "image/svg+xml"),
        Unsupported("", "");

        private String m_name;
        private String m_contentType;

        private CollectionType(String name, String contentType) {
            this.m_name = name;
            this.m_contentType = contentType;
        }

        String getName() { return m_name; }
        String getContentType() { return m_contentType; }

        /**
         * Filled once from values() in the static block below. Unsupported registers under the
         * empty string, so both "" and any unmatched name resolve to Unsupported.
         */
        private static final Map<String, CollectionType> S_COLLECTION_TYPE_NAMES = new HashMap<>();
        static {
            Arrays.stream(values())
                .forEach(collectionType -> S_COLLECTION_TYPE_NAMES.put(collectionType.getName(), collectionType));
        }

        /**
         * Lookup is exact and case-sensitive: "workbooks" gives Workbooks, but "Workbooks" gives
         * Unsupported. A null name also yields Unsupported, because HashMap.get(null) returns null
         * for this map.
         */
        static CollectionType getCollectionType(String collectionTypeName) {
            CollectionType collectionType = S_COLLECTION_TYPE_NAMES.get(collectionTypeName);
            return collectionType == null ? Unsupported : collectionType;
        }
    }

    /**
     * An endpoint providing a screenshot of a view or workbook. May return 304 if there is no updated version.
     * @param user the authenticated user.
     * @param collectionType the kind of the collection, e.g. workbook.
     * @param id the ID of the specific resource, e.g. workbook id.
     */
    @RequestMapping("/{collectionType}/{id}/thumbnail")
    @Instrumented("api.webClientRest.getThumnail")
    public void getThumnail(HttpServletRequest request,
                            HttpServletResponse response,
                            IAuthenticatedUser user,
                            @PathVariable String collectionType,
                            @PathVariable Integer id) throws Exception {
        // Keeps the collection segment but masks the id, so /views/42/thumbnail and
        // /views/7/thumbnail are grouped under /views/{id}/thumbnail in monitoring.
        Monitoring.updateName("/" + collectionType + "/{id}/thumbnail");
        m_logger.debug("Request for {}({}) thumbnail received", collectionType, id);
        // Read on every request, but consulted only in the Flows branch.
        boolean flowThumbnailsEnabled = m_app.getBool("features.FlowThumbnails");
        // The client's cached ETag, null when the header is absent, goes to the service along with
        // the id.
        String etag = request.getHeader("If-None-Match");
        CollectionType collectionTypeForThumbnail = CollectionType.getCollectionType(collectionType);
        ImageData imageData;
        // Unknown collection names reach default and throw NotFoundException before any service
        // call; flows also throw FeatureNotEnabledException while the flag is off.
        switch (collectionTypeForThumbnail) {
            case Workbooks:
                imageData = m_webClientRestService.getWorkbookThumbnail(user, id, etag);
                break;
            case Views:
                imageData = m_webClientRestService.getViewThumbnail(user, id, etag);
                break;
            case Flows:
                if (!flowThumbnailsEnabled) {
                    throw new FeatureNotEnabledException(CommonErrorCode.NONE, "Flow thumbnails are not enabled");
                }
                imageData = m_webClientRestService.getFlowThumbnail(user, id, etag);
                break;
            default:
                throw new NotFoundException();
        }
        // A null result means the client's copy is current: only status 304 is set, with no body,
        // cache, Last-Modified or ETag headers.
        if (imageData == null) {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return;
        }
        // 7200 sec = 2 hours
        WebClientRestControllerHelper.setCacheControlTimeout(response, 7200);
        // Last-Modified is printed in the helper's RFC 1123 format from getUpdatedAt().getTime(),
        // and ETag comes from the image so the client can send it back in If-None-Match.
        response.setHeader("Last-Modified",
                           WebClientRestControllerHelper.RFC1123_DATE_FORMAT.print(imageData.getUpdatedAt().getTime()));
        response.setHeader("ETag", imageData.getETag());
        // All headers are set above because the body goes straight to the output stream.
        writeThumbnailDataToResponse(collectionTypeForThumbnail, response, imageData);
    }

    /**
     * Processes a API GetUserImage request and retrieves the user image using
     * the user management service
     * @param user Authenticated user
     * @param id The user ID
     * @throws Exception Invalid user ID
     */
    @RequestMapping("/userImages/{id}")
    @Instrumented("api.webClientRest.getUserImage")
    public void getUserImage(HttpServletRequest request,
                             HttpServletResponse response,
                             IAuthenticatedUser user,
                             @PathVariable Integer id) throws Exception {
        // The lookup runs through CheckedExceptionHandler; any exception propagates before a
        // header or byte is written.
        byte[] data = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    m_userManagementService.getUserImageData(user, id));
        // Content type is fixed to JPEG whatever bytes are stored, and Content-Length comes from
        // the array so the body size is declared before writing.
        response.setContentType("image/jpeg;charset=utf-8");
        response.setContentLength(data.length);
        OutputStream out = response.getOutputStream();
        out.write(data, 0, data.length);
    }

    /**
     * Redirects to the VizPortal single workbook page.
     *
     * @param response        The HTTP response in which the redirect goes out.
     * @param user            The authenticated user.
     * @param workbookUrl     The url-name of the view/dashboard. The url-name is the sequence of characters
     *                        that uniquely identifies a dashboard.
     * @param siteUrlNamespace The url-name of site.
     */

    @RequestMapping("/redirectToWorkbookPage")
    @WithAuthenticatedUser(required = false)
    @Instrumented("api.webClientRest.redirectToWorkbookPage")
    public void redirectToWorkbookPage(HttpServletResponse response,
                                       IAuthenticatedUser user,
                                       @RequestParam(":wb") String workbookUrl,
                                       @RequestParam(":site") String siteUrlNamespace) throws Exception{
        // Only AuthenticationException is handled; any other failure from the service propagates
        // to the framework.
        try {
            String workbookPageUrl = m_webClientRestService.getWorkbookPageUrl(user, workbookUrl, siteUrlNamespace);
            response.sendRedirect(workbookPageUrl);
        } catch (AuthenticationException ex) {
            m_logger.info("{}: {}", ex.getClass().getName(), ex.getMessage());
            // If we get logged out, we want to redirect to the desired dashboard after we log in. We first form the url
            // that we want to redirect to. We then provide the login page with the url as a parameter so that it can
            // redirect back after authenticating.
            String originalUrl = String.format("%s/workbooks/%s", siteUrlNamespace.isEmpty() ? "" : "/t/" + siteUrlNamespace, workbookUrl);
            // Example: site "sales" and workbook "Q1" give originalUrl "/t/sales/workbooks/Q1" and
            // redirect "/#/signin?site=sales&externalRedirect=%2Ft%2Fsales%2Fworkbooks%2FQ1". An
            // empty namespace gives "/workbooks/Q1" and an empty site value. Encoding keeps
            // slashes and ampersands in the nested path from splitting the query.
            String redirectUrl = String.format("/#/signin?site=%s&externalRedirect=%s",
                encodeQueryValue(siteUrlNamespace), encodeQueryValue(originalUrl));
            response.sendRedirect(redirectUrl);
        }
    }

    /**
     * Redirects to the VizPortal single dbc page.
     *
     * @param response        The HTTP response in which the redirect goes out.
     * @param user            The authenticated user.
     * @param datasourceUrl     The url-name of the published datasource. The url-name is the sequence of characters
     *                        that uniquely identifies a dashboard.
     * @param siteUrlNamespace The url-name of site.
     */

    @RequestMapping("/redirectToDatasourcePage")
    @WithAuthenticatedUser(required = false)
    @Instrumented("api.webClientRest.redirectToDatasourcePage")
    public void redirectToDatasourcePage(HttpServletResponse response,
                                       IAuthenticatedUser user,
                                       @RequestParam(":ds") String datasourceUrl,
                                       @RequestParam(":site") String siteUrlNamespace) throws Exception{
        // Only AuthenticationException is handled; other service failures propagate.
        try {
            String datasourceDetailsPageUrl = m_webClientRestService.getDatasourceDetailsPageUrl(user, datasourceUrl, siteUrlNamespace);
            response.sendRedirect(datasourceDetailsPageUrl);
        } catch (AuthenticationException ex) {
            m_logger.info("{}: {}", ex.getClass().getName(), ex.getMessage());
            // If we get logged out, we want to redirect to the desired dashboard after we log in. We first form the url
            // that we want to redirect to. We then provide the login page with the url as a parameter so that it can
            // redirect back after authenticating.
            String originalUrl = String.format("%s/datasources/%s", siteUrlNamespace.isEmpty() ? "" : "/t/" + siteUrlNamespace, datasourceUrl);
            // Same sign-in shape as the workbook redirect, but the return path uses /datasources/;
            // site "sales" and datasource "Orders" give externalRedirect
            // "%2Ft%2Fsales%2Fdatasources%2FOrders".
            String redirectUrl = String.format("/#/signin?site=%s&externalRedirect=%s",
                encodeQueryValue(siteUrlNamespace), encodeQueryValue(originalUrl));
            response.sendRedirect(redirectUrl);
        }
    }

    /**
     * Returns the site's SAML log as the text/plain body. The helper sets Content-Disposition from
     * the User-Agent, the file name and the "saml" extension argument so the body is offered as a
     * named file.
     */
    @RequestMapping(value = "/siteSAMLLog", produces = "text/plain")
    @Instrumented("api.webClientRest.getSiteSAMLLog")
    public String getSiteSAMLLog(HttpServletRequest request, HttpServletResponse response,
             @RequestHeader("User-Agent") String userAgent,
             IAuthenticatedUser user) throws Exception {
        m_logger.debug("Request for siteSAMLLog received");
        final String siteSAMLLog = m_webClientRestService.getSiteSAMLLog(user);
        final String contentDispositionFilename = "tableau_authentication.log";
        final String gzipFileExtension = "saml";
        WebClientRestControllerHelper.setContentDisposition(response, userAgent, contentDispositionFilename, gzipFileExtension);
        return siteSAMLLog;
    }

    /**
     * Stages an uploaded user CSV in a temp file, starts an import and answers with the HTML
     * template page holding the action id. With features.ValidateCsvFile on, the temp suffix keeps
     * the client's extension (users.txt gives importCsv<random>-u.txt, a name without one gives
     * importCsv<random>-u); with it off, the suffix is always -u.csv.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            supports = "User Management")
    @Instrumented("api.webClientRest.importUsersFromCsvFile")
    @ConcurrencyThrottled("api.user.policy")
    @RequestMapping(value = "/importUsersFromCsv", method = RequestMethod.POST, produces = "text/html")
    public String importUsersFromCsvFile(
            IAuthenticatedUser user,
            @RequestParam(value = "XSRF-TOKEN") String securityTokenParameter,
            @CookieValue("XSRF-TOKEN") String securityTokenCookie,
            @RequestParam(value = "reason") String reason,
            @RequestParam(value = "uploaded_file") MultipartFile file,
            @RequestParam(value = "authSetting") String authSettingString)
            throws Exception {
        // The token check happens before the temp file is created.
        WebClientRestControllerHelper.validateXSRF(securityTokenCookie, securityTokenParameter);
        String suffixTempFile = "-u.csv";
        if (m_app.getBool("features.ValidateCsvFile")) {
            String fileExtension = FilenameUtils.getExtension(file.getOriginalFilename());
            // The suffix for the tempfile MUST start with a . if intending to include an
            // extension
            suffixTempFile = fileExtension.isEmpty() ? "-u" : "-u." + fileExtension;
        }
        // createTempFile puts its random part between the "importCsv" prefix and the suffix, so
        // the suffix fixes the file's final extension.
        File csvFile = File.createTempFile("importCsv", suffixTempFile);
        try {
            // If copying fails, the temp file is removed and the original IOException rethrown; on
            // success the file goes to the service and is not deleted in this method.
            file.transferTo(csvFile);
        } catch (IOException transferError) {
            csvFile.delete();
            throw transferError;
        }
        SiteUserAuthSetting authSetting = SiteUserAuthSetting.getSiteUserAuthSetting(authSettingString);
        ActionIdViewModel actionViewModel;
        // Users with a third-party authentication setting go through a separate import
        if (authSetting != SiteUserAuthSetting.DEFAULT && authSetting != SiteUserAuthSetting.TABID_WITH_MFA) {
            actionViewModel = m_webClientRestService.importThirdPartyUsersFromCsvFile(user, reason, csvFile, authSetting);
        } else {
            actionViewModel = m_webClientRestService.importUsersFromCsvFile(user, reason, csvFile);
        }
        // The action id model is passed with the serializer and the shared template to build the
        // HTML page returned as text/html.
        return WebClientRestControllerHelper.constructIframeResponse(actionViewModel,
                s_iframeResponseTemplate, m_webClientSerializer);
    }

    /**
     * Same staging and response flow as importUsersFromCsvFile, but with the "-su" suffix, no
     * auth-setting branch and no concurrency throttle, ending in the server-user import.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            supports = "User Management")
    @Instrumented("api.webClientRest.importSystemUsersFromCsvFile")
    @RequestMapping(value = "/importServerUsersFromCsv", method = RequestMethod.POST, produces = "text/html")
    public String importSystemUsersFromCsvFile(
            IAuthenticatedUser user,
            @RequestParam(value = "XSRF-TOKEN") String securityTokenParameter,
            @CookieValue("XSRF-TOKEN") String securityTokenCookie,
            @RequestParam(value = "reason") String reason,
            @RequestParam(value = "uploaded_file") MultipartFile file)
            throws Exception {
        WebClientRestControllerHelper.validateXSRF(securityTokenCookie, securityTokenParameter);
        // Example with the flag on: an upload named people.csv gives importCsv<random>-su.csv;
        // with the flag off the suffix is always -su.csv.
        String suffixTempFile = "-su.csv";
        if (m_app.getBool("features.ValidateCsvFile")) {
            String fileExtension = FilenameUtils.getExtension(file.getOriginalFilename());
            // The suffix for the tempfile MUST start with a . if intending to include an
            // extension
            suffixTempFile = fileExtension.isEmpty() ? "-su" : "-su." + fileExtension;
        }
        File csvFile = File.createTempFile("importCsv", suffixTempFile);
        try {
            // A failed copy removes the temp file and rethrows the IOException; otherwise the file
            // is handed to the service.
            file.transferTo(csvFile);
        } catch (IOException transferError) {
            csvFile.delete();
            throw transferError;
        }
        ActionIdViewModel actionViewModel = m_webClientRestService.importServerUsersFromCsvFile(user, reason, csvFile);
        return WebClientRestControllerHelper.constructIframeResponse(actionViewModel,
                s_iframeResponseTemplate, m_webClientSerializer);
    }

    /**
     * Reads an uploaded identity-provider entity descriptor as text and passes it to the service;
     * useIframeResponse (default false) decides whether results and errors are wrapped in the HTML
     * template or returned plain.
     */
    @RequestMapping(value = "/updateIdentityProvider", method = RequestMethod.POST, produces = "text/html")
    @Instrumented("api.webClientRest.updateIdentityProvider")
    public String updateIdentityProvider(IAuthenticatedUser user,
                                            @RequestParam(value = "XSRF-TOKEN") String securityTokenParameter,
                                            @CookieValue(value = "XSRF-TOKEN") String securityTokenCookie,
                                            @RequestParam(value = "entity_descriptor") MultipartFile file,
                                            @RequestParam(value = "useIframeResponse", required = false, defaultValue = "false") boolean useIframeResponse)
            throws Exception {

        WebClientRestControllerHelper.validateXSRF(securityTokenCookie, securityTokenParameter);
        // The finally block deletes the temp file whether the copy and read succeed or fail, and
        // the content is decoded with the JVM default charset.
        File xmlFile = File.createTempFile("siteIdP", "-.xml");
        String entityDesc;
        try {
            file.transferTo(xmlFile);
            entityDesc = FileUtils.readFileToString(xmlFile, Charset.defaultCharset());
        } finally {
            FileUtils.deleteQuietly(xmlFile);
        }
        ResponseFormatter responseFormatter =
                new ResponseFormatter<>(useIframeResponse, s_iframeResponseTemplate, m_webClientSerializer);

        // A DomainException is logged and returned as a formatted error with its code and message
        // instead of an HTTP error status; any other exception propagates.
        try {
            return responseFormatter.formatResponse(m_webClientRestService.updateIdentityProvider(user, entityDesc));
        } catch (DomainException e) {
            m_logger.error("updateIdentityProvider: error updating identity provider", e);
            return responseFormatter.formatError(e.getErrorCode().getErrorCode(), e.getMessage());
        }
    }

    /**
     * Turns a site's custom logo on or off, taking an optional upload, and returns the formatted
     * service result or a formatted error, in iframe or plain form per useIframeResponse.
     */
    @ApiRegistry( teamAlias = "spacedev" )
    @RequestMapping(value = "/updateSiteLogo", method = RequestMethod.POST, produces = "text/html")
    @Instrumented("api.webClientRest.updateSiteLogo")
    public String updateSiteLogo(IAuthenticatedUser user,
                                 @RequestParam(value = "XSRF-TOKEN") String securityTokenParameter,
                                 @CookieValue(value = "XSRF-TOKEN") String securityTokenCookie,
                                 @RequestParam(value = "updateSiteCustomLogoInput", required=false) MultipartFile uploadedFile,
                                 @RequestParam(value = "useCustomLogo") boolean useCustomLogo,
                                 @RequestParam(value = "logoType", required=false) String logoType,
                                 @RequestParam(value = "useIframeResponse", required=false, defaultValue = "false") boolean useIframeResponse)
            throws Exception {
        WebClientRestControllerHelper.validateXSRF(securityTokenCookie, securityTokenParameter);

        ResponseFormatter responseFormatter =
            new ResponseFormatter<>(useIframeResponse, s_iframeResponseTemplate, m_webClientSerializer);

        // A part counts as an upload only if it exists and is non-empty, so a zero-byte file
        // counts as no upload.
        boolean hasUpload = uploadedFile != null && uploadedFile.getSize() > 0;

        // Asking for a custom logo requires an upload; turning it off needs none, so uploadedFile
        // may reach the helper as null.
        if(useCustomLogo && !hasUpload) {
            m_logger.info("updateSiteLogo: invalid parameters (hasUpload: {}, useCustomLogo: {}, useIframeResponse: {})",
                hasUpload, useCustomLogo, useIframeResponse);

            return responseFormatter.formatError(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE.getErrorCode(),
                "Invalid combination of parameters.");
        }

        // validate file size
        final int MAX_LOGO_SIZE = 2000000;
        // The limit is 2,000,000 bytes, so exactly 2,000,000 passes and 2,000,001 is rejected. The
        // check applies only when useCustomLogo is true, so an upload sent with it false is not
        // size-checked here.
        if(useCustomLogo && hasUpload && uploadedFile.getSize() > MAX_LOGO_SIZE) {
            m_logger.info("updateSiteLogo: file too large ({} bytes)", uploadedFile.getSize());

            return responseFormatter.formatError(CommonErrorCode.FILE_SIZE_TOO_LARGE.getErrorCode(),
                "File too large.");
        }

        try {
            // logoType is optional, so LogoType.fromString receives null when the parameter is
            // omitted; the success log below runs only after the service call returns.
            String response = responseFormatter.formatResponse(WebClientRestControllerHelper.updateSiteLogo(user, uploadedFile, useCustomLogo, LogoType.fromString(logoType), m_webClientRestService));

            m_logger.info("updateSiteLogo: site logo {} on site id '{}'", useCustomLogo? "enabled" : "disabled", user.getSiteId());
            return response;
        } catch(DomainException ex) {
            // Domain failures become a formatted error carrying the exception's code and message;
            // other exceptions propagate.
            m_logger.error("updateSiteLogo: error updating site logo", ex);
            return responseFormatter.formatError(ex.getErrorCode().getErrorCode(), ex.getMessage());
        }
    }

    /**
     * Replaces a user's profile image from an upload identified by domain name and username,
     * returning the formatted service result or error as plain text.
     */
    @RequestMapping(value = "/updateUserImage", method = RequestMethod.POST, produces = "text/html")
    @Instrumented("api.webClientRest.updateUserImage")
    public String updateUserImage(IAuthenticatedUser authUser,
                                  @RequestParam("XSRF-TOKEN") String securityTokenParameter,
                                  @CookieValue("XSRF-TOKEN") String securityTokenCookie,
                                  @RequestParam(value = "domainName") String domainName,
                                  @RequestParam(value = "username") String username,
                                  @RequestParam(value = "updateUserImageInput", required = false) MultipartFile imageFile)
            throws Exception {
        WebClientRestControllerHelper.validateXSRF(securityTokenCookie, securityTokenParameter);
        m_logger.info("Request to update user image. authUserId={} | domainName={} | username={}",
                      authUser.getUserId(), domainName, username);
        // TODO: use iframeResponse to the frontend to ACK whether the operation
        // was successful. Note: this method will still return an String, either as
        // plain text or using
        // the iframeResponseFormatter. This will act as debug info
        ResponseFormatter responseFormatter =
            new ResponseFormatter<>(false, s_iframeResponseTemplate, m_webClientSerializer);
        // A missing or zero-byte part is rejected before any size check or service call.
        boolean hasUpload = imageFile != null && imageFile.getSize() > 0;
        if (!hasUpload) {
            m_logger.info("updateUserImage: invalid parameters, file to upload is empty");

            return responseFormatter.formatError(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE.getErrorCode(),
                    "Invalid combination of parameters.");
        }
        // 960,000 bytes passes and anything larger is rejected before the upload is read into
        // memory.
        if (imageFile.getSize() > MAX_USER_IMAGE_SIZE) {
            m_logger.info("updateUserImage: file too large ({} bytes)",
                          imageFile.getSize());

            return responseFormatter.formatError(CommonErrorCode.FILE_SIZE_TOO_LARGE.getErrorCode(),
                                                 "File too large");
        }
        // getBytes() loads the whole upload, bounded by the check above. Domain failures return
        // their own code and message; any other exception is logged and answered with a generic
        // message, so its details stay out of the response.
        try {
            return responseFormatter.formatResponse(m_webClientRestService.updateUserImage(authUser,
                                                                                           domainName,
                                                                                           username,
                                                                                           imageFile.getBytes()));
        } catch (DomainException de) {
            m_logger.error("Domain error while updating user profile picture", de);
            return responseFormatter.formatError(de.getErrorCode().getErrorCode(), de.getMessage());
        } catch (Exception e) {
            m_logger.error("Other error while updating user profile picture", e);
            return responseFormatter.formatError(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED.getErrorCode(), "An unexpected error occurred.");
        }
    }

    /**
     * UTF-8 form encoding: spaces become "+" and "/" becomes "%2F", which keeps the nested
     * externalRedirect path inside one parameter.
     */
    private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
    }

    /**
     * Writes a thumbnail body with a matching content type and length: flows' SVG goes out
     * Base64-encoded as text/plain, while PNG kinds go out as raw bytes under their enum content
     * type.
     */
    private void writeThumbnailDataToResponse(CollectionType collectionTypeForThumbnail,
                                              HttpServletResponse response,
                                              ImageData imageData) throws Exception{
        byte[] thumbnail;
        // SVG thumbnails are sent Base64-encoded as plain text
        if (collectionTypeForThumbnail.getContentType() == "image/svg+xml") {
            response.setContentType("text/plain");
            // Base64 maps each 3 bytes to 4 ASCII characters, so a 300-byte SVG becomes 400 bytes,
            // and getBytes() gives one byte per character.
            thumbnail = Base64.getEncoder().encodeToString(imageData.getData()).getBytes();
        } else {
            response.setContentType(collectionTypeForThumbnail.getContentType());
            thumbnail = imageData.getData();
        }
        // Length comes from the array actually written, so it matches the Base64 size for flows.
        response.setContentLength(thumbnail.length);
        OutputStream out = response.getOutputStream();
        out.write(thumbnail, 0, thumbnail.length);
    }
}
