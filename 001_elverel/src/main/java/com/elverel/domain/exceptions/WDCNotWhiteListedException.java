package com.elverel.domain.exceptions;

/**
 * A web data connector is not on the list of allowed connectors.
 */
public class WDCNotWhiteListedException extends DomainException {
    public WDCNotWhiteListedException(IErrorCode error, String message) {
        super(error, message);
    }
}
