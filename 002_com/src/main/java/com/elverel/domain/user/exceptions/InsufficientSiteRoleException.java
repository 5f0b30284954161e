package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.PermissionDeniedException;

/**
 * The caller's site role does not allow the operation (for example querying other users under
 * limited user visibility).
 */
public class InsufficientSiteRoleException extends PermissionDeniedException {

    public InsufficientSiteRoleException(IErrorCode error) {
        super(error);
    }

    public InsufficientSiteRoleException(IErrorCode error, String message) {
        super(error, message);
    }

    public InsufficientSiteRoleException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
