/*
 * Immutable value that pairs an external file type with a non-empty name. It is compared and
 * hashed on both fields, so it can be used as a set element or map key, and toString renders it as
 * nick:name.
 */
package com.elverel.domain.content.reducedresource;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Objects;

/**
 * Wrapper for an external file descriptor. Includes file's type and unique identifier.
 */
public final class ExternalFilePointer {

    private final ExternalFileType m_type;
    private final String m_name;

    public ExternalFilePointer(ExternalFileType type, String name) {
        Preconditions.checkArgument(type != null);
        // A null or empty name throws IllegalArgumentException, which is what lets equals call
        // m_name.equals without a null check.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name));
        m_type = type;
        m_name = name;
    }

    public ExternalFileType getType() {
        return m_type;
    }

    public String getName() {
        return m_name;
    }

    public boolean hasType(ExternalFileType type) {
        return m_type == type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_type, m_name);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ExternalFilePointer)) {
            return false;
        }

        ExternalFilePointer other = (ExternalFilePointer) obj;

        // Comparing the type by identity is exact, because enum constants are singletons.
        return m_type == other.m_type && m_name.equals(other.m_name);
    }

    @Override
    public String toString() {
        return m_type.getNick() + ":" + m_name;
    }
}
