package com.elverel.hyper.discovery;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.nativeapi.INativeApiStartupHook;
import com.elverel.nativeapi.dll.NativeApi;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Properties;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for setting the extract queries role license for the Hyper process.
 * Upon Tableau Server startup, if the extract queries role is being used, a thread is spun up.
 * This thread periodically queries Tableau Server to learn if the license is sufficient.
 */
@Component
class ExtractQueriesRoleChecker implements INativeApiStartupHook {

    private final IAppConfig m_app;
    private final IAdminService m_adminService;
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    // Both time values are in milliseconds:
    private static final int CHECKER_JOIN_TIMEOUT_MS = 1000;
    /**
     * 1800000 ms is 30 minutes between license checks.
     */
    private static final int CHECKER_FREQUENCY_MS = 1800000;

    private Thread m_checkerThread;

    @Autowired
    public ExtractQueriesRoleChecker(IAppConfig app, IAdminService adminService) {
        m_app = app;
        m_adminService = adminService;
    }

    @Override
    public void runPreInitHook(Properties p) {
        // Not needed for now
    }

    @Override
    @SuppressFBWarnings(value = "USFW_UNSYNCHRONIZED_SINGLETON_FIELD_WRITES",
            justification = "guaranteed to be called in a synchronized manner by NativeApiManager")
    public void runPostStartHook(Properties p) {
        // Starting the Role Checker's thread only makes sense for Tableau Server OnPrem
        // Do not spin up any threads if not Tableau Server (OnPrem).
        if (m_app.getBool("saas.enabled") || m_app.getBool("public.enabled")) {
            m_logger.info("Not running ExtractQueriesRoleChecker's thread, because not Tableau Server (OnPrem)");
            return;
        }

        // Trimming makes a whitespace-only value count as empty, so no thread is started.
        String hyperStandaloneHosts = m_app.getString("hyper_standalone.hosts").trim();
        m_logger.debug("hyper_standalone.hosts={}", hyperStandaloneHosts);
        if (hyperStandaloneHosts.isEmpty()) {
            m_logger.info("Not running ExtractQueriesRoleChecker's thread, because extract queries role is not used");
            return;
        }

        m_checkerThread = new Thread(() -> {
            // Null means no license state has been pushed yet, so the first pass always calls
            // SetExtractQueriesRoleLicense whatever the result.
            Boolean previouslyValidLicense = null;

            // If I've been interrupted, stop this thread:
            while (!Thread.interrupted()) {
                // The first check runs before any sleep, so Hyper gets the license state right
                // after startup.
                boolean currentlyValidLicense = m_adminService.isExtractQueryConfigurationFeatureSupported();

                // If the license status has changed...
                if ((previouslyValidLicense == null) ||
                        !previouslyValidLicense.equals(currentlyValidLicense)) {

                    m_logger.info("Extract queries role license is: {}",
                            currentlyValidLicense ? "valid" : "invalid");
                    try {
                        NativeApi.SetExtractQueriesRoleLicense(currentlyValidLicense);
                    } catch (Exception e) { // catch unexpected exceptions
                        m_logger.info(
                                "ExtractQueriesRoleChecker's stopping due to exception from SetExtractQueriesRoleLicense.",
                                e);
                        // Returning ends the thread for good, so later license changes are no
                        // longer pushed to Hyper.
                        return;
                    }
                    // Recorded only after a successful push, so a value is never marked as sent
                    // unless Hyper accepted it.
                    previouslyValidLicense = currentlyValidLicense;
                }

                // Wait for a while, then query again:
                try {
                    // An interrupt during sleep throws and clears the interrupted flag, so the
                    // loop condition would not see it; hence the break below.
                    Thread.sleep(CHECKER_FREQUENCY_MS);
                } catch (InterruptedException e) {
                    // If our sleep is interrupted, we'll just stop the loop
                    break;
                }
            }

        });

        // Take the role checker thread for a spin:
        m_logger.info("Starting ExtractQueriesRoleChecker's thread...");
        m_checkerThread.start();
    }

    @PreDestroy
    void stop() {
        // If the role checker's thread never started, then there isn't much to stop
        if (m_checkerThread == null) {
            // Reached when the post-start hook returned early or was never called.
            return;
        }

        m_logger.info("Stopping ExtractQueriesRoleChecker's thread...");
        // Interrupting wakes the sleep; the join below waits at most one second, so the thread may
        // still be running when this method returns.
        m_checkerThread.interrupt();
        try {
            // Allow the checker thread up to a small amount of time to stop
            m_checkerThread.join(CHECKER_JOIN_TIMEOUT_MS);
        } catch (InterruptedException ignored) {
            // If we are interrupted while waiting for the checker thread to finish, we'll just smile and continue
        }
        m_logger.info("Stopped ExtractQueriesRoleChecker's thread");
    }
}
