package com.elverel.domain.notifications.exceptions;

import com.elverel.domain.notifications.exceptions.errorcodes.NotificationsErrorCode;

/**
 * Exception thrown when trying to send an email but an unhandled error occurs.
 */
public class FailedToSendEmailException extends EmailServiceException {
	/**
	 * Both constructors use SEND_EMAIL_ERROR; the second also keeps the underlying cause.
	 */
	public FailedToSendEmailException(String message) {
		super(NotificationsErrorCode.SEND_EMAIL_ERROR, message);
	}

    public FailedToSendEmailException(String message, Throwable cause) {
        super(NotificationsErrorCode.SEND_EMAIL_ERROR, message, cause);
    }
}
