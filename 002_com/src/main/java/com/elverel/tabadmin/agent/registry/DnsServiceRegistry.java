/*
 * Builds a registry from a JSON-configured list of service instances whose hosts are resolved
 * through DNS on each fetch. The parent class parses and holds the configured instances. doFetch
 * here expands each configured instance into one instance per resolved address, so the discovery
 * data can follow DNS changes without a configuration update.
 */
package com.elverel.tabadmin.agent.registry;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.grpc.discovery.DNSHelper;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets Services Registry from a DNS entry.
 */

public class DnsServiceRegistry extends JsonServiceRegistry {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(DnsServiceRegistry.class);
    private DNSHelper m_dnsHelper = new DNSHelper();

    public DnsServiceRegistry(IConfiguration configuration, String jsonServiceRegistryKey) {
        super(configuration, jsonServiceRegistryKey);
    }


    @Override
    protected ListMultimap<ServiceInfo, ServiceInstanceInfo> doFetch() {
        final ListMultimap<ServiceInfo, ServiceInstanceInfo> resultRegistry = ArrayListMultimap.create();

        for (final ServiceInstanceInfo svcInstanceHostInfo : m_serviceRegistry.values()) {
            // DNS resolves the hostname, and might return multiple addresses
            for (final String address : m_dnsHelper.getHostAddresses(svcInstanceHostInfo.getHost())) {
                final ServiceInstanceInfo finalInstanceInfo =
                        new ServiceInstanceInfo.Builder(svcInstanceHostInfo).host(address).setNeedsStatusCheck(false).build();

                resultRegistry.put(new ServiceInfo(svcInstanceHostInfo.getService()), finalInstanceInfo);
            }
        }

        return resultRegistry;
    }

    // Always fetch, so each fetch resolves the hosts through DNS again
    @Override
    public boolean shouldAlwaysFetch() {
        return true;
    }

}
