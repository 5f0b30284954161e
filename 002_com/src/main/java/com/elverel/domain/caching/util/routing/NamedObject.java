package com.elverel.domain.caching.util.routing;

/**
 * An object with the name a routing strategy places it by (e.g. "host:port").
 */
public final class NamedObject<T> {
    private final String m_name;
    private final T m_object;

    private NamedObject(String name, T object) {
        m_name = name;
        m_object = object;
    }

    public static <T> NamedObject<T> get(String name, T object) {
        return new NamedObject<>(name, object);
    }

    public String getName() {
        return m_name;
    }

    public T getObject() {
        return m_object;
    }
}
