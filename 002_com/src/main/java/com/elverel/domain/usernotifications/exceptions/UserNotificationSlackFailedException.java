package com.elverel.domain.usernotifications.exceptions;

/**
 * UserNotificationException subtype carrying only a message, for Slack delivery failures.
 */
public class UserNotificationSlackFailedException extends UserNotificationException {
    public UserNotificationSlackFailedException(String errorMessage) {
        super(errorMessage);
    }
}
