/*
 * Signals that the workbook's data sources are not connected, optionally carrying the engine's
 * structured error information through the TableauException base.
 */
package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * The workbook's data sources are not connected.
 */
public class DataSourcesNotConnectedException extends TableauException {
    private static final long serialVersionUID = 1L;

    public DataSourcesNotConnectedException(String message) {
        super(message);
    }

    public DataSourcesNotConnectedException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
