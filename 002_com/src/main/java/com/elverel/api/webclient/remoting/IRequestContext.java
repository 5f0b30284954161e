/*
 * Read view of one remote call: the JSON method name and parameters, and the calling user (which
 * may throw LoginFailedException). It also gives localization, the client IP chain and user-agent
 * details.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.databind.JsonNode;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.RemoteIPChain;

public interface IRequestContext {
    String getMethodName();
    JsonNode getParameterNode(String parameterName);
    IAuthenticatedUser getUser() throws LoginFailedException;
    LocalizationInfo getLocalizationInfo();
    RemoteIPChain getRemoteIPChain();
    String getUserAgent();
    boolean getIsMobileRequest();
}
