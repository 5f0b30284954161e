/*
 * Holds one port as a type string and a number, read and written as JSON with the fields type and
 * port. Equality and hash cover both, so two descriptors are equal exactly when type and number
 * match.
 */
package com.elverel.tabadmin.service.registry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * One port of a service instance: its type (what it serves, as "primary", "status" or "jmx") and
 * its number.
 */
public final class PortDescriptor {
    private final String m_type;
    private final int m_port;

    @JsonCreator
    public PortDescriptor(@JsonProperty("type") String type, @JsonProperty("port") int port) {
        // A null type fails here with NullPointerException, which equals relies on. The port
        // number is not range-checked.
        m_type = Objects.requireNonNull(type, "type");
        m_port = port;
    }

    @JsonProperty("type")
    public String getType() {
        return m_type;
    }

    @JsonProperty("port")
    public int getPort() {
        return m_port;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PortDescriptor)) {
            return false;
        }
        PortDescriptor that = (PortDescriptor) other;
        return m_type.equals(that.m_type) && m_port == that.m_port;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_type, m_port);
    }

    @Override
    public String toString() {
        return m_type + "=" + m_port;
    }
}
