/*
 * Holds an SQL identifier in its raw form. Equality, hashing and ordering use the raw text, while
 * toString gives the quoted form for SQL text.
 */
package com.vallalor.hyperapi;

import java.util.Objects;

/**
 * An unescaped SQL identifier. {@link #toString()} gives it quoted and escaped, ready for SQL text.
 */
public final class Name implements Comparable<Name> {
    private final String m_unescaped;

    public Name(String unescaped) {
        m_unescaped = Objects.requireNonNull(unescaped, "name");
    }

    public String getUnescaped() {
        return m_unescaped;
    }

    @Override
    public String toString() {
        // The raw name a"b comes out as "a""b".
        return Sql.escapeName(m_unescaped);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Name && ((Name) o).m_unescaped.equals(m_unescaped);
    }

    @Override
    public int hashCode() {
        return m_unescaped.hashCode();
    }

    @Override
    public int compareTo(Name other) {
        // Orders by String.compareTo, so the order is case-sensitive.
        return m_unescaped.compareTo(other.m_unescaped);
    }
}
