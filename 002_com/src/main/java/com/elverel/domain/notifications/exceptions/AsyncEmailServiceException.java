/*
 * Signals a failure in the asynchronous email path and always carries the ASYNC_SERVICE_ERROR
 * code. The two constructors differ only in whether a cause is kept.
 */
package com.elverel.domain.notifications.exceptions;

import com.elverel.domain.notifications.exceptions.errorcodes.NotificationsErrorCode;

public class AsyncEmailServiceException extends EmailServiceException {

	public AsyncEmailServiceException(String message) {
		super(NotificationsErrorCode.ASYNC_SERVICE_ERROR, message);
	}

	public AsyncEmailServiceException(String message, Throwable cause) {
		super(NotificationsErrorCode.ASYNC_SERVICE_ERROR, message, cause);
	}
}
