package com.elverel.recommendations.remote.interfaces.user;

/**
 * <p>An authenticated user in Tableau.</p>
 */
public interface IRemoteAuthenticatedUser {
    /**
     * Gets the ID of the user for the remote authed user
     * @return Gets the ID of the remote authed user
     */
    int getUserId();

    /**
     * Gets the site ID this user is authenticated to
     * @return Gets the site ID this user is authenticated to
     */
    int getSiteId();

}
