/*
 * Holds what one service instance registers: a service name on top of the host and named ports
 * kept by ServiceSharedInfo. Jackson builds it from JSON through the package-private creator, and
 * other code uses the nested Builder. The Builder gathers a service, a host and ports in the order
 * they are added, then checks that a service name is set before building. Equality and hash codes
 * combine the parent's with the service name.
 */
package com.elverel.service.discovery;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.service.discovery.ServiceSharedInfo;
import com.vallalor.service.discovery.StandardPort;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * What a service instance registers about itself: the name of its service, its host and its named
 * ports. Reads from and writes to JSON as {@code {"service":..,"host":..,"ports":{"status":8080,..}}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceRegistrationInfo extends ServiceSharedInfo {

    private final String m_service;

    @JsonCreator
    ServiceRegistrationInfo(@JsonProperty("service") String service,
                            @JsonProperty("host") String host,
                            @JsonProperty("ports") Map<String, Integer> ports) {
        super(host, ports);
        m_service = service;
    }

    @JsonProperty("service")
    public String getService() {
        return m_service;
    }

    @Override
    public boolean equals(Object other) {
        // The parent's check runs first, and because && stops early, the cast runs only when the
        // parent reports the objects equal.
        return super.equals(other) && Objects.equals(m_service, ((ServiceRegistrationInfo) other).m_service);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), m_service);
    }

    @Override
    public String toString() {
        // The ports' string form follows the host directly, with no separator between them.
        return m_service + "@" + getHost() + getPorts();
    }

    /** Builds a {@link ServiceRegistrationInfo}. */
    public static class Builder {
        private String m_service;
        private String m_host;
        /**
         * Keeps ports in the order they are added; adding a name again replaces its number but
         * keeps its first position.
         */
        private final Map<String, Integer> m_ports = new LinkedHashMap<>();

        /** Starts again from a copy of the given registration: its service, host and ports. */
        public Builder copyOf(ServiceRegistrationInfo info) {
            m_service = info.getService();
            m_host = info.getHost();
            // Cleared first so that ports set earlier on this builder do not mix with the copied
            // ones.
            m_ports.clear();
            m_ports.putAll(info.getPorts());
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
            // A null name is rejected here, at once, rather than later at build time.
            m_ports.put(Objects.requireNonNull(name, "name"), port);
            return this;
        }

        public Builder port(StandardPort port, int number) {
            // The standard port's string form becomes the port's name.
            return port(port.toString(), number);
        }

        public ServiceRegistrationInfo build() {
            // Only the service name is required; the host may still be null.
            Objects.requireNonNull(m_service, "service");
            return new ServiceRegistrationInfo(m_service, m_host, m_ports);
        }
    }
}
