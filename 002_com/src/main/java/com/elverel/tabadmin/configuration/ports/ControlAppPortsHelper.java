/*
 * Chooses a service instance's ports through a ZooKeeper-backed ports registry and writes the
 * registry's ports for all nodes to a ports file on disk. The registry and the node store are each
 * connected lazily, from the configuration, on first use. They are then reused until close.
 * selectPorts seeds its helper with the ports in the existing ports file, so an instance whose
 * registry entry is gone can still take back its earlier ports. Calling selectPorts before
 * writePortsFile makes the written file include the newly registered ports.
 */
package com.elverel.tabadmin.configuration.ports;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.service.INodeInfoProvider;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfoProvider;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.configuration.builder.AppConfigurationBuilder;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.ZooKeeperServicePortsRegistry;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooses, records and writes the ports of a control app's service instance: the ports are chosen
 * ({@link #selectPorts}) into the cluster's ports registry in ZooKeeper, which the configuration
 * names, and the registry's ports of all nodes are written as the service's ports file
 * ({@link #writePortsFile}). Closing disconnects from ZooKeeper.
 */
public class ControlAppPortsHelper implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ControlAppPortsHelper.class);

    protected final TabServiceEnvironment m_tabServiceEnvironment;
    protected final INodeInfoProvider m_nodeInfoProvider;
    /**
     * Set only by getRegistry after a successful connect; null until then and after close.
     */
    private ZooKeeperServicePortsRegistry m_registry;
    /**
     * Set only by getNodeAddresses after a successful connect; null until then and after close.
     */
    private ServerNodeStore m_serverNodeStore;

    public ControlAppPortsHelper(TabServiceEnvironment tabServiceEnvironment) {
        m_tabServiceEnvironment = tabServiceEnvironment;
        // Supplies the node id under which this instance's ports are registered and looked up.
        m_nodeInfoProvider = new NodeInfoProvider(tabServiceEnvironment);
    }

    /**
     * Chooses each port of the service instance, keeping those it has where they still fit, and
     * records them in the ports registry.
     */
    public void selectPorts(List<PortSelector> portSelectors, IConfigurationSettings config,
                            IConfigurationSettings bootstrapConfig, AppConfigurationBuilder appConfigurationBuilder)
            throws TimeoutException {
        IServicePortsRegistry registry = getRegistry(config);
        // The ports file is read before any selector runs, so the ports it holds are those of the
        // last write, not of this run.
        PortSelectionHelper helper = new PortSelectionHelper(m_tabServiceEnvironment, config,
            readExistingPorts(bootstrapConfig), registry, m_nodeInfoProvider);
        // Selectors run in list order, and each registers its port before the next chooses. A
        // later selector therefore sees earlier ports of this instance as taken and will not pick
        // the same number.
        for (PortSelector selector : portSelectors) {
            int port = selector.selectPort(helper);
            LOGGER.info("Selected {} port {} for {}", selector.getPortType(), port, m_tabServiceEnvironment.getIdentity());
        }
    }

    /** Writes the ports of the cluster's nodes to the ports file the bootstrap configuration names. */
    public void writePortsFile(IConfigurationSettings config, IConfigurationSettings bootstrapConfig) throws TimeoutException {
        // The address map supplies the node ids that are numbered into worker names; the addresses
        // themselves are not used in the keys.
        IConfigurationSettings portConfig = new PortConfigurationResolver(getRegistry(config), getNodeAddresses(config),
            m_nodeInfoProvider).getPortConfiguration();
        writePortConfiguration(portConfig, bootstrapConfig);
    }

    /** Removes the service instance's ports from the ports registry. */
    public void unregisterPorts(IConfigurationSettings config) throws TimeoutException {
        // Uses the same node id, base name and instance id that PortSelectionHelper registers
        // under, so it removes exactly this instance's entry.
        getRegistry(config).unregisterServiceInstancePorts(m_nodeInfoProvider.getUniqueNodeIdentifier(),
            m_tabServiceEnvironment.getBaseName(), m_tabServiceEnvironment.getInstanceId());
    }

    /** The port of the type of an instance of a service on this node, as the configuration has it. */
    public int getPort(IConfigurationSettings settings, String serviceName, int instanceId, String portType) {
        // Reads only the given settings; no ZooKeeper connection is made.
        return new PortConfigurationExtractor(settings).getPortForServiceInstance(serviceName, portType, instanceId);
    }

    @Override
    public void close() {
        // Each resource is released and nulled, so calling close twice is harmless, and a later
        // getRegistry call reconnects.
        if (m_registry != null) {
            m_registry.stop();
            m_registry = null;
        }
        if (m_serverNodeStore != null) {
            m_serverNodeStore.close();
            m_serverNodeStore = null;
        }
    }

    /** The ports registry the ports are chosen into; the cluster's in ZooKeeper. */
    protected IServicePortsRegistry getRegistry(IConfigurationSettings config) throws TimeoutException {
        if (m_registry == null) {
            // getConnection builds a new connection on each call, so the registry and the node
            // store hold separate connections.
            ZooKeeperServicePortsRegistry registry = new ZooKeeperServicePortsRegistry(getConnection(config),
                getLayout(config), new ObjectMapper());
            try {
                registry.startAndWaitForConnection();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops the half-started registry before reporting
                // the failure as a timeout.
                Thread.currentThread().interrupt();
                registry.stop();
                throw new TimeoutException("Interrupted while connecting to ZooKeeper");
            } catch (IllegalStateException e) {
                registry.stop();
                // A failed connect is reported as a TimeoutException, with the original exception
                // kept as its cause.
                throw (TimeoutException) new TimeoutException(e.getMessage()).initCause(e);
            }
            // Stored only after connecting, so a failed attempt leaves the field null and the next
            // call tries again.
            m_registry = registry;
        }
        return m_registry;
    }

    /** The canonical address of each of the cluster's nodes, by node id. */
    protected Map<String, String> getNodeAddresses(IConfigurationSettings config) throws TimeoutException {
        if (m_serverNodeStore == null) {
            ServerNodeStore store = new ServerNodeStore(getConnection(config), getLayout(config), new ObjectMapper());
            try {
                // Unlike getRegistry, an interrupt is not caught here.
                store.startAndWaitForConnection();
            } catch (IllegalStateException e) {
                store.close();
                throw (TimeoutException) new TimeoutException(e.getMessage()).initCause(e);
            }
            m_serverNodeStore = store;
        }
        // Unchecked exceptions pass through unchanged; any checked exception from reading the
        // nodes is wrapped in an IllegalStateException.
        try {
            Map<String, String> addresses = new LinkedHashMap<>();
            for (Map.Entry<String, Host> node : m_serverNodeStore.getServerNodes().entrySet()) {
                addresses.put(node.getKey(), node.getValue().getCanonicalAddress());
            }
            return addresses;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the cluster's nodes", e);
        }
    }

    /** The ports the service instance had, from the last ports file written. */
    protected IConfigurationSettings readExistingPorts(IConfigurationSettings bootstrapConfig) {
        Path portsFile = getPortsFile(bootstrapConfig);
        try {
            // A missing file gives empty settings, so every port is chosen afresh. An unreadable
            // file is treated the same way after a warning.
            return Files.exists(portsFile)
                ? ConfigurationSettingsImpl.newConfigurationSettingsFromFile(portsFile)
                : ConfigurationSettingsImpl.newConfigurationSettings();
        } catch (Exception e) {
            LOGGER.warn("Cannot read the ports file {}; choosing ports afresh", portsFile, e);
            return ConfigurationSettingsImpl.newConfigurationSettings();
        }
    }

    protected void writePortConfiguration(IConfigurationSettings portConfig, IConfigurationSettings bootstrapConfig) {
        Path portsFile = getPortsFile(bootstrapConfig);
        try {
            // Creates the file's directory first, so the first write on a fresh node does not
            // fail.
            Files.createDirectories(portsFile.getParent());
            portConfig.writeToFile(portsFile);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write the ports file " + portsFile, e);
        }
        // The count is the number of port keys written, one for each registered port on a known
        // node.
        LOGGER.info("Wrote {} ports to {}", portConfig.size(), portsFile);
    }

    protected Path getPortsFile(IConfigurationSettings bootstrapConfig) {
        // An explicit path in the bootstrap configuration wins; otherwise the default file name is
        // resolved in the service's config directory.
        String portsFile = bootstrapConfig.getString(BootstrapConfigurationBuilder.PORTS_FILE_KEY);
        return portsFile != null
            ? Paths.get(portsFile)
            : m_tabServiceEnvironment.getConfigDir().resolve(BootstrapConfigurationBuilder.PORTS_FILE_NAME);
    }

    private static ZooKeeperConnection getConnection(IConfigurationSettings config) {
        // Connection details come from the configuration, adapted to the IConfiguration interface
        // the ZooKeeper classes read.
        return new ZooKeeperConnection(new ZooKeeperConnectionInfoProvider(new IConfigurationSettingsAdapter(config)).getConnectionInfo());
    }

    private TabadminZNodeLayout getLayout(IConfigurationSettings config) {
        IConfiguration configuration = new IConfigurationSettingsAdapter(config);
        return new TabadminZNodeLayout(configuration, m_nodeInfoProvider);
    }
}
