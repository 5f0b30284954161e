package com.elverel.service.hosts;

import com.google.common.base.Preconditions;

/**
 * The id a host (cluster node) is known by, e.g. "node1". Ids compare and sort as text.
 */
public final class HostIdentifier implements Comparable<HostIdentifier> {

    private final String m_identifier;

    public HostIdentifier(String identifier) {
        m_identifier = Preconditions.checkNotNull(identifier);
    }

    public String getIdentifier() {
        return m_identifier;
    }

    @Override
    public int compareTo(HostIdentifier other) {
        return m_identifier.compareTo(other.m_identifier);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HostIdentifier && m_identifier.equals(((HostIdentifier) other).m_identifier);
    }

    @Override
    public int hashCode() {
        return m_identifier.hashCode();
    }

    @Override
    public String toString() {
        return m_identifier;
    }
}
