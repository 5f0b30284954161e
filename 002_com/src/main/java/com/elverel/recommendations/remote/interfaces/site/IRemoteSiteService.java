package com.elverel.recommendations.remote.interfaces.site;

import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.util.Collection;
import java.util.List;

/**
 * The service contract for getting <code>IRemoteSite</code> resources.
 *
 */
public interface IRemoteSiteService {

    /**
     * Gets all sites accessible by a site admin user.
     *
     * @param remoteUser the remote user
     * @param pageNumber the page number to fetch, 1-based
     * @param pageSize the maximum number of results to fetch in one page
     * @return list of all accessible sites for the site admin user
     */
    List<IRemoteSite> getSites(IRemoteAuthenticatedUser remoteUser, int pageNumber, int pageSize);

    /**
     * Gets a list of sites by ids
     *
     * @param user the remote user
     * @param siteIds the ids of the sites to get
     * @return list of the sites found for the requested ids
     */
    default List<IRemoteSite> getSitesByIds(IRemoteAuthenticatedUser user, Collection<Integer> siteIds) {
        // This default always throws, so only implementations that override it support lookup by
        // ids. Callers that cannot rely on that override must page through getSites, which every
        // implementation is required to provide.
        throw new UnsupportedOperationException();
    }
}
