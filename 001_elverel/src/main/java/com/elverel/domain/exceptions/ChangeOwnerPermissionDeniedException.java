package com.elverel.domain.exceptions;

/**
 * The calling user may not change the owner of a resource, or may not give it to the requested new owner.
 */
public class ChangeOwnerPermissionDeniedException extends PermissionDeniedException {
    public ChangeOwnerPermissionDeniedException(IErrorCode error, String message) {
        super(error, message);
    }

    public ChangeOwnerPermissionDeniedException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
