/*
 * Keeps one local Postgres instance running as master by checking the runner on a single
 * background thread at a fixed delay and starting a master whenever none is running. Changes
 * between running and not running are passed to the state change listener once per change, so a
 * steady state sends nothing. The restart step and close take the same monitor, so close waits for
 * a start already under way before stopping the runner, and a start not yet begun sees the stop
 * flag and is skipped.
 */
package com.elverel.cluster.postgres;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.util.ConfigUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandalonePostgresManager implements IPostgresManager
{
    private static Logger s_logger = LoggerFactory.getLogger(StandalonePostgresManager.class);

    private final IPostgresRunner m_postgresRunner;
    private final ScheduledExecutorService m_executor;
    private final long m_heartbeatPeriodMs;
    private final StandalonePostgresStateChangeListener m_changeListener;

    private AtomicBoolean m_stopRequested;
    /**
     * Read and written only on the executor thread. It starts false, so the first check that finds
     * Postgres running reports it as up.
     */
    private boolean m_wasUp;

    public StandalonePostgresManager(final IPostgresRunner postgresRunner, final long heartbeatPeriodMs,
            final StandalonePostgresStateChangeListener changeListener)
    {
        m_postgresRunner = postgresRunner;
        m_executor = Executors.newSingleThreadScheduledExecutor();
        m_heartbeatPeriodMs = heartbeatPeriodMs;
        m_changeListener = changeListener;
        m_stopRequested = new AtomicBoolean(false);
        m_wasUp = false;
    }

    public StandalonePostgresManager(final IAppConfig app, final IPostgresRunner postgresRunner,
            final StandalonePostgresStateChangeListener changeListener)
    {
        this(postgresRunner, ConfigUtils.getStandaloneModeHeartbeatPeriodMs(app), changeListener);
    }

    @Override
    public void run()
    {
        s_logger.info("Starting heartbeat task.");
        // An initial delay of 0 runs the first check at once. With fixed delay, the next check
        // starts one heartbeat period after the previous one ends, so a slow startMaster pushes
        // checks back rather than overlapping them.
        m_executor.scheduleWithFixedDelay(() -> {
            try
            {
                if (m_stopRequested.get())
                {
                    return;
                }

                if (m_postgresRunner.isRunning())
                {
                    if (!m_wasUp)
                    {
                        m_changeListener.onStateChanged(true);
                        m_wasUp = true;
                    }
                }
                else 
                {
                    // A down notification is sent only after an up one, so repeated failed starts
                    // from a never-up state stay silent.
                    if (m_wasUp)
                    {
                        m_changeListener.onStateChanged(false);
                        m_wasUp = false;
                    }

                    synchronized (this)
                    {
                        // Checked again under the lock because close may have set the flag after
                        // the check at the top of the task.
                        if (m_stopRequested.get())
                        {
                            return;
                        }
                        s_logger.info("Starting master.");
                        m_postgresRunner.startMaster();
                    }
                }
            }
            catch (Throwable e)
            {
                // Catching everything keeps the task scheduled, since a task that throws out of
                // scheduleWithFixedDelay gets no further runs.
                s_logger.error("run threw", e);
            }
        }, 0, m_heartbeatPeriodMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() throws Exception
    {
        s_logger.info("Closing.");
        synchronized (this)
        {
            m_stopRequested.set(true);
        }
        m_postgresRunner.stop();
        m_executor.shutdown();
        // Waits at most one heartbeat period for a check that is in progress.
        m_executor.awaitTermination(m_heartbeatPeriodMs, TimeUnit.MILLISECONDS);
    }
}
