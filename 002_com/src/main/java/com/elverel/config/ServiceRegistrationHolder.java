package com.elverel.config;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.service.discovery.ServiceRegistrationId;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.discovery.ServiceRegistryClient;
import com.elverel.tabadmin.configuration.discovery.ControlAppRegistrationHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the registration of the running service instance: what it registered
 * ({@link #getInfo()}) and the id it is registered under ({@link #getId()}).
 * <p>
 * A holder made with a registry client registers the instance when made: with the registration
 * its control app wrote to the service's registration file, or, without one, with the service's
 * name and this host. A generic holder ({@link #createGenericHolder()}) belongs to a process that
 * registers nowhere; its id names this host and process.
 */
public class ServiceRegistrationHolder {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceRegistrationHolder.class);
    public static final String GENERIC_SERVICE = "generic";

    private final ServiceRegistryClient m_registryClient;
    private final ServiceRegistrationInfo m_info;
    private ServiceRegistrationId m_id;

    public ServiceRegistrationHolder(ServiceRegistryClient registryClient) {
        this(registryClient, readRegistration());
    }

    public ServiceRegistrationHolder(ServiceRegistryClient registryClient, ServiceRegistrationInfo info) {
        m_registryClient = registryClient;
        m_info = info;
        register();
    }

    /** A holder that registers nowhere. */
    public static ServiceRegistrationHolder createGenericHolder() {
        ServiceRegistrationInfo info = new ServiceRegistrationInfo.Builder()
            .service(GENERIC_SERVICE)
            .host(getLocalHostName())
            .build();
        return new ServiceRegistrationHolder(null, info);
    }

    public ServiceRegistrationInfo getInfo() {
        return m_info;
    }

    public synchronized ServiceRegistrationId getId() {
        return m_id;
    }

    /**
     * Registers the instance; the id is the registry's, or, where the registry takes no
     * registrations, one in the registries' numeric {@code <node ordinal>:<instance>} form that upload
     * ids and viz session ids carry: this node (0) and the first port (or this process).
     */
    public synchronized void register() {
        if (m_registryClient != null) {
            try {
                m_id = m_registryClient.register(m_info).getId();
                LOGGER.info("Registered {} as {}", m_info, m_id);
                return;
            } catch (UnsupportedOperationException | IllegalStateException e) {
                LOGGER.info("The registry takes no registration of {}: {}", m_info.getService(), e.getMessage());
            }
        }
        m_id = new ServiceRegistrationId(m_info.getService(), getLocalInstanceId(m_info));
    }

    /** Removes the registration from the registry it was made in. */
    public synchronized void unregister() {
        if (m_registryClient != null && m_id != null) {
            try {
                m_registryClient.unregister(m_id);
                LOGGER.info("Unregistered {}", m_id);
            } catch (UnsupportedOperationException | IllegalStateException e) {
                LOGGER.info("The registry takes no unregistration of {}: {}", m_id, e.getMessage());
            }
        }
    }

    private static String getLocalInstanceId(ServiceRegistrationInfo info) {
        Map<String, Integer> ports = info.getPorts();
        String suffix = ports.isEmpty()
            ? Long.toString(ProcessHandle.current().pid())
            : ports.values().iterator().next().toString();
        return "0:" + suffix;
    }

    /** The registration the control app wrote for this service, or one made of its name and this host. */
    private static ServiceRegistrationInfo readRegistration() {
        ServiceEnvironment environment;
        try {
            environment = StartupHelpers.inferServiceEnvironment();
        } catch (RuntimeException e) {
            LOGGER.warn("The service environment cannot be found; registering as a generic process", e);
            return new ServiceRegistrationInfo.Builder().service(GENERIC_SERVICE).host(getLocalHostName()).build();
        }
        ServiceRegistrationInfo info =
            ControlAppRegistrationHelper.readRegistrationFile(ControlAppRegistrationHelper.getRegistrationFile(environment));
        if (info != null) {
            return info;
        }
        LOGGER.warn("No registration file for {}; registering with this host and no ports", environment.getBaseName());
        return new ServiceRegistrationInfo.Builder()
            .service(environment.getBaseName())
            .host(getLocalHostName())
            .build();
    }

    private static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
