/*
 * Chooses the ports of ZooKeeper itself in memory rather than in a shared registry. The first
 * getRegistry call builds an InMemoryServicePortsRegistry and seeds it with the ports this
 * instance had on its worker in the previous configuration, which getPreviousPorts finds by
 * matching key names. Later calls reuse that registry. getNodeAddresses maps only this node's
 * identifier to its canonical host name.
 */
package com.elverel.tabadmin.configuration.ports;

import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.InMemoryServicePortsRegistry;
import com.elverel.tabadmin.service.registry.PortDescriptor;
import com.elverel.tabadmin.service.registry.ServiceInstancePorts;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ports helper of ZooKeeper itself, which cannot keep its ports in the registry it serves: its
 * ports are chosen in memory, starting from those its previous configuration had, and its ports
 * file holds this node alone.
 */
public class ZookeeperControlAppPortsHelper extends ControlAppPortsHelper {
    /**
     * May be null, and then no previous ports are seeded.
     */
    private final IConfigurationSettings m_previousConfig;
    /**
     * Built lazily on the first getRegistry call and then kept, so every later call gets the same
     * registry.
     */
    private InMemoryServicePortsRegistry m_registry;

    public ZookeeperControlAppPortsHelper(TabServiceEnvironment tabServiceEnvironment, IConfigurationSettings previousConfig) {
        super(tabServiceEnvironment);
        m_previousConfig = previousConfig;
    }

    @Override
    protected IServicePortsRegistry getRegistry(IConfigurationSettings config) {
        // The config argument is not read here; a second call with another configuration still
        // returns the registry built the first time.
        if (m_registry == null) {
            m_registry = new InMemoryServicePortsRegistry(m_nodeInfoProvider);
            List<PortDescriptor> previousPorts = getPreviousPorts();
            // Registers nothing when no previous port was found, so the registry then starts
            // empty.
            if (!previousPorts.isEmpty()) {
                m_registry.registerServiceInstancePorts(new ServiceInstancePorts(m_nodeInfoProvider.getUniqueNodeIdentifier(),
                    m_tabServiceEnvironment.getBaseName(), m_tabServiceEnvironment.getInstanceId(), previousPorts));
            }
        }
        return m_registry;
    }

    @Override
    protected Map<String, String> getNodeAddresses(IConfigurationSettings config) {
        String address;
        try {
            // getLocalHost throws UnknownHostException when the local host name cannot be
            // resolved; "localhost" is the fallback then.
            address = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            address = "localhost";
        }
        return Collections.singletonMap(m_nodeInfoProvider.getUniqueNodeIdentifier(), address);
    }

    /** The ports of this instance in the previous configuration, on its worker then. */
    private List<PortDescriptor> getPreviousPorts() {
        List<PortDescriptor> ports = new ArrayList<>();
        // No previous configuration, or one without worker_id, gives an empty list.
        Object workerId = m_previousConfig == null ? null : m_previousConfig.get("worker_id");
        if (workerId == null) {
            return ports;
        }
        String prefix = PortConfigurationExtractor.getPortKey(m_tabServiceEnvironment.getBaseName(), "worker" + workerId,
            PortConfigurationExtractor.PRIMARY_PORT_TYPE, m_tabServiceEnvironment.getInstanceId());
        // The primary port key, minus its trailing ".port", is the prefix that every port key of
        // this instance shares.
        prefix = prefix.substring(0, prefix.length() - ".port".length());
        // Pattern.quote keeps the prefix's dots literal. With prefix P, "P.port" matches with no
        // group, and "P.admin.port" matches with group "admin".
        Pattern key = Pattern.compile("^" + Pattern.quote(prefix) + "(?:\\.(.+))?\\.port$");
        for (String name : m_previousConfig.keySet()) {
            Matcher matcher = key.matcher(name);
            if (matcher.matches()) {
                String type = matcher.group(1) == null ? PortConfigurationExtractor.PRIMARY_PORT_TYPE : matcher.group(1);
                // Values are trimmed and parsed; a non-numeric value throws NumberFormatException
                // out of getRegistry. List order follows the previous configuration's key set.
                ports.add(new PortDescriptor(type, Integer.parseInt(m_previousConfig.get(name).toString().trim())));
            }
        }
        return ports;
    }
}
