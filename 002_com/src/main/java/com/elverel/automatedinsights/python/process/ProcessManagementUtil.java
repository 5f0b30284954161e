/*
 * Stops a spawned process and finds its pid, choosing a path by the lowercased os.name system
 * property. killProcessTree first looks up the pid through getProcessID. On Windows it then runs
 * taskkill over the whole tree through execSystemCommand and closes that command's streams.
 * Elsewhere it escalates from destroy to destroyForcibly, with a bounded wait after each.
 * getProcessID reads a private field of the Process object by reflection: on Windows a native
 * handle that Kernel32 turns into a pid, elsewhere a pid field read directly.
 */
package com.elverel.automatedinsights.python.process;

import com.google.common.annotations.VisibleForTesting;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages a spawned process: stopping it and looking up its pid.
 */
final class ProcessManagementUtil {
    /**
     * Bounds each wait. A taskkill command gets up to 120 s, and each destroy stage gets up to 120
     * s, so a stubborn non-Windows process can hold the caller about 240 s.
     */
    private static final int SYSTEM_COMMAND_WAIT_TIMEOUT_SEC = 120;
    /**
     * /T also ends the child processes of the pid, and /F forces termination.
     */
    private static final String TASKKILL_COMMAND_TEMPLATE = "taskkill /pid %d /T /F";
    private static final String PS_COMMAND = "ps -e -o pid= -o ppid=";
    private static final String KILL_COMMAND_TEMPLATE = "kill -KILL %d";

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessManagementUtil.class);

    private ProcessManagementUtil() { }

    public static void killProcessTree(Process process) {
        long pid = getProcessID(process);
        LOGGER.info("Killing process tree rooted at Process pid :" + pid);

        String os = System.getProperty("os.name").toLowerCase();
        // A substring test, so an os.name such as "Windows 10" selects taskkill and every other
        // value takes the destroy path.
        if (os.contains("win")) {
            killProcessTreeByPidWindows(pid);
        } else {
            killProcessLinux(process, pid);
        }
    }

    /**
     * Only the given process is signalled here, not its descendants, and an already exited process
     * returns at once without any signal.
     */
    private static void killProcessLinux(Process process, long pid) {
        if (!process.isAlive()) {
            LOGGER.info("Python process with pid {} not alive. Nothing to do", pid);
            return;
        }

        LOGGER.info("Calling destroy() on Python process with pid {}", pid);
        process.destroy();

        try {
            // waitFor returns as soon as the process exits, so 120 s is only an upper bound.
            process.waitFor(SYSTEM_COMMAND_WAIT_TIMEOUT_SEC, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked, which PythonProcess.stop catches and logs as
            // non-fatal.
            throw new RuntimeException("Interrupted waiting for Python process termination", e);
        }

        if (!process.isAlive()) {
            LOGGER.info("Terminated Python process with pid {} successfully", pid);
            return;
        }

        LOGGER.info("Destroying Python process with pid {} forcibly", pid);
        process.destroyForcibly();

        try {
            process.waitFor(SYSTEM_COMMAND_WAIT_TIMEOUT_SEC, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted waiting for Python process termination", e);
        }

        if (!process.isAlive()) {
            LOGGER.info("Terminated Python process with pid {} successfully", pid);
        } else {
            // No exception is raised, so a caller learns of this failure only from the log.
            LOGGER.warn("Python process with pid {} still alive. All attempts to kill process failed", pid);
        }
    }

    /**
     * Get the PID of a given Process.
     * @param process the Process for which PID is requested
     * @return the pid of the Process (non-negative)
     */
    @VisibleForTesting
    static public long getProcessID(Process process) {
        try {
            LOGGER.debug("Type of process class: {}", process.getClass().getName());
            String os = System.getProperty("os.name").toLowerCase();
            if (os.contains("win")) {
                // Depends on the runtime Process class declaring a long field named "handle". If
                // it is absent, the NoSuchFieldException becomes a RuntimeException below.
                Field f = process.getClass().getDeclaredField("handle");
                f.setAccessible(true);
                long handl = f.getLong(process);
                Kernel32 kernel = Kernel32.INSTANCE;
                WinNT.HANDLE hand = new WinNT.HANDLE();
                // createConstant wraps the raw handle value so JNA can pass it to GetProcessId.
                hand.setPointer(Pointer.createConstant(handl));
                long result = kernel.GetProcessId(hand);
                f.setAccessible(false);
                if (result < 0) {
                    throw new RuntimeException("Unexpected pid value: " + result);
                }
                return result;
            // Unix like systems only able to retrieve pid via reflection of an ID field
            // of the process instance.
            } else {
                // Same reflective read, using a field named "pid" on the Process implementation.
                Field f = process.getClass().getDeclaredField("pid");
                f.setAccessible(true);
                long result = f.getLong(process);
                f.setAccessible(false);
                if (result < 0) {
                    throw new RuntimeException("Unexpected pid value: " + result);
                }
                return result;
            }
        } catch (IllegalAccessException exception) {
            throw new RuntimeException("Error retrieving pid value", exception);
        } catch (NoSuchFieldException exception) {
            throw new RuntimeException("Error retrieving pid value", exception);
        }
    }

    private static Process execSystemCommand(String command) {
        try {
            LOGGER.info("Running command '{}'", command);
            Process process = Runtime.getRuntime().exec(command);
            process.waitFor(SYSTEM_COMMAND_WAIT_TIMEOUT_SEC, TimeUnit.SECONDS);

            // The exit code is read right after the bounded wait. Zero returns the process, and
            // any other code logs stderr and throws.
            int exitCode = process.exitValue();
            if (exitCode != 0) {
                // get additional error information from the system
                String errorText = new BufferedReader(
                        new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))
                        .lines().collect(Collectors.joining("\n"));

                LOGGER.warn("Error running command '{}'. Exit code: '{}'. Error output: '{}'",
                        command,
                        exitCode,
                        errorText);
                // The thrown message holds only the command and exit code; the stderr text goes
                // only to the log.
                throw new RuntimeException(String.format(
                        "Error running command '%s'. Command failed with non zero exit code : %d",
                        command,
                        exitCode));
            }

            return process;
        } catch (IOException | InterruptedException ie) {
            throw new RuntimeException(String.format("Error running command: '%s'", command), ie);
        }
    }

    private static void killProcessTreeByPidWindows(long rootPid) {
        // Rejects a zero or negative pid before building the command. For example, pid 0 throws
        // IllegalArgumentException instead of running "taskkill /pid 0 /T /F".
        if (rootPid <= 0) {
            throw new IllegalArgumentException("Given process id is invalid : " + rootPid);
        }
        String taskkillCommand = String.format(TASKKILL_COMMAND_TEMPLATE, rootPid);
        Process taskkillProcess = execSystemCommand(taskkillCommand);
        // taskkill has already completed by this point, and its three pipes are closed so they are
        // not left open.
        closeStreams(taskkillProcess);
    }

    private static void closeStreams(Process process) {
        try {
            // An IOException on any close is logged and skips the closes after it.
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch (IOException e) {
            LOGGER.warn("Error closing command streams", e);
        }
    }
}
