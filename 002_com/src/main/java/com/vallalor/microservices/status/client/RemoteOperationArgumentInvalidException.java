package com.vallalor.microservices.status.client;

import com.vallalor.microservices.status.service.ErrorSource;

/**
 * An argument of the call is not valid. The called service may name the rule that failed by a validation code.
 */
public class RemoteOperationArgumentInvalidException extends ClientException {

    private final String m_validationCode;

    public RemoteOperationArgumentInvalidException(String message, ErrorSource errorSource, String validationCode, Throwable cause) {
        super(message, errorSource, cause);
        m_validationCode = validationCode;
    }

    /** The code of the rule that failed, or null if the service named none. */
    public String getValidationCode() {
        return m_validationCode;
    }
}
