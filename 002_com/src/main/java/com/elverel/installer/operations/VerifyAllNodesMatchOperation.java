package com.elverel.installer.operations;

import com.google.common.base.Strings;
import com.elverel.installer.InstallerException;
import com.elverel.installer.PreTsmConfigDependentOperation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.service.state.ServerNodeStore;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies that all nodes in the pre-TSM topology are present in TSM,
 * and warns if the number of nodes differs.
 */
public class VerifyAllNodesMatchOperation extends PreTsmConfigDependentOperation {
    private static Logger s_logger = LoggerFactory.getLogger(VerifyAllNodesMatchOperation.class);
    private ServerNodeStore m_serverNodeStore;

    public VerifyAllNodesMatchOperation(InstallerConfiguration configuration,
            Properties preTsmProperties, Properties preTsmUserConfig, ServerNodeStore serverNodeStore) {
        super(configuration, preTsmProperties, preTsmUserConfig);
        m_serverNodeStore = serverNodeStore;
        m_beforePerformMessageKey = "upgrader.verify_all_nodes_match";
        m_performFailedMessageKey = "upgrader.verify_all_nodes_match_failed";
    }

    @Override
    public void perform() {

        s_logger.info("Verifying that all nodes in TSM match nodes in pre-TSM.");

        // All nodes listed as part of worker.hosts in pre-TSM
        // must be present in TSM
        String workerHostnames = m_preTsmProperties.getProperty("worker.hosts");
        // A missing or empty worker.hosts is a configuration error, not an empty topology.
        if (Strings.isNullOrEmpty(workerHostnames)) {
            final String errorMessage = "Previous configuration does not contain necessary value worker.hosts";
            throw new InstallerException(errorMessage)
                .setMessageKey("upgrader.pre_tsm_configuration.error");
        }

        // Entries are trimmed, and trailing commas add nothing. An empty middle entry, as in
        // "a,,b", is looked up as an empty host name.
        String[] workerHosts = workerHostnames.split(",");

        for (int i = 0; i < workerHosts.length; i++) {
            String host = workerHosts[i].trim();

            // Any exception from the lookup counts as a missing node and is kept as the cause.
            try {
                // Fails if the host is not known to TSM
                m_serverNodeStore.resolveHostByName(host);
            } catch (Exception e) {
                final String errorMessage = String.format("The node %s in pre-TSM topology does not exist in TSM.", host);
                throw new InstallerException(errorMessage, e)
                    .setMessageKey("upgrader.pre_tsm_topology.mismatch")
                    .setMessageArgs(host);
            }
        }

        // Warn if the number of nodes in TSM differs from pre-TSM
        try {
            // Differing counts, in either direction, only warn; so does failing to read the node
            // list. Duplicate names in worker.hosts count twice.
            int numNodes = m_serverNodeStore.getServerNodes().size();
            if (workerHosts.length != numNodes) {
                s_logger.warn("There are more nodes in TSM than pre-TSM topology.");
            }
        } catch (Exception e) {
            s_logger.warn("Could not confirm whether there are unexpected nodes in the TSM topology.");
        }
    }
}
