/*
 * Keeps the conditions in an unmodifiable TreeSet ordered by ConfigOverrideParameter.compareTo, by
 * type and then by value. Equal sets therefore compare and hash equal whatever their insertion
 * order, and toString gives one fixed text for them. The Builder gathers its conditions into a
 * TreeSet, so a duplicate collapses into one. build() then copies that set. appliesTo is a subset
 * test, so an empty collection applies everywhere.
 */
package com.elverel.tabadmin.configuration.overrides;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * The conditions of one variant of a configuration value; empty for the value that applies
 * everywhere. A variant applies where all its conditions hold.
 */
public final class ConfigOverrideParameterCollection {

    private final Set<ConfigOverrideParameter> m_parameters;

    private ConfigOverrideParameterCollection(Set<ConfigOverrideParameter> parameters) {
        // The copy means that adding to the builder after build() leaves this collection
        // unchanged. Types sort in enum order (service_name, then role, then os). For example,
        // adding role=primary and then service_name=x prints "service_name=x,role=primary".
        m_parameters = Collections.unmodifiableSet(new TreeSet<>(parameters));
    }

    public Set<ConfigOverrideParameter> getParameters() {
        return m_parameters;
    }

    public boolean isEmpty() {
        return m_parameters.isEmpty();
    }

    public int size() {
        return m_parameters.size();
    }

    /** Whether every condition is among the given parameters of a place. */
    public boolean appliesTo(Set<ConfigOverrideParameter> envParams) {
        // For example, {role=primary, os=linux} applies to {role=primary, service_name=x,
        // os=linux} but not to {service_name=x, os=linux}. Empty conditions apply to any set, the
        // empty one included.
        return envParams.containsAll(m_parameters);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ConfigOverrideParameterCollection
            && m_parameters.equals(((ConfigOverrideParameterCollection) obj).m_parameters);
    }

    @Override
    public int hashCode() {
        return m_parameters.hashCode();
    }

    /** The conditions as they are written after '?' in a key, e.g. {@code service_name=x,role=y}. */
    @Override
    public String toString() {
        return m_parameters.stream().map(ConfigOverrideParameter::toString).collect(Collectors.joining(","));
    }

    public static final class Builder {
        private final Set<ConfigOverrideParameter> m_parameters = new TreeSet<>();

        public Builder addServiceOverride(String serviceName) {
            m_parameters.add(ConfigOverrideParameter.service(serviceName));
            return this;
        }

        public Builder addRoleOverride(String role) {
            m_parameters.add(ConfigOverrideParameter.role(role));
            return this;
        }

        public Builder addWindowsOSOverride() {
            m_parameters.add(ConfigOverrideParameter.os(ConfigOverrideParameter.OS_WINDOWS));
            return this;
        }

        public Builder addLinuxOSOverride() {
            m_parameters.add(ConfigOverrideParameter.os(ConfigOverrideParameter.OS_LINUX));
            return this;
        }

        public Builder add(ConfigOverrideParameter parameter) {
            m_parameters.add(parameter);
            return this;
        }

        public ConfigOverrideParameterCollection build() {
            return new ConfigOverrideParameterCollection(m_parameters);
        }
    }
}
