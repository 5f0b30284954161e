package com.elverel.model.workgroup.util;

import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.grpc.channels.IManagedChannelPairFactory;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.discovery.HostProcNumServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.ServiceDiscoveryFactory;

import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service discovery helper that works differently depending upon whether Columbo is enabled.
 */
@Component
public class ServiceDiscoveryHelper {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ServiceDiscoveryHelper.class);
    private final IAppConfig m_app;
    private final IManagedChannelPairFactory m_managedChannelPairFactory;
    private final ServiceDiscoveryFactory m_serviceDiscoveryFactory;

    /**
     * Constructor.
     *
     * @param app                       app config instance
     * @param managedChannelPairFactory factory for client and server channels
     * @param serviceDiscoveryFactory   factory for discovering services
     */
    @Autowired
    public ServiceDiscoveryHelper(IAppConfig app, IManagedChannelPairFactory managedChannelPairFactory, ServiceDiscoveryFactory serviceDiscoveryFactory) {
        m_app = app;
        m_managedChannelPairFactory = managedChannelPairFactory;
        m_serviceDiscoveryFactory = serviceDiscoveryFactory;
    }

    /**
     * Returns a {@link ProxyClientFactory} for a particular service running on a particular worker
     * depending on whether Columbo is enabled. If it is enabled, we will use columbo to find the host and port where the service
     * is running, otherwise the service details are read from configs.
     *
     * @param serviceName    name of the new service
     * @param workerHostName name of the worker on which the service is running
     * @param replicaNum     number of the service replica
     * @return proxy client factory
     */
    public ProxyClientFactory getProxyClientFactoryUsingHostProcNumDiscovery(String serviceName, String workerHostName, int replicaNum) {
        // Wraps the single worker in a one-element immutable set and delegates to the set
        // overload, so both overloads behave the same.
        return getProxyClientFactoryUsingHostProcNumDiscovery(serviceName, ImmutableSet.of(workerHostName), replicaNum);
    }

    /**
     * Returns a {@link ProxyClientFactory} for a particular service running on a particular set of workers
     * depending on whether Columbo is enabled. If it is enabled, we will use columbo to find the host and port where the service
     * is running, otherwise the service details are read from configs.
     *
     * @param serviceName     name of the new service
     * @param workerHostNames names of the workers on which the service is running
     * @param replicaNum      number of the service replica
     * @return proxy client factory
     */
    public ProxyClientFactory getProxyClientFactoryUsingHostProcNumDiscovery(String serviceName, Set<String> workerHostNames, int replicaNum) {
        // With Columbo off, serviceName, workerHostNames and replicaNum are not used; discovery
        // comes from the factory's default discovery.
        if (!m_app.getBool("features.Columbo")) {
            S_LOGGER.debug("Columbo is disabled, read FlowOrchestration service details from configs.");
            // Both branches hand all app properties to the proxy client factory.
            return new ProxyClientFactory(new ChannelCache(m_managedChannelPairFactory, m_serviceDiscoveryFactory.getIServiceDiscovery()), m_app.getAllProperties());
        }

        // The Columbo endpoint is always the local worker's. worker_id picks the keys, e.g.
        // worker_id 2 reads worker2.host and worker2.tabadminagent.columbo.port.
        int localWorkerId = m_app.getInt("worker_id");
        String columboHost = m_app.getString(String.format("worker%d.host", localWorkerId));
        int columboPort = m_app.getInt(String.format("worker%d.tabadminagent.columbo.port", localWorkerId));
        // Every call builds a new discovery and channel cache; nothing here is shared between
        // calls.
        IServiceDiscovery serviceDiscovery = new HostProcNumServiceDiscovery(serviceName, workerHostNames, replicaNum, m_managedChannelPairFactory, columboHost, columboPort, Optional.empty());
        return new ProxyClientFactory(new ChannelCache(m_managedChannelPairFactory, serviceDiscovery), m_app.getAllProperties());
    }
}
