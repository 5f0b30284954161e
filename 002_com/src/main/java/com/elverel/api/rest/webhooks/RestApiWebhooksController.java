package com.elverel.api.rest.webhooks;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for anything in the REST API that has to do with webhooks.  This includes
 * webhook CRUD operations.
 */
@RestController
@ApiRegistry(teamAlias = "devplat")
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}", produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiWebhooksController
{
    // Spring injects both services. The site service is used only to build Location headers.
    @Autowired
    public RestApiWebhooksController(IRestApiWebhooksAppService appService,
                                     ISiteService siteService) throws Exception
    {
        m_appService = appService;
        m_siteService = siteService;
    }

    // This runs once, after construction and injection, and only logs that the controller is
    // ready.
    @PostConstruct
    public void setUp() throws InterruptedException
    {
        m_logger.info("REST API: Webhooks Controller initialized");
    }

    /**
     * A site admin can create a webhook for a site.
     *
     * @param apiVersion  - The version of the REST API being called
     * @param authUser    - The authenticated user info for the calling user
     * @param tsRequest   - The incoming request
     * @param response    - The servlet response
     * @return Response - A populated TsResponse when there is data to return
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
    @ResponseStatus(HttpStatus.CREATED)
    @Instrumented("api.rest.createWebhook")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    @RequestMapping(value = "/webhooks", method = RequestMethod.POST)
    public IRestApiResponse createWebhook(@RestApiVersionParam final RestApiVersion apiVersion,
                                          final IAuthenticatedUser authUser,
                                          @RequestBody final TsRequest tsRequest,
                                          final HttpServletResponse response) throws Exception
    {
        // Returns 201 CREATED via the annotation. The Location header, when present, is set on the
        // servlet response inside the body method.
        return createWebhookBody(apiVersion, authUser, tsRequest, response);
    }

    /**
     * Queries webhooks on a site.
     *
     * @param apiVersion   - The version of the REST API being called
     * @param authUser     - The authenticated user info for the calling user
     * @param pagingParams - Parameters for paging the data
     * @return Response - A populated TsResponse when there is data to return
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
    @ResponseStatus(HttpStatus.OK)
    @Instrumented("api.rest.queryWebhooks")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    @RequestMapping(value = "/webhooks", method = RequestMethod.GET)
    public IRestApiResponse queryWebhooks(@RestApiVersionParam final RestApiVersion apiVersion,
                                          final IAuthenticatedUser authUser,
                                          @RestApiPagingParams final PagingParams pagingParams) throws Exception
    {
        return queryWebhooksBody(apiVersion, authUser, pagingParams);
    }

    /**
     * Returns the information for the specified webhook
     *
     * @param apiVersion   - The version of the REST API being called
     * @param authUser     - The authenticated user info for the calling user
     * @param webhookLuid  - The id of a specific webhook
     * @return Response - A populated TsResponse when there is data to return
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
    @ResponseStatus(HttpStatus.OK)
    @Instrumented("api.rest.getWebhook")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    @RequestMapping(value = "/webhooks/{webhookLuid}", method = RequestMethod.GET)
    public IRestApiResponse getWebhook(@RestApiVersionParam final RestApiVersion apiVersion,
                                       final IAuthenticatedUser authUser,
                                        @PathVariable String webhookLuid) throws Exception
    {
        return getWebhookBody(apiVersion, authUser, webhookLuid);
    }

    /**
     * A site admin can update a webhook for a site.
     *
     * @param apiVersion   - The version of the REST API being called
     * @param authUser     - The authenticated user info for the calling user
     * @param webhookLuid  - The id of a specific webhook
     * @param tsRequest   - The incoming request
     * @param response    - The servlet response
     * @return Response - A populated TsResponse when there is data to return
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_8)
    @ResponseStatus(HttpStatus.OK)
    @Instrumented("api.rest.updateWebhook")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    @RequestMapping(value = "/webhooks/{webhookLuid}", method = RequestMethod.PUT)
    public IRestApiResponse updateWebhook(@RestApiVersionParam final RestApiVersion apiVersion,
                                          final IAuthenticatedUser authUser,
                                          @PathVariable String webhookLuid,
                                          @RequestBody final TsRequest tsRequest,
                                          final HttpServletResponse response) throws Exception
    {
        return updateWebhookBody(apiVersion, authUser, webhookLuid, tsRequest, response);
    }


    /**
     * Deletes a webhook on the server
     *
     * @param apiVersion   - The version of the REST API being called
     * @param authUser     - The authenticated user info for the calling user
     * @param webhookLuid   - The id of a specific webhook
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Instrumented("api.rest.deleteWebhook")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    @RequestMapping(value = "/webhooks/{webhookLuid}", method = RequestMethod.DELETE)
    public void deleteWebhook(@RestApiVersionParam final RestApiVersion apiVersion,
                              final IAuthenticatedUser authUser,
                              @PathVariable String webhookLuid) throws Exception
    {
        // Returns 204 NO_CONTENT via the annotation, so this method has no return value.
        deleteWebhookBody(apiVersion, authUser, webhookLuid);
    }

    /**
     * Tests a webhook on the server
     *
     * @param apiVersion   - The version of the REST API being called
     * @param authUser     - The authenticated user info for the calling user
     * @param webhookLuid   - The id of a specific webhook
     * @return Response
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
    @ResponseStatus(HttpStatus.OK)
    @Instrumented("api.rest.testWebhook")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    @RequestMapping(value = "/webhooks/{webhookLuid}/test", method = RequestMethod.GET)
    public IRestApiResponse testWebhook(@RestApiVersionParam final RestApiVersion apiVersion,
                              final IAuthenticatedUser authUser,
                              @PathVariable String webhookLuid) throws Exception
    {
        return testWebhookBody(apiVersion, authUser, webhookLuid);
    }

    // The private *Body methods hold the actual work. The public methods only carry the mapping,
    // version, role and instrumentation annotations, and then delegate here.
    private IRestApiResponse createWebhookBody(final RestApiVersion apiVersion,
                                               final IAuthenticatedUser authUser,
                                               final TsRequest tsRequest,
                                               final HttpServletResponse response) throws Exception
    {
        // The webhook element of the request body goes to the app service unchanged. This class
        // does no checking of it, and a request with no body element passes whatever getWebhook()
        // returns.
        TsResponse servAltResp = m_appService.createWebhook(apiVersion, authUser, tsRequest.getWebhook());
        // Only a response that carries a webhook gets a Location header, so a result without one
        // still returns its status with no header. The path is "/api/" + apiVersion.getName() +
        // "/sites/" + the caller's site luid + "/webhooks/" + the new webhook's id from the
        // response.
        if (servAltResp.getWebhook() != null) {
            // Point the client at the newly created webhook
            ISite site = m_siteService.getSite(authUser);
            String location = String.format("/api/%s/sites/%s/webhooks/%s", apiVersion.getName(), site.getLuid(),
                    servAltResp.getWebhook().getId());
            response.setHeader("Location", location);
        }
        // Every endpoint that returns a body wraps it through
        // RestApiUtils.wrapResponseWithVersion, so the reply is tied to the API version the caller
        // used.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, servAltResp);
    }

    private IRestApiResponse queryWebhooksBody(final RestApiVersion apiVersion,
                                               final IAuthenticatedUser authUser,
                                               final PagingParams pagingParams) throws Exception
    {
        TsResponse servAltResp = m_appService.queryWebhooks(apiVersion, authUser, pagingParams);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, servAltResp);
    }

    private IRestApiResponse getWebhookBody(final RestApiVersion apiVersion,
                                            final IAuthenticatedUser authUser,
                                            String webhookLuid) throws Exception
    {
        TsResponse servAltResp = m_appService.readWebhook(apiVersion, authUser, webhookLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, servAltResp);
    }

    private IRestApiResponse updateWebhookBody(final RestApiVersion apiVersion,
                                               final IAuthenticatedUser authUser,
                                               String webhookLuid,
                                               final TsRequest tsRequest,
                                               final HttpServletResponse response) throws Exception
    {
        // Update is annotated valid only from V3_8, while the other webhook endpoints start at
        // V3_6. Keep that split in mind when changing the version gates.
        TsResponse servAltResp = m_appService.updateWebhook(apiVersion, authUser, webhookLuid,
                tsRequest.getWebhook());
        if (servAltResp.getWebhook() != null) {
            // The site comes from the authenticated user, not from the {siteLuid} path segment.
            // This class never reads that segment, so the header always names the caller's own
            // site.
            ISite site = m_siteService.getSite(authUser);
            // Unlike create, the last path segment is the luid from the request path, not the id
            // in the response body. The header therefore echoes the address the client called.
            String location = String.format("/api/%s/sites/%s/webhooks/%s", apiVersion.getName(), site.getLuid(),
                    webhookLuid);
            response.setHeader("Location", location);
        }
        return RestApiUtils.wrapResponseWithVersion(apiVersion, servAltResp);
    }

    private void deleteWebhookBody(final RestApiVersion apiVersion,
                                   final IAuthenticatedUser authUser,
                                   String webhookLuid) throws Exception
    {
        // Nothing is returned here, because the endpoint's 204 NO_CONTENT status is the whole
        // reply. Any failure reaches the client only as an exception thrown from the app service.
        m_appService.deleteWebhook(apiVersion, authUser, webhookLuid);
    }

    private IRestApiResponse testWebhookBody(final RestApiVersion apiVersion,
                                             final IAuthenticatedUser authUser,
                                             String webhookLuid) throws Exception
    {
        // The test endpoint is mapped to GET on ".../webhooks/{webhookLuid}/test" and returns the
        // service's response wrapped like a read.
        TsResponse servAltResp = m_appService.testWebhook(apiVersion, authUser, webhookLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, servAltResp);
    }


    // The logger is per instance; it is used only by setUp.
    private final Logger m_logger = LoggerFactory.getLogger(RestApiWebhooksController.class);
    private final IRestApiWebhooksAppService m_appService;
    private final ISiteService m_siteService;
}
