package com.elverel.domain.authorization.exceptions;

/**
 * Permissions could not be changed as asked (e.g. they are locked to those of the project). It is a
 * {@link com.elverel.domain.exception.PermissionModificationException}, so handlers of either catch
 * it.
 */
public class PermissionModificationException extends com.elverel.domain.exception.PermissionModificationException {
    public PermissionModificationException(String message) {
        super(message);
    }
}
