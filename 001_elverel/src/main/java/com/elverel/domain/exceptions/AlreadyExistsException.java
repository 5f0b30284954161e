package com.elverel.domain.exceptions;

public class AlreadyExistsException extends DomainException {
    /**
     * The message gets the code appended, e.g. "Name taken (errorCode=42)".
     */
    public AlreadyExistsException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    /**
     * The message is the cause's with the code appended.
     */
    public AlreadyExistsException(IErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
