/*
 * Wraps an unanticipated email service failure under the EMAIL_SERVICE_ERROR code. Pass the
 * original exception as the cause when one exists so it is kept.
 */
package com.elverel.domain.notifications.exceptions;

import com.elverel.domain.notifications.exceptions.errorcodes.NotificationsErrorCode;

public class UnexpectedEmailServiceException extends EmailServiceException {
	public UnexpectedEmailServiceException(String message) {
		super(NotificationsErrorCode.EMAIL_SERVICE_ERROR, message);
	}

    public UnexpectedEmailServiceException(String message, Throwable cause) {
        super(NotificationsErrorCode.EMAIL_SERVICE_ERROR, message, cause);
    }
}
