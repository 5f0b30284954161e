package com.elverel.model.vizql.exception;

/**
 * A request to the viz server is malformed: a parameter is missing or can't be parsed, or names
 * something that doesn't exist.
 */
public class InvalidRequestException extends VizqlException
{
    private static final long serialVersionUID = 1;

    public InvalidRequestException(final String msg)
    {
        super(msg);
    }

    public InvalidRequestException(final Throwable cause)
    {
        super(cause);
    }
}
