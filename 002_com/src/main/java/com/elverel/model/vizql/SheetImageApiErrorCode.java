/*
 * Error codes for the sheet image API, each backed by a fixed integer that getErrorCode returns
 * for reporting.
 */
package com.elverel.model.vizql;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Enum with error codes specific to sheet image API.
 */
public enum SheetImageApiErrorCode implements IErrorCode
{
    UNKNOWN (240000),
    FEATURE_DISABLED (241000),
    MISSING_DATA_OR_LACKING_PERMISSIONS (242000),
    DATASOURCE_ERROR (243000),
    /**
     * Shares the 243xxx block with DATASOURCE_ERROR, one step above it.
     */
    BAD_PASSWORD (243001);

    @Override
    public int getErrorCode()
    {
        return m_errorCode;
    }
    private SheetImageApiErrorCode(int errorCode)
    {
        m_errorCode = errorCode;
    }
    private final int m_errorCode;
}
