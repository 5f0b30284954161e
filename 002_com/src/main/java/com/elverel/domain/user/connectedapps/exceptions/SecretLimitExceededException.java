package com.elverel.domain.user.connectedapps.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * The connected app already has as many secrets as it may have.
 */
public class SecretLimitExceededException extends DomainException {

    public SecretLimitExceededException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
