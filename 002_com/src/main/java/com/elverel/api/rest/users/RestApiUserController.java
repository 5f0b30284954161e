/*
 * Spring REST controller for the user endpoints of a site, served as XML or JSON under
 * /{apiVersion}/sites/{siteLuid}. The endpoints add, list, fetch, update, activate and remove
 * users, list one user's groups, and bulk-import or bulk-delete users from an uploaded file. Each
 * handler passes its bound arguments to RestApiUserAppService and wraps the returned TsResponse
 * with RestApiUtils.wrapResponseWithVersion, except removeUserFromSite, which returns nothing. The
 * controller holds no mutable state, only the two services set once in the constructor, so
 * handlers can run concurrently and need no call order.
 */
package com.elverel.api.rest.users;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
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
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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

/**
 * No handler declares the siteLuid path variable, so the site comes from the authenticated user
 * through the services, as in addUserToSite's Location header. The class-level produces list fixes
 * the two media types every handler can answer with.
 */
@ApiRegistry(teamAlias = "slap")
@RestController
@RequestMapping(value="/{apiVersion}/sites/{siteLuid}",
        produces={"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiUserController
{
	// ======================= PRIVATE CLASS VARIABLES ===============================

	private final Logger m_logger = LoggerFactory.getLogger(RestApiUserController.class);

	// =========================== PRIVATE CLASS FIELDS ==============================

	private final RestApiUserAppService m_appService;
	// Only addUserToSite uses the site service, to build the Location header; every other handler
	// relies on the app service alone.
	private final ISiteService m_siteService;

	// ========================= PUBLIC CLASS METHODS ================================

    @Autowired
	public RestApiUserController(RestApiUserAppService appService,
								 ISiteService siteService)
	throws Exception
    {
		// Both services arrive through constructor injection and are final, so a controller
		// instance never swaps its collaborators after Spring builds it.
		this.m_appService = appService;
		this.m_siteService = siteService;
	}

	// Spring calls this once, after construction and injection, before the controller serves
	// requests; it only logs, so removing it changes nothing but the startup log line.
	@PostConstruct
	public void setUp ()
	throws InterruptedException
	{
		m_logger.info("REST API: User Controller initialized");
	}

	// =========== API interface ===============================================

    /**
     * Add a user to the site.
     */
	@ApiRegistry(teamAlias="usrgrplicensemgmt",
			supports="User Management",
			dependencies="ActiveDirectory (it depends)",
			criticalityProfile=ApiRegistry.CriticalityProfile.HIGH_IMPACT,
			latencyProfile=ApiRegistry.LatencyProfile.FAST)
	@RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
	@ResponseStatus(HttpStatus.CREATED)
	@RequestMapping(value="/users", method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(allowApiTokens="groupusermgmt")
	@Instrumented("api.rest.addUserToSite")
	@ConcurrencyThrottled("api.user.policy")
	public IRestApiResponse addUserToSite(@RestApiVersionParam RestApiVersion apiVersion,
			IAuthenticatedUser authUser,
			@RequestBody TsRequest tsRequest,
			@RequestParam(value="suppressGettingStarted", required=false) String suppressGettingStarted,
     		HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {
        // The user is created first, and the header below needs its id, so this call must stay
        // ahead of the header step; suppressGettingStarted is optional and reaches the service
        // unparsed, possibly null.
        TsResponse result = m_appService.addUserToSite(apiVersion, authUser, tsRequest.getUser(),
                											suppressGettingStarted);

        // The site for the Location URL is looked up from the authenticated user rather than taken
        // from the request path.
        ISite site = m_siteService.getSite(authUser);

        // The path starts with /api/, a prefix the controller mapping does not include; with a
        // version name v, site luid s and new user id u it becomes /api/v/sites/s/users/u.
        String userPath = String.format("/api/%s/sites/%s/users/%s",
                apiVersion.getName(), site.getLuid(), result.getUser().getId());
        // Together with the 201 status, this header tells the client where the new user resource
        // can be fetched.
        response.setHeader("Location", userPath);

        // Wrapping with apiVersion lets the response be shaped for the version the client asked
        // for, the same step every returning handler ends with.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * queryUsersOnSite
     */
    @ApiRegistry(teamAlias="usrgrplicensemgmt",
			supports="User Management",
			dependencies="Search Service",
			criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT,
			latencyProfile=ApiRegistry.LatencyProfile.FAST)
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value="/users", method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(allowApiTokens="groupusermgmt")
    @Instrumented("api.rest.getSiteUsers")
    public IRestApiResponse getSiteUsers(@RestApiVersionParam RestApiVersion apiVersion,
                                   		 IAuthenticatedUser authUser,
                                  		 @RestApiPagingParams PagingParams pagingParams,
                                  		 @RestApiFilterQueryParam(
                                  		         type = RestApiResourceType.User)
                                   		 RestApiFilterQuery filterQuery,
                                   		 @RestApiSortFieldsParam(
                                   		         type = RestApiResourceType.User)
                                   		 List<SortOrderClause> sortClauses,
                                   		 @RestApiFieldsParam(
                                   		         type = RestApiResourceType.User)
                                   		 RestApiFieldsList fieldsList)
    {
    	// Paging, filter, sort and field selection are parsed from the query string by the custom
    	// parameter annotations, each bound to the User resource type, so by this point they are
    	// typed objects and the service only applies them. This listing is one of the handlers
    	// without the api.user.policy concurrency throttle.
    	TsResponse result = m_appService.getSiteUsers(apiVersion, authUser, filterQuery,
    			                                      sortClauses, pagingParams, fieldsList);
        // The wrapped response goes out with status 200 as declared.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * Query single user on site
     */
    @ApiRegistry(teamAlias="usrgrplicensemgmt",
			supports="User Management",
			dependencies="Search Service",
			criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT,
			latencyProfile=ApiRegistry.LatencyProfile.FAST)
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value="/users/{userLuid}", method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(allowApiTokens="groupusermgmt")
	@Instrumented("api.rest.queryUserOnSite")
	public IRestApiResponse queryUserOnSite (@RestApiVersionParam RestApiVersion apiVersion,
					 IAuthenticatedUser authUser,
					 @PathVariable String userLuid,
					 HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		// The userLuid path segment is passed through as a raw string; looking it up and reporting
		// an unknown user are left to the service.
		TsResponse result = m_appService.queryUserOnSite(apiVersion, authUser, userLuid);
		// Only the version wrapper is added here; the response body comes from the service
		// unchanged.
		return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
	}

    /**
     * queryUserGroupsOnSite
     */
    @ApiRegistry(teamAlias="usrgrplicensemgmt",
			supports="User Management",
			criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT,
			latencyProfile=ApiRegistry.LatencyProfile.FAST)
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value="/users/{userLuid}/groups", method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(allowApiTokens="groupusermgmt")
    @Instrumented("api.rest.queryUserGroupsOnSite")
    public IRestApiResponse queryUserGroupsOnSite(@RestApiVersionParam RestApiVersion apiVersion,
			IAuthenticatedUser authUser,
			@RestApiPagingParams PagingParams pagingParams,
			@PathVariable String userLuid,
			HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {
    	// This endpoint is valid only from V3_7, unlike the V2_0 user endpoints; pagingParams
    	// pages the list of groups that the user identified by userLuid belongs to.
    	TsResponse result = m_appService.getUserGroups(apiVersion, authUser, userLuid, pagingParams);
    	// Not throttled, like the other read endpoints.
    	return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * Remove a user from a site.
     */
    @ApiRegistry(teamAlias="usrgrplicensemgmt",
			supports="User Management",
			criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT,
			latencyProfile=ApiRegistry.LatencyProfile.FAST)
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value="/users/{userLuid}", method = RequestMethod.DELETE)
    @WithRestApiAuthenticatedUser(allowApiTokens="groupusermgmt")
    @Instrumented("api.rest.removeUserFromSite")
	@ConcurrencyThrottled("api.user.policy")
    public void removeUserFromSite(@RestApiVersionParam RestApiVersion apiVersion,
        	 					   IAuthenticatedUser authUser,
        	 					   @PathVariable String userLuid,
        	 					   @RequestParam(value="mapAssetsTo", required=false)
        	 					   String newAssetOwnerLuid)
    {
        // The handler returns void under a 204 status, so clients get no body; mapAssetsTo is
        // optional, and a null newAssetOwnerLuid is forwarded as is. Unlike the other service
        // calls, apiVersion is not passed here.
        m_appService.removeUserFromSite(authUser, userLuid, newAssetOwnerLuid);
    }

	/**
	 * updateUser
	 */
    @ApiRegistry(teamAlias="usrgrplicensemgmt",
			supports="User Management",
			criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT,
			latencyProfile=ApiRegistry.LatencyProfile.FAST)
	@RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
	@ResponseStatus(HttpStatus.OK)
	@RequestMapping(value="/users/{userLuid}", method = RequestMethod.PUT)
    @WithRestApiAuthenticatedUser(allowApiTokens="groupusermgmt")
	@Instrumented("api.rest.updateUser")
	@ConcurrencyThrottled("api.user.policy")
	public IRestApiResponse updateUser(@RestApiVersionParam RestApiVersion apiVersion,
			IAuthenticatedUser authUser,
			@PathVariable String userLuid,
			@RequestBody TsRequest tsRequest,
      		HttpServletRequest request, HttpServletResponse response)
             {
        // Only the user element of the request body is forwarded, together with the luid from the
        // path, so the path decides which user is updated. This handler carries the
        // api.user.policy throttle like the other user-changing endpoints.
        TsResponse result = m_appService.updateUser(apiVersion, authUser, userLuid, tsRequest.getUser());
        // The updated state comes back with status 200 rather than the 204 used by removal.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

	/**
	 * Activate a user in a site
	 */
    @ApiRegistry(teamAlias="usrgrplicensemgmt",
			supports="User Management",
			criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT,
			latencyProfile=ApiRegistry.LatencyProfile.FAST)
	@RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
	@ResponseStatus(HttpStatus.OK)
	@RequestMapping(value="/users/{userLuid}/activate-account", method = RequestMethod.PUT)
    @WithRestApiAuthenticatedUser(allowApiTokens="groupusermgmt")
    @Instrumented("api.rest.activate-account")
	public IRestApiResponse userActivateAccount(@RestApiVersionParam RestApiVersion apiVersion,
            									IAuthenticatedUser authUser,
            									@PathVariable String userLuid,
            									@RequestBody TsRequest tsRequest,
                  								HttpServletRequest request,
                  								HttpServletResponse response)
	{
		// Activation reads the separate userActivation element of the body instead of the user
		// element, and it is valid only from V3_15. Unlike the other changing endpoints it has no
		// concurrency throttle.
		TsResponse result = m_appService.activateUser(apiVersion, authUser, userLuid, tsRequest.getUserActivation());
		// Wrapped like the other handlers and returned with status 200.
		return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
	}

	/**
	 * endpoint to import users in bulk
	 * @param file a CSV file uploaded from the client, containing the users to import
	 */
	@ApiRegistry(teamAlias="usrgrplicensemgmt",
			supports="User Management",
			dependencies="ActiveDirectory (it depends)",
			criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT,
			latencyProfile=ApiRegistry.LatencyProfile.UNBOUNDED)
	@RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
	@ResponseStatus(HttpStatus.CREATED)
	@RequestMapping(value="/users/import", method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(allowApiTokens="groupusermgmt")
    @Instrumented("api.rest.importUsersFromCsv")
	@ConcurrencyThrottled("api.user.policy")
	public IRestApiResponse importUsersFromCsv(@RestApiVersionParam RestApiVersion apiVersion,
											IAuthenticatedUser authUser,
											@RequestPart(value="request_payload") TsRequest tsRequest,
											@RequestPart(value = "tableau_user_import", required=false) MultipartFile file,
											@RequestParam(value="uploadSessionId", required=false) String uploadSessionId,
											@LanguageCodeParam LanguageCode languageCode,
      										HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		// The request is multipart: the request_payload part is required and only its user element
		// is used, while both the file part and uploadSessionId are optional and are forwarded
		// even when null, so the service has to decide which source of user rows to read.
		// languageCode is forwarded as well, and the latency profile is UNBOUNDED because the work
		// grows with the file.
		TsResponse result = m_appService.importUsersFromCsv(apiVersion, authUser, tsRequest.getUser(),
															file, uploadSessionId, languageCode);

		// The response gets status 201 as declared, even though the call may have processed many
		// users.
		return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
	}

	/**
	 * endpoint to delete users in bulk
	 * @param file a CSV file uploaded from the client, containing the users to delete
	 */
	@ApiRegistry(teamAlias="usrgrplicensemgmt",
			supports="User Management",
			dependencies="ActiveDirectory (it depends)",
			criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT,
			latencyProfile=ApiRegistry.LatencyProfile.UNBOUNDED)
	@RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
	@ResponseStatus(HttpStatus.CREATED)
	@RequestMapping(value="/users/delete", method = RequestMethod.POST)
	@WithRestApiAuthenticatedUser(allowApiTokens="groupusermgmt")
	@Instrumented("api.rest.deleteUsersFromCsv")
	@ConcurrencyThrottled("api.user.policy")
	public IRestApiResponse deleteUsersFromCsv(@RestApiVersionParam RestApiVersion apiVersion,
												IAuthenticatedUser authUser,
												@RequestPart(value = "tableau_user_delete", required=false) MultipartFile file,
												@RequestParam(value="uploadSessionId", required=false) String uploadSessionId,
												@LanguageCodeParam LanguageCode languageCode,
												HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		// Unlike the import, no request_payload part is read; the optional file part and
		// uploadSessionId are the only inputs, alongside languageCode, and either may be null when
		// passed on.
		TsResponse result = m_appService.deleteUsersFromCsv(apiVersion, authUser, file, uploadSessionId, languageCode);

		// The bulk delete returns status 201 as declared, not the 204 that the single-user removal
		// uses.
		return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
	}
}
