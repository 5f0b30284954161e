/*
 * Builds the launch command for the native vizdataservice executable and saves it as a
 * per-instance run script. The constructor derives a TabServiceEnvironment from the given
 * environment and keeps the port. saveRunCommandScript gets its command from createRunCommand,
 * writes each command's tokens joined by single spaces on its own line, and saves the text to a
 * path named after the instance in the data directory.
 */
package com.elverel.vizdatanativeservice;

import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ExecutableServiceRunConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.util.StringUtils;

public final class VizDataNativeServiceConfiguration extends ExecutableServiceRunConfiguration
{
    private final TabServiceEnvironment m_tabServiceEnvironment;
    private final IConfigurationSettings m_settings;
    private final int m_port;

    public VizDataNativeServiceConfiguration(ServiceEnvironment serviceEnvironment,
                                                IConfigurationSettings settings,
                                                int port)
    {
        super(serviceEnvironment);
        m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
        this.m_settings = settings;
        this.m_port = port;
    }

    public void saveRunCommandScript()
    {
        // The list currently holds one command. The loop writes each command on its own line,
        // ended by the platform line separator.
        ImmutableList<CommandLine> commands = ImmutableList.<CommandLine>builder()
                        .add(createRunCommand())
                        .build();
        StringBuilder runScriptContents = new StringBuilder();
        for (CommandLine command : commands)
        {
            // The tokens are joined with plain spaces, so each token has to carry its own quoting,
            // which is why the executable path is quoted above.
            runScriptContents.append(String.join(" ", command.toStrings()))
                             .append(System.lineSeparator());
        }
        saveRunCommandScript(createRunScriptPath(), runScriptContents.toString());
    }

    /**
     * @return A command line to run VizDataNativeService.
     */
    CommandLine createRunCommand()
    {
        CommandLine command = null;
        // Resolves <serviceDir>/bin/vizdataservice with the platform's executable extension
        // appended.
        Path executablePath = m_tabServiceEnvironment.getServiceDir().resolve("bin").resolve("vizdataservice" + Services.getExecutableFileExtension());
        // commons-exec quoteArgument wraps the path in quotes when it contains spaces, so the
        // joined script line still treats it as one token.
        String quotedVizDataNativeServicePath = StringUtils.quoteArgument(executablePath.toString());
        if (Platform.isLinux())
        {
            // on Linux the run script replaces itself with the service process
            command = new CommandLine("exec").addArgument(quotedVizDataNativeServicePath);
        }
        else
        {
            command = new CommandLine(quotedVizDataNativeServicePath);
        }
        // For port 8080 on Linux, the command is exec <path> -p 8080 --config-file
        // <configDir>/vizdatanativeservice.yml. On other platforms it is the same without the
        // leading exec.
        command = command
                .addArgument("-p").addArgument(Integer.toString(m_port))
                .addArgument("--config-file").addArgument(m_tabServiceEnvironment.getConfigDir().resolve("vizdatanativeservice.yml").toString());
        return command;
    }

    /**
     * @return Path to saved run script.
     */
    private Path createRunScriptPath()
    {
        // For an instance named svc_0 the file is "run-svc_0" followed by the command-file
        // extension, saved directly under the data directory.
        String scriptName = String.format("run-%s%s", m_tabServiceEnvironment.getInstanceName(), Services.getCmdFileExtension());
        Path runScriptPath = m_tabServiceEnvironment.getDataDir().resolve(scriptName);
        return runScriptPath;
    }
}
