/*
 * Table-specific error codes, each fixed to an integer from 441000 to 441006 in declaration order
 * and exposed through IErrorCode.getErrorCode.
 */
package com.elverel.domain.content.tables.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum TableErrorCode implements IErrorCode
{
    // error codes for tables
    TABLE_NULL_OR_EMPTY_TABLE_IDS (441000),
    TABLE_CHANGE_CONTACT_DISABLED(441001),
    TABLE_DESCRIPTION_TOO_LONG(441002),
    TABLE_CHANGE_CONTACT_TO_GUEST(441003),
    TABLE_CERTIFICATION_NOTE_GREATER_THAN_MAX_LENGTH(441004),
    TABLE_CERTIFICATION_NOT_ENABLED(441005),
    OPERATION_NOT_ALLOWED_ON_EMBEDDED_TABLE(441006);

    /**
     * Set once by the constructor from the value beside each constant; for example,
     * TABLE_DESCRIPTION_TOO_LONG holds 441002.
     */
    private int m_errorCode;

    TableErrorCode(int errorCode)
    {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode()
    {
        return m_errorCode;
    }
}
