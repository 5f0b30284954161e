/*
 * Mutable holder for one publishing error: status, code, message, details and, for
 * connection-check failures only, the names of the failing connections. Equality and hashing cover
 * all five fields.
 */
package com.elverel.domain.publishing.shared;

import java.util.List;
import java.util.Objects;

public class PublishingJobStatusError {

    private int m_errorCode;
    private int m_httpStatusCode;
    private String m_message;
    private String m_details;
    private List<String> m_connections;

    public int getErrorCode() {
        return m_errorCode;
    }

    public void setErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    public int getHttpStatusCode() {
        return m_httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        m_httpStatusCode = httpStatusCode;
    }

    public String getMessage() {
        return m_message;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    public String getDetails() {
        return m_details;
    }

    public void setDetails(String details) {
        m_details = details;
    }

    public List<String> getConnections() {
        return m_connections;
    }

    public void setConnections(List<String> connections) {
        m_connections = connections;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass rather than instanceof, so an instance of a subclass never equals an instance
        // of this class.
        if (o == null || getClass() != o.getClass())
            return false;
        PublishingJobStatusError that = (PublishingJobStatusError) o;
        return m_errorCode == that.m_errorCode && m_httpStatusCode == that.m_httpStatusCode && Objects
            .equals(m_message, that.m_message) && Objects.equals(m_details, that.m_details) && Objects
            .equals(m_connections, that.m_connections);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal errors share a hash;
        // connections may be null, which Objects.hash accepts.
        return Objects.hash(m_errorCode, m_httpStatusCode, m_message, m_details, m_connections);
    }

}
