/*
 * Writes a given InitializationState into the cluster properties stored in ZooKeeper, using a
 * read-modify-write that is retried on version conflicts. Each attempt reads the properties ZNode,
 * sets the state on its data, and writes it back with the stat version just read. If something
 * changes the node in between, the write fails with BadVersionException and the whole
 * read-modify-write runs again. Other failures are wrapped in an InstallerException.
 */
package com.elverel.installer.operations;

import com.google.common.collect.ImmutableList;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.InitializationState;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.cluster.properties.ClusterProperties;
import com.elverel.tabadmin.cluster.properties.ClusterPropertiesStore;

import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateInitializationStateOperation  extends Operation<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateInitializationStateOperation.class);

    private ClusterPropertiesStore m_store;
    private InitializationState m_state;

    public UpdateInitializationStateOperation(InstallerConfiguration configuration, ClusterPropertiesStore store, InitializationState state) {
        super(configuration);

        this.m_store = store;
        this.m_state = state;
    }

    @Override
    public void perform() {
        try {
            // Only BadVersionException is retried, with delays starting at 100 ms and backing off
            // up to 5000 ms. Reading inside the lambda makes each retry use the newer version
            // instead of repeating the stale one.
            Failsafe.with(new RetryPolicy()
                    .retryOn(ImmutableList.of(KeeperException.BadVersionException.class))
                    .withBackoff(100, 5000, TimeUnit.MILLISECONDS))
                    .run(() -> {
                        ZNode<ClusterProperties> znodeClusterProperties = m_store.getClusterPropertiesZNode();
                        ClusterProperties clusterProperties = znodeClusterProperties.getData();
                        clusterProperties.setInitializationState(m_state);
                        int version = znodeClusterProperties.getStat().getVersion();
                        m_store.setClusterProperties(clusterProperties, version);
                        LOGGER.debug("Updated Initialization state to {}", m_state);
                    });
        } catch (Exception e) {
            // No message key is attached here, and the constructor sets none of the message-key
            // fields.
            throw new InstallerException("Updating initialization state failed", e);
        }
    }
}
