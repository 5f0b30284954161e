package com.elverel.api.rest.sessions;

import com.google.common.base.Enums;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiSessionScopeType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Rest API for sessions API
 */
@ApiRegistry(teamAlias = "vizportal-ops")
@RestController
@RequestMapping(
        value = "/{apiVersion}/sessions",
        produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiSessionsController
{
    // m_appService is assigned only here.
    @Autowired
    public RestApiSessionsController(IRestApiSessionsAppService appService)
    {
        m_appService = appService;
    }

    /**
     * Gets the user and site information for the signed in user, or the specific
     * session if a scopeType is not specified
     *
     * @param apiVersion API version for the URL call
     * @param authUser the authenticated user making the request
     * @param sessionIDorScopeType either a session ID or a session scope type
     */
    @ApiRegistry(    
    		teamAlias = "vizportal-ops", 
    		criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT, 
    		latencyProfile = ApiRegistry.LatencyProfile.SLOW,
    		supports = "Login"
    		)
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
            value = "/{sessionIDorScopeType}",
            method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.getSessionInfo")
    public IRestApiResponse getSessionInfo(@RestApiVersionParam RestApiVersion apiVersion,
                                           IAuthenticatedUser authUser,
                                           @PathVariable String sessionIDorScopeType) throws Exception
    {
        // A known scope type selects the caller's own session; anything else is treated as a session ID.
        TsResponse result;
        // getIfPresent matches the segment against the enum constant names exactly, case included,
        // and yields absent instead of throwing. Any other string, including a real session ID,
        // goes to readSession.
        RestApiSessionScopeType scopeType = Enums.getIfPresent(RestApiSessionScopeType.class, sessionIDorScopeType).orNull();
        if (scopeType != null)
        {
            // Every scope type constant leads to the same current-session read; the matched value
            // is not passed on.
            result = m_appService.readCurrentSession(apiVersion, authUser);
        }
        else
        {
            result = m_appService.readSession(apiVersion, authUser, sessionIDorScopeType);
        }
        // Both branches are wrapped with the request's API version before returning.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * Terminates the given sessionID
     *
     * @param apiVersion API version for the URL call
     * @param authUser the authenticated user making the request
     * @param sessionID the session ID to be terminated
     */
    @ApiRegistry(
            teamAlias = "vizportal-ops",
            criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT, 
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            dependencies={"SessionService"},
            supports = "Session Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value= "/{sessionID}", method=RequestMethod.DELETE)
    @WithRestApiAuthenticatedUser(siteScoped=false, roleRequired = "ServerAdministrator")
    @Instrumented("api.rest.terminateSession")
    public void terminateSession(@RestApiVersionParam RestApiVersion apiVersion,
                                 IAuthenticatedUser authUser,
                                 @PathVariable String sessionID) throws Exception
    {
        // The annotation admits only server administrators. This route never checks for scope
        // types, so the path segment is always used as a session ID. Success returns 204 with no
        // body.
        m_appService.terminateSession(apiVersion, authUser, sessionID);
    }

    private IRestApiSessionsAppService m_appService;
}
