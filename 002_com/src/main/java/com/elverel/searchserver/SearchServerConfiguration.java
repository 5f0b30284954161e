/*
 * Builds the paths and environment values used to run the Solr scripts, and writes the
 * per-instance run script. saveRunCommandScript writes the PATH setting first, then SOLR_INCLUDE,
 * then the command that launches the solr-bin copy of the script with "start -f". Each piece takes
 * a Windows or non-Windows form, chosen by Platform.isWindows. The static path helpers are shared
 * with SolrCLI, so the run script and the CLI reach the same script and include file.
 */
package com.elverel.searchserver;

import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ExecutableServiceRunConfiguration;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.util.StringUtils;

public final class SearchServerConfiguration extends ExecutableServiceRunConfiguration {

  private final TabServiceEnvironment m_tabServiceEnvironment;

  SearchServerConfiguration(ServiceEnvironment serviceEnvironment) {
    super(serviceEnvironment);
    // Keeps a TabServiceEnvironment view of the environment for the instance name, service and
    // data directories.
    this.m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
  }

  public static String getSolrShellScriptName() {
    return Platform.isWindows() ? "solr.cmd" : "solr";
  }

  /**
   * For example, on non-Windows this gives <serviceDir>/solr-bin/solr.in.sh.
   */
  public static Path getSolrIncludeFilePath(ServiceEnvironment serviceEnvironment) {
    return getCustomSolrBinDirPath(serviceEnvironment).resolve(getSolrIncludeFileName());
  }

  public static Path getCustomSolrBinDirPath(ServiceEnvironment serviceEnvironment) {
    return serviceEnvironment.getServiceDir().resolve(getSolrCustomBinDirName());
  }

  public static Path getSolrServerDirPath(ServiceEnvironment serviceEnvironment) {
    return serviceEnvironment.getServiceDir().resolve("solr7").resolve("server");
  }

  static String getSolrIncludeFileName() {
    return Platform.isWindows() ? "solr.in.cmd" : "solr.in.sh";
  }

  public static String getSolrCustomBinDirName() {
    return "solr-bin";
  }

  /**
   * This script sits under solr7/bin, apart from the solr-bin copy that the run script and SolrCLI
   * launch.
   */
  public static Path getPackagedSolrScriptPath(ServiceEnvironment serviceEnvironment) {
    return serviceEnvironment.getServiceDir().resolve("solr7").resolve("bin")
        .resolve(getSolrShellScriptName());
  }

  /**
   * With expandVars false, the literal %Path% or $PATH and %WINDIR% stay in the text for the shell
   * to expand at run time. With true, the current process values are substituted, checking
   * "windir" before "WINDIR" and "Path" before "PATH", and falling back to the literal when
   * neither key is present.
   */
  public static String getBasicSystemPath(boolean expandVars) {
    Map<String, String> currentEnvironment = System.getenv();
    String existingPath = Platform.isWindows() ? "%Path%" : "$PATH";
    if (Platform.isWindows()) {
      String windir = "%WINDIR%";
      if (expandVars) {
        if (currentEnvironment.containsKey("windir")) {
          windir = currentEnvironment.get("windir");
        } else if (currentEnvironment.containsKey("WINDIR")) {
          windir = currentEnvironment.get("WINDIR");
        }
        if (currentEnvironment.containsKey("Path")) {
          existingPath = currentEnvironment.get("Path");
        } else if (currentEnvironment.containsKey("PATH")) {
          existingPath = currentEnvironment.get("PATH");
        }
      }
      // For example, Windows with expandVars false gives "%Path%;%WINDIR%;%WINDIR%\system32".
      return String.format("%s;%s;%s\\system32", existingPath, windir, windir);
    }
    if (expandVars && currentEnvironment.containsKey("PATH")) {
      existingPath = currentEnvironment.get("PATH");
    }
    // For example, non-Windows with expandVars false gives
    // "$PATH:/bin:/sbin:/usr/bin:/usr/sbin:/usr/local/bin".
    return String.format("%s:/bin:/sbin:/usr/bin:/usr/sbin:/usr/local/bin", existingPath);
  }

  public static String getPathEnvironmentVariable() {
    return Platform.isWindows() ? "Path" : "PATH";
  }

  /**
   * Windows writes "set NAME=value" unquoted. Elsewhere the value passes through commons-exec
   * quoteArgument, and toString is called on it, so value must be non-null there.
   */
  static String createSetVariableStatement(String environmentVariableName, Object value) {
    if (Platform.isWindows()) {
      return String.format("set %s=%s", environmentVariableName, value);
    }
    return String
        .format("%s=%s", environmentVariableName, StringUtils.quoteArgument(value.toString()));
  }

  public void saveRunCommandScript() {
    // The order matters: the environment is set before the run command, which must stay last.
    ImmutableList<CommandLine> commands =
        ImmutableList.<CommandLine>builder()
            .addAll(createSetPathCommand())
            .addAll(createSetSolrIncludeVars())
            .add(createRunCommand())
            .build();

    Path scriptFile = createRunScriptPath();
    StringBuilder runScriptContents = new StringBuilder();
    // Each command's strings are joined with single spaces, one command per line, using the
    // platform line separator.
    for (CommandLine command : commands) {
      runScriptContents.append(String.join(" ", command.toStrings()))
          .append(System.lineSeparator());
    }

    saveRunCommandScript(scriptFile, runScriptContents.toString());
  }

  private List<CommandLine> createSetSolrIncludeVars() {
    Path solrIncludePath = getSolrIncludeFilePath(m_tabServiceEnvironment);
    if (Platform.isWindows()) {
      return ImmutableList.<CommandLine>builder()
          .add(new CommandLine("set SOLR_INCLUDE=" + solrIncludePath))
          .build();
    }

    // The separate export makes SOLR_INCLUDE visible to the solr script started by the run
    // command.
    return ImmutableList.<CommandLine>builder()
        .add(new CommandLine(createSetVariableStatement("SOLR_INCLUDE", solrIncludePath)))
        .add(new CommandLine("export SOLR_INCLUDE"))
        .build();
  }

  private List<CommandLine> createSetPathCommand() {
    if (Platform.isWindows()) {
      return ImmutableList.<CommandLine>builder()
          .add(new CommandLine("set Path=" + getBasicSystemPath(false)))
          .build();
    }

    return ImmutableList.<CommandLine>builder()
        .add(new CommandLine("PATH=" + getBasicSystemPath(false)))
        .add(new CommandLine("export PATH"))
        .build();
  }

  private CommandLine createRunCommand() {
    Path executablePath =
        m_tabServiceEnvironment.getServiceDir().resolve(getSolrCustomBinDirName())
            .resolve(getSolrShellScriptName());
    String quotedPath = StringUtils.quoteArgument(executablePath.toString());
    CommandLine command;

    if (Platform.isWindows()) {
      command = new CommandLine(quotedPath);
    } else {
      // On non-Windows, exec makes the solr script take over the shell's process instead of
      // running as its child.
      command = new CommandLine("exec").addArgument(quotedPath);
    }

    List<String> args = createRunArguments();
    // Passing false adds the arguments as given, without further quoting.
    command.addArguments(args.toArray(new String[args.size()]), false);
    return command;
  }

  private Path createRunScriptPath() {
    // The script name is built from the instance name and the platform command-file extension, and
    // the script is stored in the data directory.
    String scriptName =
        String.format("run-%s%s",
            m_tabServiceEnvironment.getInstanceName(),
            Services.getCmdFileExtension());

    return m_tabServiceEnvironment.getDataDir().resolve(scriptName);
  }

  private List<String> createRunArguments() {
    ImmutableList.Builder<String> arguments =
        ImmutableList.builder();

    // Solr's -f flag keeps the server in the foreground.
    arguments
        .add("start")
        .add("-f");

    return arguments.build();
  }
}
