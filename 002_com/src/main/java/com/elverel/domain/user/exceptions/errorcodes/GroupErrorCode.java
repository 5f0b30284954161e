package com.elverel.domain.user.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Error codes of group operations. The codes run consecutively from 21000, after the user codes;
 * a new entry takes the next free number.
 */
public enum GroupErrorCode implements IErrorCode {
    INVALID_MINIMUM_SITE_ROLE(21000);

    private final int m_errorCode;

    GroupErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return m_errorCode;
    }
}
