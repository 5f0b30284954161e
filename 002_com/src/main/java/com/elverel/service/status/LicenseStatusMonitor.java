/*
 * Probes the license service in two steps. It asks the supplier whether the process runs, and only
 * then runs lmstat against the license file with a 30-second limit, collecting its output in a
 * bounded sink. The server counts as up only when lmstat exits 0 and its output contains the up
 * phrase. Every outcome is passed to the factory with the running flag, so LicenseStatusFactory
 * can tell a stopped process from a running one whose query failed.
 */
package com.elverel.service.status;

import com.google.common.base.Preconditions;
import com.elverel.exec.FixedSizeQueueSinkProcessor;
import com.elverel.exec.TabProcessRunner;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Judges the license service by whether its process runs and whether "lmstat -c LICFILE" reports
 * its license server up. It only reports how the service is; it decides nothing about licenses.
 */
public class LicenseStatusMonitor<S> implements IStatusMonitor<S>
{
    private static final long LMSTAT_TIMEOUT_SECONDS = 30L;
    private static final String SERVER_UP = "license server UP";

    private final IStatusFactory<LicenseStatusContext, S> m_factory;
    private final Supplier<Boolean> m_isRunning;
    private final String m_lmstatPath;
    private final String m_licenseFilePath;

    public LicenseStatusMonitor(IStatusFactory<LicenseStatusContext, S> factory, Supplier<Boolean> isRunning,
                                String lmstatPath, String licenseFilePath)
    {
        m_factory = Preconditions.checkNotNull(factory);
        m_isRunning = Preconditions.checkNotNull(isRunning);
        m_lmstatPath = lmstatPath;
        m_licenseFilePath = licenseFilePath;
    }

    @Override
    public S getStatus()
    {
        boolean running;
        try
        {
            // Comparing with Boolean.TRUE treats a null answer as not running instead of failing
            // on unboxing.
            running = Boolean.TRUE.equals(m_isRunning.get());
        }
        catch (RuntimeException e)
        {
            // A supplier failure is reported as not running, so LicenseStatusFactory turns it into
            // DOWN rather than STATUS_UNAVAILABLE.
            return m_factory.createStatus(new LicenseStatusContext(false, false, null), e);
        }
        if (!running)
        {
            return m_factory.createStatus(new LicenseStatusContext(false, false, null), null);
        }

        FixedSizeQueueSinkProcessor output = new FixedSizeQueueSinkProcessor(1024);
        try
        {
            int exitCode = TabProcessRunner.newInstance()
                .withCommands(m_lmstatPath, "-c", m_licenseFilePath)
                .withLineProcessor(output)
                .execute(LMSTAT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            String text = output.toString();
            // Both conditions are needed. For example, exit 0 without the phrase, or the phrase
            // with exit 1, each gives false, which the factory reports as DEGRADED.
            boolean serverUp = exitCode == 0 && text.contains(SERVER_UP);
            return m_factory.createStatus(new LicenseStatusContext(true, serverUp, text), null);
        }
        catch (Exception e)
        {
            if (e instanceof InterruptedException)
            {
                // Restores the interrupt flag that catching InterruptedException cleared, so the
                // caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
            // The process is known to run here, so running stays true and the factory reports
            // STATUS_UNAVAILABLE. Any output collected before the failure is kept.
            return m_factory.createStatus(new LicenseStatusContext(true, false, output.toString()), e);
        }
    }
}
