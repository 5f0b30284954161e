/*
 * Serves REST endpoints, valid from API version 3.1, for reading and updating extension settings
 * server-wide and per site, and for checking whether an extension URL loads. Each handler follows
 * one path: for updates, take the settings element from the request body and reject it as a bad
 * request when absent, then call the injected ExtensionsSettingsService, turn the returned view
 * model into a TsResponse through ViewModelObjectFactory, and wrap it with the API version parsed
 * from the path. Server routes declare siteScoped = false, while site routes pass along the site
 * id of the authenticated user.
 */
package com.elverel.api.rest.settings;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.ExtensionsServerSettingsType;
import com.elverel.api.rest.viewmodels.ExtensionsSiteSettingsType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.utils.ExtensionsSettingsService;
import com.elverel.api.shared.viewmodels.extensions.ExtensionLoadStatusViewModel;
import com.elverel.api.shared.viewmodels.extensions.ExtensionServerSettingsViewModel;
import com.elverel.api.shared.viewmodels.extensions.ExtensionSiteSettingsViewModel;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route below sits under the version segment of the path, which handlers receive as
 * apiVersion, and responses may be rendered as XML or JSON in UTF-8.
 */
@ApiRegistry(teamAlias = "devplat")
@RestController
@RequestMapping(value = "/{apiVersion}", produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiSettingsController
{
    // Used only by setUp to log a startup message.
    private final Logger m_logger;

    /* ------------------------------------------------
    * Instance fields
    * ------------------------------------------------
    */
    ExtensionsSettingsService m_extensionsSettingsService;

    /* ------------------------------------------------
     * Construct an instance of RestApiSettingsController
     * ------------------------------------------------
     */
    @Autowired
    public RestApiSettingsController(final ExtensionsSettingsService service)
    {
        m_logger = LoggerFactory.getLogger(RestApiSettingsController.class);
        // All five handlers delegate their work to this service; the controller itself keeps no
        // settings state.
        m_extensionsSettingsService = service;
    }

    /* ------------------------------------------------
    * Initialize RestApiSettingsController after constructing
    * ------------------------------------------------
    */
    @PostConstruct
    public void setUp() throws InterruptedException
    {
        // The only initialization step is this log line.
        m_logger.info("REST API: User Controller initialized");
    }

    // Server-wide read: siteScoped = false means the route has no site segment, and the
    // authenticated user is passed to the service unchanged.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/settings/extensions",
                    method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.getExtensionsServerSettings")
    public IRestApiResponse getExtensionsServerSettings(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser user)
    {
        // Use the service to get the ViewModel data, then wrap response
        final ExtensionServerSettingsViewModel serverSettings =
            m_extensionsSettingsService.getExtensionsServerSettings(user);
        final TsResponse response = ViewModelObjectFactory.createExtensionsServerSettingsResponse(serverSettings);
        // Every handler ends this way, tagging the response with the version taken from the
        // request path.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/settings/extensions",
                    method = RequestMethod.PUT)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.updateExtensionsServerSettings")
    public IRestApiResponse updateExtensionsServerSettings(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser user,
        @RequestBody final TsRequest tsRequest)
    {
        ExtensionsServerSettingsType apiSettings = tsRequest.getExtensionsServerSettings();
        // Without this check a body lacking the server settings element would fail with a null
        // dereference on the next lines instead of a bad-request error.
        if (apiSettings == null)
        {
            throw new BadRequestRestException("Missing extensions server settings in the request.");
        }
        // Only the global enabled flag and the block list are copied into the view model, so any
        // other field in the request element does not reach the service.
        ExtensionServerSettingsViewModel serverSettings = new ExtensionServerSettingsViewModel();
        serverSettings.setExtensionsGloballyEnabled(apiSettings.isExtensionsGloballyEnabled());
        serverSettings.setBlocklist(apiSettings.getBlockList());

        // Use the service to update the server settings, then wrap response
        final ExtensionServerSettingsViewModel updatedServerSettings =
            m_extensionsSettingsService.updateExtensionsServerSettings(user, serverSettings);
        // The response is built from what the service returns, not from the request, so the caller
        // sees the settings as the service reports them after the update.
        final TsResponse response = ViewModelObjectFactory.createExtensionsServerSettingsResponse(updatedServerSettings);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/settings/extensions",
                    method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser
    @Instrumented("api.rest.getExtensionsSiteSettings")
    public IRestApiResponse getExtensionsSiteSettings(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @PathVariable final String siteLuid)
    {
        // The site id comes from the authenticated user, not from the siteLuid in the path; the
        // service receives both and uses them as it sees fit.
        final Integer siteId = authUser.getSiteId();

        // Use the service to get the ViewModel data, then wrap response
        final ExtensionSiteSettingsViewModel siteSettings =
            m_extensionsSettingsService.getExtensionsSiteSettings(authUser, siteLuid, siteId);
        final TsResponse response = ViewModelObjectFactory.createExtensionsSiteSettingsResponse(siteSettings);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/settings/extensions",
                    method = RequestMethod.PUT)
    @WithRestApiAuthenticatedUser
    @Instrumented("api.rest.updateExtensionsSiteSettings")
    public IRestApiResponse updateExtensionsSiteSettings(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser user,
        @RequestBody final TsRequest tsRequest)
    {
        // Use the service to update the site settings, then wrap response
        final ExtensionsSiteSettingsType requestSiteSettings = tsRequest.getExtensionsSiteSettings();
        // Same guard as the server update: a body without the site settings element is rejected
        // before any conversion or service call.
        if (requestSiteSettings == null)
        {
            throw new BadRequestRestException("Missing extensions site settings in the request.");
        }
        // Unlike the server update, the conversion from request type to view model is left to the
        // factory rather than done field by field here.
        final ExtensionSiteSettingsViewModel siteSettings =
            ViewModelObjectFactory.readExtensionSiteSettingsRequest(requestSiteSettings);
        // The siteLuid path variable is not a parameter of this handler, so the service gets only
        // the user and the converted settings.
        final ExtensionSiteSettingsViewModel updatedSiteSettings =
            m_extensionsSettingsService.updateExtensionsSiteSettings(user, siteSettings);
        // As with the other handlers, the response reflects the service result rather than echoing
        // the request.
        final TsResponse response = ViewModelObjectFactory.createExtensionsSiteSettingsResponse(updatedSiteSettings);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // A test endpoint for an extension URL: url has no default, so a request without it fails
    // parameter binding before this method runs, while requireFullData and isSandboxed fall back
    // to false when omitted because Spring treats a defaultValue as making a parameter optional.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(value = HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/settings/extensions:test",
        method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser
    @Instrumented("api.rest.getExtensionLoadStatus")
    public IRestApiResponse getExtensionLoadStatus(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @RequestParam(value = "url", required = true) final String url,
        @RequestParam(value = "requireFullData", required = true, defaultValue = "false") final boolean requireFullData,
        @RequestParam(value = "isSandboxed", required = true, defaultValue = "false") final boolean isSandboxed,
        @PathVariable final String siteLuid)
    {
        // The site id again comes from the authenticated user and travels with the path's siteLuid
        // to the service.
        final Integer siteId = authUser.getSiteId();

        // Use the service to get the ViewModel data, then wrap response
        final ExtensionLoadStatusViewModel urlStatus =
            m_extensionsSettingsService.getExtensionLoadStatus(siteLuid, siteId, url, requireFullData, isSandboxed);
        // A separate factory method builds the load-status response, since the payload is a status
        // view model rather than settings.
        final TsResponse response = ViewModelObjectFactory.createExtensionUrlStatusResponse(urlStatus);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }
}
