package com.elverel.domain.containerservice.exception;

/**
 * Thrown by the container service for an operation that the container's rules do not allow.
 */
public class ForbiddenOperationException extends RuntimeException
{
    public ForbiddenOperationException(String message)
    {
        super(message);
    }

    public ForbiddenOperationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
