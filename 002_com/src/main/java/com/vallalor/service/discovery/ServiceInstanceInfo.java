/*
 * Describes one service instance, adding its id, service name and status-check flag to the host
 * and ports of ServiceSharedInfo. Jackson builds it through the annotated constructor and writes
 * it through the annotated getters; the Builder gathers the fields in any order and calls the same
 * constructor. Equality and hashing combine the inherited host and ports with the three fields of
 * this class.
 */
package com.vallalor.service.discovery;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One running instance of a service: its id, the name of its service, where it can be reached, and
 * whether the status of the instance is to be checked. Reads from and writes to JSON as
 * {@code {"id":..,"service":..,"host":..,"ports":{"status":8080,..},"needsStatusCheck":true}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceInstanceInfo extends ServiceSharedInfo {

    private final String m_id;
    private final String m_service;
    private final boolean m_needsStatusCheck;

    @JsonCreator
    ServiceInstanceInfo(@JsonProperty("id") String id,
                        @JsonProperty("service") String service,
                        @JsonProperty("host") String host,
                        @JsonProperty("ports") Map<String, Integer> ports,
                        @JsonProperty("needsStatusCheck") Boolean needsStatusCheck) {
        super(host, ports);
        m_id = id;
        m_service = service;
        // A missing or null needsStatusCheck in the JSON reads as true, matching the Builder's
        // default; only an explicit false turns the check off.
        m_needsStatusCheck = needsStatusCheck == null || needsStatusCheck;
    }

    @JsonProperty("id")
    public String getId() {
        return m_id;
    }

    @JsonProperty("service")
    public String getService() {
        return m_service;
    }

    @JsonProperty("needsStatusCheck")
    public boolean getNeedsStatusCheck() {
        return m_needsStatusCheck;
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        // The cast cannot fail: super.equals has already returned false unless other has exactly
        // this class.
        final ServiceInstanceInfo that = (ServiceInstanceInfo) other;
        return Objects.equals(m_id, that.m_id) && Objects.equals(m_service, that.m_service)
                && m_needsStatusCheck == that.m_needsStatusCheck;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), m_id, m_service, m_needsStatusCheck);
    }

    @Override
    public String toString() {
        // For example, service "search", id "a1", host "h" and port status 8080 print as
        // search[a1]@h{status=8080}.
        return m_service + "[" + m_id + "]@" + getHost() + getPorts();
    }

    /** Builds a {@link ServiceInstanceInfo}; an instance's status is checked unless told otherwise. */
    public static class Builder {
        private String m_id;
        private String m_service;
        private String m_host;
        /**
         * LinkedHashMap keeps the ports in the order they were added; build passes this map to the
         * constructor, which copies it, so later calls on the builder do not change instances
         * already built.
         */
        private final Map<String, Integer> m_ports = new LinkedHashMap<>();
        private boolean m_needsStatusCheck = true;

        public Builder() {
        }

        /** Starts from a copy of the given instance. */
        public Builder(ServiceInstanceInfo info) {
            m_id = info.getId();
            m_service = info.getService();
            m_host = info.getHost();
            // The ports are copied into the builder's own map, so changing them here leaves info
            // untouched; a later port call with an existing name replaces its number.
            m_ports.putAll(info.getPorts());
            m_needsStatusCheck = info.getNeedsStatusCheck();
        }

        public Builder id(String id) {
            m_id = id;
            return this;
        }

        public Builder service(String service) {
            m_service = service;
            return this;
        }

        public Builder host(String host) {
            m_host = host;
            return this;
        }

        public Builder port(String name, int port) {
            m_ports.put(Objects.requireNonNull(name, "name"), port);
            return this;
        }

        public Builder port(StandardPort port, int number) {
            return port(port.toString(), number);
        }

        public Builder setNeedsStatusCheck(boolean needsStatusCheck) {
            m_needsStatusCheck = needsStatusCheck;
            return this;
        }

        public ServiceInstanceInfo build() {
            return new ServiceInstanceInfo(m_id, m_service, m_host, m_ports, m_needsStatusCheck);
        }
    }
}
