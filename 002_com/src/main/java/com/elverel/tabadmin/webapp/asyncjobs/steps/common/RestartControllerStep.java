package com.elverel.tabadmin.webapp.asyncjobs.steps.common;

import com.elverel.tabadmin.util.IRunnableThatThrows;
import com.elverel.tabadmin.webapp.asyncjobs.steps.IJobStep;
import com.elverel.tabadmin.webapp.config.ConfigurationService;

import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The last step of the jobs that change the controller's own settings: restarts the controller
 * (this process) so that it starts with the requested configuration. The process ends shortly
 * after the step, so the job's end can still be recorded; the node's agent starts the controller
 * again, as the topology asks for it to run.
 */
public class RestartControllerStep implements IJobStep, IRunnableThatThrows {
    private static final Logger s_logger = LoggerFactory.getLogger(RestartControllerStep.class);
    static final long RESTART_DELAY_MS = 5000L;
    static final int RESTART_EXIT_CODE = 0;

    private final ConfigurationService m_configurationService;

    public RestartControllerStep(ConfigurationService configurationService) {
        m_configurationService = configurationService;
    }

    @Override
    public String name() {
        return "RestartController";
    }

    @Override
    public void run() throws Exception {
        String version = null;
        for (int tries = 0; version == null; tries++) {
            try {
                version = m_configurationService.getRequestedVersion();
            } catch (KeeperException.ConnectionLossException reconnecting) {
                // The node's ZooKeeper restarts when the job's configuration changes its settings.
                if (tries == 30) {
                    throw reconnecting;
                }
                Thread.sleep(1000L);
            }
        }
        s_logger.info("Restarting the controller to apply configuration version {}.", version);
        Thread restart = new Thread(() -> {
            try {
                Thread.sleep(RESTART_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            System.exit(RESTART_EXIT_CODE);
        }, "controller-restart");
        restart.setDaemon(true);
        restart.start();
    }
}
