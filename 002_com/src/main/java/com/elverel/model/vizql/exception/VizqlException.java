/*
 * Checked base type that many of these exceptions extend. Its four constructors forward the
 * message and cause unchanged to Exception.
 */
package com.elverel.model.vizql.exception;

public class VizqlException extends Exception
{
    /**
     * A fixed serialization version, so serialized instances stay compatible while this value
     * stays the same.
     */
    private static final long serialVersionUID = 1;
    
    public VizqlException()
    {
        super();
    }

    public VizqlException(final String msg)
    {
        super(msg);
    }

    public VizqlException(final Throwable cause) {
        super(cause);
    }

    public VizqlException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
