/*
 * Fails the pre-flight check when the status watcher reports the server as running. It also forces
 * this check to run again whenever the operation is resumed from a checkpoint.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies that server is stopped.
 */
public class VerifyServerStoppedOperation extends Operation<Void> {

    private static Logger s_logger = LoggerFactory.getLogger(VerifyServerStoppedOperation.class);
    private final ServiceStatusWatcher m_statusWatcher;

    public VerifyServerStoppedOperation(InstallerConfiguration configuration, ServiceStatusWatcher statusWatcher) {
        super(configuration);

        m_beforePerformMessageKey = "upgrader.verify_stopped";
        // The failure message key depends on whether the run is a downgrade, so the user gets
        // wording that fits the direction of the change.
        m_performFailedMessageKey = configuration.isDowngrade() ?
            "upgrader.verify_stopped_downgrade" :
            "upgrader.verify_stopped_failed";
        m_statusWatcher = statusWatcher;
    }

    @Override
    public void perform() {
        s_logger.info("Verifying Tableau Server is stopped.");
        // The server only has to be stopped at this moment, and nothing here keeps it stopped
        // afterwards.
        if (m_statusWatcher.isServerRunning()) {
            throw new PreFlightCheckException(
                    "Server is running. This installer requires server to be stopped."
            ).setMessageKey("upgrader.verify_stopped_error");
        }
    }

    @Override
    public boolean forceCheckpointRerun() {
        // No matter what the original checkpoint was, we don't want to skip verification.
        return true;
    }
}
