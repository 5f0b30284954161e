package com.elverel.domain.containerservice.exception;

/**
 * Thrown by the container service for a container or content that does not exist.
 */
public class NotFoundException extends RuntimeException
{
    public NotFoundException(String message)
    {
        super(message);
    }

    public NotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
