package com.elverel.domain.user;

/**
 * Holds the user a request was authenticated as, once an interceptor has established it.
 */
public interface IAuthenticatedRequestContext {

    void setAuthenticatedUser(IAuthenticatedUser authenticatedUser);

    /**
     * @return the user set for the current request, or null when none was set
     */
    IAuthenticatedUser getAuthenticatedUser();
}
