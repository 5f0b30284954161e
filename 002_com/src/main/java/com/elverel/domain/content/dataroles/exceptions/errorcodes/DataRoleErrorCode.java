/*
 * Error codes for data role operations, each constant fixed to an integer code that getErrorCode
 * hands back to satisfy IErrorCode.
 */
package com.elverel.domain.content.dataroles.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum DataRoleErrorCode implements IErrorCode {
    DATA_ROLE_DESTINATION_PROJECT_NOT_FOUND(340000),
    DATA_ROLE_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT(340001),
    DATA_ROLE_WITH_SAME_NAME_IN_DESTINATION_PROJECT(340002),
    DATAROLE_CHANGE_OWNER_DISABLED(380003),
    DATAROLE_CHANGE_OWNER_TO_GUEST(380004);

    /**
     * Set once by the constructor from the constant's declared number, for example 340001 for the
     * insufficient-permissions constant.
     */
    private int m_errorCode;

    DataRoleErrorCode(int errorCode) {
        this.m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return this.m_errorCode;
    }
}
