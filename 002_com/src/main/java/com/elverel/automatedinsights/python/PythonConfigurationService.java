/*
 * Builds the settings used to launch and run the Python backgrounder process: enablement flags, a
 * port range, the log path and level, timeouts, and the command line to execute. Values come from
 * two places. Spring Environment properties are read directly, while directories, node and
 * instance ids and the service log level come through TsmServiceEnvironment. Nothing is cached, so
 * each getter re-reads its properties on every call and throws at that moment if a required value
 * is missing or invalid. getExecCommandLine combines the package root under the service directory
 * with OS detection. On Windows it produces a CMD invocation that activates the virtual
 * environment first; elsewhere it calls the environment's own python binary directly.
 */
package com.elverel.automatedinsights.python;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Provides the configuration of the Python backgrounder, read from the TsmServiceEnvironment and from the Spring
 * environment properties.
 */

@Configuration
public class PythonConfigurationService {
    /**
     * Supplies the service and log directories, node id, instance id and service log level that
     * the path and log-level getters below are built from.
     */
    protected final TsmServiceEnvironment m_serviceEnv;
    /**
     * Spring properties source for the enablement flags, port bounds, backup log count and the
     * three optional timeouts.
     */
    protected final Environment m_environment;

    /**
     * Filled with the node id (%s) and the instance id (%d) in getLogFilePath; e.g. node "node1"
     * and instance 0 give python-backgrounder_node1-0.log.
     */
    private final static String PYTHON_LOG_FILE_NAME = "python-backgrounder_%s-%d.log";
    /**
     * Directory name under the service directory that holds the Python virtual environment;
     * getPythonPackageRoot resolves it.
     */
    protected final static String PYTHON_SERVER_PACKAGE_NAME = "autoinsightspython";

    /**
     * Both keys are read as required booleans by isPythonEnabled.
     */
    private static final String FEATURE_PYTHON_ENABLED = "features.AutomatedInsightsPythonEnabled";
    private static final String AI_PYTHON_ENABLED = "automatedinsights.python.enabled";

    private static final String MAX_BACKUP_LOG_COUNT = "automatedinsights.python.log.max_backup_count";
    private static final String MINIMUM_PORT_NUMBER = "automatedinsights.python.minimum_port_number";
    private static final String MAXIMUM_PORT_NUMBER = "automatedinsights.python.maximum_port_number";
    private static final String PROCESS_CHECK_INTERVAL_SECONDS = "automatedinsights.python.process_check_interval_seconds";
    private static final String IDLE_TIMEOUT_SECONDS = "automatedinsights.python.idle_timeout_seconds";
    private static final String MAX_REQUEST_PROCESSING_TIME_SECONDS = "automatedinsights.python.max_request_processing_time_seconds";
    /**
     * Defaults that getPositiveIntProperty uses only when the matching property is absent; they
     * still pass through its positivity check.
     */
    static final int DEFAULT_MINIMUM_PORT_NUMBER = 40000;
    static final int DEFAULT_MAXIMUM_PORT_NUMBER = 65535;
    static final int DEFAULT_MAXIMUM_BACKUP_LOG = 14;

    // Translates to Python logging module's log level INFO and DEBUG (excludes CRITICAL, ERROR, and WARNING)
    public enum PythonLogLevel {
        INFO, DEBUG
    }

    /**
     * Immutable pair of port bounds whose constructor rejects only minimum > maximum, so a
     * single-port range is legal.
     */
    public static class PortRange {
        private final int m_minimumPortNumber;
        private final int m_maximumPortNumber;

        public PortRange(int minimumPortNumber, int maximumPortNumber) {
            // Equal bounds pass this check: 50000..50000 is accepted, while 50001..50000 throws
            // IllegalArgumentException.
            if (minimumPortNumber > maximumPortNumber) {
                final String errorMsg = String
                        .format("Minimum port number %d must be smaller than maximum port number %d", minimumPortNumber, maximumPortNumber);
                throw new IllegalArgumentException(errorMsg);
            }

            m_minimumPortNumber = minimumPortNumber;
            m_maximumPortNumber = maximumPortNumber;
        }

        public int getMinimumPortNumer() {
            return m_minimumPortNumber;
        }

        public int getMaximumPortNumber() {
            return m_maximumPortNumber;
        }
    }

    private static Logger s_logger = LoggerFactory.getLogger(PythonConfigurationService.class);

    @Autowired
    public PythonConfigurationService(TsmServiceEnvironment serviceEnv, Environment environment) {
        this.m_serviceEnv = serviceEnv;
        this.m_environment = environment;
    }

    /**
     * Falls back to defaultValue only when the key is absent. A present value of zero or less,
     * including an explicit 0, throws, and a non-integer value fails in Spring's conversion before
     * this check is reached.
     */
    private int getPositiveIntProperty(final String propertyKey, final int defaultValue) {
        final int propertyInt = m_environment.getProperty(propertyKey, Integer.class, defaultValue);
        if (propertyInt <= 0) {
            throw new RuntimeException(String.format("Property '%s' %d should be positive", propertyKey, propertyInt));
        }
        return propertyInt;
    }

    // Both the feature flag and the python setting must be enabled
    public boolean isPythonEnabled() {
        // The feature flag is required and throws if absent, but the second key is read only when
        // the flag is true, so it may be missing while the feature is off.
        final boolean featureFP = m_environment.getRequiredProperty(FEATURE_PYTHON_ENABLED, Boolean.class);
        return featureFP && m_environment.getRequiredProperty(AI_PYTHON_ENABLED, Boolean.class);
    }

    /**
     * Each bound is checked as positive on its own before PortRange compares them; e.g. setting
     * only the minimum to 70000 yields 70000..65535, which throws.
     */
    public PortRange getPortRange() {
        final int minimumPortNumber = getPositiveIntProperty(MINIMUM_PORT_NUMBER, DEFAULT_MINIMUM_PORT_NUMBER);
        final int maximumPortNumber = getPositiveIntProperty(MAXIMUM_PORT_NUMBER, DEFAULT_MAXIMUM_PORT_NUMBER);

        return new PortRange(minimumPortNumber, maximumPortNumber);
    }

    /**
     * Taken from the JVM's java.io.tmpdir system property, not from the Spring environment.
     */
    public String getTemporaryDirectory() {
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * Combines the service log directory with the node and instance ids, so each instance on each
     * node writes its own file; a blank value or a negative instance id throws.
     */
    public Path getLogFilePath() {
        final String logDirectory = m_serviceEnv.getServiceLogDir().toString();
        final String nodeId = m_serviceEnv.getNodeID();
        final Integer instanceId = m_serviceEnv.getInstanceID();
        String logFileName = String.format(PYTHON_LOG_FILE_NAME, nodeId, instanceId);
        return Paths.get(logDirectory, logFileName);
    }

    // This function does not return an optional because a default value of 14 is used when the property is not set
    public Integer getMaxBackupLogCount() {
        // A configured count of zero or less throws instead of being used.
        return getPositiveIntProperty(MAX_BACKUP_LOG_COUNT, DEFAULT_MAXIMUM_BACKUP_LOG);
    }

    /**
     * These three getters return empty when the property is unset and apply no default and no sign
     * check, so zero or negative values are passed through as given.
     */
    public Optional<Integer> getProcessCheckIntervalSeconds() {
        return Optional.ofNullable(m_environment.getProperty(PROCESS_CHECK_INTERVAL_SECONDS, Integer.class));
    }

    public Optional<Integer> getIdleTimeoutSeconds() {
        return Optional.ofNullable(m_environment.getProperty(IDLE_TIMEOUT_SECONDS, Integer.class));
    }

    public Optional<Integer> getMaxRequestProcessingTimeSeconds() {
        return Optional.ofNullable(m_environment.getProperty(MAX_REQUEST_PROCESSING_TIME_SECONDS, Integer.class));
    }

    /**
     * Takes a given python command line and interpolates it into a OS specific command line that bring the python virtual environment online before
     * using Java's ProcessBuilder to execute the newly constructed command line
     *
     * @param pythonCommandLineArgs A List of strings representing a given Python command line
     * @return A List of strings representing the java.lang.ProcessBuilder-friendly command line
     */
    public List<String> getExecCommandLine(List<String> pythonCommandLineArgs) {
        // Only a list whose first element is exactly "python" is accepted; an empty list throws
        // IndexOutOfBoundsException from get(0) before the comparison.
        if (!"python".equals(pythonCommandLineArgs.get(0))) {
            throw new RuntimeException(String.format("'%s' is not a python command line", pythonCommandLineArgs));
        }

        // Any os.name containing "win" after lowercasing takes the Windows branch, here and in the
        // two helpers below.
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            // The args are joined with single spaces into one string, and && runs python only if
            // activation succeeds; e.g. [python, src/x.py, a] becomes CMD /C
            // "<root>\Scripts\activate.bat"&&python src/x.py a.
            String pythonCommandLine = String.join(" ", pythonCommandLineArgs);
            String shellCommand = concatCommands(getActivateCommand(), pythonCommandLine);
            return Arrays.asList("CMD", "/C", shellCommand);
        }
        // Execute "python source/x.py <arg1> <arg2>" by instead executing "<virtual environment path>/<python executable>
        // source/x.py <arg1> <arg2>"
        List<String> execPythonCommandLine = new ArrayList<>(pythonCommandLineArgs.subList(1, pythonCommandLineArgs.size()));
        // The subList is copied into a new ArrayList first, so add(0, ...) does not modify the
        // caller's list; [python, src/x.py, a] becomes [<root>/bin/python, src/x.py, a].
        execPythonCommandLine.add(0, getUnixPythonExecutable());
        return execPythonCommandLine;
    }

    /**
     * Resolves to <service.dir>/autoinsightspython and throws through TsmServiceEnvironment if
     * service.dir is missing or blank.
     */
    protected Path getPythonPackageRoot() {
        final String tsmServiceDirectory = m_serviceEnv.getServiceDir().toString();
        return Paths.get(tsmServiceDirectory, PYTHON_SERVER_PACKAGE_NAME);
    }

    /**
     * @return The OS-specific command required to activate a newly created Python virtual environment
     */
    protected String getActivateCommand() {
        // Windows returns just the quoted activate.bat path for CMD to run. Elsewhere the quoted
        // bin/activate path is prefixed with ". " so a shell sources it.
        String os = System.getProperty("os.name").toLowerCase();
        String packageRoot = getPythonPackageRoot().toString();

        if (os.contains("win")) {
            String activateScriptPath = Paths.get(packageRoot, "Scripts", "activate.bat").toString();
            return String.format("\"%s\"", activateScriptPath);
        }

        String activateScriptPath = Paths.get(packageRoot, "bin", "activate").toString();
        return String.format(". \"%s\"", activateScriptPath);
    }

    /**
     * debug and trace map to DEBUG; every other service level, including off and unknown, maps to
     * INFO.
     */
    public PythonLogLevel getLogLevel() {
        TsmServiceEnvironment.LogLevel serviceLogLevel = m_serviceEnv.getLogLevel();
        if (serviceLogLevel == TsmServiceEnvironment.LogLevel.debug || serviceLogLevel == TsmServiceEnvironment.LogLevel.trace) {
            return PythonLogLevel.DEBUG;
        }

        // Map all other levels to INFO
        return PythonLogLevel.INFO;
    }


    /**
     * Returns <root>/bin/python and throws UnsupportedOperationException on Windows, where
     * getExecCommandLine takes the CMD branch instead.
     */
    protected String getUnixPythonExecutable() {
        String os = System.getProperty("os.name").toLowerCase();
        String packageRoot = getPythonPackageRoot().toString();

        if (os.contains("win")) {
            throw new UnsupportedOperationException("Windows not supported for this method");
        }
        return Paths.get(packageRoot, "bin", "python").toString();
    }

    /**
     * Joins with "&&" and no surrounding spaces, which CMD reads as running the next command only
     * when the previous one succeeded.
     */
    private String concatCommands(String... commands) {
        return String.join("&&", commands);
    }
}
