/*
 * A forbidden-operation exception built from an error code, distinct only by its type.
 */
package com.elverel.app.vizportal.exceptions;

import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;

public class UntrustedMachineException extends ForbiddenOperationException {

    public UntrustedMachineException(IErrorCode errorCode) {
        super(errorCode);
    }
}
