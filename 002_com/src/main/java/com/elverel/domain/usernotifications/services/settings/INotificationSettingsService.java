/*
 * Declares how notification settings are queried for a channel and notification type at user, site
 * and server level. It also declares how recipient ids grouped by RecipientType are filtered or
 * reported.
 */
package com.elverel.domain.usernotifications.services.settings;

import com.elverel.domain.usernotifications.models.RecipientType;

import java.util.Map;
import java.util.Set;

public interface INotificationSettingsService
{

  boolean isNotificationEnabledForUser(Constants.Channel channel, String notificationType,
                                       int userId, int entityId);

  /**
   * Takes user ids grouped by RecipientType for one channel, notification type and entity, and
   * returns a map of the same shape.
   */
  Map<RecipientType, Set<Integer>> filterOutUsersWithNotificationDisabled(Constants.Channel channel,
                                                                          String notificationType,
                                                                          int entityId,
                                                                          Map<RecipientType, Set<Integer>> recipients);

  boolean isNotificationEnabledForSite(Constants.Channel channel, String notificationType, int siteId);

  boolean isNotificationEnabledForServer(Constants.Channel channel, String notificationType);

  Map<RecipientType, Set<String>> getEnabledNotificationTypes(Constants.Channel channel,
      int userId,
      int entityId);

}
