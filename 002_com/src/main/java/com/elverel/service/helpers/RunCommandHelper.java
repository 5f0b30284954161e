/*
 * Runs an external command line, captures its output lines into a string, and turns a non-zero
 * exit code or any failure into an unchecked exception.
 */
package com.elverel.service.helpers;

import com.google.common.base.Throwables;
import com.elverel.exec.StringSinkProcessor;
import com.elverel.exec.TabProcessRunner;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

public class RunCommandHelper {
    public static String runCommand(
            String commandLine,
            Map<String, String> environment,
            Path dir) {
        // Uses a default timeout of ten minutes.
        return runCommand(commandLine, environment, dir, 10);
    }

    public static String runCommand(
            String commandLine,
            Map<String, String> environment,
            Path dir,
            int timeoutMin) {
        // Holds every line the runner passes to the sink processor; the same text is returned on
        // success and placed in the exception message on a non-zero exit.
        StringBuilder sb = new StringBuilder();
        TabProcessRunner runner = TabProcessRunner.newInstance()
                .withLineProcessor(new StringSinkProcessor(sb))
                .withCommandLine(commandLine);
        // A null environment or directory leaves the runner's own defaults in place.
        if (environment != null) {
            runner.withEnvironment(environment);
        }
        if (dir != null) {
            runner.withDirectory(dir);
        }

        int ret = 0;
        try {
            ret = runner.execute(Duration.ofMinutes(timeoutMin));

            if (ret != 0) {
                throw new RuntimeException(commandLine + " failed with exit code " + ret +
                        ". Output: " + sb.toString());
            }

            return sb.toString();
        } catch (Exception ex) {
            // The RuntimeException thrown for a non-zero exit passes through unchanged; checked
            // exceptions from execute are wrapped.
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }
    }

    public static String runActionWithOutput(String commandLine) {
        // Runs with no extra environment or working directory and the ten-minute default timeout.
        return runCommand(commandLine, null, null);
    }
}
