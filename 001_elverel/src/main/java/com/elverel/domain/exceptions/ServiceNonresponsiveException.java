package com.elverel.domain.exceptions;

/**
 * A service this request depends on did not answer.
 */
public class ServiceNonresponsiveException extends DomainException {
    public ServiceNonresponsiveException(IErrorCode error, String message) {
        super(error, message);
    }

    public ServiceNonresponsiveException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
