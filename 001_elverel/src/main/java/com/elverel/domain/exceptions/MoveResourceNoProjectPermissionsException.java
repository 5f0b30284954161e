package com.elverel.domain.exceptions;

/**
 * The calling user lacks the permissions on the destination project that a move needs.
 */
public class MoveResourceNoProjectPermissionsException extends PermissionDeniedException {
    public MoveResourceNoProjectPermissionsException(IErrorCode error, String message) {
        super(error, message);
    }

    public MoveResourceNoProjectPermissionsException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
