package com.elverel.tabadmin.webapp.exceptions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request failed validation. The details map each message key to the parameters of its message,
 * in the order they were found.
 */
public class ValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final Map<String, List<Object>> m_details;

    public ValidationException(String messageKey, List<Object> params) {
        this(Collections.singletonMap(messageKey, params));
    }

    public ValidationException(Map<String, List<Object>> details) {
        super(String.valueOf(details));
        m_details = Collections.unmodifiableMap(new LinkedHashMap<>(details));
    }

    public Map<String, List<Object>> getDetails() {
        return m_details;
    }
}
