/*
 * Fills in the controller's host name and port in the installer configuration from the ZooKeeper
 * service-ports registry and the server node store, unless a controller host is already
 * configured. It reads the registered instances of the controller service and takes the first one.
 * From that instance it picks the port descriptor of type primary and maps the instance's node id
 * to a host whose canonical address becomes server.host. Each miss is logged and returns before
 * any property is set, and exceptions are logged rather than thrown.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.PortDescriptor;
import com.elverel.tabadmin.service.registry.ServiceInstancePorts;
import com.elverel.tabadmin.service.registry.ZooKeeperServicePortsRegistry;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.Host;

import java.net.InetAddress;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation that attempts to determine the correct controller host name and port to use.
 * If nothing can be determined, the default host name and port are kept.
 */
public class GetControllerHostOperation extends Operation<Void> {
    private static Logger s_logger = LoggerFactory.getLogger(GetControllerHostOperation.class);
    /**
     * Port descriptor type that marks the port to use.
     */
    public static final String PRIMARY_TYPE = "primary";
    /**
     * Compared case-insensitively with the canonical address to decide when to substitute this
     * machine's host name.
     */
    public static final String LOCALHOST = "localhost";
    private ServerNodeStore m_nodeStore;
    private InstallerConfiguration m_configuration;
    private ZooKeeperConnection m_zkConnection;
    private TabadminZNodeLayout m_zNodeLayout;
    private ObjectMapper m_mapper;

    public GetControllerHostOperation(InstallerConfiguration configuration,
                                      ServerNodeStore nodeStore,
                                      ZooKeeperConnection zkConnection,
                                      TabadminZNodeLayout zNodeLayout,
                                      ObjectMapper mapper) {
        super(configuration);
        m_nodeStore = nodeStore;
        m_configuration = configuration;
        m_zkConnection = zkConnection;
        m_zNodeLayout = zNodeLayout;
        m_mapper = mapper;
    }

    @Override
    public void perform() {
        String serviceName = ServiceConfiguration.TABADMINCONTROLLER.getServiceName();

        // A controller host already set in the configuration takes precedence.
        if (!Strings.isNullOrEmpty(m_configuration.getControllerHost())) {
            s_logger.info("Using controller host from configuration: '"
                          + m_configuration.getControllerHost()
                          + "'.");
            return;
        }

        // Created outside the try so that the finally block can stop it, including when
        // startAndWaitForConnection throws.
        ZooKeeperServicePortsRegistry registry =
                new ZooKeeperServicePortsRegistry(m_zkConnection, m_zNodeLayout, m_mapper);

        try {
            registry.startAndWaitForConnection();
            // Matches the controller service on any node and any instance; the result may hold
            // several instances, but only the first is used below.
            List<ServiceInstancePorts> serviceInstancePorts =
                    registry.getServiceInstancePortsList(
                        IServicePortsRegistry.ANY_NODE,
                        service -> service.equals(serviceName),
                        IServicePortsRegistry.ANY_INSTANCE);

            // No port information is registered for the controller.
            if (serviceInstancePorts.isEmpty()) {
                s_logger.info("Did not find port information for " + serviceName
                              + ".  Using default host name and port for controller.");
                return;
            }

            ServiceInstancePorts serviceInstancePort = serviceInstancePorts.get(0);
            // Takes the first descriptor whose type equals primary; other ports are ignored, and a
            // null result is handled below.
            PortDescriptor portDescriptor = serviceInstancePort.getPorts().stream()
                    .filter(pd -> pd.getType().equals(PRIMARY_TYPE))
                    .findFirst()
                    .orElse(null);

            if (null == portDescriptor) {
                s_logger.info("Did not find primary port for " + serviceName
                              + ".  Using default host name and port for controller.");
                return;
            }

            int port = portDescriptor.getPort();

            // We need the host name, but we don't have the host id.  The node id controller is on
            // is in the previous results.  Get the host information from the node id.
            Optional<Host> host =
                    m_nodeStore.getHostForNodeId(serviceInstancePort.getNodeId());

            if (!host.isPresent()) {
                s_logger.info("Did not find host information for " + serviceName
                              + ".  Using default host name and port for controller.");
                return;
            }

            String hostName = host.get().getCanonicalAddress();

            // A canonical address of localhost is replaced with the local host name.
            if (hostName.equalsIgnoreCase(LOCALHOST)) {
                // A canonical address such as LocalHost matches here and becomes this machine's
                // name; getLocalHost can throw, and the catch below logs that.
                hostName = InetAddress.getLocalHost().getHostName();
            }

            // Both properties are set only after every lookup succeeded; the port is stored as a
            // decimal string, so 8850 becomes "8850".
            m_configuration.putProperty("server.host", hostName);
            m_configuration.putProperty("tabadmincontroller.port", Integer.toString(port));
        } catch (Exception ex) {
            // Exceptions are logged and swallowed, so the installer continues with the default
            // host and port.
            s_logger.error("Error trying to determine controller host name and port."
                           + "  Using default host name and port for controller.", ex);
        } finally {
            // Stops the registry whether the lookup succeeded, returned early or failed.
            registry.stop();
        }
    }
}
