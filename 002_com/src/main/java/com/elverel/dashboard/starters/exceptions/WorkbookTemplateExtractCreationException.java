/*
 * Marks a failure to start extract creation, always with the STARTING_EXTRACT_CREATION_FAILED
 * code; the two constructors differ only in whether a cause is kept.
 */
package com.elverel.dashboard.starters.exceptions;

import com.elverel.dashboard.starters.monitoring.MonitoringContext;

public class WorkbookTemplateExtractCreationException extends WorkbookTemplateServiceException {
    public WorkbookTemplateExtractCreationException(String message, MonitoringContext context) {
        super(WorkbookTemplateServiceErrorCode.STARTING_EXTRACT_CREATION_FAILED, message, context);
    }

    public WorkbookTemplateExtractCreationException(String message, Throwable cause, MonitoringContext context) {
        super(WorkbookTemplateServiceErrorCode.STARTING_EXTRACT_CREATION_FAILED, message, cause, context);
    }
}
