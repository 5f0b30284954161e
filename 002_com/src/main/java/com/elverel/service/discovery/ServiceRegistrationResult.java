package com.elverel.service.discovery;

import java.util.Objects;

/**
 * What a registry gives back for a registration: the id under which the instance was registered,
 * needed to unregister it again.
 */
public final class ServiceRegistrationResult {

    private final ServiceRegistrationId m_id;

    public ServiceRegistrationResult(ServiceRegistrationId id) {
        m_id = Objects.requireNonNull(id, "id");
    }

    public ServiceRegistrationId getId() {
        return m_id;
    }

    @Override
    public String toString() {
        return m_id.toString();
    }
}
