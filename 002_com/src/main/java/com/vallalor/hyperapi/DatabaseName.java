/*
 * Wraps one Name as a database name; equality, hashing and the quoted text form all come from that
 * Name, and a null name is rejected.
 */
package com.vallalor.hyperapi;

import java.util.Objects;

public final class DatabaseName {
    private final Name m_name;

    public DatabaseName(String name) {
        this(new Name(name));
    }

    public DatabaseName(Name name) {
        m_name = Objects.requireNonNull(name, "name");
    }

    public Name getName() {
        return m_name;
    }

    @Override
    public String toString() {
        return m_name.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseName && ((DatabaseName) o).m_name.equals(m_name);
    }

    @Override
    public int hashCode() {
        return m_name.hashCode();
    }
}
