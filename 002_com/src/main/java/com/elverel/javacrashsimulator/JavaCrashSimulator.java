package com.elverel.javacrashsimulator;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

/**
 * Simulates crashes.
 *
 */
public class JavaCrashSimulator {

    private static final String MAX_JVM_HEAP = "-Xmx128m";

    /**
     * Simulates an {@link OutOfMemoryError}. Requires the command line
     * parameter -Xmx for max JVM heap to be set to -Xmx128m.
     */
    public void simulateOutOfMemoryError() {
        boolean correctJvmArgsPresent = false;
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        List<String> args = runtimeMXBean.getInputArguments();

        for (String x : args) {
            // Exact string match only, so -Xmx128M or -Xmx134217728 set the same heap but are not
            // accepted.
            if (x.equals(MAX_JVM_HEAP)) {
                correctJvmArgsPresent = true;
                break;
            }
        }

        if (correctJvmArgsPresent) {
            // 200,000,000 bytes exceeds the 134,217,728-byte heap that -Xmx128m allows, so this
            // allocation throws OutOfMemoryError.
            byte[] dx = new byte[200000000];
        } else {
            System.err.printf("JVM -Xmx MUST be set to %s", MAX_JVM_HEAP);
        }
    }
}
