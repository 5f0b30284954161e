package com.elverel.installer.operations;

import com.google.common.base.Strings;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;

/**
 * This operation sets the node id for this server if none is configured yet.
 */

public class ConfigureInitialNodeIdOperation extends Operation<Void> {
    private final boolean m_isHosted;

    public ConfigureInitialNodeIdOperation(InstallerConfiguration installerConfig, boolean isHosted) {
        super(installerConfig);
        m_isHosted = isHosted;
    }

    @Override
    public void perform() {
        // An existing non-empty id is kept, so repeating this operation never changes it.
        if (Strings.isNullOrEmpty(m_configuration.getNodeId())) {
            String nodeId;
            if (m_isHosted) {
                // Obtain from network the fully qualified domain name for the local computer.
                NetworkAddressProvider provider = new NetworkAddressProvider();
                // Hosted installs fail the operation when the FQDN is unavailable, rather than
                // falling back to "node1".
                nodeId = provider.getLocalHostFQDN()
                    .orElseThrow(() -> new RuntimeException("Could not get a valid host FQDN for this node"));
            } else {
                // Default to the hard-coded initial node.
                nodeId = "node1";
            }

            // Stored under "node.id", the key that the check above reads back through getNodeId().
            m_configuration.putProperty("node.id", nodeId);
        }
    }
}
