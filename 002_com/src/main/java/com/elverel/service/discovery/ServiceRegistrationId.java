/*
 * An immutable value pairing a service name with an instance id, read from and written to JSON
 * under the properties service and instanceId. Equality and hashing use both fields, so two ids
 * for the same service but different instances stay distinct as map keys.
 */
package com.elverel.service.discovery;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Names one registration: the service registered and the id of the registered instance.
 */
public final class ServiceRegistrationId {

    private final String m_service;
    private final String m_instanceId;

    @JsonCreator
    public ServiceRegistrationId(@JsonProperty("service") String service,
                                 @JsonProperty("instanceId") String instanceId) {
        // Both parts are required: a missing service or instanceId makes construction throw a
        // NullPointerException naming that part.
        m_service = Objects.requireNonNull(service, "service");
        m_instanceId = Objects.requireNonNull(instanceId, "instanceId");
    }

    @JsonProperty("service")
    public String getService() {
        return m_service;
    }

    @JsonProperty("instanceId")
    public String getInstanceId() {
        return m_instanceId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ServiceRegistrationId)) {
            return false;
        }
        ServiceRegistrationId that = (ServiceRegistrationId) other;
        return m_service.equals(that.m_service) && m_instanceId.equals(that.m_instanceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_service, m_instanceId);
    }

    @Override
    public String toString() {
        // For example, service orders with instance id 3 prints as orders[3].
        return m_service + "[" + m_instanceId + "]";
    }
}
