package com.elverel.domain.containerservice.exception;

/**
 * Thrown by the container service for a user without the permission the operation needs.
 */
public class PermissionDeniedException extends RuntimeException
{
    public PermissionDeniedException(String message)
    {
        super(message);
    }

    public PermissionDeniedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
