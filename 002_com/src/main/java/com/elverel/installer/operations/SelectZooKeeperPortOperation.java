/*
 * Chooses the ZooKeeper ports for this node and records what later steps need in order to reach
 * it. perform builds three configuration layers for the appzookeeper service environment:
 * bootstrap, a workgroup layer built on top of bootstrap, and the existing overrides file,
 * decrypted with a provider taken from the workgroup layer. It hands these, with the ports
 * registry and node info, to one PortSelectionHelper, through which the client, peer, leader,
 * optional secure client and JMX ports are selected. It then stores a host:port connection string
 * in the cluster configuration, writes the resolved port configuration to the ports file named in
 * bootstrap, and creates an initialzk.yml marker beside it.
 */
package com.elverel.installer.operations;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.net.HostAndPort;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.installer.Operation;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.builder.AppConfigurationBuilder;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;
import com.elverel.tabadmin.configuration.ports.PortConfigurationResolver;
import com.elverel.tabadmin.configuration.ports.PortSelectionHelper;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.configuration.ports.PortUtils;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;

import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectZooKeeperPortOperation extends Operation<Void>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectZooKeeperPortOperation.class);

    /**
     * Service environments keyed by name; perform reads only the "appzookeeper" entry.
     */
    private final Map<String, ServiceEnvironment> m_services;
    private final UserSettingsManager m_userSettingsManager;
    /**
     * Both providers are held as suppliers, so the node info and registry are fetched when perform
     * runs rather than at construction; each is fetched again at every use in perform.
     */
    private final Supplier<NodeInfoProvider> m_nodeInfoProvider;
    private final Supplier<IServicePortsRegistry> m_servicePortsRegistry;

    public SelectZooKeeperPortOperation(final InstallerConfiguration config,
        final UserSettingsManager userSettingsManager,
        final Supplier<NodeInfoProvider> nodeInfoProviderSupplier,
        final Map<String, ServiceEnvironment> services,
        final Supplier<IServicePortsRegistry> servicePortsRegistrySupplier)
    {
        super(config);
        m_services = Preconditions.checkNotNull(services, "services must not be null");
        m_userSettingsManager = Preconditions.checkNotNull(userSettingsManager, "userSettingsManager must not be null");
        m_nodeInfoProvider = Preconditions.checkNotNull(nodeInfoProviderSupplier, "nodeInfoProviderSupplier must not be null");
        m_servicePortsRegistry = Preconditions.checkNotNull(servicePortsRegistrySupplier, "servicePortsRegistrySupplier must not be null");
    }

    @Override
    public void perform()
    {
        try
        {
            ServiceEnvironment serviceEnvironment = m_services.get("appzookeeper");

            AppConfigurationBuilder appConfigurationBuilder = new AppConfigurationBuilder(serviceEnvironment);

            TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
            IConfigurationSettings bootstrapConfig = new BootstrapConfigurationBuilder(tabServiceEnvironment).build();
            // The workgroup layer is built from the bootstrap layer, so bootstrap must be built
            // first; the workgroup layer in turn supplies the crypto provider for reading the
            // overrides file below.
            IConfigurationSettings workgroupConfiguration = appConfigurationBuilder.buildConfigurations(bootstrapConfig);

            Path serviceOverridesFile = tabServiceEnvironment.getDefaultConfigOverridesFile();
            IConfigurationSettings existingSettings = ConfigurationSettingsImpl.newConfigurationSettingsFromFile(
                    serviceOverridesFile,
                    CryptoProviderFactory.constructConfigurationCryptoProviderFromWorkgroupConfigSettings(workgroupConfiguration));

            // The helper sees defaults, existing overrides and the registry together, and every
            // selector below runs against this single instance.
            PortSelectionHelper portSelectionHelper = new PortSelectionHelper(
                    serviceEnvironment,
                    workgroupConfiguration,
                    existingSettings,
                    m_servicePortsRegistry.get(),
                    m_nodeInfoProvider.get());

            LOGGER.debug("Dynamically selecting ZooKeeper ports");

            // Each selector is marked not remappable; the three base ports are selected in the
            // order client, peer, leader.
            PortSelector clientPortSelector = PortSelector.builder("client").setIsRemappable(false).build();

            int clientPort = clientPortSelector.selectPort(portSelectionHelper);

            PortSelector peerPortSelector = PortSelector.builder("peer").setIsRemappable(false).build();

            int peerPort = peerPortSelector.selectPort(portSelectionHelper);

            PortSelector leaderPortSelector = PortSelector.builder("leader").setIsRemappable(false).build();

            int leaderPort = leaderPortSelector.selectPort(portSelectionHelper);

            // With ZooKeeper mTLS enabled, also select a secure client port and use it for the connection string
            int clientPortForConnStr;
            // When features.ZkMTLS is true, the connection string points at the secure client port
            // instead of the plain one. For example, a client port of 12000 and a secure client
            // port of 12001 produce host:12001, while with the flag false the result would be
            // host:12000.
            if (workgroupConfiguration.getBoolean("features.ZkMTLS"))
            {
                PortSelector secureClientPortSelector = PortSelector.builder("secure_client")
                        .setIsRemappable(false)
                        .build();

                int secureClientPort = secureClientPortSelector.selectPort(portSelectionHelper);

                clientPortForConnStr = secureClientPort;
                LOGGER.info("Selected client, secure (default) client, peer, and leader ports {}, {}, {}, and {}.",
                        clientPort, secureClientPort, peerPort, leaderPort);
            }
            else
            {
                clientPortForConnStr = clientPort;
                LOGGER.info("Selected client, peer, and leader ports {}, {}, and {}.",
                        clientPort, peerPort, leaderPort);
            }

            // JMX ports are selected through the same helper, but their values are only logged and
            // not kept here.
            for (PortSelector portSelector : PortUtils.getJmxPortSelectors(workgroupConfiguration))
            {
                int port = portSelector.selectPort(portSelectionHelper);
                LOGGER.info("Selected {} port {}", portSelector.getPortType(), port);
            }

            String dnsName = InetAddress.getLocalHost().getHostName();
            // HostAndPort joins the local host name and the chosen port; for example, "node1" and
            // 12000 become "node1:12000".
            String connectionStr = HostAndPort.fromParts(dnsName, clientPortForConnStr).toString();
            m_userSettingsManager.addStringConfigToClusterConfiguration(
                    "coordinationservice.hosts",
                    connectionStr);
            LOGGER.debug("Wrote ZooKeeper connection string {} to user settings", connectionStr);

            // Write ports.yml to the path configured in the bootstrap configuration
            Map<String, String> nodeIdAddressMap = ImmutableMap.of(
                    m_nodeInfoProvider.get().getUniqueNodeIdentifier(),
                    new NetworkAddressProvider().getLocalMachineAddress());

            // The resolver gets a one-entry map from this node's unique identifier to its local
            // address. It is built only after every selector above has run against the helper
            // holding the same registry.
            PortConfigurationResolver portConfigurationResolver = new PortConfigurationResolver(
                    m_servicePortsRegistry.get(),
                    nodeIdAddressMap,
                    m_nodeInfoProvider.get());
            IConfigurationSettings portConfig = portConfigurationResolver.getPortConfiguration();

            String portFilePath = bootstrapConfig.getString("config.ports.file");
            Path portsFilePath = Paths.get(portFilePath);
            // The no-op crypto provider means the ports file is written without encryption.
            portConfig.writeToFile(Paths.get(portFilePath), CryptoProviderFactory.getNoOpCryptoProvider());
            LOGGER.debug("Wrote ports.yml to ZooKeeper service environment");

            // Write the initialzk.yml marker file next to ports.yml
            Path initialZKMarkerPath = portsFilePath.getParent().resolve("initialzk.yml");
            // createNewFile makes an empty marker file only if none exists, leaving any existing
            // one untouched.
            initialZKMarkerPath.toFile().createNewFile();
        } catch (Exception ex)
        {
            // Unchecked exceptions pass through unchanged. Checked ones, such as an
            // UnknownHostException from getLocalHost or an IOException from createNewFile, are
            // wrapped in a RuntimeException.
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }
    }
}
