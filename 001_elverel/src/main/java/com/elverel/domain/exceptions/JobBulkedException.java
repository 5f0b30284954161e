package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * A job was not enqueued on its own because an equal job is already waiting, so the request was
 * folded into that one and nothing new runs for it.
 */
public class JobBulkedException extends DomainException {
    public JobBulkedException(String message) {
        super(CommonErrorCode.NONE, message);
    }
}
