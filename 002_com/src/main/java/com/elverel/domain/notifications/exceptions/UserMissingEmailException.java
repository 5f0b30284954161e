package com.elverel.domain.notifications.exceptions;

import com.elverel.domain.notifications.exceptions.errorcodes.NotificationsErrorCode;

/**
 * Exception thrown when trying to send an email to a user but the user has no email.
 */
public class UserMissingEmailException extends EmailServiceException {
    /**
     * This exception takes no cause and always carries USER_MISSING_EMAIL.
     */
    public UserMissingEmailException(String message) {
        super(NotificationsErrorCode.USER_MISSING_EMAIL, message);
    }
}
