/*
 * Waits until the services report that they have picked up the secure ZooKeeper settings. It
 * builds a wait on the status watcher using the modification time from the supplied source. Any
 * failure of that wait is reported as a RuntimeException that wraps the cause.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits until the services report that the secure Zookeeper settings have been applied.
 */
public class WaitForSecureZookeeperConfigOperation extends Operation<Void> {

    private static Logger s_logger =
        LoggerFactory.getLogger(WaitForSecureZookeeperConfigOperation.class);

    /**
     * Held as a supplier, so the watcher is obtained when perform runs rather than when the
     * operation is built.
     */
    private final Supplier<ServiceStatusWatcher> m_statusWatcher;
    /**
     * Provides the modification time passed to the status wait. It is called at perform time, so
     * it reflects the value at that point.
     */
    Supplier<Long> m_mtimeSupplier;

    public WaitForSecureZookeeperConfigOperation(InstallerConfiguration configuration,
                                                 Supplier<ServiceStatusWatcher> statusWatcher,
                                                 Supplier<Long> mtimeSupplier) {
        super(configuration);

        m_beforePerformMessageKey = "upgrader.zk_config_wait";
        m_performFailedMessageKey = "upgrader.zk_config_failed";
        m_statusWatcher = statusWatcher;
        m_mtimeSupplier = mtimeSupplier;
    }

    @Override
    public void perform() {
        s_logger.info("Waiting for secure ZK settings to be applied.");

        try {
            // Builds a wait tied to the supplied modification time and blocks in waitForServices
            // until it returns or throws.
            m_statusWatcher.get().getBuilder().
                withMTime(m_mtimeSupplier.get()).
                waitForServices();

            s_logger.info("ZK settings successfully applied.");
        } catch (Exception e) {
            // Every failure becomes a plain RuntimeException, not a PreFlightCheckException, so no
            // message key is set here.
            throw new RuntimeException(
                    "Failed to apply new ZK auth settings.",
                    e);
        }
    }
}
