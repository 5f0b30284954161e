package com.elverel.api.webclient.remoting;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * What a remote call can set on its response: the user the response signs in, whose session the
 * caller then receives.
 */
public interface IResponseContext {

    void setUser(IAuthenticatedUser user);
}
