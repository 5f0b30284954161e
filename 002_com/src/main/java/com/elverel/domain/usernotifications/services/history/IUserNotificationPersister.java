package com.elverel.domain.usernotifications.services.history;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.usernotifications.models.UserNotification;

/**
 * Defines the contract for a persister of user notifications.
 */
@VisibleForTesting
public interface IUserNotificationPersister {

    /**
     * Saves the provided user notification
     * @param userNotification the notification to save
     */
    void save(UserNotification userNotification);
}
