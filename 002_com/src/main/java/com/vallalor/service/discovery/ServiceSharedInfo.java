/*
 * Holds a host and a fixed, ordered map of named ports, with lookups by plain name or by
 * StandardPort, whose lowercase name is the key (STATUS looks up "status").
 */
package com.vallalor.service.discovery;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Where a service can be reached: its host and its named ports.
 */
public class ServiceSharedInfo {

    private final String m_host;
    private final Map<String, Integer> m_ports;

    protected ServiceSharedInfo(String host, Map<String, Integer> ports) {
        m_host = host;
        // A null map becomes empty; the copy keeps the caller's order and is wrapped read-only, so
        // neither the caller nor a reader of getPorts can change it afterwards.
        m_ports = Collections.unmodifiableMap(new LinkedHashMap<>(ports == null ? Collections.emptyMap() : ports));
    }

    @JsonProperty("host")
    public String getHost() {
        return m_host;
    }

    /** The ports by name. */
    @JsonProperty("ports")
    public Map<String, Integer> getPorts() {
        return m_ports;
    }

    /** The port of the given name, or null if there is none. */
    public Integer getPort(String name) {
        return m_ports.get(name);
    }

    public Integer getPort(StandardPort port) {
        return getPort(port.toString());
    }

    public boolean hasPort(String name) {
        return m_ports.containsKey(name);
    }

    public boolean hasPort(StandardPort port) {
        return hasPort(port.toString());
    }

    @Override
    public boolean equals(Object other) {
        // The classes must match exactly, so a ServiceSharedInfo never equals a
        // ServiceInstanceInfo with the same host and ports.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        final ServiceSharedInfo that = (ServiceSharedInfo) other;
        return Objects.equals(m_host, that.m_host) && m_ports.equals(that.m_ports);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_host, m_ports);
    }
}
