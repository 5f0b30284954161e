/*
 * Defines the error codes for user notification failures, each constant holding a fixed numeric
 * code that getErrorCode returns through the IErrorCode contract.
 */
package com.elverel.domain.usernotifications.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum UserNotificationsErrorCode implements IErrorCode {

    INVALID_USER_NOTIFICATION_BUCKET(210100);

    private int m_errorCode;

    private UserNotificationsErrorCode( int errorCode ) {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return m_errorCode;
    }
}
