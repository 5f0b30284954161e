package com.elverel.domain.exceptions;

/**
 * The name given for a site is not valid.
 */
public class InvalidSiteNameException extends InvalidParameterException {
    public InvalidSiteNameException(IErrorCode error, String message) {
        super(error, message);
    }
}
