/*
 * Signals a site that is suspended or locked. The no-argument form uses that fixed message, and
 * the others forward the message and cause to VizqlException.
 */
package com.elverel.model.vizql.exception;

public class SiteUnavailableException extends VizqlException {
    public SiteUnavailableException() {
        super("Site is either suspended or locked.");
    }
    
    public SiteUnavailableException(final String message) {
        super(message);
    }

    public SiteUnavailableException(final Throwable cause) {
        super(cause);
    }

    public SiteUnavailableException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
