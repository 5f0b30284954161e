package com.elverel.domain.exceptions;

/**
 * The calling user may not change the contact of an asset.
 */
public class ChangeContactPermissionDeniedException extends PermissionDeniedException {
    public ChangeContactPermissionDeniedException(IErrorCode error, String message) {
        super(error, message);
    }

    public ChangeContactPermissionDeniedException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
