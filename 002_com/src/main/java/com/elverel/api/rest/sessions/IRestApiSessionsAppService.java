/*
 * Defines the contract behind the sessions REST endpoints: reading one session by ID, reading the
 * caller's current session as a response model, and terminating a session by ID.
 */
package com.elverel.api.rest.sessions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IRestApiSessionsAppService
{
    TsResponse readSession(RestApiVersion apiVersion, IAuthenticatedUser authUser, String sessionID) throws Exception;
    TsResponse readCurrentSession(RestApiVersion apiVersion, IAuthenticatedUser authUser) throws Exception;
    void terminateSession(RestApiVersion apiVersion, IAuthenticatedUser authUser, String sessionID) throws Exception;
}
