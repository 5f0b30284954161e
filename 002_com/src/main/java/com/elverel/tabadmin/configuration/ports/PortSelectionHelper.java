package com.elverel.tabadmin.configuration.ports;

import com.google.common.base.Splitter;
import com.elverel.service.INodeInfoProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.PortDescriptor;
import com.elverel.tabadmin.service.registry.ServiceInstancePorts;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * What choosing the ports of one service instance on this node needs: the ports the instance has
 * (in the ports registry, or in its existing settings), which ports are free (not blocked by
 * {@code ports.blocklist}, not held by another instance on this node, and not bound), the port
 * range ({@code ports.range.min} to {@code ports.range.max}), and the registration of each chosen
 * port in the registry.
 */
public class PortSelectionHelper {
    static final String PORT_RANGE_MIN = "ports.range.min";
    static final String PORT_RANGE_MAX = "ports.range.max";
    static final String PORTS_BLOCKLIST = "ports.blocklist";
    static final int DEFAULT_PORT_RANGE_MIN = 8000;
    static final int DEFAULT_PORT_RANGE_MAX = 9000;

    private final ServiceEnvironment m_serviceEnvironment;
    private final IConfigurationSettings m_workgroupConfig;
    private final IConfigurationSettings m_existingSettings;
    private final IServicePortsRegistry m_registry;
    private final INodeInfoProvider m_nodeInfoProvider;

    public PortSelectionHelper(ServiceEnvironment serviceEnvironment,
                               IConfigurationSettings workgroupConfig,
                               IConfigurationSettings existingSettings,
                               IServicePortsRegistry registry,
                               INodeInfoProvider nodeInfoProvider) {
        m_serviceEnvironment = serviceEnvironment;
        m_workgroupConfig = workgroupConfig;
        m_existingSettings = existingSettings;
        m_registry = registry;
        m_nodeInfoProvider = nodeInfoProvider;
    }

    /** The port of the type the instance has, in the registry or else in its existing settings. */
    public Optional<Integer> getExistingPort(String portType) {
        Optional<Integer> registered = getOwnPorts().stream()
            .filter(port -> port.getType().equals(portType))
            .map(PortDescriptor::getPort)
            .findFirst();
        if (registered.isPresent() || m_existingSettings == null || m_workgroupConfig.getString("worker_id") == null) {
            return registered;
        }
        String key = PortConfigurationExtractor.getPortKey(getServiceName(), "worker" + m_workgroupConfig.getString("worker_id"),
            portType, getInstanceId());
        Object value = m_existingSettings.get(key);
        return value == null ? Optional.empty() : Optional.of(Integer.valueOf(value.toString().trim()));
    }

    /** The port of the type an instance of this service has on another node. */
    public Optional<Integer> getPortOnOtherNodes(String portType) {
        String localNode = getNodeId();
        return m_registry.getServiceInstancePortsList(node -> !node.equalsIgnoreCase(localNode),
                getServiceName()::equals, IServicePortsRegistry.ANY_INSTANCE).stream()
            .flatMap(instance -> instance.getPorts().stream())
            .filter(port -> port.getType().equals(portType))
            .map(PortDescriptor::getPort)
            .findFirst();
    }

    /**
     * Whether the port may be taken: not blocked, not held by another instance or another type of
     * this instance on this node, and free to bind.
     */
    public boolean isPortAvailable(int port) {
        if (isBlocked(port)) {
            return false;
        }
        String localNode = getNodeId();
        boolean heldByOthers = m_registry.getServiceInstancePortsList(localNode::equalsIgnoreCase,
                IServicePortsRegistry.ANY_SERVICE, IServicePortsRegistry.ANY_INSTANCE).stream()
            .filter(instance -> !instance.isInstance(localNode, getServiceName(), getInstanceId()))
            .flatMap(instance -> instance.getPorts().stream())
            .anyMatch(descriptor -> descriptor.getPort() == port);
        if (heldByOthers) {
            return false;
        }
        boolean heldByOwnOtherType = getOwnPorts().stream().anyMatch(descriptor -> descriptor.getPort() == port);
        return !heldByOwnOtherType && isBindable(port);
    }

    /** The first free port of the port range. */
    public int findAvailablePortInRange() {
        int min = getInt(PORT_RANGE_MIN, DEFAULT_PORT_RANGE_MIN);
        int max = getInt(PORT_RANGE_MAX, DEFAULT_PORT_RANGE_MAX);
        for (int port = min; port <= max; port++) {
            if (isPortAvailable(port)) {
                return port;
            }
        }
        throw new IllegalStateException("No free port in the range " + min + "-" + max + " for "
            + getServiceName() + "_" + getInstanceId());
    }

    /** A value of the workgroup configuration, as text; null when it is not set. */
    public String getConfigurationValue(String key) {
        Object value = m_workgroupConfig.get(key);
        return value == null ? null : value.toString();
    }

    /** Registers the port as the instance's port of the type. */
    public void registerPort(String portType, int port) {
        List<PortDescriptor> ports = new ArrayList<>();
        for (PortDescriptor descriptor : getOwnPorts()) {
            if (!descriptor.getType().equals(portType)) {
                ports.add(descriptor);
            }
        }
        ports.add(new PortDescriptor(portType, port));
        m_registry.registerServiceInstancePorts(new ServiceInstancePorts(getNodeId(), getServiceName(), getInstanceId(), ports));
    }

    private List<PortDescriptor> getOwnPorts() {
        String localNode = getNodeId();
        return m_registry.getServiceInstancePortsList(localNode::equalsIgnoreCase, getServiceName()::equals,
                Integer.toString(getInstanceId())::equals).stream()
            .findFirst()
            .map(ServiceInstancePorts::getPorts)
            .orElse(new ArrayList<>());
    }

    private boolean isBlocked(int port) {
        String blocklist = getConfigurationValue(PORTS_BLOCKLIST);
        if (blocklist == null) {
            return false;
        }
        for (String entry : Splitter.on(',').trimResults().omitEmptyStrings().split(blocklist.replaceAll("[\\[\\]]", ""))) {
            int dash = entry.indexOf('-');
            if (dash > 0) {
                int from = Integer.parseInt(entry.substring(0, dash).trim());
                int to = Integer.parseInt(entry.substring(dash + 1).trim());
                if (port >= from && port <= to) {
                    return true;
                }
            } else if (Integer.parseInt(entry) == port) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBindable(int port) {
        try (ServerSocket socket = new ServerSocket()) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private int getInt(String key, int defaultValue) {
        String value = getConfigurationValue(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    private String getNodeId() {
        return m_nodeInfoProvider.getUniqueNodeIdentifier();
    }

    private String getServiceName() {
        return m_serviceEnvironment.getBaseName();
    }

    private int getInstanceId() {
        return m_serviceEnvironment.getInstanceId();
    }
}
