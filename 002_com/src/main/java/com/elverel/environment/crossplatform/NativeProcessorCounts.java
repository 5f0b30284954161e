/*
 * Reports the host's logical and physical CPU counts, measured once per JVM. The first call to
 * either getter loads the holder class, whose initializer runs the constructor; on Windows it
 * counts processor-core entries from Kernel32, otherwise it parses /proc/cpuinfo, then logs both
 * counts. Both paths return a pair with the logical count first.
 */
package com.elverel.environment.crossplatform;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.WinNT;
import com.elverel.utils.Pair;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NativeProcessorCounts {
    private static final Logger LOGGER = LoggerFactory.getLogger(NativeProcessorCounts.class);

    private final int m_physicalCPUCount;
    private final int m_logicalCPUCount;

    private NativeProcessorCounts() {
        Pair<Integer, Integer> cpuCounts = Platform.isWindows()
            ? findWindowsProcessorCounts()
            : findLinuxProcessorCounts();

        m_logicalCPUCount = cpuCounts.first;
        m_physicalCPUCount = cpuCounts.second;

        LOGGER.info("Logical CPUs on host: {}, Physical CPUs on host: {}",
            m_logicalCPUCount, m_physicalCPUCount);
    }

    private static class PhysicalCoresHolder {
        /**
         * Class initialization runs this once, thread-safely under JVM rules; an exception from
         * the constructor surfaces as ExceptionInInitializerError on the first getter call.
         */
        private static final NativeProcessorCounts INSTANCE = new NativeProcessorCounts();
    }

    public static int getPhysicalCPUCount() {
        return PhysicalCoresHolder.INSTANCE.m_physicalCPUCount;
    }

    public static int getLogicalCPUCount() {
        return PhysicalCoresHolder.INSTANCE.m_logicalCPUCount;
    }

    private Pair<Integer, Integer> findLinuxProcessorCounts() {
        try {
            // Distinct core ids per physical package; each "core id" line is one logical CPU
            Map<String, Set<String>> cores = new HashMap<>();

            String latestPhysicalId = null;

            int logicalCount = 0;
            for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
                if (line.startsWith("physical id")) {
                    // The whole line, e.g. "physical id\t: 0", is the key, so its spacing is part
                    // of the match.
                    latestPhysicalId = line;
                    cores.putIfAbsent(latestPhysicalId, new HashSet<>());
                } else if (line.startsWith("core id")) {
                    // Each "core id" line must follow some "physical id" line, since the lookup
                    // uses the latest one seen.
                    cores.get(latestPhysicalId).add(line);
                    ++logicalCount;
                }
            }

            // Two packages each listing core ids 0 to 3 twice, as under hyper-threading, give 16
            // logical and 8 physical.
            return Pair.getPair(logicalCount,
                cores.values().stream()
                    .map(Set::size)
                    .reduce(0, Integer::sum));
        } catch (IOException exc) {
            throw new RuntimeException("Exception computing physical core count on Linux", exc);
        }
    }

    private Pair<Integer, Integer> findWindowsProcessorCounts() {
        int physical = 0;
        int logical = 0;
        for (WinNT.SYSTEM_LOGICAL_PROCESSOR_INFORMATION info : Kernel32Util.getLogicalProcessorInformation()) {
            // 0 is RelationProcessorCore: one entry per physical core
            if (info.relationship == 0) {
                ++physical;
                // Each set bit in the mask is one logical processor on this core, so a mask of
                // 0b11 adds 2.
                int bits = Long.bitCount(info.processorMask.longValue());
                logical += bits;
            }
        }
        return Pair.getPair(logical, physical);
    }
}
