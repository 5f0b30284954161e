/*
 * Picks a repository worker and records it as the new master. It opens a coordination-service
 * connection from the given configuration, reads the current master and lists the workers under
 * the postgres root. It takes the first worker that fits, then overwrites the master node with
 * that worker's host and port. Nothing else changes here; the repository nodes act on the new
 * value.
 */
package com.elverel.cluster.zk;

import com.elverel.cluster.zk.postgres.MasterNodeValue;
import com.elverel.cluster.zk.postgres.NodeState;
import com.elverel.cluster.zk.postgres.PostgresZkInterface;
import com.elverel.cluster.zk.postgres.WorkerNode;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IAppConfigurationAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.curator.framework.CuratorFramework;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The controller's side of a repository failover: records the chosen repository worker as the
 * master in the coordination service (/postgres/master), which the cluster controllers of the
 * repository nodes follow, as they do after an automatic failover.
 */
@Component
public class RepositoryAPI implements IRepositoryAPI {
    private static final Logger s_logger = LoggerFactory.getLogger(RepositoryAPI.class);

    @Override
    public void failoverRepository(Map<String, Object> config, String targetNode, Optional<String> preferredHost) throws Exception {
        // try-with-resources closes the connection on every exit, including the
        // IllegalStateException below.
        try (CuratorFramework client = new ZKConnectionBuilder(
                new IAppConfigurationAdapter(ConfigurationSettingsImpl.newConfigurationSettings(config))).openConnection()) {
            // Null when no master is recorded or the stored value does not parse; in that case
            // every worker passes the not-current test.
            MasterNodeValue current = MasterNodeValue.getMasterNodeValue(client);
            // An explicit target node wins over the preferred host; with neither, host stays null
            // and the choice falls to the state-based rule.
            String host = targetNode != null ? targetNode : preferredHost.orElse(null);
            WorkerNode next = null;
            for (WorkerNode worker : workers(client)) {
                // With a host, a case-insensitive name match is enough, whatever the worker's
                // state. Without one, the worker must not be the current master, and its state
                // must be SYNCHRONIZED or later in NodeState's declaration order; a null state
                // never fits.
                boolean fit = host != null ? worker.getName().equalsIgnoreCase(host)
                    : (current == null || !current.getHost().equalsIgnoreCase(worker.getName()))
                        && worker.getState(client) != null && worker.getState(client).compareTo(NodeState.SYNCHRONIZED) >= 0;
                if (fit) {
                    next = worker;
                    break;
                }
            }
            // Also reached when the root node is missing, since workers then returns an empty
            // list.
            if (next == null) {
                throw new IllegalStateException(host != null ? "No repository node runs on host " + host
                    : "No other repository node to fail over to");
            }
            s_logger.info("Repository master {} -> {}:{}", current, next.getName(), next.getPort());
            // Written without a state, so the value reads "host:port", the form that marks a
            // master that is still starting.
            MasterNodeValue.create(next.getName(), next.getPort()).setValue(client);
        }
    }

    /** The repository workers registered under /postgres. */
    private static List<WorkerNode> workers(CuratorFramework client) throws Exception {
        List<WorkerNode> workers = new ArrayList<>();
        if (client.checkExists().forPath(PostgresZkInterface.ROOT) != null) {
            for (String child : client.getChildren().forPath(PostgresZkInterface.ROOT)) {
                // Children whose path fromPath cannot turn into a worker are skipped.
                WorkerNode worker = WorkerNode.fromPath(PostgresZkInterface.ROOT + "/" + child);
                if (worker != null) {
                    workers.add(worker);
                }
            }
        }
        return workers;
    }
}
