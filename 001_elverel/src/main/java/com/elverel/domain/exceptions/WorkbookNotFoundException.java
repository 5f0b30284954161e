/*
 * A not-found error for a workbook. Two constructors fix the error code to WORKBOOK_NOT_FOUND, and
 * one of them adds a message naming the ids.
 */
package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * The requested workbook could not be found.
 */
public class WorkbookNotFoundException extends NotFoundException {
    public WorkbookNotFoundException() {
        super(CommonErrorCode.WORKBOOK_NOT_FOUND);
    }

    /**
     * For example, siteId 3 and workbookId 17 give "Workbook with id 17 could not be found on site
     * with id 3."
     */
    public WorkbookNotFoundException(int siteId, int workbookId) {
        super(CommonErrorCode.WORKBOOK_NOT_FOUND,
              "Workbook with id " + workbookId + " could not be found on site with id " + siteId + ".");
    }

    public WorkbookNotFoundException(IErrorCode error, String message) {
        super(error, message);
    }
}
