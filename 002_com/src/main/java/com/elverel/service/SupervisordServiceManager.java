package com.elverel.service;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ObjectArrays;
import com.elverel.exec.StringSinkProcessor;
import com.elverel.exec.TabProcessRunner;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.exec.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple implementation for managing services via supervisord.
 */
public class SupervisordServiceManager implements IServiceManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SupervisordServiceManager.class);

    private final ServiceEnvironment m_serviceEnvironment;
    /**
     * This holds the inverse of the noRestart constructor argument.
     */
    private boolean m_autorestart;

    /**
     * Constructor.
     *
     * @param environment The service environment.
     * @param noRestart True to disable automatically restart the service when it crashes.
     */
    public SupervisordServiceManager(final ServiceEnvironment environment, final boolean noRestart) {
        m_serviceEnvironment = environment;
        m_autorestart = !noRestart;
    }

    /**
     * Installs the service and sets it to auto-enable and start on reboot.
     */
    @Override
    public void install() {
        install(null, null, true, true);
    }

    /**
     * Installs the service using the credentials and settings provided.
     *
     * @param username                      The username.
     * @param password                      The password.
     * @param productionLevelReliability    Whether the service is a production level service.
     */
    @Override
    public void install(final String username, final String password, final boolean productionLevelReliability) {
        install(username, password, productionLevelReliability, true);
    }

    @Override
    public Runnable getRollbackInstallAction(final String username, final String password, final boolean productionLevelReliability) {
        // The returned action only logs.
        return () -> LOGGER.info("Rollback action not specified.");
    }

    /**
     * Installs the service and sets it to autoenable and start on reboot.
     *
     * @param username                      The username.
     * @param password                      The password.
     * @param productionLevelReliability    Whether the service is a production level service.
     * @param startServiceAfterInstall      Whether to start the service after installing it.
     */
    @Override
    public void install(final String username, final String password, final boolean productionLevelReliability, boolean startServiceAfterInstall) {
        installInternal(username, password, productionLevelReliability, startServiceAfterInstall);
    }

    private void installInternal(final String username, final String password, final boolean productionLevelReliability, boolean startServiceAfterInstall) {
        // The service starts with supervisord only when the caller asks for it and the manifest
        // enables auto-start.
        final boolean autostart = startServiceAfterInstall && m_serviceEnvironment.getManifest().isAutoEnable();
        writeServiceDefinition(autostart);

        Duration timeout = Duration.ofSeconds(m_serviceEnvironment.getManifest().getInstallTimeoutSeconds());
        // update makes supervisord reread the unit files, so the definition must be written first.
        runSupervisorctlCommand(timeout, "update", m_serviceEnvironment.getUniqueName());
    }

    /**
     * Write the service definition.
     *
     * @param autostart
     *            If the service is started by supervisord on reboot.
     */
    private void writeServiceDefinition(boolean autostart) {
        try {
            final Path serviceDefinitionPath = getServiceDefinitionPath();
            Files.createDirectories(serviceDefinitionPath.getParent());
            // The file is created first so that a new one gets rw-rw-r-- (the process umask may
            // narrow this). An existing file keeps its mode, and Files.write then replaces its
            // content.
            try {
                FileAttribute<Set<PosixFilePermission>> attr =
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-rw-r--"));
                Files.createFile(serviceDefinitionPath, attr);
            } catch (FileAlreadyExistsException fae) {
                // ok
            }
            // getBytes uses the platform default charset.
            Files.write(serviceDefinitionPath, getServiceDefinition(autostart, m_autorestart).getBytes());
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Enables auto-start of the service.
     */
    @Override
    public void enable() {
        // re-write the file with autostart enabled
        writeServiceDefinition(true);
        Duration timeout = Duration.ofSeconds(m_serviceEnvironment.getManifest().getEnableTimeoutSeconds());
        // start the process if it isn't already running
        runSupervisorctlCommand(timeout, "start", m_serviceEnvironment.getUniqueName());
    }

    /**
     * Checks if the service is installed.
     *
     * @return  True if the service is installed.
     */
    @Override
    public boolean isInstalled() {
        return Files.exists(getServiceDefinitionPath());
    }

    /**
     * Disables the service without uninstalling it.
     */
    @Override
    public void disable() {
        // When the service is not installed this is a no-op, and no definition file is created.
        if (!isInstalled()) {
            return;
        }

        // re-write the file with autostart disabled
        writeServiceDefinition(false);
        // The custom stop command and supervisorctl stop each get the full timeout, so disable can
        // take about twice this long.
        Duration timeout = Duration.ofSeconds(getStopWaitSecs());
        Optional<String> stopCommand = getCustomStopCommand();

        if (stopCommand.isPresent()) {
            // A nonzero exit from the custom stop command is only logged, and supervisorctl stop
            // still runs.
            runStopCommand(timeout, stopCommand.get());
        }

        runSupervisorctlCommand(timeout, "stop", m_serviceEnvironment.getUniqueName());
    }

    private void runStopCommand(Duration timeout, String stopCommand) {
        try {
            LOGGER.info("Running custom stop command before 'supervisorctl stop': " + stopCommand);
            StringBuilder outputBuilder = new StringBuilder();
            StringSinkProcessor stringSinkProcessor = new StringSinkProcessor(outputBuilder);

            int result = TabProcessRunner.newInstance()
                .withLineProcessor(stringSinkProcessor)
                .withCommandLine(stopCommand)
                .execute(timeout);

            if (result != 0) {
                LOGGER.warn("Failed to run custom stop command for service {}. Received exit code {}.", m_serviceEnvironment.getUniqueName(), result);
                LOGGER.warn(outputBuilder.toString());
            }
        } catch (IOException | InterruptedException | ExecutionException | TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Restarts the service.
     */
    @Override
    public void restart() {
        // restart never starts a stopped service.
        if (!isRunning()) {
            LOGGER.info("Cannot restart service {}: the service isn't running.", m_serviceEnvironment.getUniqueName());
            return;
        }

        Duration timeout = Duration.ofSeconds(m_serviceEnvironment.getManifest().getEnableTimeoutSeconds());
        runSupervisorctlCommand(timeout, "restart", m_serviceEnvironment.getUniqueName());
    }

    /**
     * Uninstalls the service.
     */
    @Override
    public void uninstall() {
        if (!isInstalled()) {
            LOGGER.debug("The service {} is not installed.", m_serviceEnvironment.getUniqueName());
            return;
        }
        // disable rewrites the unit with autostart=false and stops the process, which must happen
        // before 'remove'.
        disable();

        LOGGER.debug("Deleting service {}", m_serviceEnvironment.getUniqueName());
        Duration timeout = Duration.ofSeconds(m_serviceEnvironment.getManifest().getUninstallTimeoutSeconds());
        runSupervisorctlCommand(timeout, "remove", m_serviceEnvironment.getUniqueName());
        //  Delete the .conf file after 'remove'
        runCommand(timeout, "/bin/rm", getServiceDefinitionPath().toString());
    }

    /**
     * Returns if the service is running.
     *
     * @return True if the service is running.
     */
    @Override
    public boolean isRunning() {
        try {
            StringBuilder outputBuilder = new StringBuilder();
            StringSinkProcessor stringSinkProcessor = new StringSinkProcessor(outputBuilder);

            TabProcessRunner cmd = TabProcessRunner.newInstance()
                    .withLineProcessor(stringSinkProcessor);
            // Running is decided from the exit code alone. Any nonzero status result is logged and
            // returns false.
            cmd.withCommands("/usr/bin/supervisorctl",
                  "-c", getSupervisordConfigFile().toString(),
                  "status", m_serviceEnvironment.getUniqueName());
            // The wait is fixed at 5 s. Going past it throws RuntimeException instead of returning
            // false.
            int result = cmd.execute(5, TimeUnit.SECONDS);

            if (result != 0) {
                LOGGER.warn("Failed to get active status from supervisorctl on service {}. Received exit code {}.", m_serviceEnvironment.getUniqueName(), result);
                LOGGER.warn(outputBuilder.toString());
            }

            return result == 0;

        } catch (IOException | InterruptedException | ExecutionException | TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Run supervisorctl command with a set of args.
     *
     * @param timeout
     *            wait for as long as, then kill, the launched process.
     * @param commands
     *            The command line arguments to supervisorctl.
     */
    private void runSupervisorctlCommand(Duration timeout, String... commands) {
        // Every call points supervisorctl at the config file under DATA_DIR.
        String[] prefix = { "/usr/bin/supervisorctl", "-c", getSupervisordConfigFile().toString() };
        runCommand(timeout, ObjectArrays.concat(prefix, commands, String.class));
    }

    /**
     * Run a command with a set of args.
     *
     * @param timeout
     *            wait for as long as, then kill, the launched process.
     * @param commands
     *            The command and arguments.
     */
    private void runCommand(Duration timeout, String... commands) {
        // At least the executable is required; further entries become arguments.
        Preconditions.checkArgument(commands.length > 0);
        try {
            StringBuilder outputBuilder = new StringBuilder();
            StringSinkProcessor stringSinkProcessor = new StringSinkProcessor(outputBuilder);
            CommandLine cmdl = new CommandLine(commands[0]);
            for (int i = 1; i < commands.length; ++i) {
                // With handleQuoting set to false, arguments are passed exactly as given, e.g. a
                // path with spaces is not wrapped in quotes.
                cmdl.addArgument(commands[i], false);
            }
            int result = TabProcessRunner.newInstance()
                              .withCommand(cmdl)
                              .withLineProcessor(stringSinkProcessor)
                              .execute(timeout);
            if (result != 0) {
                LOGGER.error(outputBuilder.toString());
                // The captured output is logged before the failure is thrown.
                throw new RuntimeException(String.format("Failed run command '%s', result code %d.", cmdl.toString(), result));
            }
        } catch (IOException | InterruptedException | ExecutionException | TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return path to the supervisord.conf file.
     */
    private Path getSupervisordConfigFile() {
        // DATA_DIR must be set; with a null value, Paths.get throws NullPointerException.
        return Paths.get(System.getenv("DATA_DIR"), "supervisord", "supervisord.conf");
    }

    /**
     * @return path to the service definition .conf file.
     */
    private Path getServiceDefinitionPath() {
        // For example, this gives $DATA_DIR/supervisord/units/<uniqueName>.conf.
        return Paths.get(System.getenv("DATA_DIR"), "supervisord", "units", String.format("%s.conf", m_serviceEnvironment.getUniqueName()));
    }

    /**
     * @return the service definition .conf file - settings for supervisord.
     */
    private String getServiceDefinition(boolean autostart, boolean autorestart) {
        StringBuilder sb = new StringBuilder();
        sb.append("[program:" + m_serviceEnvironment.getUniqueName() + "]\n");
        // umask 007 removes all rights for others on files the service creates.
        sb.append("umask=007\n");
        sb.append("autostart=" + autostart + "\n");

        // When noRestart is set, autorestart is always false, even with a custom stop command.
        if (getCustomStopCommand().isPresent() && autorestart) {
            // If we are using a custom stop command, then we don't want to restart the service when the custom stop command exits,
            // however in linux the stopped process's exit code can be any number between 0 and 255, so use 'unexpected'
            // instead of 'true'.
            sb.append("autorestart=unexpected\n");
        } else {
            sb.append("autorestart=" + autorestart + "\n");
        }

        // stop the whole process group unless the kill mode is 'process'
        sb.append("stopasgroup=" + getStopAsGroup() + "\n");
        // The same value is used as the timeout in disable.
        sb.append("stopwaitsecs=" + getStopWaitSecs() + "\n");
        // Redirect stderr into the stdout log.
        sb.append("redirect_stderr=true\n");

        // A process ended by a signal reports 128 plus the signal number.
        // Expected codes besides 0 are: SIGHUP SIGINT SIGKILL SIGPIPE SIGTERM
        sb.append("exitcodes=0,129,130,137,141,143\n");

        // CORE_SERVICES run in DATA_DIR; all other services run in their own service directory.
        if (!ServiceConfiguration.CORE_SERVICES.contains(m_serviceEnvironment.getIdentity().getBaseName())) {
            sb.append("directory=" + m_serviceEnvironment.getServiceDir() + "\n");
        } else {
            sb.append("directory=" + System.getenv("DATA_DIR") + "\n");
        }

        sb.append("stdout_logfile=" + m_serviceEnvironment.getLogDir().resolve("stdout_" + m_serviceEnvironment.getUniqueName() + ".log") + "\n");

        // The environment line must stay a single line; entries are joined with commas and values
        // are not quoted.
        sb.append(getEnvironment());

        // The run action goes through Services.getActionCommandLine, which throws
        // UnresolvedSubstitutionsException when base keys stay unresolved.
        sb.append("command=").append(getRunCommand()).append("\n");
        return sb.toString();
    }
    
    /**
     * @return the environment section
     */
    private String getEnvironment() {
    
        // TMP, TEMP and TMPDIR all point at the service temp dir, e.g. TMP=/t,TEMP=/t,TMPDIR=/t.
        String tmpdir = m_serviceEnvironment.getTempDir().toString();
        List<String> envs = Arrays.asList("TMP", "TEMP", "TMPDIR").stream()
                .map(name -> String.format("%s=%s", name, tmpdir))
                .collect(Collectors.toList());
        
        if (m_serviceEnvironment.getManifest().getRequiresLicense()) {
            // LD_PRELOAD is added only when the manifest requires a license. The path is under
            // repository/jre/lib in the service dir.
            envs.add(String.format("LD_PRELOAD=%s", m_serviceEnvironment.getServiceDir().resolve("repository").resolve("jre").resolve("lib").resolve("libjsig.so").toString()));
        }
        
        return "environment=" + String.join(",", envs) + "\n";
    }

    /**
     *
     * @return the command line to run the service.
     */
    private String getRunCommand() {
        String action = m_serviceEnvironment.getManifest().getActions().getRun();
        return Services.getActionCommandLine(m_serviceEnvironment, action);
    }

    /**
     *
     * @return an optional stop command to execute before actually stopping the service.
     */
    private Optional<String> getCustomStopCommand() {
        String action = m_serviceEnvironment.getManifest().getActions().getStop();
        // A null or empty stop action means there is no custom stop command. Otherwise it is
        // resolved like the run action and can throw the same way.
        return Strings.isNullOrEmpty(action) ? Optional.empty() : Optional.of(Services.getActionCommandLine(m_serviceEnvironment, action));
    }

    /**
     * @return true if stopping the process sends the kill signal to the entire forked tree.
     */
    private String getStopAsGroup() {
        // Any value other than "process", including null, stops the whole process group.
        String killMode = m_serviceEnvironment.getManifest().getLinuxKillMode();

        // If control-group or mixed, we always do the following
        return "process".equals(killMode) ? "false" : "true";
    }

    /**
     * @return the stopwaitsecs value to use for intentional service start/stop.
     */
    private int getStopWaitSecs() {
        int stopwaitsecs = 10;

        // A disable timeout of exactly 30 counts as not set. With 30 and no custom stop command
        // the result is 10, with 30 and a custom stop command it is 30, and with 45 it is 45.
        if (30 != m_serviceEnvironment.getManifest().getDisableTimeoutSeconds()) {
            // If the value has been explicitly set, honour it
            stopwaitsecs = m_serviceEnvironment.getManifest().getDisableTimeoutSeconds();
        } else if (getCustomStopCommand().isPresent()) {
            // Otherwise use the disable timeout when a custom stop command is used
            stopwaitsecs = m_serviceEnvironment.getManifest().getDisableTimeoutSeconds();
        }

        LOGGER.info("Using supervisord stopwaitsecs of [{}s]" + "for service [{}]", stopwaitsecs, m_serviceEnvironment.getIdentity());
        return stopwaitsecs;
    }
}
