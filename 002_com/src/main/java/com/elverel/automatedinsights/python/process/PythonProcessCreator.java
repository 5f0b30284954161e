package com.elverel.automatedinsights.python.process;

import com.elverel.automatedinsights.python.Feature;
import com.elverel.automatedinsights.python.PythonConfigurationService;
import com.elverel.automatedinsights.python.grpc.interceptors.authentication.GrpcChannelSecret;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates instances of processes running Automated Insights Python.
 */

public abstract class PythonProcessCreator {
    private static Logger s_logger = LoggerFactory.getLogger(PythonProcessCreator.class);

    protected PythonConfigurationService m_configuration;
    protected PasswordGeneratorService m_passwordGeneratorService;

    public PythonProcessCreator(
            PythonConfigurationService pythonConfigurationService,
            PasswordGeneratorService passwordGeneratorService) {
        m_configuration = pythonConfigurationService;
        m_passwordGeneratorService = passwordGeneratorService;
    }

    /**
     * Creates and initializes an instance of a process running the Python service.
     * @return the newly initialized process instance.
     */
    public abstract IPythonProcess create(Feature feature) throws TimeoutException;

    /**
     * Builds the argument list in a fixed order: common args, then the caller's extra args, then
     * the secret flags. Starts Python without waiting for it to serve. Throws RuntimeException
     * when Python is disabled in configuration or the process fails to start.
     */
    public Process createProcess(Feature feature, List<String> additionalArgs, GrpcChannelSecret channelSecret) {
        if (!m_configuration.isPythonEnabled()) {
            throw new RuntimeException("Automated Insights Python feature is disabled. Cannot create process");
        }

        ArrayList<String> pythonProcessArgs = new ArrayList<>();
        pythonProcessArgs.addAll(getCommonPythonCommandLineArgs(feature));
        pythonProcessArgs.addAll(additionalArgs);
        // The secret flags are always appended after any additional arguments.
        pythonProcessArgs.addAll(getGrpcChannelSecretArgs(channelSecret));

        // This wrapped list, not pythonProcessArgs, is what gets executed and logged.
        List<String> execCmdLineArgs = m_configuration.getExecCommandLine(pythonProcessArgs);
        // Sanitize the command-line args before logging them. We pass the secrets
        // into
        // the process so we don't intend to put them in the logs
        List<String> sanitizedArgs = getSanitizedCommandLine(execCmdLineArgs,
                Arrays.asList(channelSecret.getRequestPassword(), channelSecret.getResponsePassword()));

        s_logger.info("Starting full command-line : {}", sanitizedArgs);

        // inheritIO sends the child's stdout and stderr to this JVM's own streams, so no pipe has
        // to be drained to keep the child from blocking.
        ProcessBuilder procBuilder = new ProcessBuilder(execCmdLineArgs).inheritIO();
        try {
            // returns quickly (not waiting for the Python service to be 'ready')
            Process process = procBuilder.start();

            s_logger.info("Started Python process with pid {} successfully",
                    ProcessManagementUtil.getProcessID(process));

            return process;
        } catch (IOException e) {
            s_logger.error("Error starting Python process : " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Generates the list of command-line arguments needed by all calls to Python:
     * port range, service name, and logging configuration.
     * @param feature the Python feature being startup
     * @return the common list of arguments
     */
    private List<String> getCommonPythonCommandLineArgs(Feature feature) {
        PythonConfigurationService.PortRange portRange = m_configuration.getPortRange();
        ArrayList<String> commonArgs = new ArrayList<String>(Arrays.asList(
                "python",
                "-B",                                                               // Do not write bytecode files
                "-m", "poppy_trainers.shared.cli",
                "--max-backup-log-count", m_configuration.getMaxBackupLogCount().toString(),
                "--min-port" , String.valueOf(portRange.getMinimumPortNumer()),
                "--max-port" , String.valueOf(portRange.getMaximumPortNumber()),
                "--service-name", feature.toString()));
        commonArgs.addAll(getLogLevelArgs());
        // On Windows the log path is wrapped in quotes, e.g. C:\ai logs\py.log becomes "C:\ai
        // logs\py.log".
        commonArgs.addAll(Arrays.asList("--logfile", getEscapedPath(m_configuration.getLogFilePath().toString())));

        return commonArgs;
    }

    /**
     * Generates Python command-line arguments that configure the logging level
     * @return the list of arguments configuring logging level
     */
    private List<String> getLogLevelArgs() {
        final PythonConfigurationService.PythonLogLevel logLevel = m_configuration.getLogLevel();
        return new ArrayList<String>(Arrays.asList(
                "--log-level", logLevel.toString()
        ));
    }

    /**
     * Generates Python command-line arguments that set the secrets needed to
     * consume/produce requests/responses on gRPC channel
     * @return the list of arguments containing Channel Secret needed for gRPC channel
     */
    private static List<String> getGrpcChannelSecretArgs(GrpcChannelSecret channelSecret) {
        // The secrets travel in plain form on the command line; they are masked only in the logged
        // copy.
        return new ArrayList<String>(Arrays.asList(PythonArguments.GRPC_CHANNEL_REQUEST_PASSWORD, channelSecret.getRequestPassword(),
                PythonArguments.GRPC_CHANNEL_RESPONSE_PASSWORD, channelSecret.getResponsePassword()));
    }

    /**
     * Remove the secrets used in the command-line before it is logged
     *
     * @param execCmdLineArgs
     *            list of arguments for the command-line
     * @param secrets List of immutable secrets to replace with some stars for logging
     *
     * @return sanitized command-line
     */
    private static List<String> getSanitizedCommandLine(final List<String> execCmdLineArgs, final List<String> secrets) {
        // Replaces every occurrence of each secret inside any argument, e.g. "--k=abc1" with
        // secret "abc1" is logged as "--k=***". Secrets are applied one after another, in list
        // order.
        return execCmdLineArgs.stream().map(arg -> {
            for(String secret: secrets) {
                arg = arg.replace(secret, "***");
            }
            return arg;
        }).collect(Collectors.toList());
    }

    /**
     * Wraps strings in quotes if the operating system is Windows
     * @param path the path to the file
     * @return the path in quotes if it is Windows. Return the path without quotes otherwise.
     */
    protected static String getEscapedPath(String path) {
        // Uses the same test as ProcessManagementUtil: the lowercased os.name contains "win".
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            return String.format("\"%s\"", path);
        } else {
            return path;
        }
    }
}
