/*
 * Signals a general publishing failure with the PUBLISH_FAILED code, optionally keeping the
 * underlying cause and always the call's monitoring context.
 */
package com.elverel.dashboard.starters.exceptions;

import com.elverel.dashboard.starters.monitoring.MonitoringContext;

public class WorkbookTemplatePublishingException extends WorkbookTemplateServiceException {
    public WorkbookTemplatePublishingException(String message, MonitoringContext context) {
        super(WorkbookTemplateServiceErrorCode.PUBLISH_FAILED, message, context);
    }

    public WorkbookTemplatePublishingException(String message, Throwable cause, MonitoringContext context) {
        super(WorkbookTemplateServiceErrorCode.PUBLISH_FAILED, message, cause, context);
    }
}
