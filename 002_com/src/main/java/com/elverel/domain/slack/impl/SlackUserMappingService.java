/*
 * Maps site users to Slack user IDs and keeps the results in per-user settings. IDs already stored
 * are read first. Only users without a stored ID are looked up, by fetching their email from the
 * user service and querying Slack by that email. Newly found IDs are saved and merged with the
 * stored ones. Users for whom no ID can be found are left out of the result. resetIdOfUser deletes
 * stored IDs so the next lookup queries Slack again.
 */
package com.elverel.domain.slack.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.slack.api.model.User;
import com.elverel.domain.slack.exceptions.SlackClientException;
import com.elverel.domain.slack.interfaces.ISlackClient;
import com.elverel.domain.slack.interfaces.ISlackUserMappingService;
import com.elverel.domain.slack.interfaces.TokenLocator;
import com.elverel.domain.slack.logging.LogVocabulary;
import com.elverel.domain.slack.servicehooks.IUserService;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SlackUserMappingService implements ISlackUserMappingService {
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final IUserService m_userService;
  private final ISlackClient m_slackClient;
  private final SlackUserSettings m_slackUserSettings;

  @Autowired
  public SlackUserMappingService(
      final IUserService userService,
      final ISlackClient slackClient,
      final SlackUserSettings slackUserSettings) {
    m_userService = userService;
    m_slackClient = slackClient;
    m_slackUserSettings = slackUserSettings;
  }

  /**
   * Example: users [1, 2, 3] with stored {1: "U1"} leave [2, 3] unmapped. If their emails are a
   * and b and Slack knows only a as "U2", then {2: "U2"} is saved and {1: "U1", 2: "U2"} is
   * returned.
   */
  public Map<Integer, String> updateAndGetIdsOfUsersInSite(
      final int siteId, final Collection<Integer> userIds) {
    m_logger.info(
        "{}={} {}={} {}={}",
        LogVocabulary.Message,
        "updateAndGetIdsOfUsersInSite",
        LogVocabulary.SiteId,
        siteId,
        LogVocabulary.UserIds,
        userIds);
    Map<Integer, String> mapUserIdToSlackIdExisting = getSlackIdsOfUsers(siteId, userIds);
    Collection<Integer> unmappedUserIds =
        getUserIdsOfUnmappedUsers(userIds, mapUserIdToSlackIdExisting);
    Map<Integer, String> mapUserIdToSlackIdNew = retrieveSlackIdsOfUsers(siteId, unmappedUserIds);
    if (mapUserIdToSlackIdNew.size() > 0) {
      m_logger.info(
          "{}={} {}={} {}={}",
          LogVocabulary.Message,
          "Retrieved Slack IDs of users",
          LogVocabulary.SiteId,
          siteId,
          LogVocabulary.UserIds,
          mapUserIdToSlackIdNew.keySet());
    }
    // Only IDs that Slack just supplied are written back; stored IDs are not rewritten.
    saveSlackIdsOfUsers(siteId, mapUserIdToSlackIdNew);
    // The two maps cannot share keys, because new lookups cover only users missing from the stored
    // map.
    Map<Integer, String> mapUserIdToSlackId =
        mergeMaps(mapUserIdToSlackIdExisting, mapUserIdToSlackIdNew);
    m_logger.info(
        "{}={} {}={} {}={}",
        LogVocabulary.Message,
        "Returning Slack IDs of users",
        LogVocabulary.SiteId,
        siteId,
        LogVocabulary.UserIds,
        mapUserIdToSlackId.keySet());
    return mapUserIdToSlackId;
  }

  @Override
  public Optional<String> updateAndGetIdOfUserInSite(
      final int siteId, final Integer userId) {
    // ImmutableList.of rejects a null userId, so the caller must pass a non-null ID.
    Map<Integer, String> mapUserIdToSlackId =
        updateAndGetIdsOfUsersInSite(siteId, ImmutableList.of(userId));
    if (mapUserIdToSlackId.containsKey(userId)) {
      return Optional.of(mapUserIdToSlackId.get(userId));
    } else {
      return Optional.empty();
    }
  }

  private Map<Integer, String> getSlackIdsOfUsers(
      final int siteId, final Collection<Integer> userIds) {
    return m_slackUserSettings.getSlackIdsOfUsers(siteId, userIds);
  }

  private Collection<Integer> getUserIdsOfUnmappedUsers(
      final Collection<Integer> userIds, final Map<Integer, String> mapUserIdToSlackId) {
    // Keeps the input order, and any duplicate IDs in userIds stay in the list.
    return userIds
        .stream()
        .filter(userId -> !mapUserIdToSlackId.containsKey(userId))
        .collect(Collectors.toCollection(LinkedList::new));
  }

  private Map<Integer, String> retrieveSlackIdsOfUsers(
      final int siteId, final Collection<Integer> userIds) {
    // Returning early avoids calls to the user service and to Slack when every user is already
    // mapped.
    if (userIds.size() == 0) {
      return new HashMap<>();
    }
    // Users with no email entry are dropped here. Two users with the same email both receive that
    // email's Slack ID.
    Map<Integer, String> mapUserIdToEmail = m_userService.getEmailsOfUsers(siteId, userIds);
    Map<String, String> mapEmailToSlackId =
        retrieveSlackIdsFromEmails(siteId, mapUserIdToEmail.values());
    // Only use users whose email's map to Slack IDs for the map
    // Map user ID -> Slack ID using their email as an intermediary, filter emails in both maps
    return mapUserIdToEmail
        .keySet()
        .stream()
        .filter(userId -> mapEmailToSlackId.containsKey(mapUserIdToEmail.get(userId)))
        .collect(Collectors.toMap(userId -> userId,
            userId -> mapEmailToSlackId.get(mapUserIdToEmail.get(userId))));
  }

  @VisibleForTesting
  Map<String, String> retrieveSlackIdsFromEmails(
      final int siteId, final Collection<String> emails) {
    // One token locator for the site is reused for every email lookup.
    TokenLocator tokenLocator = new TokenLocator(siteId);

    Map<String, String> result = new HashMap<>();
    for (String email : emails) {
      // Each email is looked up separately, so a SlackClientException for one email is logged and
      // skipped without stopping the rest. Other runtime exceptions propagate to the caller.
      try {
        m_slackClient.usersLookupByEmail(tokenLocator, email)
            .map(User::getId)
            .ifPresent(id -> result.put(email, id));
      } catch (SlackClientException e) {
        m_logger.info("Exception fetching Slack ID for user", e);
      }
    }
    return result;
  }

  private void saveSlackIdsOfUsers(
      final int siteId, final Map<Integer, String> mapUserIdToSlackIdNew) {
    m_slackUserSettings.setSlackIdsOfUsers(siteId, mapUserIdToSlackIdNew);
  }

  /**
   * On duplicate keys, entries from map2 overwrite those from map1.
   */
  private Map<Integer, String> mergeMaps(
      final Map<Integer, String> map1, final Map<Integer, String> map2) {
    Map<Integer, String> map = new HashMap<>();
    map.putAll(map1);
    map.putAll(map2);
    return map;
  }

  public void resetIdsOfUsers(int siteId, Collection<Integer> userIds) {
    m_logger.info(
        "{}={} {}={} {}={}",
        LogVocabulary.Message,
        "resetIdsOfUsers",
        LogVocabulary.SiteId,
        siteId,
        LogVocabulary.UserIds,
        userIds);
    // Once the stored IDs are deleted, the next update call looks these users up in Slack again.
    m_slackUserSettings.deleteSlackIdsOfUsers(siteId, userIds);
  }

  @Override
  public void resetIdOfUser(int siteId, Integer userId) {
    resetIdsOfUsers(siteId, ImmutableList.of(userId));
  }
}
