/*
 * Numeric error codes for caching policy failures, each read through getErrorCode; the values run
 * consecutively from 400000 to 400008, one per constant.
 */
package com.elverel.data.caching.policies.exceptions;

import com.elverel.domain.exceptions.IErrorCode;

public enum CachingPoliciesErrorCode implements IErrorCode {

    CREATE_CACHING_POLICIES_FAILED(400000),
    MAX_CACHED_RESULT_TTL_MINUTES_EXCEEDED(400001),
    NEGATIVE_CACHED_RESULT_TTL_MINUTES(400002),
    INVALID_OPERATION(400003),
    INVALID_DAY_STRING(400004),
    INVALID_TTL_MINUTES(400005),
    MISSING_TIMEZONE(400006),
    MISSING_DAYS(400007),
    UNRECOGNIZED_POLICY_TYPE(400008);
    
    private final int m_errorCode;
    
    private CachingPoliciesErrorCode(int errorCode) {
        this.m_errorCode = errorCode;
    }
    
    @Override
    public int getErrorCode() {
        return this.m_errorCode;
    }

}
