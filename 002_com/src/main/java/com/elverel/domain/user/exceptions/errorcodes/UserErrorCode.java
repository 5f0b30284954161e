package com.elverel.domain.user.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum UserErrorCode implements IErrorCode {
    /**
     * The codes run consecutively from 20000; a new entry takes the next free number.
     */
    QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY(20000),
    USER_ALREADY_EXISTS(20001),
    USER_CANNOT_AUTOCREATE_USER(20002),
    USER_CANNOT_FAVORITE_TYPE(20003),
    USER_IMAGE_NOT_FOUND(20004),
    USER_INVALID_AUTHENTICATION_SETTING(20005);

    private final int m_errorCode;

    UserErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return m_errorCode;
    }
}
