package com.elverel.domain.exceptions;

/**
 * The calling user lacks the permissions on the resource itself that a move needs.
 */
public class MoveResourceNoResourcePermissionsException extends PermissionDeniedException {
    public MoveResourceNoResourcePermissionsException(IErrorCode error, String message) {
        super(error, message);
    }

    public MoveResourceNoResourcePermissionsException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
