package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfoProvider;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the secure ZK client connection string to the pendingConfig. Also returns the updated ZNode connection object
 * based on the changes in the pending config.
 *
 */
public class SetSecureZKConnectionsInPendingConfigOperation extends Operation<ZooKeeperConnection>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SetSecureZKConnectionsInPendingConfigOperation.class);

    // Service-scoped key for the tabadminagent's own instance of coordinationservice.hosts, which is updated separately.
    private static final String AGENT_CONNECTION_STRING_PROP = "coordinationservice.hosts"
            + String.format("?service_name=%s", ServiceConfiguration.TABADMINAGENT.getServiceName());

    private final ServerApiFactory m_serverApiFactory;
    private final AsyncJobRunner m_asyncJobRunner;
    private final ObjectMapper m_objectMapper;

    public SetSecureZKConnectionsInPendingConfigOperation(final InstallerConfiguration config,
                                                          ServerApiFactory serverApiFactory,
                                                          AsyncJobRunner asyncJobRunner,
                                                          ObjectMapper objectMapper)
    {
        super(config);
        m_serverApiFactory = serverApiFactory;
        m_beforePerformMessageKey = "upgrader.zk_security";
        m_performFailedMessageKey = "upgrader.zk_config_failed";
        m_asyncJobRunner = asyncJobRunner;
        m_objectMapper = objectMapper;
    }

    @Override
    public void perform()
    {
        ServerApi serverApi = m_serverApiFactory.getClient();

        // Order matters here. The agent-scoped key gets the secure string through a reconfigure
        // job first. The pending-config write that follows sets the global key and puts null for
        // that same agent-scoped key.
        String secureConnectionString = generateSecureConnectionString(serverApi);
        applySecureConnectionStringForTabadminagentOnly(serverApi, secureConnectionString);

        setSecureConnectionStringInPendingConfigForAllServices(serverApi, secureConnectionString);
        // This must run after the pending write, so that the rebuilt connection reflects the
        // secure string.
        m_result = getUpdatedZookeeperConnectionFromPendingConfig(serverApi);
    }

    /**
     *
     * @return A string containing the secure connection string for zookeeper. Each member will be designated by their
     * secure port number as opposed to their client port. For example, for a 3 zookeeper cluster: if all of the zookeeper
     * instances exist at port 20001, and the secure port of those instances is 21001 then you may expect to see:
     * "zk1:21001,zk2:21001,zk3:21001"
     */
    private String generateSecureConnectionString(ServerApi serverApi)
    {
        Map<String, Object> serverConfig = serverApi.getRequestedConfiguration().getConfigKeys();
        PortConfigurationExtractor portExtractor = new PortConfigurationExtractor(serverConfig);

        // Throws a NullPointerException if coordinationservice.hosts is absent from the requested
        // configuration.
        String oldConnectionString = serverConfig.get("coordinationservice.hosts").toString();

        int ensembleId = 0; // default to 0 when no ensemble ID is set
        try
        {
            // A missing key (NullPointerException) or a non-numeric value (NumberFormatException)
            // is swallowed, and the ensemble id stays 0.
            ensembleId = Integer.parseInt(serverConfig.get("coordinationservice.production.ensemble_id").toString());
        }
        catch(Exception e)
        {
            // ignore
        }

        List<String> zookeeperHostnames = new ArrayList<>();
        //strip ports from connection string
        for (String hostPort : oldConnectionString.split(","))
        {
            // The host is everything before the first colon, e.g. "zk1:2181" gives "zk1". An entry
            // without a port is kept whole.
            String hostname = hostPort.split(":")[0];
            zookeeperHostnames.add(hostname);
        }

        List<String> hostnamesWithSecurePort = new ArrayList<>();
        for (String hostname : zookeeperHostnames)
        {
            // Each ZooKeeper host is matched against worker.hosts to find its worker id. That id
            // and the ensemble id select the secure_client port. worker.hosts must be present, or
            // this throws.
            String workerId = PortConfigurationExtractor.getWorkerN(hostname, serverConfig.get("worker.hosts").toString());
            int secureClientPort = portExtractor.getPortForServiceInstance(ServiceConfiguration.ZOOKEEPER.getServiceName(),
                    workerId, "secure_client", ensembleId);
            hostnamesWithSecurePort.add(String.format("%s:%d", hostname, secureClientPort));
        }
        // Hosts keep the order they had in the old connection string.
        return String.join(",", hostnamesWithSecurePort);
    }

    /**
     * Sets the secure connection string only for the tabadminagent's instance of coordinationservice.hosts,
     * through a reconfigure job. Other services get it through the pending config
     * (``setSecureConnectionStringInPendingConfigForAllServices``).
     */
    private void applySecureConnectionStringForTabadminagentOnly(ServerApi serverApi, String secureConnectionString)
    {
        final Map<String,Object> configDelta = ImmutableMap.of(
                AGENT_CONNECTION_STRING_PROP, secureConnectionString);
        applyConfigurationViaReconfigureJob(m_asyncJobRunner, m_objectMapper, serverApi, configDelta);
    }

    /**
     * This will put the desired "secured" ZK connection string in the pending config.
     * @see {@link ZooKeeperConnectionInfoProvider#getConnectionInfo}
     */
    private void setSecureConnectionStringInPendingConfigForAllServices(ServerApi serverApi, String secureConnectionString)
    {
        // This is a HashMap because the delta carries null values, which Guava's ImmutableMap
        // rejects.
        Map<String, Object> configDelta = new HashMap<>();
        configDelta.put("coordinationservice.hosts", secureConnectionString);
        configDelta.put(AGENT_CONNECTION_STRING_PROP, null);
        LOGGER.info("Updating coordinationservice.hosts to {}", secureConnectionString);
        configDelta.put("zookeeper.server.require_secure_client_connections", null);
        serverApi.setPendingConfiguration(configDelta, true);
    }

    /**
     * Rebuild the connection info using the pending configuration.
     * @see {@link ZooKeeperConnectionInfoProvider#getConnectionInfo}
     */
    private ZooKeeperConnection getUpdatedZookeeperConnectionFromPendingConfig(ServerApi serverApi)
    {
        // This reads the "pending" configuration, not the requested one, so the values written
        // just before are visible.
        IConfiguration pendingConfigWithSecureChanges = new IConfigurationSettingsAdapter(
                ConfigurationSettingsImpl.newConfigurationSettings(serverApi.getConfiguration("pending")));
        ZooKeeperConnectionInfoProvider connectionInfoProvider = new ZooKeeperConnectionInfoProvider(pendingConfigWithSecureChanges);
        return new ZooKeeperConnection(connectionInfoProvider.getConnectionInfo());
    }
}
