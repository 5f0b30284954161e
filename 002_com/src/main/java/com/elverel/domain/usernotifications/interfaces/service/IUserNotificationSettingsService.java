/*
 * Declares two ways to look up recipient user ids: for a notification on a channel, or for a site
 * and alert type.
 */
package com.elverel.domain.usernotifications.interfaces.service;

import com.elverel.domain.usernotifications.models.UserNotification;

import java.util.List;

/** Retrieves user notification settings. */
public interface IUserNotificationSettingsService {
  List<Integer> getRecipients(UserNotification notification, Channel channel);

  List<Integer> getRecipients(int siteId, String alertType);
}
