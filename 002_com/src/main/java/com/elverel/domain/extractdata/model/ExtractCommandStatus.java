package com.elverel.domain.extractdata.model;

/**
 * The state of an extract service command as the service reports it, with its message.
 */
public class ExtractCommandStatus {
    private final ExtractStatus m_status;
    private final String m_message;

    public ExtractCommandStatus(ExtractStatus status, String message) {
        m_status = status;
        m_message = message;
    }

    public ExtractStatus getStatus() {
        return m_status;
    }

    public String getMessage() {
        return m_message;
    }
}
