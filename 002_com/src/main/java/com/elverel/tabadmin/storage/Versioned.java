package com.elverel.tabadmin.storage;

import java.util.Objects;

/**
 * A stored record with the version it was read at; writing it back with that version fails when
 * someone changed it meanwhile. Version -1 stands for a record that is not stored yet.
 */
public final class Versioned<T> {
    public static final int NEW = -1;

    private final T m_object;
    private final int m_version;

    public Versioned(T object, int version) {
        m_object = object;
        m_version = version;
    }

    /** A record that is not stored yet. */
    public static <T> Versioned<T> unversioned(T object) {
        return new Versioned<>(object, NEW);
    }

    public T getObject() {
        return m_object;
    }

    public int getVersion() {
        return m_version;
    }

    /** The record changed by the function, keeping the version it was read at. */
    public <U> Versioned<U> map(java.util.function.Function<? super T, ? extends U> function) {
        return new Versioned<>(function.apply(m_object), m_version);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Versioned)) {
            return false;
        }
        Versioned<?> that = (Versioned<?>) other;
        return m_version == that.m_version && Objects.equals(m_object, that.m_object);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_object, m_version);
    }

    @Override
    public String toString() {
        return m_object + "@" + m_version;
    }
}
