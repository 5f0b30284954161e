package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.NotFoundException;

/**
 * The trusted ticket to redeem does not exist (or was already redeemed or has expired).
 */
public class TicketNotFoundException extends NotFoundException {
    public TicketNotFoundException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
