/*
 * Builds the command line that starts the native service binary and writes it into a per-instance
 * run script under the data directory. saveRunCommandScript gathers the command lines (one here),
 * joins each one's tokens into a single text line, and hands the text and path to the inherited
 * writer. createRunCommand points the binary at tdsnativeservice.yml in the config directory with
 * --config-file.
 */
package com.elverel.tdsnativeservice;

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

/**
 * Provides configuration for the tdsnativeservice.
 */
public final class TDSNativeServiceConfiguration extends ExecutableServiceRunConfiguration {
  private final TabServiceEnvironment m_tabServiceEnvironment;
  private final IConfigurationSettings m_settings;

  /**
   * Creates a run configuration for tdsnativeservice.
   * @param serviceEnvironment the service environment
   * @param settings configuration settings
   */
  public TDSNativeServiceConfiguration(
      final ServiceEnvironment serviceEnvironment, final IConfigurationSettings settings) {
    super(serviceEnvironment);
    // A service-specific environment is derived from the given one; it supplies the service,
    // config, data directories and instance name used below.
    m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
    m_settings = settings;
  }

  /**
   * Saves the run command script that starts tdsnativeservice.
   */
  public void saveRunCommandScript() {

    ImmutableList<CommandLine> commands =
        ImmutableList.<CommandLine>builder()
            .add(createRunCommand())
            .build();

    final StringBuilder runScriptContents = new StringBuilder();

    for (final CommandLine command : commands) {
      // toStrings yields the executable followed by its arguments. On Linux this gives a line like
      // exec <serviceDir>/bin/tdsservice<ext> --config-file <configDir>/tdsnativeservice.yml,
      // ended by the platform line separator.
      runScriptContents.append(String.join(" ", command.toStrings())).append(System.lineSeparator());
    }
    saveRunCommandScript(createRunScriptPath(), runScriptContents.toString());
  }

  /**
   * Creates an instance of {@link CommandLine} used to execute the
   * tdsservice executable.
   */
  CommandLine createRunCommand() {
    CommandLine command = null;

    final Path executablePath = m_tabServiceEnvironment.getServiceDir()
        .resolve("bin").resolve("tdsservice" + Services.getExecutableFileExtension());

    // quoteArgument adds quotes only when the path needs them, for example when it contains a
    // space, so an install directory with spaces stays one token.
    final String quotedTDSNativeServicePath = StringUtils.quoteArgument(executablePath.toString());

    if (Platform.isLinux()) {
      // In a shell script, exec replaces the shell with the service process rather than starting
      // it as a child.
      command = new CommandLine("exec").addArgument(quotedTDSNativeServicePath);
    } else {
      command = new CommandLine(quotedTDSNativeServicePath);
    }
    command = command.addArgument("--config-file").
              addArgument(m_tabServiceEnvironment.getConfigDir().resolve("tdsnativeservice.yml").toString());
    return command;
  }

  private Path createRunScriptPath() {
    // For example, instance name svc_0 with command-file extension .cmd gives run-svc_0.cmd.
    final String scriptName = String.format(
        "run-%s%s",
        m_tabServiceEnvironment.getInstanceName(),
        Services.getCmdFileExtension());

    final Path runScriptPath =
        m_tabServiceEnvironment.getDataDir().resolve(scriptName);

    return runScriptPath;
  }

};
