/*
 * Signals a failed serialization in user-notification code, keeping the error that caused it as
 * the cause.
 */
package com.elverel.domain.usernotifications.services.shared.exceptions;

import com.elverel.domain.usernotifications.exceptions.UserNotificationException;

public class SerializationException extends UserNotificationException
{
    public SerializationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
