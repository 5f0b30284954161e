package com.elverel.domain.exceptions;

/**
 * A resource of the same name already stands where a resource is being put (moved or renamed).
 */
public class ResourceWithNameExistsException extends DomainException {
    public ResourceWithNameExistsException(IErrorCode error, String message) {
        super(error, message);
    }

    public ResourceWithNameExistsException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
