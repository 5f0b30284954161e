package com.elverel.domain.usernotifications.exceptions;

import java.util.UUID;

/**
 * Exception class used when it is safe to retry the operation.
 * This exception is used by the receiver implementations to indicate that
 * the retry policy can be applied when creating/updating the data.
 */
public class RetriableUserNotificationException extends UserNotificationException {
    public RetriableUserNotificationException(final String message) {
        super(message);
    }

    public RetriableUserNotificationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * The only overload here that records the notification LUID. None takes a ServerStatusInfo, so
     * getServerStatusInfo builds its default from error source and status code.
     */
    public RetriableUserNotificationException(
            final String message,
            final UUID notificationLuid,
            final Throwable cause) {
        super(message, notificationLuid, cause);
    }
}
