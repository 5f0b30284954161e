/*
 * Signals that customized views are unavailable on this platform. The no-argument form uses that
 * fixed text, and the other constructors forward the message and cause to VizqlException.
 */
package com.elverel.model.vizql.exception.customizedview;

import com.elverel.model.vizql.exception.VizqlException;

/**
 * Silences the compiler warning about the missing serialVersionUID.
 */
@SuppressWarnings("serial")
public class CustomizedViewUnavailableException extends VizqlException
{
    public CustomizedViewUnavailableException()
    {
        super("Customized View is unavailable on this platform.");
    }

    public CustomizedViewUnavailableException(String msg)
    {
        super(msg);
    }

    public CustomizedViewUnavailableException(Throwable cause)
    {
        super(cause);
    }

    public CustomizedViewUnavailableException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
