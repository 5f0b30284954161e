package com.elverel.domain.exceptions;

/**
 * Stored data contradict each other, for example a datasource's encryption and its site's setting.
 */
public class InconsistentDataStateException extends DomainException {
    public InconsistentDataStateException(IErrorCode error) {
        super(error);
    }

    public InconsistentDataStateException(IErrorCode error, String message) {
        super(error, message);
    }
}
