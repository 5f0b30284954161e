package com.elverel.domain.user.connectedapps.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * The connected app has no secret with the given id.
 */
public class ConnectedAppSecretNotFoundException extends DomainException {

    public ConnectedAppSecretNotFoundException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
