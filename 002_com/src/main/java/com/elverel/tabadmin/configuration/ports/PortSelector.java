package com.elverel.tabadmin.configuration.ports;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * How one port of a service instance is chosen ({@link #selectPort}): the port the instance has
 * already keeps it when still free (or always, when reuse is forced); otherwise the first free one
 * of its default ports (which a configuration key may override), then the first free one of the
 * configured port range. A port that is not remappable keeps its first choice on later runs; a
 * consistent port is the same on every node.
 */
public final class PortSelector {
    private final String m_portType;
    private final boolean m_remappable;
    private final boolean m_consistent;
    private final boolean m_forcePortReuse;
    private final List<Integer> m_defaultPorts;
    private final String m_defaultPortsOverrideKey;

    private PortSelector(ConfigurablePortSelector builder) {
        m_portType = builder.m_portType;
        m_remappable = builder.m_remappable;
        m_consistent = builder.m_consistent;
        m_forcePortReuse = builder.m_forcePortReuse;
        m_defaultPorts = ImmutableList.copyOf(builder.m_defaultPorts);
        m_defaultPortsOverrideKey = builder.m_defaultPortsOverrideKey;
    }

    public static ConfigurablePortSelector builder(String portType) {
        return new ConfigurablePortSelector(portType);
    }

    public String getPortType() {
        return m_portType;
    }

    public boolean isRemappable() {
        return m_remappable;
    }

    public boolean isConsistent() {
        return m_consistent;
    }

    /** Chooses the port and registers it for the helper's service instance. */
    public int selectPort(PortSelectionHelper helper) {
        int port = choosePort(helper);
        helper.registerPort(m_portType, port);
        return port;
    }

    private int choosePort(PortSelectionHelper helper) {
        Optional<Integer> existing = helper.getExistingPort(m_portType);
        if (existing.isPresent()) {
            if (m_forcePortReuse || !m_remappable || helper.isPortAvailable(existing.get())) {
                return existing.get();
            }
        }
        if (m_consistent) {
            Optional<Integer> clusterPort = helper.getPortOnOtherNodes(m_portType);
            if (clusterPort.isPresent()) {
                return clusterPort.get();
            }
        }
        for (int port : getDefaultPorts(helper)) {
            if (helper.isPortAvailable(port)) {
                return port;
            }
        }
        return helper.findAvailablePortInRange();
    }

    private List<Integer> getDefaultPorts(PortSelectionHelper helper) {
        if (m_defaultPortsOverrideKey != null) {
            String override = helper.getConfigurationValue(m_defaultPortsOverrideKey);
            if (override != null && !override.trim().isEmpty()) {
                List<Integer> ports = new ArrayList<>();
                for (String port : Splitter.on(',').trimResults().omitEmptyStrings().split(override)) {
                    ports.add(Integer.valueOf(port));
                }
                return ports;
            }
        }
        return m_defaultPorts;
    }

    @Override
    public String toString() {
        return "PortSelector[" + m_portType + "]";
    }

    /** Builds a {@link PortSelector}; ports are remappable and not consistent unless set. */
    public static final class ConfigurablePortSelector {
        private final String m_portType;
        private boolean m_remappable = true;
        private boolean m_consistent;
        private boolean m_forcePortReuse;
        private List<Integer> m_defaultPorts = ImmutableList.of();
        private String m_defaultPortsOverrideKey;

        private ConfigurablePortSelector(String portType) {
            m_portType = Objects.requireNonNull(portType, "portType");
        }

        public ConfigurablePortSelector setIsRemappable(boolean remappable) {
            m_remappable = remappable;
            return this;
        }

        public ConfigurablePortSelector setIsConsistent(boolean consistent) {
            m_consistent = consistent;
            return this;
        }

        public ConfigurablePortSelector setForcePortReuse(boolean forcePortReuse) {
            m_forcePortReuse = forcePortReuse;
            return this;
        }

        public ConfigurablePortSelector setDefaultPorts(List<Integer> defaultPorts) {
            m_defaultPorts = Objects.requireNonNull(defaultPorts, "defaultPorts");
            return this;
        }

        public ConfigurablePortSelector setDefaultPortsOverrideKey(String key) {
            m_defaultPortsOverrideKey = key;
            return this;
        }

        public PortSelector build() {
            return new PortSelector(this);
        }
    }
}
