package com.elverel.recommendations.remote.interfaces.authorization;

import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

/**
 * Supplies the users passed to the other remote services. The no-argument overload takes no site,
 * while the other two are site-specific. impersonateUser returns the impersonated user, not the
 * remoteUser passed in.
 */
public interface IRemoteAuthorizationService {

    /**
     * Gets the authenticated service process user
     * @return the authenticated service process user
     */
    public IRemoteAuthenticatedUser getAuthenticatedServiceProcessUser();

    /**
     * Gets the authenticated service process user for the given site
     * @param siteId the site to get the user for
     * @return the authenticated service process user for the given site
     */
    public IRemoteAuthenticatedUser getAuthenticatedServiceProcessUser(int siteId);

    /**
     * Impersonate a user of the given site by using the given user
     * @param remoteUser the user used to impersonate
     * @param siteId the site for the user to impersonate
     * @return the user that is being impersonated
     */
    public IRemoteAuthenticatedUser impersonateUser(IRemoteAuthenticatedUser remoteUser, int siteId);
}
