package com.elverel.config;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.service.discovery.ServiceRegistrationId;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.discovery.ServiceRegistrationResult;
import com.elverel.service.discovery.ServiceRegistry;

import java.util.Objects;

/**
 * Passes on the service instances the administration agent wrote to the service registry info
 * file. Nothing is written: a registration finds the instance in the file that runs on this node
 * (the node of the given id, or the registering host) with the registered ports.
 */
public class PassthroughServiceRegistry extends ServiceRegistry {
    private final ServiceRegistryInfoFile m_file;
    private final String m_nodeId;

    public PassthroughServiceRegistry(ServiceRegistryInfoFile file, String nodeId) {
        m_file = Objects.requireNonNull(file, "file");
        m_nodeId = nodeId;
    }

    @Override
    protected ListMultimap<ServiceInfo, ServiceInstanceInfo> doFetch() {
        ListMultimap<ServiceInfo, ServiceInstanceInfo> result = ArrayListMultimap.create();
        ServiceRegistryFileContent content = m_file.read();
        if (content != null) {
            for (ServiceInstanceInfo instance : content.getInstances()) {
                result.put(new ServiceInfo(instance.getService()), instance);
            }
        }
        return result;
    }

    @Override
    protected ServiceRegistrationResult doRegister(ServiceRegistrationInfo registrationInfo) {
        ServiceRegistryFileContent content = m_file.read();
        String nodeHost = content == null || m_nodeId == null ? null : content.getNodeIdToHostName().get(m_nodeId);
        for (ServiceInstanceInfo instance : getAllInstances().get(new ServiceInfo(registrationInfo.getService()))) {
            boolean onThisNode = Objects.equals(instance.getHost(), registrationInfo.getHost())
                || (nodeHost != null && Objects.equals(instance.getHost(), nodeHost));
            if (onThisNode && instance.getPorts().entrySet().containsAll(registrationInfo.getPorts().entrySet())) {
                return new ServiceRegistrationResult(new ServiceRegistrationId(registrationInfo.getService(), instance.getId()));
            }
        }
        throw new IllegalStateException("No instance of " + registrationInfo.getService() + " on node " + m_nodeId
            + " in " + m_file.getPath() + " matches the registration " + registrationInfo);
    }

    /** The instances are the agent's to remove. */
    @Override
    protected void doUnregister(ServiceRegistrationId registrationId) {
    }
}
