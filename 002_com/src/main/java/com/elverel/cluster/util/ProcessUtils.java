package com.elverel.cluster.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProcessUtils {

	/**
	 * Logger for class.
	 */
	private static Logger s_logger = LoggerFactory.getLogger(ProcessUtils.class);

    private ProcessUtils() {
    }

    /**
     * Looks for the file and returns the pid for the process that
     * the file holds.
     *
     * @param pidFile The location of the pid file.
     * @return The pid.
     */
    public static int getPid(final String pidFile) {
        // Only a null path throws. Every read or parse failure returns -1 instead.
        if (pidFile == null) {
            throw new IllegalArgumentException("Filename argument must be defined.");
        }

        String pid = "";
        try(FileReader f = new FileReader(pidFile);
                BufferedReader r = new BufferedReader(f)) {
            // Only the first line is used, and it must be just the number. An empty file yields
            // null, which fails the parse and gives -1.
            pid = r.readLine();
            return Integer.parseInt(pid);
        }
        catch (NumberFormatException e) {
            s_logger.error("Unable to parse pid", e);
        }
        catch (FileNotFoundException e) {
            s_logger.error("Pid file not found", e);
        }
        catch (IOException e) {
            s_logger.error("Unable to read the pid file", e);
        }

        // -1 signals that the pid could not be found, read or parsed.
        return -1;
    }

    /**
     * Returns pid for this JVM.
     */
    public static int getJvmPid() {
        // The runtime name commonly has the form "pid@host", e.g. "1234@box" gives 1234. That form
        // is not guaranteed.
        final RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        final String jvmName = runtime.getName();
        int index = jvmName.indexOf('@');
        // index > 0 requires at least one character before '@'. A name without '@' gives -1.
        if (index > 0) {
            try {
                return Integer.parseInt(jvmName.substring(0, index));
            }
            catch (final NumberFormatException e) {
                s_logger.error("Unable to parse pid from jvm name: " + jvmName);
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns the path of the executable that runs this process.
     */
    public static String getCurrentProcessPath() {
        return ProcessHandle.current().info().command()
            .orElseThrow(() -> new IllegalStateException("The path of the current process is not known"));
    }
}
