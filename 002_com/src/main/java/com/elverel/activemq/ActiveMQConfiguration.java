/*
 * Writes the run and stop scripts that launch and halt the ActiveMQ launcher for one service
 * instance. saveRunCommandScript builds one list of environment-variable statements, appends
 * either the start or the stop command, joins each CommandLine's strings with spaces, one per
 * line, and saves the result under the data directory. createCommand resolves the launcher's real
 * path, so that file must exist when scripts are written. Lines differ by platform: set versus
 * quoted export, and exec with console on Linux.
 */
package com.elverel.activemq;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ExecutableServiceRunConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final public class ActiveMQConfiguration extends ExecutableServiceRunConfiguration {
    private static Logger s_logger = LoggerFactory.getLogger(ActiveMQConfiguration.class);

    private final TabServiceEnvironment m_tabServiceEnvironment;
    private final IConfigurationSettings m_config;

    public ActiveMQConfiguration(ServiceEnvironment env, IConfigurationSettings config) {
        super(env);
        m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(env);
        m_config = config;
    }

    public void saveRunCommandScript() {
        // Computed once and placed at the top of both scripts, so start and stop see the same
        // JAVA_HOME, ACTIVEMQ_* and PATH values.
        final List<CommandLine> environmentVariables = this.createEnvironmentVariables();

        final ImmutableList<CommandLine> runCommands = ImmutableList.<CommandLine>builder()
                .addAll(environmentVariables)
                .add(this.createRunCommand())
                .build();

        final StringBuilder runScriptContents = new StringBuilder();
        for (CommandLine command : runCommands) {
            // toStrings gives the executable followed by its arguments; for the variable lines the
            // whole statement is the executable, e.g. export ACTIVEMQ_DATA=/srv/data.
            runScriptContents.append(String.join(" ", command.toStrings()))
                    .append(System.lineSeparator());
        }

        // Written to the data dir as run- plus the instance name and command file extension; the
        // stop script goes beside it with the stop- prefix.
        this.saveRunCommandScript(this.createScriptPath("run"), runScriptContents.toString());



        final ImmutableList<CommandLine> stopCommands = ImmutableList.<CommandLine>builder()
                .addAll(environmentVariables)
                .add(this.createStopCommand())
                .build();

        final StringBuilder stopScriptContents = new StringBuilder();
        for (CommandLine command : stopCommands) {
            stopScriptContents.append(String.join(" ", command.toStrings()))
                    .append(System.lineSeparator());
        }

        this.saveRunCommandScript(this.createScriptPath("stop"), stopScriptContents.toString());
    }

    @VisibleForTesting
    CommandLine createRunCommand() {
        return createCommand("start");
    }

    @VisibleForTesting
    CommandLine createStopCommand() {
        return createCommand("stop");
    }

    private CommandLine createCommand(String commandArg) {
        String quotedActiveMQPath = null;
        try {
            // toRealPath resolves links and throws IOException if the launcher file is missing;
            // quoteArgument wraps the path in quotes when it contains spaces.
            quotedActiveMQPath = StringUtils.quoteArgument(
                    this.m_tabServiceEnvironment.getServiceDir()
                    .resolve(ActiveMQApp.EXECUTABLE_NAME)
                    .resolve("bin")
                    .resolve(ActiveMQApp.EXECUTABLE_NAME + (Platform.isWindows() ? ".bat" : ""))
                    .toRealPath().toString());
        } catch (IOException e) {
            s_logger.error("Failed to get path to ActiveMQ executable", e);
        }
        if (quotedActiveMQPath == null) {
            // the executable path could not be resolved above
            throw new IllegalStateException("Path to ActiveMQ executable is null");
        }
        // On Linux the shell is replaced by the launcher via exec, and any argument other than
        // stop becomes console, e.g. exec /svc/activemq/bin/activemq console for the run script.
        // Elsewhere the argument is passed as given, e.g. activemq.bat start.
        CommandLine command = Platform.isLinux()
                ? new CommandLine("exec")
                    .addArgument(quotedActiveMQPath)
                    .addArgument(commandArg.equals("stop") ? "stop" : "console")
                : new CommandLine(quotedActiveMQPath)
                    .addArgument(commandArg);
        return command;
    }

    private List<CommandLine> createEnvironmentVariables() {
        ImmutableList.Builder<CommandLine> commandsBuilder = ImmutableList.builder();

        // extend system path on Linux
        if (Platform.isLinux()) {
            // The value contains no spaces, so quoteArgument leaves it unquoted and the shell
            // still expands $PATH.
            commandsBuilder.add(new CommandLine(createSetVariableStatement(
                    "PATH", "$PATH:/bin:/sbin:/usr/bin:/usr/sbin:/usr/local/bin")));
        }

        return commandsBuilder
                .add(new CommandLine(createSetVariableStatement(
                        "JAVA_HOME", m_tabServiceEnvironment.getServiceDir().resolve("repository").resolve("jre"))))
                .add(new CommandLine(createSetVariableStatement(
                        "ACTIVEMQ_CONF", m_tabServiceEnvironment.getConfigDir())))
                .add(new CommandLine(createSetVariableStatement(
                        "ACTIVEMQ_DATA", m_tabServiceEnvironment.getDataDir())))
                .add(new CommandLine(createSetVariableStatement(
                        "ACTIVEMQ_TMP", m_tabServiceEnvironment.getTempDir())))
                .add(new CommandLine(createSetVariableStatement(
                        "ACTIVEMQ_OPTS", m_config.getString("activemqserver.vmopts"))))
                .build();
    }

    /**
     * Builds one line that sets a variable: on Windows set NAME=value with the value unquoted,
     * elsewhere export with the value's string quoted if it contains spaces, e.g. export
     * JAVA_HOME="/opt/my svc/repository/jre".
     */
    static String createSetVariableStatement(String environmentVariableName, Object value) {
        if (Platform.isWindows()) {
            return String.format("set %s=%s", environmentVariableName, value);
        } else {
            return String.format("export %s=%s", environmentVariableName, StringUtils.quoteArgument(value.toString()));
        }
    }

    private Path createScriptPath(String scriptPrefix) {
        return this.m_tabServiceEnvironment.getDataDir()
                .resolve(String.format("%s-%s%s", scriptPrefix, this.m_tabServiceEnvironment.getInstanceName(), Services.getCmdFileExtension()));
    }
}
