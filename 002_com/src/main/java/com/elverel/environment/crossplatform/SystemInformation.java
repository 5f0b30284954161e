package com.elverel.environment.crossplatform;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.nio.file.Path;

public class SystemInformation {
    private final long m_memoryMb;
    private final int m_procCount;
    private long m_totalDiskSpaceGb = 0;
    private final Path m_dataDir;

    public SystemInformation(final Path dataDirRoot) {
        final OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

        // The OS may report more (virtual) CPUs than the system actually has
        // physical cores for. E.g., hyper threading is on. So try to scale the count down.
        final double rawRatio = (double) NativeProcessorCounts.getPhysicalCPUCount()
            / (double) NativeProcessorCounts.getLogicalCPUCount();
        final double ratio = (rawRatio > 0) ? rawRatio : 1.0;

        // For example, 16 available, 8 physical and 16 logical gives a ratio of 0.5, so the count
        // is 8. The cast truncates toward zero.
        m_procCount = (int) (os.getAvailableProcessors() * ratio);
        long memoryBytes = os.getTotalPhysicalMemorySize();
        // Rounds up to whole binary megabytes (2^20 bytes).
        m_memoryMb = (long) Math.ceil(memoryBytes / 1048576.0);
        m_dataDir = dataDirRoot;
        // Fills the disk-size cache during construction.
        getTotalDiskSpaceGB();
    }

    public int getProcessorCount() {
        return m_procCount;
    }

    public long getTotalMemoryMB() {
        return m_memoryMb;
    }

    public long getTotalDiskSpaceGB() {
        // Computed on first use, then cached
        if (m_totalDiskSpaceGb == 0) {
            final long totalSpaceBytes = m_dataDir.toFile().getTotalSpace();
            // Decimal gigabytes (10^9 bytes), rounded to the nearest whole number.
            m_totalDiskSpaceGb = Math.round((double)totalSpaceBytes / Math.pow(1000, 3));
        }
        return m_totalDiskSpaceGb;
    }
}
