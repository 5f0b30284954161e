package com.elverel.domain.usernotifications.exceptions;

/**
 * UserNotificationException subtype carrying only a message, for email delivery failures.
 */
public class UserNotificationEmailFailedException extends UserNotificationException {
    public UserNotificationEmailFailedException(String errorMessage) {
        super(errorMessage);
    }
}
