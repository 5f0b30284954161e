/*
 * Lists numeric error codes for mobile security failures; each constant stores its int code and
 * returns it through the IErrorCode getErrorCode method.
 */
package com.elverel.domain.mobilesecurity.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum MobileSecurityErrorCode implements IErrorCode {

    INVALID_CONTENT_TYPE(440000);

    private int m_errorCode;

    MobileSecurityErrorCode(int i_errorCode) {
        m_errorCode = i_errorCode;
    }

    @Override
    public int getErrorCode() {
        return m_errorCode;
    }
}
