package com.elverel.domain.user.connectedapps.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * A domain safelist is not a valid list of domains.
 */
public class InvalidDomainSafelistException extends DomainException {

    public InvalidDomainSafelistException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
