package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes connection to ZooKeeper. Raw ZooKeeperWorker objects can be passed in when they are
 * guaranteed to be initialized by the time this Operation is constructed. Otherwise, a Supplier
 * (java.util.function.Supplier or com.google.common.base.Supplier) can be passed in as long as
 * that Supplier is guaranteed to produce an initialized ZooKeeperWorker by the time this
 * Operation's perform method is called.
 */
public class DisconnectFromZooKeeperOperation extends Operation<Void> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DisconnectFromZooKeeperOperation.class);

    /**
     * Suppliers defer lookup until perform, so objects created after construction are still
     * reached.
     */
    private List<Supplier<? extends AutoCloseable>> m_zkConnectedObjects;

    public DisconnectFromZooKeeperOperation(InstallerConfiguration configuration, Supplier<ZooKeeperWorker> zookeeperWorker) {
        this(configuration, Collections.singletonList(zookeeperWorker));
    }

    public DisconnectFromZooKeeperOperation(InstallerConfiguration configuration, ZooKeeperWorker zookeeperWorker) {
        // The lambda captures this reference at construction. A worker assigned to the caller's
        // variable later is not seen.
        this(configuration, Collections.singletonList((Supplier<ZooKeeperWorker>) () -> zookeeperWorker));
    }

    public DisconnectFromZooKeeperOperation(InstallerConfiguration configuration,
                                            com.google.common.base.Supplier<ZooKeeperWorker> zookeeperWorker) {
        // The Guava supplier is adapted, and its get is called only when perform runs.
        this(configuration, Collections.singletonList((Supplier<ZooKeeperWorker>) () -> zookeeperWorker.get()));
    }

    public DisconnectFromZooKeeperOperation(InstallerConfiguration configuration,
                                            List<Supplier<? extends AutoCloseable>> zkConnectedObjects) {
        super(configuration);
        m_zkConnectedObjects = zkConnectedObjects;

    }

    @Override
    public void perform() {
        // Map objects to their real references, disconnect them from ZooKeeper
        m_zkConnectedObjects.stream().map(supplier -> supplier.get()).forEach(this::closeConnection);
    }

    private void closeConnection(AutoCloseable connection) {
        try {
            connection.close();
        } catch (Exception e) {
            // Failures are logged and swallowed so the remaining objects still get closed.
            LOGGER.warn("Failed to close connection for {}", String.valueOf(connection));
        }

    }

}
