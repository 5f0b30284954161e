/*
 * Checked exception for a missing view, which can wrap the underlying exception as its cause.
 */
package com.elverel.model.vizql.exception;

public class MissingViewException extends Exception
{
    public MissingViewException()
    {
        super();
    }

    public MissingViewException(Exception ex)
    {
        super(ex);
    }
}
