/*
 * Domain exception for caching policy failures that carries an error code and message, with an
 * optional underlying cause, all passed to the DomainException base class.
 */
package com.elverel.data.caching.policies.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class CachingPoliciesException extends DomainException {

    public CachingPoliciesException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public CachingPoliciesException(IErrorCode errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
    
}
