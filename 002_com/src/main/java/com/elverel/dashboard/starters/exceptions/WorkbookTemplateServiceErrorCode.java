/*
 * Numeric error codes for the template service's exceptions, one per failure kind, numbered
 * consecutively from 260000.
 */
package com.elverel.dashboard.starters.exceptions;

import com.elverel.domain.exceptions.IErrorCode;

public enum WorkbookTemplateServiceErrorCode implements IErrorCode {
    SERVICE_UNAVAILABLE(260000),
    PUBLISH_FAILED(260001),
    PUBLISH_FAILED_WORKBOOK_NAME_CONFLICT(260002),
    STARTING_EXTRACT_CREATION_FAILED(260003)
    ;

    private WorkbookTemplateServiceErrorCode(int errorCode) {
        // Each constant's number is fixed at declaration and returned unchanged by getErrorCode.
        m_errorCode = errorCode;
    }

    private int m_errorCode;


    /**
     * Returns the unique error code.
     */
    public int getErrorCode(){
        return m_errorCode;
    }
}
