package com.elverel.search;

import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Supplies content exploration clients, either not tied to a user or built for one authenticated
 * user.
 */
public interface IContentExplorationClientFactory {

    /**
     * Builds a client without specifying which user is accessing content exploration.
     *
     * @return client
     */
    ContentExplorationClient buildContentExplorationClient();

    /**
     * Builds a client for the specified user.
     *
     * @param  user user the client is built for
     * @return client for the user
     */
    ContentExplorationClient buildContentExplorationClient(IAuthenticatedUser user);
}
