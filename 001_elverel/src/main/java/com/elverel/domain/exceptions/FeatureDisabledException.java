package com.elverel.domain.exceptions;

/**
 * The operation belongs to a feature that is switched off (for the server, the site or by a
 * setting), so it was not carried out.
 */
public class FeatureDisabledException extends DomainException {
    public FeatureDisabledException(IErrorCode error) {
        super(error);
    }

    public FeatureDisabledException(IErrorCode error, String message) {
        super(error, message);
    }

    public FeatureDisabledException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
