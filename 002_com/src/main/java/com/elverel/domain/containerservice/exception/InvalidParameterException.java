package com.elverel.domain.containerservice.exception;

/**
 * Thrown by the container service for a request parameter that is not valid, such as an unknown container or a name already taken.
 */
public class InvalidParameterException extends RuntimeException
{
    public InvalidParameterException(String message)
    {
        super(message);
    }

    public InvalidParameterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
