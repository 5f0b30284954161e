/*
 * Starts the ZooKeeper worker and blocks until it connects, waiting up to SECS_MAX_WAIT_TIME
 * seconds. Both constructors take a supplier, so the worker is fetched only when perform runs.
 */
package com.elverel.installer.operations;

import com.google.common.base.Preconditions;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * This operation connects to ZooKeeper.
 */

public class ConnectToZooKeeperOperation extends Operation<Void> {

    /**
     * The duration in seconds after which we give up trying to connect to ZooKeeper.
     */
    public static final long SECS_MAX_WAIT_TIME = 300;

    private Supplier<ZooKeeperWorker> m_zkWorkerSupplier;

    public ConnectToZooKeeperOperation(InstallerConfiguration configuration,
                                       java.util.function.Supplier<ZooKeeperWorker> zookeeperWorkerSupplier) {
        super(configuration);
        m_zkWorkerSupplier = Preconditions.checkNotNull(zookeeperWorkerSupplier, "zookeeperWorkerSupplier must not be null");
    }

    public ConnectToZooKeeperOperation(InstallerConfiguration configuration,
                                       com.google.common.base.Supplier<ZooKeeperWorker> zookeeperWorkerSupplier) {
        super(configuration);
        // Adapts a Guava supplier to the java.util.function supplier that the operation stores.
        m_zkWorkerSupplier = () -> zookeeperWorkerSupplier.get();
    }

    @Override
    public void perform() {
        try {
            m_zkWorkerSupplier.get().start();
            // The supplier is asked again here, so it must return the same worker that was just
            // started.
            m_zkWorkerSupplier.get().waitForConnection(1, ConnectToZooKeeperOperation.SECS_MAX_WAIT_TIME, TimeUnit.SECONDS);
        } catch (Exception ex) {
            // Any failure from starting or waiting surfaces as this RuntimeException, with the
            // cause attached.
            throw new RuntimeException("Unable to connect to ZooKeeper: ", ex);
        }
    }
}
