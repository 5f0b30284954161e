/*
 * Reads the current JVM's process id from the runtime MXBean name, returning -1 when it cannot be
 * parsed.
 */
package com.elverel.tdfs.filestore.status;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import org.apache.log4j.Logger;

public final class ProcessUtils {

    private static Logger s_logger = Logger.getLogger(ProcessUtils.class);

    private ProcessUtils() {
        // No instantiation
    }

    public static int getJvmPid() {
        // JVM name is pid@hostname.
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        String jvmName = runtime.getName();
        int index = jvmName.indexOf('@');
        // An index above 0 requires a non-empty prefix before '@'; a missing '@', an empty prefix
        // or a non-numeric prefix all yield -1.
        if (index > 0) {
            try {
                return Integer.parseInt(jvmName.substring(0, index));
            } catch (NumberFormatException e) {
                s_logger.warn("Unable to parse pid from jvm name: " + jvmName);
            }
        }
        return -1;
    }
}
