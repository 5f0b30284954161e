/*
 * Holds one host and port as a value: two instances with the same host and port are equal and hash
 * alike, and the text form is host:port.
 */
package com.vallalor.grpc.discovery;

import java.util.Objects;

/**
 * A host and port.
 */
public final class ServiceLocation implements IServiceLocation {

    private final String m_host;
    private final int m_port;

    public ServiceLocation(String host, int port) {
        // The host must not be null, since equals and hashCode use it directly; the port is kept
        // without any check.
        m_host = Objects.requireNonNull(host, "host");
        m_port = port;
    }

    @Override
    public String getHost() {
        return m_host;
    }

    @Override
    public int getPort() {
        return m_port;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ServiceLocation && m_host.equals(((ServiceLocation) other).m_host)
                && m_port == ((ServiceLocation) other).m_port;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_host, m_port);
    }

    @Override
    public String toString() {
        // For host "db1" and port 5432 this gives "db1:5432".
        return m_host + ":" + m_port;
    }
}
