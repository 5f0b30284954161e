package com.elverel.tabadmin.webapp.security;

import com.elverel.cluster.zk.IMasterNodeRetriever;
import com.elverel.cluster.zk.IMasterNodeValue;
import com.elverel.core.encryption.AssetKeyMetaData;
import com.elverel.core.encryption.AssetKeyStore;
import com.elverel.core.encryption.EncryptionAlgorithmSelector;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.repository.connection.PgsqlConnectionBuilder;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IAppConfigurationAdapter;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.webapp.asyncjobs.JobStepRunner;
import com.elverel.tabadmin.webapp.asyncjobs.steps.IJobStep;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.impl.StatefulTopologyHelper;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Makes a new asset key and makes it the current one of the repository: the key is generated and
 * wrapped by the active master key of the crypto keystore ({@link AssetKeyStore}), then added to
 * the asset_keys table of the active repository and marked current there, as
 * {@code AssetKeyMetaDataDaoJpa} records keys. Values encrypted before keep their asset key id and
 * stay readable; new values are encrypted with the new key. The repository is started for it where
 * the topology has it stopped, and stopped again afterwards.
 */
@Component
public class AssetKeyGenerator {
    private static final Logger s_logger = LoggerFactory.getLogger(AssetKeyGenerator.class);

    /** The steps of making a new asset key, in the order they run. */
    public enum Steps implements IJobStep {
        StartRepositoryForAssetKey,
        GenerateNewAssetKey,
        RestoreRepositoryStateAfterAssetKey
    }

    private final JobStepRunner m_stepRunner;
    private final ConfigurationService m_configurationService;
    private final IConfiguration m_configuration;
    private final IMasterNodeRetriever m_masterNodeRetriever;
    private final TopologyService m_topologyService;
    private final ServiceStatusWatcher m_statusWatcher;

    @Autowired
    public AssetKeyGenerator(JobStepRunner stepRunner, ConfigurationService configurationService,
                             IConfiguration configuration, IMasterNodeRetriever masterNodeRetriever,
                             TopologyService topologyService, ServiceStatusWatcher statusWatcher) {
        m_stepRunner = stepRunner;
        m_configurationService = configurationService;
        m_configuration = configuration;
        m_masterNodeRetriever = masterNodeRetriever;
        m_topologyService = topologyService;
        m_statusWatcher = statusWatcher;
    }

    /** Generates a new asset key, stores it in the repository and makes it the current one. */
    public void generateNewAssetKeyAndUpdatePgsql(AsyncJobType jobInfo) throws Exception {
        Optional<StatefulTopologyHelper> started = m_stepRunner.runStep(jobInfo, Steps.StartRepositoryForAssetKey,
            Collections.emptyList(), () -> StatefulTopologyHelper.enableServices(m_topologyService, m_statusWatcher,
                (nodeId, service) -> ServiceConfiguration.PGSQL.getServiceName().equals(service.getName())));
        try {
            m_stepRunner.runStep(jobInfo, Steps.GenerateNewAssetKey, Collections.emptyList(), this::generateNewAssetKey);
        } finally {
            m_stepRunner.runStep(jobInfo, Steps.RestoreRepositoryStateAfterAssetKey, Collections.emptyList(), () -> {
                if (started.isPresent()) {
                    started.get().restoreOriginalState();
                }
            });
        }
    }

    public int getStepCountForNewAssetKeyWithPgsqlUpdate(AsyncJobType jobInfo) {
        return Steps.values().length;
    }

    private void generateNewAssetKey() throws Exception {
        // The pending configuration holds the repository passwords the job has just set.
        Map<String, Object> settings = new HashMap<>(m_configurationService.getPendingConfiguration());
        // The master keys are in this node's keystore.
        String keystoresDir = m_configuration.getProperty(AssetKeyStore.KEYSTORES_DIR);
        if (keystoresDir != null) {
            settings.put(AssetKeyStore.KEYSTORES_DIR, keystoresDir);
        }
        IConfigurationSettings config = ConfigurationSettingsImpl.newConfigurationSettings(settings);
        IAppConfigurationAdapter appConfig = new IAppConfigurationAdapter(config);
        IMasterNodeValue master = m_masterNodeRetriever.getPgsqlMasterWithConfigFallback(settings);
        if (master == null || master.getHost() == null) {
            throw new IllegalStateException("The active repository is not known");
        }

        try (Connection connection = new PgsqlConnectionBuilder(appConfig)
                .withHost(master.getHost())
                .withPort(master.getPort())
                .withApplicationName(getClass().getName())
                .withUser(StandardRepositoryUser.APPUSER)
                .buildConnection()) {
            connection.setAutoCommit(false);
            try {
                int id = nextKeyId(connection);
                AssetKeyMetaData key = new AssetKeyStore(appConfig)
                    .createKey(id, new EncryptionAlgorithmSelector().getDefaultAlgorithm());
                try (PreparedStatement insert = connection.prepareStatement(
                        "INSERT INTO asset_keys (id, algorithm, wrapped_key, wrapping_key_id, is_current)"
                        + " VALUES (?, ?, ?, ?, false)")) {
                    insert.setInt(1, key.getId());
                    insert.setString(2, key.getAlgorithm().name());
                    insert.setString(3, key.getWrappedKey());
                    insert.setString(4, key.getWrappingKeyId());
                    insert.executeUpdate();
                }
                try (PreparedStatement current = connection.prepareStatement(
                        "UPDATE asset_keys SET is_current = (id = ?)")) {
                    current.setInt(1, key.getId());
                    current.executeUpdate();
                }
                connection.commit();
                s_logger.info("Asset key {} is now the current asset key.", key);
            } catch (Exception e) {
                connection.rollback();
                throw e;
            }
        }
    }

    /** The smallest id above every asset key's id (1 when there is none); the table is locked until commit. */
    private static int nextKeyId(Connection connection) throws SQLException {
        try (PreparedStatement lock = connection.prepareStatement("LOCK TABLE asset_keys IN EXCLUSIVE MODE")) {
            lock.execute();
        }
        try (PreparedStatement max = connection.prepareStatement("SELECT MAX(id) FROM asset_keys");
             ResultSet rows = max.executeQuery()) {
            rows.next();
            int highest = rows.getInt(1);
            return rows.wasNull() ? 1 : highest + 1;
        }
    }
}
