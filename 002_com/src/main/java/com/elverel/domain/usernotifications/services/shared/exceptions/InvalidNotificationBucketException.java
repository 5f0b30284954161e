/*
 * Signals an invalid notification bucket; its four constructors combine a message with an optional
 * cause and optional ServerStatusInfo, each passed unchanged to UserNotificationException.
 */
package com.elverel.domain.usernotifications.services.shared.exceptions;

import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.server.status.reporting.ServerStatusInfo;

public class InvalidNotificationBucketException extends UserNotificationException {
    public InvalidNotificationBucketException(final String msg, final Throwable e) {
        super(msg, e);
    }

    public InvalidNotificationBucketException(final String message) {
        super(message);
    }

    /**
     * Attaches server status information without any underlying cause.
     */
    public InvalidNotificationBucketException(final String message, final ServerStatusInfo serverStatusInfo) {
        super(message, serverStatusInfo);
    }

    /**
     * Carries both status information and the error that triggered it.
     */
    public InvalidNotificationBucketException(final String message, final ServerStatusInfo serverStatusInfo, final Throwable cause) {
        super(message, serverStatusInfo, cause);
    }
}
