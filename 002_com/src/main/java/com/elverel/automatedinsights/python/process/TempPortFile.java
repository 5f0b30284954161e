package com.elverel.automatedinsights.python.process;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A temporary file where a port number is stored.
 */
class TempPortFile implements AutoCloseable {
    /**
     * createTempFile inserts a generated part between prefix and suffix, e.g.
     * tableau_portfile4821.txt, so several port files can share one directory.
     */
    private static final String PORT_FILE_NAME = "tableau_portfile";
    private static final String PORT_FILE_EXTENSION = ".txt";
    /**
     * A line counts as complete only when it ends with this marker. Both "8123END_OF_PORT" and
     * "8123 END_OF_PORT" yield 8123 after the trim.
     */
    private static final String END_OF_PORT_SENTINEL = "END_OF_PORT";

    private static final Integer RETRY_DELAY_MILLISECONDS = 500;
    /**
     * At 500 ms between attempts, about 240 reads fit in the two-minute budget.
     */
    private static final Integer TOTAL_TIMEOUT_MILLISECONDS = 120 * 1000;   // 2 minutes
    private static final Integer UNLIMITED_RETRIES = -1;
    // Port number valid range
    private static final int PORT_NUMBER_UPPER_BOUND = 65535;
    /**
     * Rejects ports below 1024 as well as those above 65535.
     */
    private static final int PORT_NUMBER_LOWER_BOUND = 1024;

    private static Logger s_logger = LoggerFactory.getLogger(TempPortFile.class);

    private File m_portFile;

    /**
     * Create the port file. It will be blank at this point but
     * at least it will be in an existing directory that we control.
     * @param portDirPath The directory to create the port file in.
     */
    public TempPortFile(String portDirPath) {
        s_logger.debug("Creating port file");
        try {
            // Throws RuntimeException if portDirPath does not exist or a file cannot be created in
            // it.
            m_portFile = File.createTempFile(PORT_FILE_NAME, PORT_FILE_EXTENSION, new File(portDirPath));
            s_logger.info("Port file created at {}", m_portFile.getAbsolutePath());
        } catch (IOException e) {
            s_logger.error("Error while creating port file: ", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Read the port number that was written to the port file.
     *
     * @throws MultipleLinesInPortFileException, NoSuchFileException
     * @return The port number, or null if file is not ready for read
     */
    private Integer readPortNumber() throws NoSuchFileException {
        // Returns null to mean not ready yet, so the caller retries; this covers an empty file, an
        // IO error, or a line without the sentinel. A missing file, more than one line, or a
        // non-numeric port throws instead.
        List<String> readlines;
        try {
            readlines = Files.readAllLines(m_portFile.toPath());
        } catch (NoSuchFileException e) {
            // Rethrown rather than treated as not ready, so a deleted file stops polling instead
            // of waiting out the timeout.
            throw e;
        } catch (IOException e) {
            s_logger.debug("Encountered IO error when reading file {}", getAbsolutePath(), e);
            return null;
        }

        if (readlines.size() == 0) {
            s_logger.debug("Nothing has been written to port file yet");
            return null;
        }

        // Failure to find the port file or reading too many lines are a sign of
        // something weird going on.
        if (readlines.size() > 1) {
            throw new MultipleLinesInPortFileException(readlines.size());
        }

        String firstLine = readlines.get(0);
        if (!firstLine.endsWith(END_OF_PORT_SENTINEL)) {
            s_logger.debug("Port file content {} is not complete", firstLine);
            return null;
        }

        s_logger.debug("Got first line of the port file: {}", firstLine);

        String portNumberStr = firstLine.substring(0, firstLine.length() - END_OF_PORT_SENTINEL.length()).trim();
        // For content such as "abcEND_OF_PORT", NumberFormatException is thrown here and ends
        // polling rather than retrying.
        int portNumber = Integer.parseInt(portNumberStr);
        s_logger.debug("Read first line of port file as number: {}", String.valueOf(portNumber));

        return portNumber;
    }

    /**
     * Polls the port file to read the port number with retries
     * Throw a {@code TimeoutException} if the port file has not been
     * written yet.
     * @return the port number
     * @throws MultipleLinesInPortFileException if the port file has multiple lines
     * @throws TimeoutException if the port file is not written within the timeout
     */
    public int pollPortNumber() throws TimeoutException {
        s_logger.info("Trying to poll port number from {}", m_portFile.getAbsolutePath());

        String failedAttemptMsg = "Attempt #{} : Failure in reading port number. Retry in {} milliseconds";
        String retriesExceedMsg = "Polling port number operation exceeded maximum retry time of {} milliseconds";
        String successMsg = "Port number obtained successfully after {} attempts in {} milliseconds";
        String abortMsg = "Aborting polling for port number due to unrecoverable error {} on attempt {} in {} milliseconds";

        // abortOn(Exception.class) stops polling on any thrown exception; only a null result is
        // retried.
        RetryPolicy retryPolicy = new RetryPolicy()
                .withMaxRetries(UNLIMITED_RETRIES)
                .withMaxDuration(TOTAL_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .withDelay(RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                .retryIf(result -> result == null)
                .abortOn(Exception.class);

        Integer portNumber = Failsafe.with(retryPolicy)
                .onAbort((result, throwable, context) -> s_logger.error(abortMsg,
                        throwable.toString(), context.getExecutions(), context.getElapsedTime().toMillis()))
                .onFailedAttempt((result, throwable, context) ->
                    s_logger.debug(failedAttemptMsg, context.getExecutions(), RETRY_DELAY_MILLISECONDS))
                .onRetriesExceeded(error ->
                    s_logger.error(retriesExceedMsg, TOTAL_TIMEOUT_MILLISECONDS))
                .onSuccess((result, context) ->
                    s_logger.info(successMsg, context.getExecutions(), context.getElapsedTime().toMillis()))
                .get(e -> {
                    // The 'execution' in this case is the ExecutionContext.
                    s_logger.debug("Attempt #{} to read port number", e.getExecutions() + 1);
                    return readPortNumber();
                });

        // A null here means the two-minute budget ran out while the file was still empty,
        // unreadable, or incomplete.
        if (portNumber == null) {
            String timeoutMsg = String.format("Timeout %d ms exceeded.Port file is not written yet", TOTAL_TIMEOUT_MILLISECONDS);
            throw new TimeoutException(timeoutMsg);
        } else if (portNumber < PORT_NUMBER_LOWER_BOUND || portNumber > PORT_NUMBER_UPPER_BOUND) {
            throw new InvalidPortNumberException(portNumber);
        } else {
            return portNumber;
        }
    }

    /**
     * @return The absolute path of the port file.
     */
    public String getAbsolutePath() {
        return m_portFile.getAbsolutePath();
    }

    @Override
    public void close() {
        // Calls after the first do nothing, because the field is cleared below.
        if (m_portFile != null) {
            String absolutePath = getAbsolutePath();
            try {
                m_portFile.delete();
                s_logger.debug("Deleted port file {}", absolutePath);
            } catch (SecurityException e) {
                s_logger.warn("Got permission error when delete port file {}:", absolutePath, e);
            }
            m_portFile = null;
        }
    }

    public static class InvalidPortNumberException extends RuntimeException {
        public InvalidPortNumberException(int portNumber) {
            super(String.format("Port number %d is not in valid range between %d and %d",
                    portNumber, PORT_NUMBER_LOWER_BOUND, PORT_NUMBER_UPPER_BOUND));
        }
    }

    public static class MultipleLinesInPortFileException extends RuntimeException {
        public MultipleLinesInPortFileException(int numLines) {
            super(String.format("Port file has %d lines while it should have single line", numLines));
        }
    }
}
