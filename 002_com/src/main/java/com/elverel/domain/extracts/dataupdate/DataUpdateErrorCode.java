/*
 * Enumerates the data-update failure kinds, each with a fixed integer in the 410_000 range. The
 * executor passes these with a separate ServerStatusInfo when it throws TableauServerException.
 */
package com.elverel.domain.extracts.dataupdate;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Errors for domain process data update
 */
public enum DataUpdateErrorCode implements IErrorCode {
    NO_SCHEMA_SPECIFIED(410_000),
    BAD_ARGUMENTS_FOR_NOT(410_001),
    BAD_ARGUMENTS_FOR_COMPARISON(410_002),
    BAD_ARGUMENTS_FOR_LIKE_HAS(410_003),
    BAD_CONST_UNEXPECTED_NULL(410_004),
    BAD_CONST_INTEGER(410_005),
    BAD_CONST_TIMESTAMP(410_006),
    BAD_CONST_DOUBLE(410_007),
    BAD_CONST_UNKNOWN_TYPE(410_008),
    BAD_COLUMN_SOURCE_TABLE(410_009),
    SOURCE_TABLE_NOT_PROVIDED(410_009),
    SCHEMA_DOES_NOT_EXIST(410_010),
    DATABASE_QUERY_ERROR(410_011),
    PROBLEM_GETTING_TABLE_INFORMATION(410_012),
    ERROR_VALIDATING_SOURCE(410_013),
    ERROR_INVALID_SOURCE_DATA_FILE(410_014),
    ERROR_INVALID_DATA_UPDATE_ACTION(410_015);


    /**
     * The value getErrorCode reports through IErrorCode, set once per constant.
     */
    private final int m_errorCode;

    DataUpdateErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return m_errorCode;
    }
}
