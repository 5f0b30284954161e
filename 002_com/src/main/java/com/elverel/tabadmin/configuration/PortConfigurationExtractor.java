package com.elverel.tabadmin.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the ports of service instances from a port configuration (the ports file merged into the
 * workgroup configuration). The port of type {@code t} of instance {@code i} of service {@code s}
 * on node {@code workerN} is the value of {@code workerN.s.t.port}, for instance 0, or of
 * {@code workerN.s_i.t.port}; the primary port leaves the type out ({@code workerN.s.port}).
 * Without a node the local node is meant, {@code "worker" + worker_id}. A port that is not
 * configured raises {@link PortConfigurationMissingException}.
 */
public class PortConfigurationExtractor {
    public static final String PRIMARY_PORT_TYPE = "primary";
    private static final int MAX_INSTANCES = 1000;

    private final Map<?, ?> m_config;

    public PortConfigurationExtractor(Map<?, ?> config) {
        m_config = config;
    }

    /** The key of the port of the given type ("primary" or null for the primary port). */
    public static String getPortKey(String service, String nodeId, String portType, int instanceId) {
        StringBuilder key = new StringBuilder(nodeId).append('.').append(service);
        if (instanceId != 0) {
            key.append('_').append(instanceId);
        }
        if (portType != null && !PRIMARY_PORT_TYPE.equals(portType)) {
            key.append('.').append(portType);
        }
        return key.append(".port").toString();
    }

    /**
     * The node name of the host in the comma separated list of worker hosts: "worker" and the
     * host's position in the list. Host names compare without case; a host not named in the list is
     * the first one of the list that has its address (the node's machine name beside the address
     * its host record names). Before the cluster has a topology (no worker hosts, as at the first
     * node's install), the only node is worker0.
     */
    public static String getWorkerN(String host, String workerHosts) {
        if (workerHosts == null) {
            return "worker0";
        }
        String[] hosts = workerHosts.split(",");
        for (int i = 0; i < hosts.length; i++) {
            if (hosts[i].trim().toLowerCase(Locale.ROOT).equals(host.trim().toLowerCase(Locale.ROOT))) {
                return "worker" + i;
            }
        }
        for (int i = 0; i < hosts.length; i++) {
            try {
                if (java.net.InetAddress.getByName(hosts[i].trim()).equals(java.net.InetAddress.getByName(host.trim()))) {
                    return "worker" + i;
                }
            } catch (java.net.UnknownHostException e) {
                // A name that does not resolve names no host of the list.
            }
        }
        throw new IllegalArgumentException("Host " + host + " is not one of the worker hosts " + workerHosts);
    }

    /** The node name of this node, from the configured worker_id. */
    public String getLocalWorkerN() {
        Object workerId = m_config.get("worker_id");
        if (workerId == null) {
            throw new IllegalStateException("worker_id is not configured");
        }
        return "worker" + workerId.toString().trim();
    }

    public int getPortForServiceInstance(String service, String nodeId, String portType, int instanceId) {
        String key = getPortKey(service, nodeId, portType, instanceId);
        Integer port = findPort(key);
        if (port == null) {
            throw new PortConfigurationMissingException("No port is configured for " + key);
        }
        return port;
    }

    public int getPortForServiceInstance(String service, String nodeId, String portType) {
        return getPortForServiceInstance(service, nodeId, portType, 0);
    }

    public int getPortForServiceInstance(String service, String portType, int instanceId) {
        return getPortForServiceInstance(service, getLocalWorkerN(), portType, instanceId);
    }

    public int getPortForServiceInstance(String service, String portType) {
        return getPortForServiceInstance(service, getLocalWorkerN(), portType, 0);
    }

    public int getPrimaryPortForServiceInstance(String service, String nodeId, int instanceId) {
        return getPortForServiceInstance(service, nodeId, PRIMARY_PORT_TYPE, instanceId);
    }

    public int getPrimaryPortForServiceInstance(String service, int instanceId) {
        return getPrimaryPortForServiceInstance(service, getLocalWorkerN(), instanceId);
    }

    public int getPrimaryPortForServiceInstance(String service) {
        return getPrimaryPortForServiceInstance(service, 0);
    }

    /** The primary port of instance 0 of the service on the given node. */
    public int getPrimaryPortForServiceInstance(String service, String nodeId) {
        return getPrimaryPortForServiceInstance(service, nodeId, 0);
    }

    /** Whether instance 0 of the service has a primary port on the given node. */
    public boolean serviceHasPortConfiguredOnNode(String service, String nodeId) {
        return findPort(getPortKey(service, nodeId, PRIMARY_PORT_TYPE, 0)) != null;
    }

    /** The primary ports of the instances of the service on this node, by instance id from 0. */
    public List<Integer> getPrimaryPortsForService(String service) {
        String nodeId = getLocalWorkerN();
        List<Integer> ports = new ArrayList<>();
        for (int instanceId = 0; instanceId < MAX_INSTANCES; instanceId++) {
            Integer port = findPort(getPortKey(service, nodeId, PRIMARY_PORT_TYPE, instanceId));
            if (port == null) {
                break;
            }
            ports.add(port);
        }
        return ports;
    }

    private Integer findPort(String key) {
        Object value = m_config.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.valueOf(value.toString().trim());
    }
}
