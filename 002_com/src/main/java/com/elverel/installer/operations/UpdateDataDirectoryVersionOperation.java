/*
 * Sets the data directory version of every server node listed by ServerNodeStore to the
 * installer's target version. For each node id it reads the node's ZNode, copies its Host data
 * with the new data-dir version, and writes it back together with the stat version it read. A node
 * that cannot be read stops the run, and nodes written before it keep the new value. The error
 * then surfaces as an InstallerException.
 */
package com.elverel.installer.operations;

import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.Host;

import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateDataDirectoryVersionOperation extends Operation<Void> {

    private static Logger s_logger = LoggerFactory.getLogger(UpdateDataDirectoryVersionOperation.class);

    private final String m_versionToUpgradeTo;
    private final ServerNodeStore m_serverNodeStore;

    public UpdateDataDirectoryVersionOperation(InstallerConfiguration configuration, ServerNodeStore serverNodeStore) {
        super(configuration);
        this.m_beforePerformMessageKey = "upgrader.update_data_directory";
        this.m_performFailedMessageKey = "upgrader.update_data_directory_failed";
        m_serverNodeStore = serverNodeStore;
        // Captured once at construction, so perform does not see later changes to the
        // configuration's version.
        m_versionToUpgradeTo = configuration.getVersion();
    }

    @Override
    public void perform() {
        s_logger.info("Updating data directory version for all nodes to {}", m_versionToUpgradeTo);
        try {
            // Uses getServerNodes, not the IncludingExternal variant that UpdateTopologyHelper
            // walks when setting topology versions.
            Collection<String> nodeIds = m_serverNodeStore.getServerNodes().keySet();
            for (String nodeId : nodeIds) {
                Optional<ZNode<Host>> hostZNode = m_serverNodeStore.getServerNode(nodeId);

                // A node that is listed in the key set but cannot be read by id aborts the whole
                // loop instead of being created afresh.
                if (!hostZNode.isPresent()) {
                    throw new IllegalArgumentException("Unable to update data dir version for missing node " + nodeId);
                }

                final Host host = new Host.Builder().copyOf(hostZNode.get().getData()).withDataDirVersion(m_versionToUpgradeTo).build();

                writeHostNode(nodeId, host, hostZNode);
            }
        } catch (Exception e) {
            throw new InstallerException("Error updating data directory version", e)
                    .setMessageKey("upgrader.update_data_directory_error");
        }
    }

    private void writeHostNode(String nodeId, Host host, Optional<ZNode<Host>> hostZNode) throws Exception{
        // The value stays -1 only when no ZNode was read. perform checks presence first, so calls
        // from perform always pass the stat version read with the node.
        int zkNodeVersion = -1;
        if (hostZNode.isPresent()) {
            zkNodeVersion = hostZNode.get().getStat().getVersion();
        }

        // The id is lowercased for the write although it was read with its original case; for
        // example, "Node1" is read as "Node1" and written as "node1".
        m_serverNodeStore.createOrSetServerNode(nodeId.toLowerCase(), host, zkNodeVersion);
    }
}
