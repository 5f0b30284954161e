/*
 * Builds the command line that starts the stats service executable and saves it as a run script in
 * the data directory. The constructor captures the environment, the settings and the two ports.
 * createRunCommand adds the executable path, listen address, health check port, config file and an
 * optional worker thread count. saveRunCommandScript writes each command as one space-joined line
 * and passes the text to the inherited two-argument saveRunCommandScript.
 */
package com.elverel.statsservice;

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

public final class StatsServiceConfiguration extends ExecutableServiceRunConfiguration
{
	private final static String NUMBER_WORKER_THREADS_KEY = "statsservice.number_worker_threads";
	/**
	 * A default of 0 means the --worker-threads flag is left out of the command.
	 */
	private final static Integer NUMBER_WORKER_THREADS_DEFAULT = 0;

	private final TabServiceEnvironment m_tabServiceEnvironment;
	private final IConfigurationSettings m_settings;
	private final int m_port;
	private final int m_healthCheckPort;

	public StatsServiceConfiguration(ServiceEnvironment serviceEnvironment,
										IConfigurationSettings settings,
										int port,
										int healthCheckPort)
	{
		super(serviceEnvironment);

		// This environment supplies the service, config and data directories and the base and
		// instance names used below.
		m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
		m_settings = settings;
		m_port = port;
		m_healthCheckPort = healthCheckPort;
	}

	public void saveRunCommandScript()
	{
		// The list holds one command today; the loop below writes one script line per entry, so
		// more commands could be added here.
		ImmutableList<CommandLine> commands = ImmutableList.<CommandLine> builder().add(createRunCommand()).build();

		// The service can be bootstrapped using a script. Create the command
		// script to start the service.
		StringBuilder runScriptContents = new StringBuilder();
		for (CommandLine command : commands) {
			// Tokens are joined with single spaces, so any argument that contains spaces must
			// already be quoted when it is added.
			runScriptContents.append(String.join(" ", command.toStrings())).append(System.lineSeparator());
		}

		saveRunCommandScript(createRunScriptPath(), runScriptContents.toString());
	}

	CommandLine createRunCommand()
	{
		// Create the executable for the service.
		CommandLine command = null;
		Path executablePath = m_tabServiceEnvironment.getServiceDir()
													.resolve("bin")
													.resolve("yaxcatd" + Services.getExecutableFileExtension());

		// Quoting keeps an executable path that contains spaces as a single token in the saved
		// script.
		String quotedStatsServicePath = StringUtils.quoteArgument(executablePath.toString());
		if (Platform.isLinux()) {
			// For linux we can use the exec command to preserve the process id and make it easier to monitor.
			command = new CommandLine("exec").addArgument(quotedStatsServicePath);
		} else {
			command = new CommandLine(quotedStatsServicePath);
		}

		// Add the options we want to pass into to the executable.
		String processName = m_tabServiceEnvironment.getBaseName();
		command =
				command.addArgument(String.format("0.0.0.0:%s", m_port))
					.addArgument("--health-check-port").addArgument(String.valueOf(m_healthCheckPort))
					.addArgument("--server-config-file").addArgument(String.valueOf(m_tabServiceEnvironment.getConfigDir()
																																.resolve("statsservice.yml")));

		Integer numberOfThreads = m_settings.containsKey(NUMBER_WORKER_THREADS_KEY) ?
									m_settings.getInteger(NUMBER_WORKER_THREADS_KEY) :
									NUMBER_WORKER_THREADS_DEFAULT;
		// Zero and negative counts both omit the flag; a configured value of 4 appends
		// "--worker-threads 4".
		if (numberOfThreads > 0) {
			command = command.addArgument("--worker-threads").addArgument(String.valueOf(numberOfThreads));
		}
		return command;
	}

	private Path createRunScriptPath()
	{
		// For an instance named "a", the name is "run-a" followed by the platform's command file
		// extension.
		String scriptName = String.format("run-%s%s", m_tabServiceEnvironment.getInstanceName(), Services.getCmdFileExtension());
		Path runScriptPath = m_tabServiceEnvironment.getDataDir().resolve(scriptName);
		return runScriptPath;
	}
}
