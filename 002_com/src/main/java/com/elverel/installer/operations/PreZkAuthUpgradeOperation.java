/*
 * Sends the controller a one-entry configuration change that sets the Zookeeper versioned-storage
 * bypass_locking key to true before the ZK auth upgrade. The post-upgrade operation later sets the
 * same key to null.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.ServerApi;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreZkAuthUpgradeOperation extends Operation<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PreZkAuthUpgradeOperation.class);

    private final ServerApiFactory m_serverApiFactory;
    private final AsyncJobRunner m_asyncJobRunner;
    private final ObjectMapper m_objectMapper;

    public PreZkAuthUpgradeOperation(
            final InstallerConfiguration configuration,
            final ServerApiFactory serverApiFactory,
            final AsyncJobRunner asyncJobRunner,
            final ObjectMapper objectMapper) {
        super(configuration);
        m_serverApiFactory = serverApiFactory;
        m_asyncJobRunner = asyncJobRunner;
        m_objectMapper = objectMapper;
    }

    @Override
    public void perform() {

        LOGGER.info("Disabling Zookeeper versioned storage locking for topology ZNodes prior to ZK auth upgrade.");

        // The client is requested from the factory when perform runs, not at construction.
        ServerApi serverApi = m_serverApiFactory.getClient();

        Map<String, Object> configurationDelta = new HashMap<>();

        configurationDelta.put("zookeeper.versioned_storage.bypass_locking", true);

        // The inherited applyConfiguration receives the runner, the mapper and the client together
        // with the single-key delta.
        applyConfiguration(m_asyncJobRunner, m_objectMapper, serverApi, configurationDelta);
    }
}
