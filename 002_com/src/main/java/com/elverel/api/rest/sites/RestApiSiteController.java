/*
 * Exposes site creation, lookup, listing, update and extract encryption as Spring REST endpoints
 * under a leading API version path segment, each producing XML or JSON. Every handler takes the
 * version and authenticated user it is given and passes them, with any request data, to the
 * injected site app service, which does the actual work. Handlers that return a body wrap the
 * service's TsResponse with the version through RestApiUtils. The two update handlers share one
 * path and are told apart by content type: the plain one never sends a logo, while the multipart
 * one accepts an optional payload and an optional logo capped at 2,000,000 bytes. The only state
 * is the logger and the service, both assigned once in the constructor.
 */
package com.elverel.api.rest.sites;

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
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Rest API controller class to handle site CRUD endpoints.
 */
@ApiRegistry(teamAlias = "slap")
@RestController
@RequestMapping(value = "/{apiVersion}", produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8" })
public class RestApiSiteController {
    // Assigned in the constructor and used only by setUp to log that the controller is ready.
    private final Logger m_logger;

    // Receives every request handled here; the controller adds no checks or logic of its own
    // beyond the logo size check and building the Location header.
    private final IRestApiSiteAppService m_appService;

    // Upper limit in bytes for the multipart site_logo part. It is 2,000,000 decimal bytes, which
    // is 97,152 bytes less than 2 MiB (2,097,152).
    private static final int MAX_SITE_LOGO_SIZE_BYTES = 2000000;

    /**
     * Constructs and initializes the controller with the required services
     *
     * @param siteAppService
     * @throws Exception
     */
    @Autowired
    public RestApiSiteController(final IRestApiSiteAppService siteAppService) throws Exception {
        m_logger = LoggerFactory.getLogger(RestApiSiteController.class);

        m_appService = siteAppService;
    }

    // Runs once after construction and injection; it only writes an info log line.
    @PostConstruct
    public void setUp() throws InterruptedException {
        m_logger.info("REST API: Site Controller initialized");
    }

    /**
     * Create Site
     *
     * @param apiVersion
     * @param authUser
     * @param tsRequest
     * @param request
     * @param response
     * @return
     */
    @ApiRegistry(teamAlias = "serversitemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
                 latencyProfile = ApiRegistry.LatencyProfile.SLOW, supports = "Site Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.CREATED)
    @RequestMapping(value = "/sites", method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented(value = "api.rest.createSite")
    public IRestApiResponse createSite(@RestApiVersionParam final RestApiVersion apiVersion,
                                       final IAuthenticatedUser authUser,
                                       @RequestBody final TsRequest tsRequest,
                                       final HttpServletRequest request,
                                       final HttpServletResponse response) {
        // Only the site element of the request body is forwarded. The returned response must carry
        // the created site, because its id is read on the next line.
        final TsResponse result = m_appService.createSite(apiVersion, authUser, tsRequest.getSite());
        // Builds a relative path with no scheme or host. For example, a version name of "2.0" and
        // a new site id of "abc" give "/api/2.0/sites/abc".
        final String resultLoc = String.format("/api/%s/sites/%s", apiVersion.getName(), result.getSite().getId());
        // The header is set on the servlet response before the body is returned, and it goes out
        // with the 201 Created status from the annotation.
        response.setHeader("Location", resultLoc);

        // The same wrapping step is applied to every handler that returns a body, so responses
        // carry the requested API version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * Delete Site
     *
     * @param apiVersion
     * @param authUser
     * @throws Exception
     */
    @ApiRegistry(teamAlias = "serversitemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED, supports = "Site Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}", method = RequestMethod.DELETE)
    @WithRestApiAuthenticatedUser(useSiteKey = true)
    @Instrumented(value = "api.rest.deleteSite")
    public void deleteSite(@RestApiVersionParam final RestApiVersion apiVersion, final IAuthenticatedUser authUser) throws Exception {
        // The service receives only the authenticated user and no site id. The {siteLuid} path
        // variable is not bound to any parameter here, so the site to delete must be identified
        // from that user context. Nothing is returned, and the status is 204 No Content.
        m_appService.deleteSite(authUser);
    }

    /**
     * Get Site details
     *
     * @param apiVersion
     * @param authUser
     * @param includeUsage
     * @return
     */
    @ApiRegistry(teamAlias = "serversitemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Site Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}", method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(useSiteKey = true, roleRequired = "SiteAdministrator")
    @Instrumented(value = "api.rest.getSite")
    public IRestApiResponse getSite(@RestApiVersionParam final RestApiVersion apiVersion,
                                    final IAuthenticatedUser authUser,
                                    @RequestParam(value = "includeUsage", required = false, defaultValue = "false") final String includeUsage) {
        // includeUsage is passed on as the raw query string, "false" when absent, and is never
        // parsed into a boolean here. Interpreting any other value is left to the service.
        final TsResponse result = m_appService.getSite(apiVersion, authUser, includeUsage);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * Get list of sites
     *
     * @param apiVersion
     * @param authUser
     * @param pagingParams
     * @return
     */
    @ApiRegistry(teamAlias = "serversitemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Site Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites", method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented(value = "api.rest.getSites")
    public IRestApiResponse getSites(@RestApiVersionParam final RestApiVersion apiVersion,
                                     final IAuthenticatedUser authUser,
                                     @RestApiPagingParams final PagingParams pagingParams,
                                     @RestApiFilterQueryParam(type = RestApiResourceType.Site) final RestApiFilterQuery filterQuery) {
        // Paging and filter objects arrive already built by their parameter annotations, with the
        // filter typed for Site resources, and are forwarded unchanged.
        final TsResponse result = m_appService.getSites(apiVersion, authUser, pagingParams, filterQuery);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * Update Site Details
     *
     * @param apiVersion
     * @param authUser
     * @param tsRequest
     * @return
     * @throws Exception
     */
    @ApiRegistry(teamAlias = "serversitemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Site Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}", method = RequestMethod.PUT)
    @Instrumented(value = "api.rest.updateSite")
    public IRestApiResponse updateSite(@RestApiVersionParam final RestApiVersion apiVersion,
                                       final IAuthenticatedUser authUser,
                                       @RequestBody final TsRequest tsRequest) throws Exception {
        // A null logo array tells the shared service method that this plain body update carries no
        // logo, so only site fields can change through this endpoint.
        final TsResponse result = m_appService.updateSite(apiVersion, authUser, tsRequest.getSite(), null /* siteLogoBytes */);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * Update Site Details: multipart
     *
     * @param apiVersion
     * @param authUser
     * @param tsRequest
     * @param siteLogoFile
     * @return
     * @throws Exception
     */
    @ApiRegistry(teamAlias = "serversitemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Site Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_1)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}", method = RequestMethod.PUT, consumes = "multipart/mixed")
    @Instrumented(value = "api.rest.updateSiteMultipart")
    public IRestApiResponse updateSite(@RestApiVersionParam final RestApiVersion apiVersion,
                                       final IAuthenticatedUser authUser,
                                       @RequestPart(value = "request_payload", required = false) final TsRequest tsRequest,
                                       @RequestPart(value = "site_logo", required = false) final MultipartFile siteLogoFile)
            throws Exception {
        // The size limit is checked before getBytes, so an oversized file is tested against
        // MAX_SITE_LOGO_SIZE_BYTES before its whole content is copied into a byte array.
        RestApiUtils.checkAttachmentSize(siteLogoFile, MAX_SITE_LOGO_SIZE_BYTES);
        // When the site_logo part is missing, the service receives null, which is the same as the
        // non-multipart update.
        final byte[] siteLogoBytes = (siteLogoFile == null ? null : siteLogoFile.getBytes());
        // Both parts are optional, so the service may be called with a null site, null logo bytes,
        // or both, for example to change only the logo.
        final SiteType site = (tsRequest == null ? null : tsRequest.getSite());

        // This is the same service method the plain update uses, so behaviour differs between the
        // two endpoints only in which arguments are null.
        final TsResponse result = m_appService.updateSite(apiVersion, authUser, site, siteLogoBytes);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * ReEncrypt Extracts for a site
     *
     * @param apiVersion
     * @param authUser
     */
    @ApiRegistry(teamAlias = "spectre")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/reencrypt-extracts", method = RequestMethod.POST)
    @Instrumented(value = "api.rest.reencryptSiteExtracts")
    public void reencryptExtracts(@RestApiVersionParam final RestApiVersion apiVersion,
                              final IAuthenticatedUser authUser) {
        // The service receives only the user. apiVersion is not used in the body, since version
        // gating comes from the RestApiMethod annotation (V3_3 and later), and the endpoint
        // returns 200 with no body.
        m_appService.reencryptExtracts(authUser);
    }

    /**
     * encrypt extracts
     *
     * @param apiVersion           check to see if endpoint is accessible in user/active api version
     * @param authUser             authenticated user
     */
    @ApiRegistry(teamAlias = "spectre")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/encrypt-extracts", method = RequestMethod.POST)
    @Instrumented(value = "api.rest.encryptSiteExtracts")
    public void encryptExtracts(@RestApiVersionParam final RestApiVersion apiVersion,
                                final IAuthenticatedUser authUser) {
        // This has the same shape as the re-encrypt and decrypt endpoints. The site in the path is
        // not bound here, so the service must take the target from the authenticated user.
        m_appService.encryptExtracts(authUser);
    }

    /**
     * decrypt extracts
     *
     * @param apiVersion           check to see if endpoint is accessible in user/active api version
     * @param authUser             authenticated user
     */
    @ApiRegistry(teamAlias = "spectre")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/decrypt-extracts", method = RequestMethod.POST)
    @Instrumented(value = "api.rest.decryptSiteExtracts")
    public void decryptExtracts(@RestApiVersionParam final RestApiVersion apiVersion,
                                final IAuthenticatedUser authUser) {
        // The service receives only the user, as in the other extract endpoints. The void return
        // together with the OK status means a successful call sends 200 with an empty body.
        m_appService.decryptExtracts(authUser);
    }
}
