package com.elverel.tdfs.common;

import com.elverel.service.discovery.ServiceRegistrationId;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.discovery.ServiceRegistrationResult;
import com.elverel.service.discovery.ServiceRegistry;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;

import java.util.Collections;
import java.util.Set;

/**
 * The "filestore" service as the file store nodes register themselves in the coordination
 * service: one instance per registered node, with its primary port (also its "read" port, where the
 * cluster controller's monitor polls it) and, when known, its status port. Registration is done by the nodes themselves, not through this registry.
 */
public abstract class FileStoreServiceRegistry extends ServiceRegistry {
    public static final String SERVICE_NAME = "filestore";

    private final HostLocator m_hostLocator;

    protected FileStoreServiceRegistry(HostLocator hostLocator) {
        m_hostLocator = hostLocator;
    }

    /** The status port of the node on the host, or null when it is not known. */
    protected abstract Integer getStatusPort(FileStoreHostInfo host);

    @Override
    protected Set<String> getServiceNames() {
        return Collections.singleton(SERVICE_NAME);
    }

    @Override
    protected ListMultimap<ServiceInfo, ServiceInstanceInfo> doFetch() {
        ListMultimap<ServiceInfo, ServiceInstanceInfo> instances = ArrayListMultimap.create();
        try {
            m_hostLocator.resetHostList();
            for (FileStoreHostInfo host : m_hostLocator.getHostList()) {
                ServiceInstanceInfo.Builder builder = new ServiceInstanceInfo.Builder()
                    .id(SERVICE_NAME + "_" + host.getHostName())
                    .service(SERVICE_NAME)
                    .host(host.getHostName())
                    .port(StandardPort.PRIMARY, host.getPort())
                    .port("read", host.getPort());
                Integer statusPort = getStatusPort(host);
                if (statusPort != null) {
                    builder.port(StandardPort.STATUS, statusPort);
                }
                instances.put(new ServiceInfo(SERVICE_NAME), builder.build());
            }
        } catch (Exception e) {
            throw new IllegalStateException("failed to read the file store registrations", e);
        }
        return instances;
    }

    @Override
    protected ServiceRegistrationResult doRegister(ServiceRegistrationInfo registrationInfo) {
        throw new UnsupportedOperationException("file store nodes register themselves");
    }

    @Override
    protected void doUnregister(ServiceRegistrationId registrationId) {
        throw new UnsupportedOperationException("file store nodes register themselves");
    }
}
