/*
 * Wraps an ApiException from a client call as a template service exception with the
 * SERVICE_UNAVAILABLE code, keeping the original as its cause along with the call's monitoring
 * context.
 */
package com.elverel.dashboard.starters.exceptions;

import com.elverel.dashboard.starters.monitoring.MonitoringContext;
import com.elverel.tim.client.ApiException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkbookTemplateApiException extends WorkbookTemplateServiceException{
    private Logger m_logger = LoggerFactory.getLogger(WorkbookTemplateApiException.class);

    public WorkbookTemplateApiException(final String message,
                                        final ApiException apiException,
                                        final MonitoringContext context) {
        super(WorkbookTemplateServiceErrorCode.SERVICE_UNAVAILABLE, message, apiException, context);
    }
}
