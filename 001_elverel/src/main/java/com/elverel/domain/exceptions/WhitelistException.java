package com.elverel.domain.exceptions;

/**
 * A connection is not on the list of allowed connections.
 */
public class WhitelistException extends DomainException {
    public WhitelistException(IErrorCode error, String message) {
        super(error, message);
    }
}
