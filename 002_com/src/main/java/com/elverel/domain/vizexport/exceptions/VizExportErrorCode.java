/*
 * Numeric error codes for export failures, exposed through IErrorCode.
 */
package com.elverel.domain.vizexport.exceptions;

import com.elverel.domain.exceptions.IErrorCode;

public enum VizExportErrorCode implements IErrorCode {
    EXPORT_DATA_PERMISSION_DENIED(370000),
    /**
     * The comma before the semicolon is legal and ends the constant list.
     */
    EXPORT_CROSSTAB_EXCEL_FAILED(370001),;

    /**
     * Set once in the constructor, so each constant keeps its code.
     */
    private int m_errorCode;

    VizExportErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }
}
