/*
 * Submits an async job through the job store and then blocks until it completes by following it
 * through AsyncJobDelegate under a retry policy. Each run first sets the store's encryption flag
 * from the controller's requested configuration. It then chooses a timeout based on whether the
 * controller can size timeouts itself, creates the job, and reconnects to it by id. Any failure
 * along the way, including reconnect retries running out, reaches the caller as a
 * RuntimeException.
 */
package com.elverel.installer.operations;

import com.elverel.installer.ServerApiFactory;
import com.elverel.tabadmin.TabadminServerException;
import com.elverel.tabadmin.async.AsyncJobDelegate;
import com.elverel.tabadmin.async.IAsyncJobStrategy;
import com.elverel.tabadmin.async.ReconnectStrategy;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.asyncjobs.AsyncJobStore;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncJobRunner {
    private static Logger s_logger = LoggerFactory.getLogger(AsyncJobRunner.class);

    // Upper bound on reconnect attempts, with exponential backoff between them.
    private static final int MAX_RECONNECT_RETRIES = 65;
    /**
     * With Failsafe backoff the delay doubles from this interval up to MAX_RETRY_INTERVAL: 1, 2, 4
     * and 8 seconds, then 10 seconds for every later retry.
     */
    private static final Duration RECONNECT_RETRY_INTERVAL = Duration.ofSeconds(1);
    private static final Duration MAX_RETRY_INTERVAL = Duration.ofSeconds(10);

    /**
     * Two days is 172800 seconds, which fits in the int passed to older controllers.
     */
    private static final Duration MAX_TIMEOUT = Duration.ofDays(2);

    private final AsyncJobStore m_asyncJobStore;
    private final ServerApiFactory m_serverApiFactory;

    public AsyncJobRunner(AsyncJobStore asyncJobStore, ServerApiFactory serverApiFactory) {
        m_asyncJobStore = asyncJobStore;
        m_serverApiFactory = serverApiFactory;
    }

    public void run(String jobType) {
        // A null parameter means the job is created with no serialized argument.
        run(jobType, null);
    }

    public void run(String jobType, String serializedJobParam) {
        try {
            // Must come before create so that the store already knows whether to encrypt the job
            // argument.
            setShouldUseEncryption();

            AsyncJobType job = m_asyncJobStore.create(jobType, serializedJobParam, getTimeout());
            s_logger.info("{} submitted. Job id {}. Start polling.", jobType, job.getId());

            reconnectToJob(job);
        } catch (Exception exception) {
            throw new RuntimeException("Failed to run async job during installer operation.", exception);
        }
    }

    private void setShouldUseEncryption() {
        // Before calling create() we should decide whether we need to use encryption or not.
        Object encryptionSetting = m_serverApiFactory.getClient().getRequestedConfiguration().getConfigKeys().get("features.JobArgEncryption");
        // A missing key gives false; otherwise the value's string form is parsed without regard to
        // case, so only "true" enables encryption.
        boolean shouldUseEncryption = (encryptionSetting != null) && Boolean.parseBoolean(encryptionSetting.toString());
        s_logger.debug("Setting shouldUseEncryption to {}", shouldUseEncryption);
        m_asyncJobStore.setUseEncryptionForUpgradeCase(shouldUseEncryption);
    }

    private Optional<Integer> getTimeout() {
        if (m_serverApiFactory.getClient().isAutoTimeoutCapable()) {
            // controller is relative new, this will decide the timeout based on job type
            s_logger.debug("Controller can handle the timeout.");
            // Empty leaves the timeout to the controller, which picks one per job type.
            return Optional.empty();
        } else {
            // controller is old. Make sure it will not complain about missing timeout param and it will wait long enough
            s_logger.debug("Controller is old, so forced to pass max timeout.");
            return Optional.of((int)MAX_TIMEOUT.getSeconds());
        }
    }

    private void reconnectToJob(AsyncJobType job) throws Exception {
        // We will rely on the reconnect to get a ready api server client
        AsyncJobDelegate delegate = new AsyncJobDelegate(
            m_serverApiFactory.getClient(),
            new ReconnectStrategy(m_serverApiFactory.getClient(), Optional.of(job.getId()), this::getJobProgressStrategy),
            false);

        // Only failures whose cause is a TabadminServerException are retried; any other failure
        // ends the reconnect at once and surfaces through run.
        RetryPolicy retryPolicy = new RetryPolicy()
            .retryOn(t -> isTabadminServerException(t))
            .withBackoff(RECONNECT_RETRY_INTERVAL.getSeconds(), MAX_RETRY_INTERVAL.getSeconds(), TimeUnit.SECONDS)
            .withMaxRetries(MAX_RECONNECT_RETRIES);

        Failsafe.with(retryPolicy).onFailedAttempt(t -> s_logger.warn("Failed to reconnect to async job {}. Will retry.", job.getId())).run(() -> delegate.execute(Optional.empty(), Optional.empty()));
    }

    private boolean isTabadminServerException(Throwable t) {
        // Check the cause to see if it's a TabadminServerException
        Throwable innerException = t.getCause();
        // Only the direct cause is examined, so a TabadminServerException thrown directly, or
        // nested one level deeper, is not retried.
        return innerException != null && innerException instanceof TabadminServerException;
    }

    private IAsyncJobStrategy getJobProgressStrategy(ServerApi serverApi, AsyncJobType asyncJob) {
            // The job argument is ignored; a new progress strategy is built around whichever
            // client the reconnect supplies.
            return new InstallerJobProgressStrategy(serverApi);
    }
}
