/*
 * Reports that email server configuration is absent, always with the
 * EMAIL_SERVER_CONFIGURATION_MISSING code, with or without an underlying cause.
 */
package com.elverel.domain.notifications.exceptions;

import com.elverel.domain.notifications.exceptions.errorcodes.NotificationsErrorCode;

public class MissingEmailConfigurationException extends EmailServiceException {
	public MissingEmailConfigurationException(String message) {
		super(NotificationsErrorCode.EMAIL_SERVER_CONFIGURATION_MISSING, message);
	}

    public MissingEmailConfigurationException(String message, Throwable cause) {
        super(NotificationsErrorCode.EMAIL_SERVER_CONFIGURATION_MISSING, message, cause);
    }
}
