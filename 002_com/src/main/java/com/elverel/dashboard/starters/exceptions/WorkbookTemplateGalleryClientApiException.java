/*
 * Wraps a GalleryClientException as a SERVICE_UNAVAILABLE template service exception, keeping it
 * as the cause.
 */
package com.elverel.dashboard.starters.exceptions;

import com.elverel.dashboard.starters.galleryclient.exceptions.GalleryClientException;
import com.elverel.dashboard.starters.monitoring.MonitoringContext;
import com.elverel.server.status.reporting.ServerStatusInfo;

public class WorkbookTemplateGalleryClientApiException extends WorkbookTemplateServiceException{
    public WorkbookTemplateGalleryClientApiException(final String message,
                                                     final GalleryClientException clientException,
                                                     final ServerStatusInfo statusInfo,
                                                     final MonitoringContext context) {
        // Server status info is passed through to DomainException together with the cause, and the
        // context is kept for logging.
        super(WorkbookTemplateServiceErrorCode.SERVICE_UNAVAILABLE, message, clientException, statusInfo, context);
    }
}
