/*
 * Declares the four mobile security settings operations: reading and updating at server scope and
 * at site scope. Each takes the request's REST API version and the authenticated user and returns
 * a TsResponse. The two update operations also take a settings list as the request body.
 */
package com.elverel.api.rest.mobilesecurity.services;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.MobileSecuritySettingsListType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IMobileSecuritySettingsRestApiAppService {
    TsResponse getMobileSecurityServerSettings(RestApiVersion apiVersion, final IAuthenticatedUser authenticatedUser);

    TsResponse updateMobileSecurityServerSettings(RestApiVersion apiVersion, final IAuthenticatedUser authenticatedUser, MobileSecuritySettingsListType requestModel);

    TsResponse getMobileSecuritySiteSettings(RestApiVersion apiVersion, final IAuthenticatedUser authenticatedUser);

    TsResponse updateMobileSecuritySiteSettings(RestApiVersion apiVersion, final IAuthenticatedUser authenticatedUser, MobileSecuritySettingsListType requestModel);
}
