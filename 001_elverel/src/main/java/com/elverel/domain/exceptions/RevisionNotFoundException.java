package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * The requested revision (version) of a resource could not be found.
 */
public class RevisionNotFoundException extends NotFoundException {
    public RevisionNotFoundException() {
        super(CommonErrorCode.REVISION_NOT_FOUND);
    }

    public RevisionNotFoundException(String message) {
        super(CommonErrorCode.REVISION_NOT_FOUND, message);
    }

    public RevisionNotFoundException(IErrorCode error, String message) {
        super(error, message);
    }
}
