/*
 * Starts a Python process for a feature and returns it wrapped as a UniversalPythonProcess once
 * its gRPC channel is ready. create builds a channel secret from two generated passwords. It also
 * builds command-line arguments (port file path, run id, optional monitor settings), starts the
 * process and takes the port number from a temporary port file. On failure in either phase, what
 * was started is torn down and the exception rethrown. The port file is released before the
 * channel is built.
 */
package com.elverel.automatedinsights.python.process;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.automatedinsights.python.Feature;
import com.elverel.automatedinsights.python.PythonConfigurationService;
import com.elverel.automatedinsights.python.grpc.interceptors.authentication.GrpcChannelSecret;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * A class to build a python process reached over a local port
 */
public class UniversalPythonProcessCreator extends PythonProcessCreator {
    private static Logger s_logger = LoggerFactory.getLogger(UniversalPythonProcessCreator.class);

    /**
     * MDC key read by getRunIdArgs; package-visible so tests can put a job id into the MDC under
     * the same key.
     */
    @VisibleForTesting
    static final String MDC_JOB_ID_KEY = "jobId";

    /**
     * Primary constructor
     * @param pythonConfigurationService a configuration service to retrieve environment specific python configuration
     * @param passwordGeneratorService a service for generating passwords
     */
    public UniversalPythonProcessCreator(PythonConfigurationService pythonConfigurationService,
                                         PasswordGeneratorService passwordGeneratorService) {
        super(pythonConfigurationService, passwordGeneratorService);
    }

    @Override
    public IPythonProcess create(Feature feature) throws TimeoutException {
        // Create a process and return a custom model of that process
        Process process = null;
        int portNumber = 0;
        GrpcChannelSecret channelSecret = new GrpcChannelSecret(m_passwordGeneratorService.generatePassword(),
                                                                m_passwordGeneratorService.generatePassword());

        // Try-with-resources closes the temporary port file both after a successful read and when
        // any step inside fails.
        try (TempPortFile tempPortFile = new TempPortFile(m_configuration.getTemporaryDirectory())) {
            List<String> additionalArgs = flattenLists(
                    getPortFileArgs(tempPortFile.getAbsolutePath()),
                    getRunIdArgs(),
                    getProcessMonitorArgs());
            // The process must start before the port is read, because the port file path only
            // reaches the process through the --port-file argument.
            process = createProcess(feature, additionalArgs, channelSecret);
            portNumber = tempPortFile.pollPortNumber();
        } catch (Exception e) {
            s_logger.error("Getting port file encountered error", e);
            // Process is still null when argument building or createProcess itself threw, so there
            // is nothing to kill.
            if (process != null) {
                s_logger.info(String.format("Cleaning up process related to: %s", e.getMessage()));
                try {
                    ProcessManagementUtil.killProcessTree(process);
                } catch (Exception processKillException) {
                    s_logger.warn("Non-fatal error cleaning up process tree. Processes may still be running",
                            processKillException);
                }
            }
            throw e;
        }

        PythonProcess pythonProcess = null;
        try {
            // If the constructor throws, pythonProcess stays null and the catch below cannot close
            // it.
            pythonProcess = new UniversalPythonProcess(process, portNumber, channelSecret);
            // Once the process is started we need to wait for the server to respond
            pythonProcess.waitForGrpcChannelReady();
            return pythonProcess;
        } catch (Exception e) {
            s_logger.error("Error getting a channel to python", e);
            if (pythonProcess != null) {
                s_logger.info(String.format("Cleaning up process related to: %s", e.getMessage()));
                // close shuts the gRPC channel first and then runs the parent close on the
                // process.
                pythonProcess.close();
            }
            throw e;
        }
    }

    @SafeVarargs
    private static List<String> flattenLists(List<String> ... lists) {
        // Concatenates in argument order, so each flag stays just before its value, e.g.
        // [--port-file, p] and [--run-id, r] give [--port-file, p, --run-id, r].
        return Arrays.stream(lists).flatMap(Collection::stream).collect(Collectors.toList());
    }

    private static List<String> getPortFileArgs(String portFileAbsolutePath) {
        return new ArrayList<>(Arrays.asList("--port-file", getEscapedPath(portFileAbsolutePath)));
    }

    private static List<String> getRunIdArgs() {
        String runId = MDC.get(MDC_JOB_ID_KEY);
        // A missing or empty job id gets a random UUID, so every process still receives a --run-id
        // value.
        if (runId == null || runId.isEmpty()) {
            runId = UUID.randomUUID().toString();
            s_logger.info("No backgrounder job id was found in the MDC. Generated new correlation id {}", runId);
        }
        return new ArrayList<>(Arrays.asList("--run-id", runId));
    }

    /**
     * Each configured setting adds a flag and its value, and absent ones add nothing. For example,
     * only a 30 second check interval yields [--process-check-interval-seconds, 30], and no
     * settings yield an empty list.
     */
    private List<String> getProcessMonitorArgs() {
        List<String> result = new ArrayList<>();

        Optional<Integer> processCheckIntervalSeconds = m_configuration.getProcessCheckIntervalSeconds();
        if (processCheckIntervalSeconds.isPresent()) {
            result.add("--process-check-interval-seconds");
            result.add(processCheckIntervalSeconds.get().toString());
        }

        Optional<Integer> idleTimeoutSeconds = m_configuration.getIdleTimeoutSeconds();
        if (idleTimeoutSeconds.isPresent()) {
            result.add("--idle-timeout-seconds");
            result.add(idleTimeoutSeconds.get().toString());
        }

        Optional<Integer> maxRequestProcessingTimeSeconds = m_configuration.getMaxRequestProcessingTimeSeconds();
        if (maxRequestProcessingTimeSeconds.isPresent()) {
            result.add("--max-request-processing-time-seconds");
            result.add(maxRequestProcessingTimeSeconds.get().toString());
        }

        return result;
    }
}
