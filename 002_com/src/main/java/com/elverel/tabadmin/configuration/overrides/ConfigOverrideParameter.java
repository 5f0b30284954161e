package com.elverel.tabadmin.configuration.overrides;

import com.google.common.base.Preconditions;
import com.sun.jna.Platform;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * One condition under which a configuration value applies: the service it is for, the role of the
 * node, or the operating system. Written in a key as {@code type=value}, for example
 * {@code role=primary} in {@code some.key?role=primary}.
 */
public final class ConfigOverrideParameter implements Comparable<ConfigOverrideParameter> {

    public enum Type {
        SERVICE_NAME("service_name"),
        ROLE("role"),
        OS("os");

        private final String m_keyName;

        Type(String keyName) {
            m_keyName = keyName;
        }

        public String getKeyName() {
            return m_keyName;
        }
    }

    public static final String OS_WINDOWS = "windows";
    public static final String OS_LINUX = "linux";

    private final Type m_type;
    private final String m_value;

    public ConfigOverrideParameter(Type type, String value) {
        m_type = Preconditions.checkNotNull(type);
        m_value = Preconditions.checkNotNull(value);
    }

    public static ConfigOverrideParameter service(String serviceName) {
        return new ConfigOverrideParameter(Type.SERVICE_NAME, serviceName);
    }

    public static ConfigOverrideParameter role(String role) {
        return new ConfigOverrideParameter(Type.ROLE, role);
    }

    public static ConfigOverrideParameter os(String os) {
        return new ConfigOverrideParameter(Type.OS, os.toLowerCase(Locale.ROOT));
    }

    /**
     * The parameters of the place a configuration is resolved for: the node's role and the
     * service (each left out when null) and the operating system this runs on.
     */
    public static Set<ConfigOverrideParameter> getEnvParams(String role, String serviceName) {
        Set<ConfigOverrideParameter> params = new LinkedHashSet<>();
        if (role != null) {
            params.add(role(role));
        }
        if (serviceName != null) {
            params.add(service(serviceName));
        }
        params.add(os(Platform.isWindows() ? OS_WINDOWS : OS_LINUX));
        return params;
    }

    public Type getType() {
        return m_type;
    }

    public String getValue() {
        return m_value;
    }

    @Override
    public int compareTo(ConfigOverrideParameter other) {
        int byType = m_type.compareTo(other.m_type);
        return byType != 0 ? byType : m_value.compareTo(other.m_value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConfigOverrideParameter)) {
            return false;
        }
        ConfigOverrideParameter other = (ConfigOverrideParameter) obj;
        return m_type == other.m_type && m_value.equals(other.m_value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_type, m_value);
    }

    /** The form used in keys, {@code type=value}. */
    @Override
    public String toString() {
        return m_type.getKeyName() + "=" + m_value;
    }
}
