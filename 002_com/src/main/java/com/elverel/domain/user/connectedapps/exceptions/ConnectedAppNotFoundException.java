package com.elverel.domain.user.connectedapps.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * No connected app has the given client id on the site.
 */
public class ConnectedAppNotFoundException extends DomainException {

    public ConnectedAppNotFoundException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
