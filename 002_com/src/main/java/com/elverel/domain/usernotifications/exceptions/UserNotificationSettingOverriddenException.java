package com.elverel.domain.usernotifications.exceptions;

/**
 * UserNotificationException subtype carrying only a message, for an overridden notification
 * setting.
 */
public class UserNotificationSettingOverriddenException extends UserNotificationException {
    public UserNotificationSettingOverriddenException(String errorMessage) {
        super(errorMessage);
    }
}
