package com.elverel.model.vizql.service.publishing;

/**
 * Publish Session Response to HTTP client after
 * a successful Publish Session request
 */
public class PublishSessionResponse {
    /**
     * Stays null until the caller assigns the workbook.
     */
    public WorkbookViewObject workbook;
}
