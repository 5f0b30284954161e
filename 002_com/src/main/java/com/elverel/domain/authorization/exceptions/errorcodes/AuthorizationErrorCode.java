/*
 * Authorization error codes; each constant pairs with the fixed number that getErrorCode returns
 * through IErrorCode.
 */
package com.elverel.domain.authorization.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum AuthorizationErrorCode implements IErrorCode {
    /**
     * The codes run consecutively from 130000; a new entry takes the next free number.
     */
    AUTHORIZATION_CAPABILITY_NOT_ALLOWED_FOR_CONTENT(130000),
    PERMISSIONS_ARE_NOT_EDITABLE_PROJECT_LOCKED(130001),
    PERMISSIONS_ARE_NOT_EDITABLE_TABS_ENABLED(130002),
    PERMISSIONS_SET_PERMISSIONS_FOR_RESOURCE_FAILED(130003),
    PERMISSIONS_SET_PERMISSION_TEMPLATES_FAILED(130004);

    /**
     * Set once per constant; two constants sharing a number could not be told apart by code.
     */
    private final int m_errorCode;

    AuthorizationErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return m_errorCode;
    }
}
