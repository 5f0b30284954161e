/*
 * Immutable value holder for a notification, filled field by field or copied from another
 * notification with only the message replaced; the static formatHostPort renders the host-and-port
 * part that toString uses and that other callers can reuse.
 */
package com.elverel.cluster.notification;

/**
 * A notification with fixed values.
 */
public class SimpleNotification implements INotification {
    private final String m_what;
    private final String m_host;
    private final Integer m_port;
    private final long m_when;
    private final String m_status;
    private final String m_message;

    public SimpleNotification(String what, String host, Integer port, long when, String status, String message) {
        m_what = what;
        m_host = host;
        m_port = port;
        m_when = when;
        m_status = status;
        m_message = message;
    }

    /** The same notification with another message. */
    public SimpleNotification(INotification notification, String message) {
        // Copies every other value from the given notification, which therefore must not be null.
        this(notification.getWhat(), notification.getHost(), notification.getPort(), notification.getWhen(),
             notification.getStatus(), message);
    }

    /** "host:port", or the host alone when there is no port. */
    public static String formatHostPort(String host, Integer port) {
        // For example ("db1", 5432) gives "db1:5432" and ("db1", null) gives "db1".
        return port == null ? host : host + ":" + port;
    }

    public static String formatHostPort(INotification notification) {
        return formatHostPort(notification.getHost(), notification.getPort());
    }

    @Override
    public String getWhat() {
        return m_what;
    }

    @Override
    public String getHost() {
        return m_host;
    }

    @Override
    public Integer getPort() {
        return m_port;
    }

    @Override
    public long getWhen() {
        return m_when;
    }

    @Override
    public String getStatus() {
        return m_status;
    }

    @Override
    public String getMessage() {
        return m_message;
    }

    @Override
    public String toString() {
        // For example "repo db1:5432 Up", with the message appended after one more space when
        // there is one; a null message adds nothing.
        return m_what + " " + formatHostPort(m_host, m_port) + " " + m_status + (m_message != null ? " " + m_message : "");
    }
}
