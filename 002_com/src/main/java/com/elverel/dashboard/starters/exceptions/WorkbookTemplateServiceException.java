/*
 * Base for the template service's domain exceptions: it passes one of the
 * WorkbookTemplateServiceErrorCode values to DomainException and keeps the MonitoringContext of
 * the failing call, so the text built for logging can include it. The constructors are protected,
 * so only subclasses create instances.
 */
package com.elverel.dashboard.starters.exceptions;

import com.elverel.dashboard.starters.monitoring.MonitoringContext;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.server.status.reporting.ServerStatusInfo;

public class WorkbookTemplateServiceException extends DomainException {

    /**
     * May be null; toString then falls back to the parent's text alone.
     */
    private MonitoringContext m_loggingContext;

    protected WorkbookTemplateServiceException(final WorkbookTemplateServiceErrorCode errorCode,
                                               final String message,
                                               final MonitoringContext context){
        super(errorCode, message);
        m_loggingContext = context;
    }

    protected WorkbookTemplateServiceException(final WorkbookTemplateServiceErrorCode errorCode,
                                               final String message,
                                               final Throwable cause,
                                               final MonitoringContext context){
        super(errorCode, message, cause);
        m_loggingContext = context;
    }

    protected WorkbookTemplateServiceException(final WorkbookTemplateServiceErrorCode errorCode,
                                               final String message,
                                               final Throwable cause,
                                               final ServerStatusInfo serverStatusInfo,
                                               final MonitoringContext context) {
        // DomainException takes the status info before the cause here, the reverse of this
        // constructor's parameter order.
        super(errorCode,
                message,
                serverStatusInfo,
                cause);
        m_loggingContext = context;
    }

    /**
     * Build message to report to logging system.
     */
    @Override
    public String toString() {
        if (m_loggingContext == null) {
            return super.toString();
        } else {
            return buildString();
        }
    }

    /**
     * Produces three lines: the message, then the context prefixed with "Logging context: ", then
     * the parent's toString.
     */
    private String buildString() {
        return getMessage() + System.lineSeparator()
                + "Logging context: " + getContextAsString() + System.lineSeparator()
                + super.toString();
    }

    private String getContextAsString() {
        // Catches every Throwable so that a failing context toString cannot make the exception
        // itself fail to print; the placeholder text appears instead.
        try {
            return m_loggingContext.toString();
        } catch (Throwable t) {
            return "<threw exception>";
        }
    }
}
