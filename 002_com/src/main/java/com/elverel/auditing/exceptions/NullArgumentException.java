package com.elverel.auditing.exceptions;

/**
 * Exception for a null argument value.
 *
 */
public class NullArgumentException extends RuntimeException
{
    /**
     * This exception is unchecked, so methods that throw it need not declare it.
     */
    public NullArgumentException(String message)
    {
        super(message);
    }
}
