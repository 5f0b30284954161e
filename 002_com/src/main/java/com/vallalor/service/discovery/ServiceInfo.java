package com.vallalor.service.discovery;

import java.util.Objects;

/**
 * A service, known by its name. Two infos of the same name are equal.
 */
public final class ServiceInfo {

    private final String m_name;

    public ServiceInfo(String name) {
        m_name = Objects.requireNonNull(name, "name");
    }

    public String getName() {
        return m_name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ServiceInfo && m_name.equals(((ServiceInfo) other).m_name);
    }

    @Override
    public int hashCode() {
        return m_name.hashCode();
    }

    @Override
    public String toString() {
        return m_name;
    }
}
