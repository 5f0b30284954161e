/*
 * Declares the operations on stored notification history. Every method except the age-based delete
 * is scoped by site id and user id, and the read methods also take the user's groups, keyed by
 * recipient type.
 */
package com.elverel.domain.usernotifications.interfaces.service;

import com.elverel.domain.usernotifications.models.RecipientType;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Perform operations against the table containing notifications. */
public interface IUserNotificationHistoryService {
  /**
   * start and count select a window of the user's history.
   */
  List<UserNotificationHistoryEntry> getHistory(
      int siteId, int userId, Map<RecipientType, Set<String>> userGroups, int start, int count);

  int getNotificationCount(int siteId, int userId, Map<RecipientType, Set<String>> userGroups);

  boolean hasUnseenNotifications(
      int siteId, int userId, Map<RecipientType, Set<String>> userGroups);

  void updateLastSeenNotification(int siteId, int userId, UUID lastSeenNotificationId);

  int deleteOldNotifications(Instant createDateGoesBackTo);

  void deleteNotificationForUser(int siteId, int userId, UUID notificationId);

  /**
   * A single call marks every listed notification with the same read value.
   */
  void updateNotificationsReadStateForUser(
      int siteId, int userId, List<UUID> notificationIds, boolean read);
}
