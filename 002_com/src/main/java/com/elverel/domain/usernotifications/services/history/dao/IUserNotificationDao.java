package com.elverel.domain.usernotifications.services.history.dao;

import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.services.history.entity.LastSeenUserNotificationEntity;
import com.elverel.domain.usernotifications.services.history.entity.UserNotificationEntity;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Defines the DAO contract used for managing user notifications.
 */
public interface IUserNotificationDao {

    /**
     * Saves the provided user notification
     * @param userNotification the notification to save
     */
    void save(UserNotification userNotification);

    /**
     * Saves the last seen user notification for a user.
     * @param lastSeenSiteId site ID
     * @param userNotification last seen user notification entity
     * @param userId the user who saw it
     */
    void persistLastSeenNotification(UserNotificationEntity userNotification, int lastSeenSiteId, int userId);

    /**
     * Get user notification's history for a particular site and user
     * @param siteId site ID
     * @param userId user ID
     * @param offset the id of the last notification already fetched; the page holds lower ids
     * @param limit maximum number of notifications to return
     * @param visibilityMap the visibility map for the current user
     * @return A List of {@link UserNotificationHistoryEntry}s
     */
    List<UserNotificationHistoryEntry> getHistory(final int siteId, final int userId, Map<RecipientType, Set<String>> visibilityMap, final int offset, final int limit);    /**
     * Get count of user notification's history for a particular site and user
     * @param siteId site ID
     * @param userId user ID
     * @return count of notifications
     */
    int getNotificationCount(final int siteId, final int userId, Map<RecipientType, Set<String>> visibilityMap);

    /**
     * Gets a notification from the database
     * @param notificationId The notification luid
     * @param userId The id of the user
     * @return The notification entity
     */
    UserNotificationEntity getNotification(int userId, UUID notificationId);

    /**
     * Deletes notifications that are older than a specified instant.
     * @param cutOff the instant before which notifications are deleted
     * @return the number of notifications deleted
     */
    int deleteOldNotifications(Instant cutOff);

    /**
     * Loads the last seen message from the database
     * @param siteId The id of the site
     * @param userId The id of the user
     * @return The last seen message entity
     */
    LastSeenUserNotificationEntity getLastSeenNotification(int siteId, int userId);

    /**
     * The recipients map has the same type as the visibility map taken by getHistory and
     * getNotificationCount. Parameter orders differ across this interface. getNotification takes
     * userId before the luid, persistLastSeenNotification takes the entity before the site and user ids, and
     * getHistory places the map before offset and limit. Site and user ids are both int, so
     * swapping them still compiles. deleteNotificationForUser identifies the notification by its
     * integer id, while updateNotificationReadStateForUser takes luids.
     */
    UserNotificationEntity getMostRecentNotification(int siteId, int userId, Map<RecipientType, Set<String>> recipientsMap);

    /**
     * Deletes a notification for a user.
     * @param siteId The id of the site, <code>userId</code> is a member of
     * @param userId The id of the user that has the notification
     * @param notificationId The id of the notification to be deleted
     */
    void deleteNotificationForUser(int siteId, int userId, int notificationId);

    /**
     * Marks a notification as read or unread for a user.
     * @param siteId The id of the site, <code>userId</code> is a member of
     * @param userId The id of the user that has the notification
     * @param notificationLuids The luids of the notifications to be updated
     * @param readState Whether to mark the notification(s) as read or unread
     */
    void updateNotificationReadStateForUser(int siteId, int userId, List<UUID> notificationLuids, boolean readState);
}
