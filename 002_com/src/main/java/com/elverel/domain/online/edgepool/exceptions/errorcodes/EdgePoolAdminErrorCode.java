package com.elverel.domain.online.edgepool.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Codes run 430000 to 430005 in order. Give a new entry the next free number, because nothing here
 * checks for duplicates.
 */
public enum EdgePoolAdminErrorCode implements IErrorCode {

    // This error code is returned when the pool Id provided didn't match any existing Pool Id.
    EDGE_POOL_ADMIN_POOL_ID_DOES_NOT_EXIST(430000),
    EDGE_POOL_ADMIN_UNKNOWN_ERROR(430001),
    EDGE_POOL_ADMIN_NO_RESPONSE_FROM_RAS_OR_EPRS(430002),
    EDGE_POOL_ADMIN_PARTIAL_DELETION(430003),
    EDGE_POOL_ADMIN_INVALID_CHANGE_TYPE(430004),
    EDGE_POOL_ADMIN_AGENT_ID_DOES_NOT_EXIST(430005);

    private int m_errorCode;

    EdgePoolAdminErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return m_errorCode;
    }
}
