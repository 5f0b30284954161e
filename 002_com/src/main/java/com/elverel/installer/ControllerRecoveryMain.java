/*
 * Entry point that runs a single controller recovery operation through the shared runner, logging
 * to app-controller-move.log.
 */
package com.elverel.installer;

import com.google.common.collect.ImmutableList;
import com.elverel.installer.operations.RecoverControllerOperation;

import java.util.List;

public class ControllerRecoveryMain extends AbstractConfigDependentInstaller {

    private static final String LOG_FILE_NAME = "app-controller-move.log";

    @Override
    protected List<Operation<?>> getOperations() {
        // The .get() calls run when run asks for operations, which happens after
        // constructDependencies.
        return ImmutableList.of(
            new RecoverControllerOperation(m_installerConfiguration, m_zooKeeperWorker, m_updateTopologyHelper.get(), m_statusWatcher.get())
        );
    }

    @Override
    public void execute(final String[] args) throws Exception {
        execute(this, LOG_FILE_NAME, args);
    }

    public static void main(final String[] args) throws Exception {
        // Opened in try-with-resources so the runner is closed when execute returns or throws.
        try (ControllerRecoveryMain crm = new ControllerRecoveryMain()) {
            crm.execute(args);
        }
    }
}
