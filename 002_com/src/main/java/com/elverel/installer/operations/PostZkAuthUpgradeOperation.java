/*
 * Sends the controller a one-entry configuration change that sets the Zookeeper versioned-storage
 * bypass_locking key to null. It is the counterpart of the pre-upgrade step, which sets the same
 * key to true.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.ServerApi;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostZkAuthUpgradeOperation extends Operation<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostZkAuthUpgradeOperation.class);

    private final ServerApiFactory m_serverApiFactory;
    /**
     * Held as a supplier, so the job runner is obtained only when perform runs, unlike the
     * pre-upgrade operation, which receives the runner itself.
     */
    private final Supplier<AsyncJobRunner> m_asyncJobRunner;
    private final ObjectMapper m_objectMapper;

    public PostZkAuthUpgradeOperation(
            final InstallerConfiguration configuration,
            final ServerApiFactory serverApiFactory,
            final Supplier<AsyncJobRunner> asyncJobRunner,
            final ObjectMapper objectMapper) {
        super(configuration);
        m_serverApiFactory = serverApiFactory;
        m_asyncJobRunner = asyncJobRunner;
        m_objectMapper = objectMapper;
    }

    @Override
    public void perform() {

        LOGGER.info("Re-enabling Zookeeper versioned storage locking for topology ZNodes.");

        ServerApi serverApi = m_serverApiFactory.getClient();

        Map<String, Object> configurationDelta = new HashMap<>();

        // HashMap accepts null values, so the key is sent with an explicit null rather than being
        // left out of the delta.
        configurationDelta.put("zookeeper.versioned_storage.bypass_locking", null);

        applyConfiguration(m_asyncJobRunner.get(), m_objectMapper, serverApi, configurationDelta);
    }
}
