/*
 * Signals a workbook name clash on publish, always with PUBLISH_FAILED_WORKBOOK_NAME_CONFLICT; the
 * constructors differ only in whether a cause is kept.
 */
package com.elverel.dashboard.starters.exceptions;

import com.elverel.dashboard.starters.monitoring.MonitoringContext;

public class WorkbookTemplateNameConflictException extends WorkbookTemplateServiceException {
    public WorkbookTemplateNameConflictException(String message, MonitoringContext context) {
        super(WorkbookTemplateServiceErrorCode.PUBLISH_FAILED_WORKBOOK_NAME_CONFLICT, message, context);
    }

    public WorkbookTemplateNameConflictException(String message, Throwable cause, MonitoringContext context) {
        super(WorkbookTemplateServiceErrorCode.PUBLISH_FAILED_WORKBOOK_NAME_CONFLICT, message, cause, context);
    }
}
