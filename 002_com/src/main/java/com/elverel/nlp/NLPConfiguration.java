/*
 * Builds a run script that starts the nlp executable. saveRunCommandScript collects
 * environment-variable statements from createEnvironmentVariables and appends the launch command
 * from createRunCommand. It then writes each CommandLine as one line of the script at a
 * per-instance path under the data directory. All paths come from a TabServiceEnvironment that the
 * constructor derives once from the given ServiceEnvironment, and Platform checks choose between
 * Windows and Unix shell syntax.
 */
package com.elverel.nlp;

import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ExecutableServiceRunConfiguration;

import java.nio.file.Path;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.util.StringUtils;

/**
 * This class represents the run-configuration of the nlp service.
 *
 */
public final class NLPConfiguration extends ExecutableServiceRunConfiguration {
  
    private final TabServiceEnvironment m_tabServiceEnvironment;

    public NLPConfiguration(ServiceEnvironment serviceEnvironment) {
        super(serviceEnvironment);
        this.m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
    }
  
    /**
     * Takes the built nlp run command, as well as create necessary environment variables,
     * and writes them to a run script.
     */
    public void saveRunCommandScript() {
        // Environment statements come before the run command so that NLP_CONFIG is already set
        // when the executable starts.
        ImmutableList<CommandLine> commands = ImmutableList.<CommandLine>builder()
            .addAll(createEnvironmentVariables())
            .add(createRunCommand())
            .build();

        StringBuilder runScriptContents = new StringBuilder();

        for (CommandLine command : commands) {
            // toStrings yields the executable followed by its arguments, and joining them with
            // single spaces turns each CommandLine back into one shell line.
            runScriptContents.append(String.join(" ", command.toStrings()))
                .append(System.lineSeparator());
        }


        saveRunCommandScript(createRunScriptPath(), runScriptContents.toString());
    }
  
    CommandLine createRunCommand() {
        CommandLine command = null;
        Path executablePath = m_tabServiceEnvironment
        .getServiceDir()
        .resolve("nlp")
        .resolve("nlp" + Services.getExecutableFileExtension());
        // Quoting keeps a path that contains spaces together as a single argument in the script.
        String quotedNLPPath = StringUtils.quoteArgument(executablePath.toString());
    
        if (Platform.isLinux()) {
          // On Linux the line begins with exec, so the shell process is replaced by nlp instead of
          // running it as a child.
          command = new CommandLine("exec").addArgument(quotedNLPPath);
        } else {
          command = new CommandLine(quotedNLPPath);
        }
    
        return command;
    }
  
    private Path createRunScriptPath() {
        // For an instance named "nlp_0", the name is "run-nlp_0" followed by the platform's
        // command-file extension.
        String scriptName = String.format("run-%s%s",
          m_tabServiceEnvironment.getInstanceName(), Services.getCmdFileExtension());
        Path runScriptPath = m_tabServiceEnvironment.getDataDir().resolve(scriptName);

        return runScriptPath;
    }
  
    private List<CommandLine> createEnvironmentVariables() {
        return ImmutableList.<CommandLine>builder()
          .add(new CommandLine(createSetVariableStatement("NLP_CONFIG", m_tabServiceEnvironment.getConfigTargetDir().resolve("nlp").toString())))
          .build();
      }
    
      private String createSetVariableStatement(String key, String value) {
        // The Windows set form leaves the value unquoted, while the export form on other platforms
        // quotes it.
        if (Platform.isWindows()) {
          return String.format("set %s=%s", key, value);
        }
    
        return String.format("export %s=%s", key, StringUtils.quoteArgument(value));
      }
}
