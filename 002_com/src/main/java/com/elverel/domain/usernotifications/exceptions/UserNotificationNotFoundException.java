/*
 * Marks a user notification that could not be found; each constructor forwards to the matching
 * base constructor, which keeps the notification id and status info.
 */
package com.elverel.domain.usernotifications.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.UUID;

public class UserNotificationNotFoundException extends UserNotificationException {
    public UserNotificationNotFoundException(final String message) {
        super(message);
    }

    /**
     * Without explicit status info, the base class builds a default one on first request.
     */
    public UserNotificationNotFoundException(final String message, final UUID notificationLuid) {
        super(message, notificationLuid);
    }

    public UserNotificationNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UserNotificationNotFoundException(final String message, final ServerStatusInfo serverStatusInfo) {
        super(message, serverStatusInfo);
    }
}
