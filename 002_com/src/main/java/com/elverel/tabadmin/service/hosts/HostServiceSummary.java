package com.elverel.tabadmin.service.hosts;

import com.elverel.service.hosts.HostIdentifier;
import com.elverel.tabadmin.topology.Host;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The hosts of the cluster, in id order, and how many instances of each service each runs.
 */
public class HostServiceSummary {

    private final SortedMap<HostIdentifier, Host> m_hosts = new TreeMap<>();
    private final SortedMap<HostIdentifier, SortedMap<String, Integer>> m_services = new TreeMap<>();

    public void addHost(HostIdentifier id, Host host, SortedMap<String, Integer> serviceCounts) {
        m_hosts.put(id, host);
        m_services.put(id, serviceCounts);
    }

    public SortedMap<HostIdentifier, Host> getAllHosts() {
        return Collections.unmodifiableSortedMap(m_hosts);
    }

    /** Service name to number of instances on the host; empty for an unknown host. */
    public SortedMap<String, Integer> getServicesForHost(HostIdentifier id) {
        SortedMap<String, Integer> services = m_services.get(id);
        return services == null ? new TreeMap<>() : services;
    }
}
