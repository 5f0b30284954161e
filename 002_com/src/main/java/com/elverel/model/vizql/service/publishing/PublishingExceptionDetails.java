/*
 * Mutable bean carrying an error code, HTTP status, message, details and connection names for a
 * failed publish. Its no-arg constructor and setters let PublishingExceptionSerializer rebuild it
 * from JSON, and its getters supply the JSON property names. Equality and hashing use all five
 * fields, so instances work as value objects.
 */
package com.elverel.model.vizql.service.publishing;

import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Objects;

/**
 * Class aggregating exception details thrown during publishing process.
 */
public class PublishingExceptionDetails {
    private int m_errorCode;
    private int m_httpStatusCode;
    private String m_message;
    private String m_details;
    private List<String> m_connections;

    /**
     * Leaves both ints at 0 and the strings and list null; Jackson uses this constructor before
     * calling the setters.
     */
    public PublishingExceptionDetails() {
    }

    public PublishingExceptionDetails(int errorCode, int httpStatusCode, String message, String details, List<String> connections) {
        m_errorCode = errorCode;
        m_httpStatusCode = httpStatusCode;
        m_message = message;
        m_details = details;
        // The list reference is stored as given, so later changes by the caller show through
        // getConnections.
        m_connections = connections;
    }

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
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps a subclass instance unequal to a
        // base instance with the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        PublishingExceptionDetails that = (PublishingExceptionDetails) o;
        return m_errorCode == that.m_errorCode &&
                m_httpStatusCode == that.m_httpStatusCode &&
                Objects.equals(m_message, that.m_message) &&
                Objects.equals(m_details, that.m_details) &&
                Objects.equals(m_connections, that.m_connections);
    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals, so equal objects hash alike. Changing a field
        // through a setter changes the hash, so an instance must not be mutated while it sits in a
        // hash-based collection.
        return Objects.hash(m_errorCode, m_httpStatusCode, m_message, m_details, m_connections);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("errorCode", m_errorCode)
                .add("httpStatusCode", m_httpStatusCode)
                .add("message", m_message)
                .add("details", m_details)
                .add("connections", m_connections)
                .toString();
    }
}
