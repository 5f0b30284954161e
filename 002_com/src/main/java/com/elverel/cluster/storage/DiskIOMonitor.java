/*
 * Samples per-device disk I/O counters through the Sigar native library once a second and logs
 * one-minute averages once a minute. start() provisions the native library into a configured
 * directory, then schedules sample() and report() on the same executor; if the directory is unset
 * or provisioning fails, nothing is scheduled. sample() keeps one DiskIORollingAverage per
 * local-disk device in m_data, and report() reads those buffers, so both are synchronized on this
 * monitor. stop() shuts the executor down.
 */
package com.elverel.cluster.storage;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kamon.sigar.SigarProvisioner;

import org.hyperic.sigar.DiskUsage;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code DiskIOMonitor} samples disk I/O usage for all drives on a host at a high frequency (typically once per second)
 * in order to provide low-latency data for workload management decisions. Averaged data over periods as small as
 * one minute can be obtained by calling {@link #report()}.
 */
public class DiskIOMonitor {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(DiskIOMonitor.class);

    /**
     * Guards start() and stop() against repeat calls; it is set even when start() later returns
     * for lack of a provisioning directory.
     */
    private final AtomicBoolean m_started;
    private final ScheduledExecutorService m_executor;
    /**
     * Keyed by device name; entries are added the first time a device is seen and are never
     * removed.
     */
    private final Map<String, DiskIORollingAverage> m_data;

    private final IAppConfig m_app;
    /**
     * Null until start() provisions the library; sample() is only scheduled after it is assigned.
     */
    private Sigar m_sigar;

    public DiskIOMonitor(final IAppConfig app) {
        // The default executor has a single thread, so sample and report runs never overlap in
        // time.
        this(app, Executors.newSingleThreadScheduledExecutor());
    }

    @VisibleForTesting
    public DiskIOMonitor(final IAppConfig app, final ScheduledExecutorService executorService) {
        m_started = new AtomicBoolean(false);
        m_data = new HashMap<>();
        m_app = app;
        m_executor = executorService;
    }

    public synchronized void sample() {
        // find all devices in filesystem list
        FileSystem[] fileSystems;
        try {
            fileSystems = m_sigar.getFileSystemList();
        } catch (final SigarException se) {
            S_LOGGER.trace("unable to retrieve FileSystem list from sigar", se);
            return;
        }
        // only measure "local disks" - device nodes such as /dev/sda0 or /dev/mapper/vgname-lvname
        final Set<String> devices = new HashSet<>();
        // Collected into a set so a device mounted at several points is sampled once per call.
        for (FileSystem fileSystem : fileSystems) {
            if (fileSystem.getType() == FileSystem.TYPE_LOCAL_DISK) {
                devices.add(fileSystem.getDevName());
            }
        }
        // for each device, collect data and record it
        for (final String device : devices) {
            DiskIORollingAverage data = m_data.get(device);
            if (data == null) {
                // Sixty slots at one sample per second hold roughly the last minute, which is the
                // window report() averages over.
                data = new DiskIORollingAverage(60 /* depth */);
                m_data.put(device, data);
            }
            DiskUsage usage;
            try {
                usage = m_sigar.getDiskUsage(device);
            } catch (final SigarException se) {
                S_LOGGER.trace("unable to retrieve DiskUsage for " + device + " from sigar", se);
                // Falls back to a freshly constructed DiskUsage so the device still gets a record
                // call this round.
                usage = new DiskUsage();
            }
            // record() rejects negative values with IllegalArgumentException, so clean() maps -1
            // to zero first; record() itself turns these cumulative counters into per-sample
            // deltas.
            data.record(
                    clean(usage.getReads()),
                    clean(usage.getReadBytes()),
                    clean(usage.getWrites()),
                    clean(usage.getWriteBytes()),
                    clean(usage.getQueue()) );
        }
    }

    public synchronized void report() {
        for (final Map.Entry<String,DiskIORollingAverage> entry : m_data.entrySet()) {
            final String device = entry.getKey();
            // These are averages of per-sample deltas, so with one-second sampling they read as
            // per-second rates; a device with no samples in the last minute reports zeros.
            final DiskIORollingAverage.Averages avgs = entry.getValue().calculate(60 * 1000L /* 1min */);
            final StringBuilder builder = new StringBuilder()
                    .append("disk I/O 1min avg > ")
                    .append("device:").append(device).append(", ")
                    .append("reads:").append(String.format("%.2f", avgs.getReads())).append(", ")
                    .append("readBytes:").append(String.format("%.2f", avgs.getReadBytes())).append(", ")
                    .append("writes:").append(String.format("%.2f", avgs.getWrites())).append(", ")
                    .append("writeBytes:").append(String.format("%.2f", avgs.getWriteBytes())).append(", ")
                    .append("queue:").append(String.format("%.2f", avgs.getQueue()));
            S_LOGGER.info(builder.toString());
        }
    }

    public void start() {
        if (m_started.get()) {
            return;
        }
        m_started.set(true);
        // do not collect disk utilization if no provisioning dir is configured on this node
        S_LOGGER.info("starting disk I/O monitor");
        final String dirName = m_app.getString("storage.monitoring.sigar_provision_dir");
        // Without a directory the monitor stays marked as started but never samples.
        if (dirName == null) {
            S_LOGGER.info("no sigar native library provisioning dir specified; not loading");
            return;
        }
        S_LOGGER.info("provisioning sigar native library to {}", dirName);
        try {
            SigarProvisioner.provision(new File(dirName));
        } catch (final Exception e) {
            S_LOGGER.warn("failed to provision sigar native library; disabling disk I/O monitor", e);
            return;
        }
        // Created only after provisioning succeeds. Sampling then starts after 60 seconds at
        // one-second intervals and reporting starts at two minutes, so the first report covers
        // about one minute of samples.
        m_sigar = new Sigar();
        // asynchronously collect data every second
        m_executor.scheduleAtFixedRate(this::sample, 60, 1, TimeUnit.SECONDS);
        // asynchronously report data every minute, starting 2 minutes in to guarantee that data is available
        m_executor.scheduleAtFixedRate(this::report, 2, 1, TimeUnit.MINUTES);
    }

    public void stop() {
        if (!m_started.get()) {
            return;
        }
        m_started.set(false);
        S_LOGGER.info("stopping disk I/O monitor");
        m_executor.shutdown();
    }

    private long clean(final long value) {
        // Only exactly -1 is mapped to zero; any other negative value still reaches record() and
        // makes it throw.
        return (value == -1L) ? 0L : value;
    }

    private double clean(final double value) {
        return (value == -1.0) ? 0.0 : value;
    }

}
