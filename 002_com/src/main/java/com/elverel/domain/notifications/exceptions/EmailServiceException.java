/*
 * Abstract base that passes an error code, a message and an optional cause to the domain exception
 * type. Subclasses fix their own code inside their constructors.
 */
package com.elverel.domain.notifications.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Base for exceptions that can be thrown by {@link com.elverel.domain.notifications.service.ISendEmailService}.
 */
public abstract class EmailServiceException extends DomainException {

    protected EmailServiceException(IErrorCode error, String message) {
        super(error, message);
    }

    protected EmailServiceException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
