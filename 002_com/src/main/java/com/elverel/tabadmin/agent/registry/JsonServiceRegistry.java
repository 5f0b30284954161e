/*
 * Holds a service registry defined by a JSON array of service instances read from a configuration
 * value. The constructor starts from an empty array and creates a listener that watches the given
 * configuration key. When that value changes, setJsonServiceRegistry reparses it under the object
 * lock and replaces the whole multimap, which doFetch then returns to the base class. Registration
 * and unregistration always throw, so the instance set changes only through the JSON value.
 */
package com.elverel.tabadmin.agent.registry;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.service.discovery.ServiceRegistrationId;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.discovery.ServiceRegistrationResult;
import com.elverel.service.discovery.ServiceRegistry;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonServiceRegistry extends ServiceRegistry {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(JsonServiceRegistry.class);

    /**
     * The raw JSON last accepted; each new value is compared to it as text, and an identical value
     * is not reparsed.
     */
    private String m_jsonServiceRegistry;
    /**
     * Parsed instances keyed by service. The map is replaced as a whole rather than edited, and
     * subclasses read it in their own doFetch.
     */
    protected ListMultimap<ServiceInfo, ServiceInstanceInfo> m_serviceRegistry;
    protected ObjectMapper m_mapper;

    JsonServiceRegistryConfigurationListener m_configurationListener;

    public static final String S_EMPTY_JSONSERVICEREGISTRY = "[]";

    public JsonServiceRegistry(final IConfiguration configuration, final String jsonServiceRegistryName) {
        m_mapper = new ObjectMapper();
        m_jsonServiceRegistry = S_EMPTY_JSONSERVICEREGISTRY;
        // Parsing the empty array here gives an empty, non-null map before the listener is
        // created, so fetches and service-name lookups work before any configuration value
        // arrives.
        m_serviceRegistry = convertJsonRegistry(m_jsonServiceRegistry);
        Preconditions.checkNotNull(configuration, "configuration must not be null");
        Preconditions.checkNotNull(jsonServiceRegistryName, "jsonServiceRegistryName must not be null");
        m_configurationListener = new JsonServiceRegistryConfigurationListener(configuration, jsonServiceRegistryName, this);
    }

    @Override protected synchronized Set<String> getServiceNames() {
        return ServiceRegistry.getServiceNames(m_serviceRegistry);
    }

    // This method is called from separate thread by configuration change, so need to synchronize.
    public synchronized void setJsonServiceRegistry (String jsonServiceRegistry) {
        // A missing or empty value is treated as an empty array, so removing the configuration key
        // clears every instance.
        if (Strings.isNullOrEmpty(jsonServiceRegistry)) {
            jsonServiceRegistry = S_EMPTY_JSONSERVICEREGISTRY;
        }

        // The comparison is on exact text, so a value that differs only in whitespace or field
        // order still counts as a change and is reparsed.
        if (m_jsonServiceRegistry.compareTo(jsonServiceRegistry) != 0) {
            S_LOGGER.info("JSON Configuration Service Registry update detected: {}", jsonServiceRegistry);
            m_jsonServiceRegistry = jsonServiceRegistry;

            // If parsing throws, the exception propagates and the map built from the previous
            // value stays in place.
            m_serviceRegistry = convertJsonRegistry(m_jsonServiceRegistry);

            S_LOGGER.info("JSON config ServiceRegistry loaded = {} .", m_jsonServiceRegistry);
        } else {
            S_LOGGER.info("JSON Configuration Service Registry not updated, values are equal.");
        }
    }

    @Override
    protected ListMultimap<ServiceInfo, ServiceInstanceInfo> doFetch() {
        return m_serviceRegistry;
    }

    /*
    Create a serviceRegistryMultimap to be used on in-memory Service Registry.
    This provides the list of instances for each service.
     */
    private static ListMultimap<ServiceInfo, ServiceInstanceInfo> convertJsonRegistry(final String serviceRegistryJson) {
        ListMultimap<ServiceInfo, ServiceInstanceInfo>  serviceRegistry = ArrayListMultimap.create();
        try {
            final ObjectMapper mapper = new ObjectMapper();
            // The value must be a JSON array of instance objects. Any parse or mapping failure is
            // logged and rethrown wrapped in a RuntimeException.
            final ServiceInstanceInfo[]  serviceInstancesInfo =
                    mapper.readValue(serviceRegistryJson, ServiceInstanceInfo[].class);
            // These are aimed to be added to configuration from a different source - needsStatusCheck =false (No Zookeper or Leader involved)
            for (final ServiceInstanceInfo svcInstanceInfo : serviceInstancesInfo) {
                // set needsStatusCheck to false.
                final ServiceInstanceInfo finalInstanceInfo =
                    new ServiceInstanceInfo.Builder(svcInstanceInfo).setNeedsStatusCheck(false).build();
                // Instances that share a service name go under one key in input order, and
                // duplicate entries are all kept because the multimap is list-based.
                serviceRegistry.put(new ServiceInfo(svcInstanceInfo.getService()), finalInstanceInfo);
            }
            return serviceRegistry;
        } catch (Exception e) {
            S_LOGGER.error("Error while Loading JSON ServiceRegistry from Configuration. {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public boolean shouldCheckServiceMappingsUpdate() {
        return true;
    }

    // doRegister and doUnregister should not be used. These are for Zookeeper registry only
    @Override
    protected ServiceRegistrationResult doRegister(ServiceRegistrationInfo serviceRegistrationInfo) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    protected void doUnregister(ServiceRegistrationId serviceRegistrationID) {
        throw new UnsupportedOperationException("Not implemented");
    }

}
