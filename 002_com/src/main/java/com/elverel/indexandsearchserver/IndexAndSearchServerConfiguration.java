/*
 * Builds and saves three shell or batch scripts in the service data directory, each a list of
 * commands written one per line as space-joined tokens. saveRunCommandScript writes the
 * run-<instance> launcher first, then the securityadmin and securitymigration scripts. All three
 * begin with the same environment settings: PATH and OPENSEARCH_TMPDIR on Linux, then
 * OPENSEARCH_HOME, OPENSEARCH_PATH_CONF and JAVA_HOME. The two security scripts call the plugin's
 * securityadmin tool with the admin certificate and key, the root CA and the transport port read
 * from the given settings. They differ in passing -cd versus -migrate and in an extra leading PATH
 * export on Linux in the migration script.
 */
package com.elverel.indexandsearchserver;

import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ExecutableServiceRunConfiguration;
import com.elverel.tabadmin.certmanager.IndexAndSearchServerSecurityHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.nio.file.Path;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.util.StringUtils;

public final class IndexAndSearchServerConfiguration extends ExecutableServiceRunConfiguration {
  /**
   * Derived from the passed environment; supplies the service, config, data and temp directories
   * and the base name used in every path below.
   */
  private final TabServiceEnvironment m_tabServiceEnvironment;
  /**
   * Read only to look up the transport port.
   */
  private final IConfigurationSettings m_settings;
  private static final String EXECUTABLE_NAME = "opensearch";

  public IndexAndSearchServerConfiguration(
      ServiceEnvironment serviceEnvironment, IConfigurationSettings settings) {
    super(serviceEnvironment);
    m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
    m_settings = settings;
  }

  public void saveRunCommandScript() {
    ImmutableList<CommandLine> commands =
        ImmutableList.<CommandLine> builder()
            .addAll(createEnvironmentVariables())
            .add(createRunCommand())
            .build();

    StringBuilder runScriptContents = new StringBuilder();
    for (CommandLine command : commands) {
      // toStrings yields the executable and then its arguments, so each CommandLine becomes
      // exactly one script line, e.g. export OPENSEARCH_HOME="<serviceDir>/opensearch".
      runScriptContents.append(String.join(" ", command.toStrings())).append(System.lineSeparator());
    }

    // run script contents should contain a command in one line
    saveRunCommandScript(createRunScriptPath(), runScriptContents.toString());
    // Both security scripts are rewritten on every call, after the launcher, so their -p value
    // follows the current transport port setting.
    generateSecurityRunScript();
    generateSecurityMigrationScript();
  }

  private void generateSecurityRunScript() {
    IndexAndSearchServerSecurityHelper indexAndSearchServerSecurityHelper =
            new IndexAndSearchServerSecurityHelper(m_tabServiceEnvironment.getConfigDir(), null);
    ImmutableList.Builder<CommandLine> commandsBuilder =
            ImmutableList.<CommandLine> builder()
            .addAll(createEnvironmentVariables());
    // This list is replaced below; the same builder gains the tool command, so the final script is
    // the exports followed by securityadmin.
    ImmutableList<CommandLine> commands = commandsBuilder.build();
    Path exePath = m_tabServiceEnvironment.getServiceDir()
            .resolve(EXECUTABLE_NAME).resolve("plugins")
            .resolve("opensearch-security").resolve("tools").resolve("securityadmin" + (Platform.isWindows() ? ".bat" : ".sh"));
    // quoteArgument wraps the path in quotes when it contains spaces, so the script keeps it as
    // one token.
    String runCommandParts = StringUtils.quoteArgument(exePath.toString());
    CommandLine command = new CommandLine(runCommandParts.toString());
    command.addArgument("-icl");
    command.addArgument("-nhnv");
    command.addArgument("-cert");
    command.addArgument(indexAndSearchServerSecurityHelper.getCertFileGenerationPath(IndexAndSearchServerSecurityHelper.IndexAndSearchServerCertType.ADMIN).toString());
    command.addArgument("-key");
    command.addArgument(indexAndSearchServerSecurityHelper.getKeyFileGenerationPath(IndexAndSearchServerSecurityHelper.IndexAndSearchServerCertType.ADMIN).toString());
    command.addArgument("-cacert");
    command.addArgument(indexAndSearchServerSecurityHelper.getCertFileGenerationPath(IndexAndSearchServerSecurityHelper.IndexAndSearchServerCertType.ROOT).toString());
    command.addArgument("-cd");
    // -cd points at securityConfig itself, while the migration script passes securityConfig/tmp to
    // -migrate instead.
    command.addArgument(m_tabServiceEnvironment.getConfigDir().resolve("securityConfig").toString());
    command.addArgument("-p");
    command.addArgument(Integer.toString(getTransportPort()));
    commands = commandsBuilder.add(command).build();
    StringBuilder runScriptContents = new StringBuilder();
    for (CommandLine com : commands) {
      runScriptContents.append(String.join(" ", com.toStrings())).append(System.lineSeparator());
    }
    // The file name must match the run-securityadmin script that
    // IndexAndSearchServerApp.runSecurityPluginInit executes.
    saveRunCommandScript(createSecurityAdminCommandScriptPath(), runScriptContents.toString());
  }

  private void generateSecurityMigrationScript() {
    IndexAndSearchServerSecurityHelper indexAndSearchServerSecurityHelper =
            new IndexAndSearchServerSecurityHelper(m_tabServiceEnvironment.getConfigDir(), null);
    ImmutableList.Builder<CommandLine> commandsBuilder =
            ImmutableList.builder();
    // The shared exports added next also begin with a PATH export on Linux, so this script exports
    // PATH twice.
    if (Platform.isLinux()) {
      commandsBuilder.add(new CommandLine(createSetVariableStatement("PATH", getEnvironmentPath())));
    }

      commandsBuilder.addAll(createEnvironmentVariables());

    ImmutableList<CommandLine> commands = commandsBuilder.build();
    Path exePath = m_tabServiceEnvironment.getServiceDir()
            .resolve(EXECUTABLE_NAME).resolve("plugins")
            .resolve("opensearch-security").resolve("tools").resolve("securityadmin" + (Platform.isWindows() ? ".bat" : ".sh"));
    String runCommandParts = StringUtils.quoteArgument(exePath.toString());
    CommandLine command = new CommandLine(runCommandParts.toString());
    command.addArgument("-icl");
    command.addArgument("-nhnv");
    command.addArgument("-cert");
    command.addArgument(indexAndSearchServerSecurityHelper.getCertFileGenerationPath(IndexAndSearchServerSecurityHelper.IndexAndSearchServerCertType.ADMIN).toString());
    command.addArgument("-key");
    command.addArgument(indexAndSearchServerSecurityHelper.getKeyFileGenerationPath(IndexAndSearchServerSecurityHelper.IndexAndSearchServerCertType.ADMIN).toString());
    command.addArgument("-cacert");
    command.addArgument(indexAndSearchServerSecurityHelper.getCertFileGenerationPath(IndexAndSearchServerSecurityHelper.IndexAndSearchServerCertType.ROOT).toString());
    command.addArgument("-migrate");
    command.addArgument(m_tabServiceEnvironment.getConfigDir().resolve("securityConfig").resolve("tmp").toString());
    command.addArgument("-p");
    command.addArgument(Integer.toString(getTransportPort()));
    commands = commandsBuilder.add(command).build();
    StringBuilder runScriptContents = new StringBuilder();
    for (CommandLine com : commands) {
      runScriptContents.append(String.join(" ", com.toStrings())).append(System.lineSeparator());
    }
    // The file name must match the run-securitymigration script that the app runs when
    // securityadmin output asks for migration.
    saveRunCommandScript(createSecurityMigrationScriptPath(), runScriptContents.toString());
  }

  /** The transport port the control app registered for this node (workerN.indexandsearchserver.transport.port). */
  private int getTransportPort() {
    return new PortConfigurationExtractor(m_settings).getPortForServiceInstance(
        m_tabServiceEnvironment.getBaseName(), "transport");
  }

  private CommandLine createRunCommand() {
    Path executablePath = m_tabServiceEnvironment.getServiceDir()
            .resolve(EXECUTABLE_NAME).resolve("bin").resolve(EXECUTABLE_NAME + (Platform.isWindows() ? ".bat" : ""));
    String runCommandParts = StringUtils.quoteArgument(executablePath.toString());

    CommandLine command;
    if (Platform.isLinux()) {
      // On Linux the launcher line is exec <path>, so the shell process is replaced by opensearch
      // instead of running it as a child.
      command = new CommandLine("exec").addArgument(runCommandParts);
    } else {
      command = new CommandLine(runCommandParts);
    }

    return command;
  }

  private String getEnvironmentPath() {
    // List any existing PATH environment entries first so user-specified paths come first
    String existingPath = "$PATH";
    // Only Linux callers use this, and the export puts it in double quotes, which still lets the
    // shell expand $PATH at run time; e.g. an existing /opt/x yields
    // /opt/x:/bin:/sbin:/usr/bin:/usr/sbin:/usr/local/bin.
    return String.format("%s:/bin:/sbin:/usr/bin:/usr/sbin:/usr/local/bin", existingPath);
  }

  private List<CommandLine> createEnvironmentVariables() {
    ImmutableList.Builder<CommandLine> commandsBuilder = ImmutableList.<CommandLine>builder();
    // PATH and OPENSEARCH_TMPDIR are exported only on Linux; the other three are set on every
    // platform, always after these and in this order.
    if (Platform.isLinux()) {
      commandsBuilder.add(new CommandLine(createSetVariableStatement("PATH", getEnvironmentPath())));
      commandsBuilder.add(new CommandLine(createSetVariableStatement("OPENSEARCH_TMPDIR", m_tabServiceEnvironment.getTempDir())));
    }

    return commandsBuilder
            .add(new CommandLine(createSetVariableStatement("OPENSEARCH_HOME", m_tabServiceEnvironment.getServiceDir().resolve(EXECUTABLE_NAME))))
            .add(new CommandLine(createSetVariableStatement("OPENSEARCH_PATH_CONF", m_tabServiceEnvironment.getConfigDir())))
            .add(new CommandLine(createSetVariableStatement("JAVA_HOME", m_tabServiceEnvironment.getServiceDir().resolve("repository").resolve("jre"))))
            .build();
  }

  /**
   * The value is written in its toString form, in double quotes, e.g. "export
   * OPENSEARCH_HOME="/x/opensearch"", or unquoted as "set OPENSEARCH_HOME=C:\x\opensearch" on Windows.
   */
  static String createSetVariableStatement(String environmentVariableName, Object value) {
    if (Platform.isWindows()) {
      return String.format("set %s=%s", environmentVariableName, value);        
    } else {
      return String.format("export %s=\"%s\"", environmentVariableName, value);
    }
  }

  private Path createRunScriptPath() {
    String scriptName = String.format("run-%s%s",
        m_tabServiceEnvironment.getInstanceName(),
        Services.getCmdFileExtension());
    // The launcher is named run-<instance name> plus the platform command-file extension, unlike
    // the two fixed security script names below.
    Path runScriptPath = m_tabServiceEnvironment.getDataDir().resolve(scriptName);
    return runScriptPath;
  }

  private Path createSecurityAdminCommandScriptPath() {
    String scriptName = String.format("run-securityadmin%s", Services.getCmdFileExtension());
    Path runScriptPath = m_tabServiceEnvironment.getDataDir().resolve(scriptName);
    return runScriptPath;
  }


  private Path createSecurityMigrationScriptPath() {
    String scriptName = String.format("run-securitymigration%s", Services.getCmdFileExtension());
    Path runScriptPath = m_tabServiceEnvironment.getDataDir().resolve(scriptName);
    return runScriptPath;
  }

}
