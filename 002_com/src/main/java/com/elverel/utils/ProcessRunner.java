package com.elverel.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an external program to its end and collects its output (standard error merged into
 * standard output).
 */
public class ProcessRunner {
    private static final Logger s_logger = LoggerFactory.getLogger(ProcessRunner.class);
    private static final long POLL_MILLIS = 100;

    /** What a finished program left behind. */
    public static class Result {
        public final List<String> args;
        public final int exitValue;
        public final String output;

        public Result(List<String> args, int exitValue, String output) {
            this.args = args;
            this.exitValue = exitValue;
            this.output = output;
        }
    }

    /**
     * @param args            the program and its arguments
     * @param timeoutMs       the longest the program may run; 0 or less for no limit
     * @param outputTimeoutMs the longest the program may go without writing a line; 0 or less for
     *                        no limit
     * @param env             variables added to this process's environment, may be null
     * @throws IOException when the program cannot start, or is killed for running over a limit
     */
    public Result runProcess(List<String> args, long timeoutMs, long outputTimeoutMs, Map<String, String> env)
            throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(args).redirectErrorStream(true);
        if (env != null) {
            builder.environment().putAll(env);
        }
        final Process process = builder.start();
        final StringBuilder output = new StringBuilder();
        final AtomicLong lastOutput = new AtomicLong(System.currentTimeMillis());
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (output) {
                        output.append(line).append(System.lineSeparator());
                    }
                    lastOutput.set(System.currentTimeMillis());
                }
            } catch (IOException e) {
                s_logger.debug("Stopped reading the output of {}", args.get(0), e);
            }
        }, "process-output-" + args.get(0));
        reader.setDaemon(true);
        reader.start();

        final long start = System.currentTimeMillis();
        try {
            while (!process.waitFor(POLL_MILLIS, TimeUnit.MILLISECONDS)) {
                long now = System.currentTimeMillis();
                if (timeoutMs > 0 && now - start > timeoutMs) {
                    throw new IOException(String.format("%s ran longer than %d ms and was stopped", args.get(0), timeoutMs));
                }
                if (outputTimeoutMs > 0 && now - lastOutput.get() > outputTimeoutMs) {
                    throw new IOException(String.format("%s wrote nothing for %d ms and was stopped", args.get(0), outputTimeoutMs));
                }
            }
        } finally {
            if (process.isAlive()) {
                process.destroyForcibly();
            }
        }
        reader.join(TimeUnit.SECONDS.toMillis(5));
        synchronized (output) {
            return new Result(Collections.unmodifiableList(new ArrayList<>(args)), process.exitValue(), output.toString());
        }
    }

    /** Logs a failed run: the command, its exit value and what it wrote. */
    public void logWarning(Result result) {
        s_logger.warn("The command '{}' exited with {}. Output:{}{}", String.join(" ", result.args), result.exitValue,
                System.lineSeparator(), result.output);
    }
}
