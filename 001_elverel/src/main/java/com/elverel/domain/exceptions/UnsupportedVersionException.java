package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * The version asked for (e.g. to save a document as) is not supported.
 */
public class UnsupportedVersionException extends InvalidParameterException {
    public UnsupportedVersionException(String message) {
        super(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, message);
    }

    public UnsupportedVersionException(IErrorCode error, String message) {
        super(error, message);
    }
}
