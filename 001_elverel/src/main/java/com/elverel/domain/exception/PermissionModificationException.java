/*
 * Unchecked exception with a single constructor that takes only a message.
 */
package com.elverel.domain.exception;

public class PermissionModificationException extends RuntimeException {
    public PermissionModificationException(String message) {
        super(message);
    }
}
