/*
 * A forbidden-operation exception built from an error code only, adding nothing but its own type.
 */
package com.elverel.app.vizportal.exceptions;

import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;

public class ServerNotInitializedException extends ForbiddenOperationException {

    public ServerNotInitializedException(IErrorCode errorCode) {
        super(errorCode);
    }
}
