package com.vallalor.microservices.status.client;

import com.vallalor.microservices.status.service.ErrorSource;

/**
 * The state of the called service does not allow what was called for. The called service may name the rule that failed by a validation code.
 */
public class RemoteOperationPreconditionFailedException extends ClientException {

    private final String m_validationCode;

    public RemoteOperationPreconditionFailedException(String message, ErrorSource errorSource, String validationCode, Throwable cause) {
        super(message, errorSource, cause);
        m_validationCode = validationCode;
    }

    /** The code of the rule that failed, or null if the service named none. */
    public String getValidationCode() {
        return m_validationCode;
    }
}
