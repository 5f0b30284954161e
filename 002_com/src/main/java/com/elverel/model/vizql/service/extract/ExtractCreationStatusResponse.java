/*
 * Holds a status string and a message string for an extract creation; both are final and set once
 * by the constructor.
 */
package com.elverel.model.vizql.service.extract;

public class ExtractCreationStatusResponse {

    private final String m_status;
    private final String m_message;

    public ExtractCreationStatusResponse(String status, String message) {
        m_status = status;
        m_message = message;
    }

    public String getStatus() {
        return m_status;
    }

    public String getMessage() {
        return m_message;
    }
}
