/*
 * Confirms the installer runs on the node recorded as the primary in the pre-TSM properties. It
 * reads the primary hostname from those properties and fails if the value is missing or empty. A
 * value of "localhost" passes without further checks. Any other value must match one of the local
 * server node's potential addresses.
 */
package com.elverel.installer.operations;

import com.google.common.base.Strings;
import com.elverel.installer.InstallerException;
import com.elverel.installer.PreTsmConfigDependentOperation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.Host;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ensures that installer is being run on tabadmin primary node
 */
public class VerifyTabadminPrimaryOperation extends PreTsmConfigDependentOperation {

    private static Logger s_logger = LoggerFactory.getLogger(VerifyTabadminPrimaryOperation.class);

    /**
     * Property in the pre-TSM configuration that holds the primary node's hostname.
     */
    private final static String PRIMARY_HOST_CONFIG_KEY = "worker0.host";
    private ServerNodeStore m_serverNodeStore;

    public VerifyTabadminPrimaryOperation(InstallerConfiguration configuration, Properties preTsmProperties,
                                          Properties preTsmUserConfig, ServerNodeStore serverNodeStore) {
        super(configuration, preTsmProperties, preTsmUserConfig);

        m_serverNodeStore = serverNodeStore;
    }

    @Override
    public void perform() {
        s_logger.info("Verifying that installer is running on Tabadmin primary node.");

        String workerZeroHostname = m_preTsmProperties.getProperty(PRIMARY_HOST_CONFIG_KEY);

        // A missing key and an empty value are treated alike and raise InstallerException rather
        // than a pre-flight failure.
        if (Strings.isNullOrEmpty(workerZeroHostname)) {
            final String errorMessage = String.format(
                    "Previous configuration does not contain necessary value %s", PRIMARY_HOST_CONFIG_KEY);

            throw new InstallerException(errorMessage).setMessageKey("upgrader.pre_tsm_configuration.error");
        }

        // "localhost" in any letter case skips the address comparison and is accepted as this
        // machine.
        if (!workerZeroHostname.equalsIgnoreCase("localhost")) {
            // Reads the local node's Host record from the store's ZNode wrapper to get the
            // addresses it can be reached by.
            Host localServerNode = (Host) ((ZNode) m_serverNodeStore.getLocalServerNode().get()).getData();

            // Matching ignores case, so a recorded "Node1.corp" passes when the local addresses
            // include "node1.corp". Only an exact, whole-string match counts.
            if (!localServerNode.getPotentialAddresses().stream()
                    .anyMatch(hostname -> hostname.equalsIgnoreCase(workerZeroHostname))) {
                final String errorMessage = "This operation was not performed on the original primary machine.";

                throw new InstallerException(errorMessage).setMessageKey("upgrader.verify_primary.failed");
            }
        }
    }
}
