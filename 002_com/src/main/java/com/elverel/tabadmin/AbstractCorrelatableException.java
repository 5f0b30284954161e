package com.elverel.tabadmin;

import java.util.UUID;

/**
 * An error of the administration services that carries an id, logged on both sides, by which a
 * report of the failure can be matched with the logs.
 */
public abstract class AbstractCorrelatableException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String m_errorCorrelationId;

    protected AbstractCorrelatableException(String message) {
        this(message, null, null);
    }

    protected AbstractCorrelatableException(String message, Throwable cause) {
        this(message, cause, null);
    }

    /** With the id the other side gave the error; a new id when it gave none. */
    protected AbstractCorrelatableException(String message, Throwable cause, String errorCorrelationId) {
        super(message, cause);
        m_errorCorrelationId = errorCorrelationId != null ? errorCorrelationId : UUID.randomUUID().toString();
    }

    public String getErrorCorrelationId() {
        return m_errorCorrelationId;
    }
}
