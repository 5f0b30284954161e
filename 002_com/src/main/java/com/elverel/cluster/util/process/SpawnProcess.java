/*
 * Wraps one operating-system process described by a key/value task map and provides start, stop,
 * kill, wait and liveness calls for it. Callers fill a nested ProcessBuilder with task parameters
 * and environment variables, then call createProcess. On non-Windows hosts, or on Windows when the
 * new-process flag is set, createProcess runs the private constructor, which checks the shutdown
 * settings and asks the system process factory for the underlying handle. Otherwise it creates a
 * Windows class by name and hands it the unredacted task text. stop either terminates outright or
 * first runs a separate shutdown or orphan-cleanup command, depending on the configured shutdown
 * mode.
 */
package com.elverel.cluster.util.process;

import com.google.common.base.Strings;
import com.sun.jna.Platform;
import com.elverel.cluster.util.process.interfaces.ISpawnProcess;
import com.elverel.process.ISystemProcess;
import com.elverel.process.ProcessEnvironmentBuilder;
import com.elverel.process.SystemProcessFactoryFactory;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SpawnProcess implements ISpawnProcess {
    private static Logger s_logger = LoggerFactory.getLogger(SpawnProcess.class);

    private ISystemProcess m_process;
    private String m_shutdownMode;
    private String m_shutdownCommand;
    private String m_workingDirectory;
    private String m_spawnLogDir;

    /**
     * One minute in milliseconds, 60000: the longest wait for the separate shutdown or cleanup
     * command before it is terminated.
     */
    private static final int SHUTDOWN_LONG_WAIT = (int)TimeUnit.MINUTES.toMillis(1);
    /**
     * 5000 milliseconds: how long stop waits for the main process after the shutdown command
     * before terminating it.
     */
    private static final int SHUTDOWN_WAIT = (int)TimeUnit.SECONDS.toMillis(5);

    /**
     * Normalises a command line before it goes to the process factory. Quotes are stripped only
     * when the text both starts and ends with one, and then every backslash is deleted, not just
     * escaping ones. For example, "run a" in quotes becomes run a, while text quoted only at the
     * start keeps its quote.
     */
    private static String fixCommandLine(String commandLine) {

        // Remove extraneous quotes if they encapsulate the command.
        if ((commandLine.startsWith("\"") && commandLine.endsWith("\""))) {
            commandLine = commandLine.substring(1, commandLine.length() - 1);
        }

        // Remove inadvertent escaping of Windows paths.
        commandLine = commandLine.replace("\\", "");

        return commandLine;
    }

    /**
     * Private, so instances come only from ProcessBuilder.createProcess. It reads the builder's
     * task map once and keeps the mode, shutdown command, directory and log directory in fields
     * for later stop calls.
     */
    private SpawnProcess(ProcessBuilder builder) {
        // Logged with redaction on, so sensitive environment values show as the redacted marker.
        s_logger.debug("taskYml: " + builder.getTaskYml(true));

        String appName = builder.m_taskData.get(ProcessBuilder.NAME);

        // Reads the COMMAND key, not the SPAWN_COMMAND key that the builder constructors fill, so
        // a caller must add COMMAND through addParam or construction fails here.
        String commandLine = builder.m_taskData.get(ProcessBuilder.COMMAND);
        if (Strings.isNullOrEmpty(commandLine)) {
            throw new IllegalArgumentException("ProcessBuilder provided with null or empty command line");
        }

        commandLine = fixCommandLine(commandLine);

        m_workingDirectory = builder.m_taskData.get(ProcessBuilder.DIRECTORY);

        m_spawnLogDir = builder.m_taskData.get(ProcessBuilder.SPAWN_LOG_DIR);
        // Output file of the main process; the shutdown and cleanup commands write to their own
        // files in the same directory.
        String stdoutFileName = m_spawnLogDir + "/spawn.log";

        m_shutdownMode = builder.m_taskData.get(ProcessBuilder.SHUTDOWN_MODE);

        // A missing mode is accepted and behaves like kill in stop, because only the commandline
        // and orphans values trigger extra steps.
        if (m_shutdownMode != null) {
            // Both modes that run a second command need that command present and normalised now,
            // so stopGracefully can rely on m_shutdownCommand being set.
            if (m_shutdownMode.equals(ProcessBuilder.MODE_COMMANDLINE) || m_shutdownMode.equals(ProcessBuilder.MODE_CLEANUP_ORPHANS)) {
                m_shutdownCommand = builder.m_taskData.get(ProcessBuilder.SHUTDOWN_COMMAND);
                if (Strings.isNullOrEmpty(m_shutdownCommand)) {
                    throw new IllegalArgumentException("If SHUTDOWN_MODE == \"" + ProcessBuilder.MODE_COMMANDLINE
                                                       + "\" or \"" + ProcessBuilder.MODE_CLEANUP_ORPHANS
                                                       + "\", SHUTDOWN_COMMAND must be provided.");
                }
                m_shutdownCommand = fixCommandLine(m_shutdownCommand);
            } else if (!m_shutdownMode.equals(ProcessBuilder.MODE_KILL)) {
                // Only commandline, orphans, kill or no mode at all get past this check.
                throw new IllegalArgumentException("Unsupported SHUTDOWN_MODE");
            }
        }

        // Environment values come from getLoggableEnvVars, so secrets are redacted in this line
        // while the real values still go to the process below.
        s_logger.debug(String.format("ISystemProcess params: appName: %s, commandLine: %s, workingDirectory: %s, stdoutFileName: %s, environmentVars: %s",
                                     appName, commandLine, m_workingDirectory, stdoutFileName, builder.getLoggableEnvVars()));
        try {
            m_process = SystemProcessFactoryFactory.newInstance().newInstance(
                            appName,
                            commandLine,
                            m_workingDirectory,
                            stdoutFileName,
                            new ProcessEnvironmentBuilder().withVariables(builder.m_envVars));
        } catch (FileNotFoundException e) {

            // A missing working directory surfaces as a runtime exception carrying a status info,
            // with the FileNotFoundException as its cause.
            throw new TableauRuntimeException("Working directory '" + m_workingDirectory + "' not found when creating process",
                                              new ServerStatusInfo(new TableauErrorCode(564478552), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                                              e);
        }
    }

    @Override
    public boolean start() {
        s_logger.info("start()");
        m_process.start();
        // Liveness is read right after starting, so a process that exits at once makes start
        // return false.
        return m_process.isRunning();
    }

    @Override
    public void stop() {
        s_logger.info("stop()");
        // For a running process, only commandline mode tries a graceful shutdown first; kill,
        // orphans and an absent mode terminate at once.
        if (isRunning()) {
            if (ProcessBuilder.MODE_COMMANDLINE.equals(m_shutdownMode)) {

                // Stop the process gracefully
                stopGracefully();

                // Wait to see if the process exits within 5 seconds. If it does not exit, kill it
                if (!m_process.waitForExit(SHUTDOWN_WAIT)) {
                    // Reached when the main process is still alive five seconds after the shutdown
                    // command ended or was terminated. With stopGracefully's one-minute wait, stop
                    // can block for about 65 seconds in this mode.
                    m_process.terminate();
                }

            } else {
                m_process.terminate();
            }
        } else {
            // Orphan cleanup runs only when the main process is already gone; a running process in
            // orphans mode is terminated above without it.
            if (ProcessBuilder.MODE_CLEANUP_ORPHANS.equals(m_shutdownMode)) {

                // Some process may still be running even if root process with pid is not running.
                // Invoke cleanup for this scenario.

                stopGracefully();
            }
        }
    }

    /**
     * Runs m_shutdownCommand as its own process and waits up to a minute for it. Callers reach it
     * only in commandline or orphans mode, so the mode and command fields are non-null here. A
     * command that does not finish in time is terminated, and its exit code is not read.
     */
    private void stopGracefully() {

        // Create shutdown/orphan cleanup command process
        String appName;
        String stdoutFileName;
        if (m_shutdownMode.equals(ProcessBuilder.MODE_CLEANUP_ORPHANS)) {

            appName = "Cleanup Orphans Command";
            // Fixed name, so every cleanup run writes to the same log file.
            stdoutFileName = m_spawnLogDir + "/cleanupOrphansCommand.log";
        } else {

            // default
            appName = "Shutdown Command";
            // Includes the main process id, so shutdown logs for different ids land in separate
            // files; for example, id 4120 gives shutdownCommand.4120.log.
            stdoutFileName = m_spawnLogDir + "/shutdownCommand." + m_process.getProcessId() + ".log";
        }

        s_logger.debug(String.format("shutdownCommand param: appName: %s, commandLine: %s, workingDirectory: %s, stdoutFileName: %s",
                                     appName, m_shutdownCommand, m_workingDirectory, stdoutFileName));

        ISystemProcess shutdownProcess;
        try {
            // Unlike the main process, this process gets no environment builder.
            shutdownProcess = SystemProcessFactoryFactory.newInstance().newInstance(
                                  appName,
                                  m_shutdownCommand,
                                  m_workingDirectory,
                                  stdoutFileName);
        } catch (FileNotFoundException e) {

            throw new TableauRuntimeException("Working directory '" + m_workingDirectory + "' not found when creating process",
                                              new ServerStatusInfo(new TableauErrorCode(-611216226), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                                              e);
        }

        shutdownProcess.start();

        // Wait 60 seconds for shutdown to complete.
        if (shutdownProcess.waitForExit(SHUTDOWN_LONG_WAIT)) {
            int shutdownExitCode = shutdownProcess.getExitCode();
            s_logger.debug(appName + " exited with code: " + shutdownExitCode);

            if (m_shutdownMode.equals(ProcessBuilder.MODE_CLEANUP_ORPHANS)) {
                // An exit code of zero from the cleanup command is taken to mean orphaned
                // processes were found and killed.
                if (shutdownExitCode == 0) {
                    s_logger.warn("Orphaned postgres processes were found and killed. See cleanupOrphansCommand.log.");
                }
            } else {
                // In commandline mode, the main process's exit code is also logged, read after the
                // shutdown command has completed.
                s_logger.debug("Postgres exited with code: " + m_process.getExitCode());
            }
        } else {
            s_logger.warn("Shutdown command failed to exit in time, terminating.");
            shutdownProcess.terminate();
        }
    }

    @Override
    public void killProcessTree() {
        // Terminates without checking the shutdown mode and without any graceful command.
        m_process.terminate();
    }

    /*
    * Instructs the systems to check if the process is running or not
    */
    @Override
    public boolean isRunning() {
        return m_process.isRunning();
    }

    /*
    * Waits for ISystemProcess to complete
    */
    @Override
    public void waitForCompletion() {
        // Uses the waitForExit overload with no timeout argument, unlike the bounded waits in
        // stop.
        m_process.waitForExit();
    }

    /**
     * Collects task parameters, environment variables and the names of sensitive variables. It
     * either renders them as task text or turns them into an ISpawnProcess.
     */
    public static class ProcessBuilder {
        /**
         * Shown in place of the value of any variable added through addSensitiveEnvVar when
         * redaction is requested.
         */
        public static final String REDACTED_REPLACEMENT = "REDACTED";

        // Keys for task configuration
        public static final String SPAWN_ENVIRONMENT   = "spawn.environment";
        public static final String SPAWN_COMMAND       = "spawn.command";
        public static final String SPAWN_LOG_DIR       = "spawn.log.dir";
        public static final String SHUTDOWN_COMMAND    = "shutdown.command";
        public static final String SHUTDOWN_MODE       = "shutdown.mode";
        public static final String COMMAND             = "command";
        public static final String DIRECTORY           = "directory";
        public static final String NAME                = "name";
        public static final String CPU_PRIORITY        = "cpu.priority";

        public static final String MODE_COMMANDLINE       = "commandline";
        public static final String MODE_KILL              = "kill";
        public static final String MODE_CLEANUP_ORPHANS   = "orphans";

        /**
         * Loaded by name in createProcess; it must have a public constructor taking a single
         * String, the unredacted task text.
         */
        private static final String WIN32_SPAWN_PROCESS_CLASS = "com.elverel.cluster.util.process.win32.Win32SpawnProcess";

        /**
         * Each task key holds one value; adding a key twice keeps the last value.
         */
        private Map<String, String> m_taskData = new HashMap<String, String>();
        private Map<String, String> m_envVars  = new HashMap<String, String>();
        /**
         * Only names are stored. A name added twice is listed twice, which contains still handles,
         * and a name stays sensitive even if later reset through addEnvVar.
         */
        private List<String> m_sensitiveEnvVars = new ArrayList<String>();
        /**
         * Consulted only on Windows; other platforms always construct SpawnProcess directly.
         */
        private boolean m_useNewSpawnProcess;

        public ProcessBuilder(String name, String workingDir, String logDir, boolean useNewSpawnProcess) {
            // Defaults to "tabspawn" for the spawn command.
            this(name, workingDir, logDir, "tabspawn", useNewSpawnProcess);
        }

        public ProcessBuilder(String name, String workingDir, String logDir, String spawnCommand, boolean useNewSpawnProcess) {
            addParam(NAME, name);
            addParam(DIRECTORY, workingDir);
            addParam(SPAWN_LOG_DIR, logDir);
            addParam(SPAWN_COMMAND, spawnCommand);
            m_useNewSpawnProcess = useNewSpawnProcess;
        }

        public ProcessBuilder addParam(String name, String value) {
            m_taskData.put(name, value);
            return this;
        }

        public ProcessBuilder addParamFormat(String name, String format, Object... args) {
            // String.format runs before storing, so a bad format string throws here rather than at
            // process creation.
            m_taskData.put(name, String.format(format, args));
            return this;
        }

        public ProcessBuilder addEnvVar(String name, String value) {
            m_envVars.put(name, value);
            return this;
        }

        public ProcessBuilder addSensitiveEnvVar(String name, String value) {
            m_sensitiveEnvVars.add(name);
            return addEnvVar(name, value);
        }

        /**
         * Renders each task entry as a key: value line, then one spawn.environment line with
         * variables joined by semicolons, e.g. A=1;B=REDACTED when B is sensitive and redaction is
         * on. Order follows HashMap iteration, not insertion, and the environment line is left out
         * when there are no variables.
         */
        public String getTaskYml(boolean redactSensitive) {
            StringBuilder sbEnvVars = new StringBuilder();
            int varNum = 0;
            for (Map.Entry<String, String> e : m_envVars.entrySet()) {
                // The separator goes before every variable except the first.
                if (varNum > 0) {
                    sbEnvVars.append(';');
                }
                sbEnvVars.append(e.getKey()).append('=').append(permittedEnvVarValue(e, redactSensitive));
                varNum++;
            }

            StringBuilder sbTask = new StringBuilder();
            for (Map.Entry<String,String> e : m_taskData.entrySet()) {
                sbTask.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
            }
            if (sbEnvVars.length() > 0) {
                sbTask.append(SPAWN_ENVIRONMENT).append(": ").append(sbEnvVars).append('\n');
            }
            return sbTask.toString();
        }

        /**
         * Same keys as the environment map but with sensitive values replaced, for log messages
         * only.
         */
        Map<String,String> getLoggableEnvVars() {

            // Redact sensitive content in the set of environment variables.
            final boolean redactSensitive = true;
            return m_envVars
                   .entrySet()
                   .stream()
                   .collect(Collectors.toMap(
                                e -> e.getKey(),
                                e -> permittedEnvVarValue(e, redactSensitive)));
        }

        /**
         * Redacts only when the flag is set and the name was registered as sensitive; otherwise it
         * returns the stored value unchanged.
         */
        String permittedEnvVarValue(Map.Entry<String,String> entry, boolean redactSensitive) {
            String key = entry.getKey();
            return redactSensitive && m_sensitiveEnvVars.contains(key)
                    ? REDACTED_REPLACEMENT
                    : entry.getValue();
        }

        public ISpawnProcess createProcess() {
            ISpawnProcess instance = null;
            if (Platform.isWindows()) {
                if (m_useNewSpawnProcess) {
                    instance = new SpawnProcess(this);
                } else {
                    // Use the old Win32 spawn process class, loaded by name.
                    try {
                        Class<?> classDesc = Class.forName(WIN32_SPAWN_PROCESS_CLASS);
                        Constructor<?> constructor = classDesc.getConstructor(String.class);
                        // Passes getTaskYml(false), so this class receives sensitive values in
                        // clear text.
                        Object objInstance = constructor.newInstance(getTaskYml(false));
                        instance = (ISpawnProcess)objInstance;
                    } catch (ClassNotFoundException  |
                             NoSuchMethodException   |
                             InstantiationException  |
                             IllegalAccessException  |
                             IllegalArgumentException |
                             InvocationTargetException e) {
                        // Reflection failures, including an exception thrown inside the
                        // constructor, are logged and rethrown as a runtime exception with a
                        // status info.
                        s_logger.error("Failed to create instance of {}", WIN32_SPAWN_PROCESS_CLASS, e);
                        throw new TableauRuntimeException(
                                new ServerStatusInfo(new TableauErrorCode(-687863818),
                                                     TableauErrorSource.NeedsClassification,
                                                     TableauStatusCode.UNKNOWN),
                                e);
                }
                }
            } else {
                // Non-Windows hosts ignore the new-spawn-process flag.
                instance = new SpawnProcess(this);
            }
            return instance;
        }
    }
}
