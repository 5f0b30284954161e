/*
 * Error codes for column operations, each tied to a fixed number that getErrorCode returns, for
 * example 442001 for COLUMN_DESCRIPTION_TOO_LONG.
 */
package com.elverel.domain.content.columns.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum ColumnErrorCode implements IErrorCode {

    COLUMN_NULL_OR_EMPTY_COLUMN_IDS(442000),
    COLUMN_DESCRIPTION_TOO_LONG(442001);

    private int m_errorCode;

    private ColumnErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

}
