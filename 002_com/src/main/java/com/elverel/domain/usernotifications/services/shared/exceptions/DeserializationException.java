/*
 * Signals a failed deserialization in user-notification code, passing the message and underlying
 * error to UserNotificationException.
 */
package com.elverel.domain.usernotifications.services.shared.exceptions;

import com.elverel.domain.usernotifications.exceptions.UserNotificationException;

public class DeserializationException extends UserNotificationException
{
    public DeserializationException(final String message, final Throwable e) {
        super(message, e);
    }
}
