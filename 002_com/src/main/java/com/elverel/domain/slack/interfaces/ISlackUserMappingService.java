package com.elverel.domain.slack.interfaces;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

/**
 * Maps int user ids within one site to string Slack ids. Every method is scoped by siteId.
 */
public interface ISlackUserMappingService {
    // If the specified user doesn't have a Slack ID, create one, and store it.
    Map<Integer, String> updateAndGetIdsOfUsersInSite(int siteId, Collection<Integer> userIds);

    // If the specified user doesn't have a Slack ID, create one, and store it.
    Optional<String> updateAndGetIdOfUserInSite(int siteId, Integer userId);

    void resetIdsOfUsers(int siteId, Collection<Integer> userIds);

    void resetIdOfUser(int siteId, Integer userId);
}
