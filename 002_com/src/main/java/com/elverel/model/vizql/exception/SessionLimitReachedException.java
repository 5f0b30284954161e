/*
 * Raised when a session limit is reached, keeping the exception that reported it as the cause.
 */
package com.elverel.model.vizql.exception;

public class SessionLimitReachedException extends VizqlException
{
    public SessionLimitReachedException(final Exception e)
    {
        super(e);
    }
}
