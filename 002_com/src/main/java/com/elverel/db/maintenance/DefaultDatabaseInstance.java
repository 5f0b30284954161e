package com.elverel.db.maintenance;

import com.google.common.base.Throwables;
import com.elverel.service.ServiceEnvironment;

import java.nio.file.Path;
import java.time.Duration;

class DefaultDatabaseInstance extends DatabaseInstance {

    private static final Duration INSTANCE_START_WAIT_TIME_SECONDS = Duration.ofSeconds(60);
    private static final Duration START_WAIT_ITERATION_SECONDS = Duration.ofSeconds(1);

    DefaultDatabaseInstance(ServiceEnvironment environment) {
        super(environment);
    }

    public DatabaseInstance.RunningInstance startWithLocalTrust() {
        try {
            // The trust flag is on only while deployDatabaseConfiguration runs. The finally turns
            // it off again even if deployment throws.
            m_clusterConfiguration.putBoolean("pgsql.trust_main_server", true);
            deployDatabaseConfiguration();
        } finally {
            m_clusterConfiguration.putBoolean("pgsql.trust_main_server", false);
        }

        RunningInstance instance = startPrimary();

        // nanoTime is monotonic, so the deadline is immune to wall-clock changes. Polling once a
        // second means giving up after about 60 to 61 s.
        long waitCompletionTime = System.nanoTime() + INSTANCE_START_WAIT_TIME_SECONDS.toNanos();

        while (!instance.isRunning()) {
            if (System.nanoTime() > waitCompletionTime) {
                throw new RuntimeException(
                        String.format("Database server failed to start in %d seconds",
                                INSTANCE_START_WAIT_TIME_SECONDS.getSeconds()));
            }

            try {
                Thread.sleep(START_WAIT_ITERATION_SECONDS.toMillis());
            } catch (InterruptedException interruptedEx) {
                // An interrupt ends the wait; the interrupt flag is restored and the caller is told
                // the server did not start.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted while waiting for database server to start",
                        interruptedEx);
            } catch (Exception exc) {
                Throwables.throwIfUnchecked(exc);
                // Convert checked exception into an unchecked one as we will not be able to recover.
                throw new RuntimeException(exc);
            }
        }

        return instance;
    }

    /**
     * Returns the DataDirectory of the Instance, which is the PARENT of the instance's data directory.
     * @return the parent of the data directory
     */
    @Override
    public Path getDataDir() {
        // Path.getParent returns null if m_dataDir has no parent.
        return m_dataDir.getParent();
    }
}
