/*
 * Holds the ports of one service instance on one node, read and written as JSON with nodeId,
 * serviceName, instanceId and ports. Registries find entries with isInstance, which compares the
 * node id without case. equals compares the node id exactly and also compares the port lists in
 * order.
 */
package com.elverel.tabadmin.service.registry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * The ports of one instance of a service on one node.
 */
public final class ServiceInstancePorts {
    private final String m_nodeId;
    private final String m_serviceName;
    private final int m_instanceId;
    private final List<PortDescriptor> m_ports;

    @JsonCreator
    public ServiceInstancePorts(@JsonProperty("nodeId") String nodeId,
                                @JsonProperty("serviceName") String serviceName,
                                @JsonProperty("instanceId") int instanceId,
                                @JsonProperty("ports") List<PortDescriptor> ports) {
        m_nodeId = Objects.requireNonNull(nodeId, "nodeId");
        m_serviceName = Objects.requireNonNull(serviceName, "serviceName");
        m_instanceId = instanceId;
        // A missing ports field gives an empty list. Otherwise Guava makes an immutable copy, so
        // later changes to the caller's list do not show, getPorts cannot be modified, and a null
        // element fails here.
        m_ports = ports == null ? ImmutableList.of() : ImmutableList.copyOf(ports);
    }

    @JsonProperty("nodeId")
    public String getNodeId() {
        return m_nodeId;
    }

    @JsonProperty("serviceName")
    public String getServiceName() {
        return m_serviceName;
    }

    @JsonProperty("instanceId")
    public int getInstanceId() {
        return m_instanceId;
    }

    @JsonProperty("ports")
    public List<PortDescriptor> getPorts() {
        return m_ports;
    }

    /** The port of the given type, if the instance has one. */
    @JsonIgnore
    public Optional<PortDescriptor> getPort(String type) {
        // When several ports share a type, the first in list order is returned. Types compare with
        // case, so "jmx" does not match "JMX".
        return m_ports.stream().filter(port -> port.getType().equals(type)).findFirst();
    }

    /** Whether this is the given instance of the given service on the given node. */
    public boolean isInstance(String nodeId, String serviceName, int instanceId) {
        // Node ids NODE1 and node1 match here, though equals tells them apart.
        return m_nodeId.equalsIgnoreCase(nodeId) && m_serviceName.equals(serviceName) && m_instanceId == instanceId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ServiceInstancePorts)) {
            return false;
        }
        ServiceInstancePorts that = (ServiceInstancePorts) other;
        return m_nodeId.equals(that.m_nodeId) && m_serviceName.equals(that.m_serviceName)
            && m_instanceId == that.m_instanceId && m_ports.equals(that.m_ports);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_nodeId, m_serviceName, m_instanceId, m_ports);
    }

    @Override
    public String toString() {
        // Service svc, instance 0 and node n1 with one port give "svc_0@n1[primary=8080]".
        return m_serviceName + "_" + m_instanceId + "@" + m_nodeId + m_ports;
    }
}
