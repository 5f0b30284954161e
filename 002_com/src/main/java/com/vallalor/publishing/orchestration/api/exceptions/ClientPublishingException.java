package com.vallalor.publishing.orchestration.api.exceptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A publishing failure the client is told about: known by its error key, with what the message
 * about it needs (its error context). The operation turns it into the caller's localized exception.
 */
public class ClientPublishingException extends RuntimeException {

    private final String m_errorKey;
    private final Map<String, Object> m_errorContext;

    public ClientPublishingException(String errorKey, Map<String, Object> errorContext) {
        super(errorKey);
        m_errorKey = errorKey;
        m_errorContext = errorContext == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(errorContext));
    }

    public String getErrorKey() {
        return m_errorKey;
    }

    public Map<String, Object> getErrorContext() {
        return m_errorContext;
    }
}
