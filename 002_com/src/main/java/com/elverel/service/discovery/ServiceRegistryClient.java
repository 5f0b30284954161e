package com.elverel.service.discovery;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers service instances in the registries registered with it: a registry registered under a
 * service name takes the registrations of that service, the one registered under no name those of
 * every other service.
 */
public class ServiceRegistryClient {

    private final Map<String, ServiceRegistry> m_namedRegistries = new HashMap<>();
    private ServiceRegistry m_defaultRegistry;

    /**
     * Makes the registry take the registrations of the named service, or of every service no other
     * registry takes when the name is null.
     */
    public synchronized void register(ServiceRegistry registry, String serviceName) {
        if (serviceName == null) {
            m_defaultRegistry = registry;
        } else {
            m_namedRegistries.put(serviceName, registry);
        }
    }

    /** Registers the instance in the registry of its service. */
    public ServiceRegistrationResult register(ServiceRegistrationInfo registrationInfo) {
        return getRegistry(registrationInfo.getService()).register(registrationInfo);
    }

    /** Removes the registration from the registry of its service. */
    public void unregister(ServiceRegistrationId registrationId) {
        getRegistry(registrationId.getService()).unregister(registrationId);
    }

    private synchronized ServiceRegistry getRegistry(String serviceName) {
        ServiceRegistry registry = m_namedRegistries.get(serviceName);
        if (registry == null) {
            registry = m_defaultRegistry;
        }
        if (registry == null) {
            throw new IllegalStateException("No service registry takes registrations of " + serviceName);
        }
        return registry;
    }
}
