package com.elverel.multiinstance.data.client;

import java.util.Collection;
import java.util.UUID;

/**
 * Client API for the Multi Instance data service to allow for managing sites information
 * and user membership
 */
public interface IMultiInstanceDataClient {

    /**
     * @param siteId
     *     site id
     * @param siteName
     *     name of the site
     * @param serverSiteId
     *     actual server site id
     * @param uri
     *     URI of the site
     * @param instanceDomain
     *     instance domain
     * @param state
     *     site state
     */
    void setSite(UUID siteId, String siteName, UUID serverSiteId, String uri, String instanceDomain, SiteState state);

    /**
     * @param siteId
     *     site id
     * @param includeUsers
     *     indicates if need to load site users
     * @return site info
     */
    ISite getSite(UUID siteId, boolean includeUsers);

    /**
     * @param uri
     *     URI of the site
     * @param includeUsers
     *     indicates if need to load site users
     * @return site info or null if site does not exist
     */
    ISite getSiteByUri(String uri, boolean includeUsers);

    /**
     * Delete site and its users
     *
     * @param siteId
     *     site id
     */
    void deleteSite(UUID siteId);

    /**
     * Add user to the site
     *
     * @param siteId
     *     site id
     * @param userId
     *     user id
     */
    void addUserToSite(UUID siteId, String userId);

    /**
     * Remove user from the site
     *
     * @param siteId
     *     site id
     * @param userId
     *     user id
     */
    void removeUserFromSite(UUID siteId, String userId);

    /**
     * @param userId
     *     user id
     * @return user info or null if user does not exist
     *         the user may not be present in results of getUsers call because getUsers may not return users without sites
     */
    IUser getUser(String userId);

    /**
     * @return collection of users who are members of at least one site
     *         the user with the given user id may not be present if they are not member of any site
     */
    Collection<IUser> getUsers();

    /**
     * @param username
     *     username
     * @return a collection of users with the username, or empty collection if user with given username does not exist
     */
    Collection<IUser> getUsersByUsername(String username);

    /**
     * @return app version
     */
    String getVersion();

}
