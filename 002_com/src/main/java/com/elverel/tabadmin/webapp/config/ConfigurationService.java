package com.elverel.tabadmin.webapp.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.ClusterConfigurationBuilder;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IClusterConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.service.state.VersionInfo;
import com.elverel.tabadmin.topology.Host;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cluster configuration in ZooKeeper: the pending version ("0") that changes are merged into,
 * numbered versions promoted from it, and the version record naming the requested one. A node's
 * agent follows the configuration version its host record names.
 */
public class ConfigurationService {
    private static final Logger s_logger = LoggerFactory.getLogger(ConfigurationService.class);
    private static final String PENDING = "0";
    private static final int VERSION_INFO_ATTEMPTS = 10;

    private final ZooKeeperWorker m_worker;
    private final TabadminZNodeLayout m_layout;
    private final ObjectMapper m_mapper;
    private final IConfiguration m_serviceConfiguration;
    private final ServerNodeStore m_serverNodeStore;

    /**
     * @param serviceConfiguration the configuration of the service this runs in; its crypto settings
     *                             (where the cluster configuration has none) decrypt the secrets
     */
    public ConfigurationService(ZooKeeperWorker worker, TabadminZNodeLayout layout, ObjectMapper mapper,
                                IConfiguration serviceConfiguration, ServerNodeStore serverNodeStore) {
        m_worker = worker;
        m_layout = layout;
        m_mapper = mapper;
        m_serviceConfiguration = serviceConfiguration;
        m_serverNodeStore = serverNodeStore;
    }

    public VersionInfo getVersionInfo() throws Exception {
        ZNode<byte[]> record = m_worker.getDataForPath(m_layout.getConfigurationRootPath());
        return record.getData() == null || record.getData().length == 0
            ? new VersionInfo() : m_mapper.readValue(record.getData(), VersionInfo.class);
    }

    public String getRequestedVersion() throws Exception {
        return getVersionInfo().getRequestedVersion();
    }

    /** The configuration of the version; empty when the version is not stored. */
    public Optional<IClusterConfiguration> getClusterConfiguration(String version) throws Exception {
        ZNode<byte[]> data = m_worker.getDataForPath(m_layout.getConfigurationPath(version));
        if (data.getData() == null) {
            return Optional.empty();
        }
        ClusterConfigurationBuilder builder = ClusterConfigurationBuilder.newBuilderFromRawData(data.getData());
        return Optional.of(builder.addCryptoProvider(cryptoProviderFor(builder.copy().build())).build());
    }

    private IConfigurationCryptoProvider cryptoProviderFor(IClusterConfiguration configuration) {
        return m_serviceConfiguration == null
            ? CryptoProviderFactory.getNoOpCryptoProvider()
            : CryptoProviderFactory.constructConfigurationCryptoProviderFromServiceConfigurationWithOverrides(
                m_serviceConfiguration, configuration);
    }

    private IClusterConfiguration getPendingClusterConfiguration() throws Exception {
        Optional<IClusterConfiguration> pending = getClusterConfiguration(PENDING);
        if (pending.isPresent()) {
            return pending.get();
        }
        return getClusterConfiguration(getRequestedVersion())
            .orElseThrow(() -> new IllegalStateException("No cluster configuration is stored"));
    }

    /** The requested configuration, its secrets decrypted. */
    public IConfigurationSettings getRequestedConfiguration() throws Exception {
        String version = getRequestedVersion();
        return getClusterConfiguration(version)
            .orElseThrow(() -> new IllegalStateException("No configuration version " + version))
            .createResolvedConfigurationIgnoringOverrides();
    }

    /** The pending configuration (the requested one where nothing is pending), secrets decrypted. */
    public IConfigurationSettings getPendingConfiguration() throws Exception {
        return getPendingClusterConfiguration().createResolvedConfigurationIgnoringOverrides();
    }

    /** Sets the given keys in the pending configuration; a key given a null value is removed. */
    public void mergePendingConfiguration(Map<String, ?> changes) throws Exception {
        IClusterConfiguration pending = getPendingClusterConfiguration();
        ClusterConfigurationBuilder builder = pending.toBuilder();
        for (Map.Entry<String, ?> change : changes.entrySet()) {
            if (change.getValue() == null) {
                builder.removeSharedValueWithOverrides(change.getKey());
            } else {
                builder.addSharedValueWithoutOverrides(change.getKey(), change.getValue());
            }
        }
        IClusterConfiguration merged = builder.build();
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            merged.write(writer, cryptoProviderFor(merged));
            writer.flush();
            m_worker.createOrSetDataForPath(m_layout.getConfigurationPath(PENDING), out.toByteArray());
        }
        s_logger.info("Merged {} key(s) into the pending configuration.", changes.size());
    }

    /** Copies the pending configuration into a new version and returns it; the requested one stays. */
    public String promotePendingChanges() throws Exception {
        ZNode<byte[]> pending = m_worker.getDataForPath(m_layout.getConfigurationPath(PENDING));
        if (pending.getData() == null) {
            // Nothing was changed: the requested configuration is promoted as it is.
            pending = m_worker.getDataForPath(m_layout.getConfigurationPath(getRequestedVersion()));
        }
        if (pending.getData() == null) {
            throw new IllegalStateException("No cluster configuration is stored");
        }
        int version = updateVersionInfo(null);
        String name = Integer.toString(version);
        m_worker.createOrSetDataForPath(m_layout.getConfigurationPath(name), pending.getData());
        s_logger.info("Promoted the pending configuration to version {}.", name);
        return name;
    }

    /**
     * Reserves the next version number and, when given, makes {@code requested} the requested
     * version, retrying when another writer changed the record in between. Returns the number.
     */
    private int updateVersionInfo(String requested) throws Exception {
        String path = m_layout.getConfigurationRootPath();
        for (int attempt = 1; ; attempt++) {
            ZNode<byte[]> record = m_worker.getDataForPath(path);
            VersionInfo current = record.getData() == null || record.getData().length == 0
                ? new VersionInfo() : m_mapper.readValue(record.getData(), VersionInfo.class);
            VersionInfo updated = requested == null
                ? new VersionInfo(current.getRequestedVersion(), current.getNextVersion() + 1)
                : new VersionInfo(requested, current.getNextVersion());
            try {
                m_worker.createOrSetDataForPath(path, m_mapper.writeValueAsBytes(updated), record.getVersion());
                return current.getNextVersion();
            } catch (org.apache.zookeeper.KeeperException.BadVersionException e) {
                if (attempt >= VERSION_INFO_ATTEMPTS) {
                    throw e;
                }
            }
        }
    }

    public void setRequestedVersion(String version) throws Exception {
        updateVersionInfo(version);
    }

    /** Points the host record of every node (the external one included) at the version. */
    public void updateNodesToVersion(String version) throws Exception {
        for (Map.Entry<String, Host> node : m_serverNodeStore.getServerNodesIncludingExternal().entrySet()) {
            Optional<ZNode<Host>> record = m_serverNodeStore.getServerNode(node.getKey());
            Host host = record.isPresent() && record.get().getData() != null ? record.get().getData() : node.getValue();
            m_serverNodeStore.createOrSetServerNode(node.getKey(),
                new Host.Builder().copyOf(host).withConfigurationVersion(version).build(),
                record.isPresent() ? record.get().getVersion() : -1);
        }
    }

    /** Promotes the pending configuration, makes it the requested one and points the nodes at it. */
    public String promotePendingSetRequestedAndUpdateNodes() throws Exception {
        String version = promotePendingChanges();
        setRequestedVersion(version);
        updateNodesToVersion(version);
        return version;
    }

    /** When the configuration version was last written (ZooKeeper's mtime); 0 when it is not stored. */
    public long getConfigMtime(String version) throws Exception {
        ZNode<byte[]> data = m_worker.getDataForPath(m_layout.getConfigurationPath(version));
        return data.getData() == null || data.getStat() == null ? 0L : data.getStat().getMtime();
    }

    /** Whether the pending configuration holds changes the requested one does not. */
    public boolean hasPendingConfigurationChanges() throws Exception {
        if (m_worker.getDataForPath(m_layout.getConfigurationPath(PENDING)).getData() == null) {
            return false;
        }
        return !new java.util.HashMap<>(getPendingConfiguration()).equals(new java.util.HashMap<>(getRequestedConfiguration()));
    }
}
