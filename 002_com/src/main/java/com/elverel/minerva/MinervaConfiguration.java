/*
 * Turns the service environment, settings and chosen port into the command line that starts the
 * tabminerva executable. It then saves that command as a one-line run script named after the
 * instance in the data directory. Settings give the completion thread and queue counts, the bind
 * IP and the native log level, and fixed defaults cover the two counts when they are absent. The
 * parameter-file argument lists configuration files in a set order for the executable.
 */
package com.elverel.minerva;

import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ExecutableServiceRunConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the run command script for the Minerva executable. The generated configuration files are passed to the
 * executable as parameter files.
 */
public final class MinervaConfiguration extends ExecutableServiceRunConfiguration {
  private static Logger s_logger = LoggerFactory.getLogger(MinervaConfiguration.class);

  /**
   * Both counts fall back to 16 when their key is absent from the settings.
   */
  private static final String COMPLETION_QUEUES_KEY = "minerva.completionQueues";
  private static final Integer COMPLETION_QUEUES_DEFAULT = 16;
  private static final String MAX_COMPLETION_THREADS_KEY = "minerva.maxCompletionThreads";
  private static final Integer MAX_COMPLETION_THREADS_DEFAULT = 16;

  private final TabServiceEnvironment m_tabServiceEnvironment;
  private final IConfigurationSettings m_settings;
  private final int m_port;

  public MinervaConfiguration(ServiceEnvironment serviceEnvironment, IConfigurationSettings settings, int port) {
    super(serviceEnvironment);
    m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
    m_settings = settings;
    m_port = port;
  }

  public void saveRunCommandScript() {
    // The list holds a single command. The loop writes each command as one line ending in the
    // platform line separator.
    final ImmutableList<CommandLine> commands =
        ImmutableList.<CommandLine>builder().add(createRunCommand()).build();
    final StringBuilder runScriptContents = new StringBuilder();
    for (final CommandLine command : commands) {
      // toStrings gives the executable followed by its arguments, joined here with single spaces.
      runScriptContents.append(String.join(" ", command.toStrings())).append(System.lineSeparator());
    }

    final Path runScriptPath = createRunScriptPath();
    saveRunCommandScript(runScriptPath, runScriptContents.toString());
  }

  CommandLine createRunCommand() {
    CommandLine command = null;
    // Resolves to <serviceDir>/bin/tabminerva plus the platform's executable extension from
    // Services.
    Path executablePath = m_tabServiceEnvironment.getServiceDir().resolve("bin")
        .resolve("tabminerva" + Services.getExecutableFileExtension());
    final String quotedMinervaPath = StringUtils.quoteArgument(executablePath.toString());

    /*
     * The executable path is quoted. On Linux, "exec" replaces the script process with the executable.
     */
    if (Platform.isLinux()) {
      // On Linux the word exec becomes the CommandLine executable and the quoted path becomes its
      // first argument.
      command = new CommandLine("exec").addArgument(quotedMinervaPath);
    } else {
      command = new CommandLine(quotedMinervaPath);
    }

    // Optional tabsvc.yml in the service directory; only passed when it exists as a file.
    final Path tabsvcYamlPath = m_tabServiceEnvironment.getServiceDir().resolve("tabsvc.yml");
    final File tabsvcYamlFile = tabsvcYamlPath.toFile();
    // A directory named tabsvc.yml counts as absent, so only a regular file is added to the
    // parameter list.
    final boolean tabsvcYamlExist = (tabsvcYamlFile.exists() && !tabsvcYamlFile.isDirectory());

    final String serviceName = m_tabServiceEnvironment.getBaseName();
    // Values come from the settings when the key is present. For example,
    // minerva.maxCompletionThreads = 8 gives -maxCompletionThreads:8, and no key gives
    // -maxCompletionThreads:16.
    final Integer maxCompletionThreads = m_settings.containsKey(MAX_COMPLETION_THREADS_KEY)
        ? m_settings.getInteger(MAX_COMPLETION_THREADS_KEY) : MAX_COMPLETION_THREADS_DEFAULT;
    final Integer completionQueues = m_settings.containsKey(COMPLETION_QUEUES_KEY)
        ? m_settings.getInteger(COMPLETION_QUEUES_KEY) : COMPLETION_QUEUES_DEFAULT;
    // With node id node1 and instance id 0, this gives node1-0.
    final String loggingInstanceId = m_tabServiceEnvironment.getEnvironmentManifest().getNodeId() + "-"
        + m_tabServiceEnvironment.getInstanceId();

    command = command
        .addArgument("-strict")
        .addArgument("-maxCompletionThreads:" + maxCompletionThreads)
        .addArgument("-completionQueues:" + completionQueues)
        .addArgument("-disableencryption")
        .addArgument("-disableauthentication")
        .addArgument("-port:" + m_port)
        .addArgument("-ip:" + m_settings.getString(serviceName + ".bind_ip"))
        .addArgument("-logginginstanceid:" + loggingInstanceId)
          // Parameter files: optional tabsvc.yml, then workgroup.yml, then the service's own yml
        .addArgument("-paramfile:"
            + (tabsvcYamlExist ? tabsvcYamlPath + "," : "")
            + m_tabServiceEnvironment.getConfigDir().resolve("workgroup.yml") + ","
            + m_tabServiceEnvironment.getConfigDir().resolve(serviceName + ".yml"));

    // Verbose output when the native log level is debug
    String nativeLogLevel = m_settings.getString(serviceName + ".native_api.log.level");
    // The check is case-insensitive, so DEBUG or Debug also add -verbose. A null value skips the
    // check.
    if (nativeLogLevel != null && nativeLogLevel.toLowerCase().equals("debug"))
    {
      command.addArgument("-verbose");
    }

    return command;
  }

  private Path createRunScriptPath() {
    // For instance name minerva_0, this gives run-minerva_0 followed by the platform's
    // command-file extension.
    final String scriptName =
        String.format("run-%s%s", m_tabServiceEnvironment.getInstanceName(), Services.getCmdFileExtension());
    final Path runScriptPath = m_tabServiceEnvironment.getDataDir().resolve(scriptName);

    return runScriptPath;
  }
}
