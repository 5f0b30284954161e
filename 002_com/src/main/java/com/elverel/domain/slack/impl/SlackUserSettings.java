/*
 * Stores the Slack ID of each user as a per-user setting under one fixed key, scoped by site,
 * through the simple settings service.
 */
package com.elverel.domain.slack.impl;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.usernotifications.interfaces.settings.ISimpleSettingsService;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SlackUserSettings {
  /**
   * All three operations use this single key, so the setting holds nothing but the Slack ID.
   */
  @VisibleForTesting static final String KEY = "channel.slack.id";

  private final ISimpleSettingsService m_simpleSettingsService;

  @Autowired
  public SlackUserSettings(final ISimpleSettingsService simpleSettingsService) {
    m_simpleSettingsService = simpleSettingsService;
  }

  public void deleteSlackIdsOfUsers(final int siteId, final Collection<Integer> userIds) {
    m_simpleSettingsService.deleteForUsers(KEY, siteId, userIds);
  }

  /**
   * The returned map comes straight from the settings service; SlackUserMappingService treats
   * users missing from it as having no stored ID.
   */
  public Map<Integer, String> getSlackIdsOfUsers(final int siteId, final Collection<Integer> userIds) {
    return m_simpleSettingsService.getForUsers(KEY, siteId, userIds);
  }

  /**
   * Writes only the entries in the given map; other users' stored IDs are not touched here.
   */
  public void setSlackIdsOfUsers(
      final int siteId, final Map<Integer, String> mapUserIdToSlackId) {
    m_simpleSettingsService.setForUsers(KEY, siteId, mapUserIdToSlackId);
  }
}
