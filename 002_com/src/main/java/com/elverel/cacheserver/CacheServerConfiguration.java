/*
 * Builds the command that launches the bundled redis-server for one cacheserver instance and saves
 * it as a run script in the instance's data directory. saveRunCommandScript pairs
 * createRunScriptPath with createRunCommand, which puts exec in front on Linux and then appends
 * createRunArguments. Those arguments are built from workgroup.yml in the config target directory,
 * loaded through CryptoWorkgroupFile, and name the redis.conf file, log file, working directory,
 * dump file name and port, each tied to the instance id. getAssignedPort is static and public so
 * that the stop command in CacheServerApp connects to the same port the server was launched with.
 */
package com.elverel.cacheserver;

import com.google.common.collect.Lists;
import com.sun.jna.Platform;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.helpers.ExecutableServiceRunConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.util.StringUtils;

/**
 * Wraps the configuration for running cacheserver.
 */
public final class CacheServerConfiguration extends ExecutableServiceRunConfiguration
{
    /**
     * The platform's executable extension is appended so that the file name matches the binary
     * under redis/bin on the current OS.
     */
    private static final String EXECUTABLE_NAME = "redis-server" + Services.getExecutableFileExtension();

    private final TabServiceEnvironment m_tabServiceEnvironment;

    public CacheServerConfiguration(ServiceEnvironment serviceEnvironment)
    {
        super(serviceEnvironment);
        // The methods below take the service, data, log and config target directories and the
        // instance name from this wrapper rather than from the raw environment.
        m_tabServiceEnvironment = TabServiceEnvironment.newEnvironment(serviceEnvironment);
    }

    /**
     * Saves a run script which can be used to execute the service.
     */
    public void saveRunCommandScript()
    {
        saveRunCommandScript(createRunScriptPath(), createRunCommand());
    }

    // Get the primary port assigned to the cacheserver instance.
    public static int getAssignedPort(ServiceEnvironment serviceEnvironment, IConfigurationSettings config)
    {
        PortConfigurationExtractor portConfig = new PortConfigurationExtractor(config);
        int instanceId = serviceEnvironment.getInstanceId();
        // The lookup uses the cacheserver service name plus the instance id, so each instance id
        // resolves to the primary port configured for it in the given settings.
        return portConfig.getPrimaryPortForServiceInstance(ServiceConfiguration.CACHESERVER.getServiceName(), instanceId);
    }

    /**
     * Creates the command that needs to be executed to run cacheserver.
     */
    /*package*/ CommandLine createRunCommand()
    {
        Path executablePath = m_tabServiceEnvironment.getServiceDir()
            .resolve("redis").resolve("bin").resolve(EXECUTABLE_NAME);
        // The path is quoted so that it stays a single argument in the saved script even if the
        // install path contains spaces.
        String quotedRedisPath = StringUtils.quoteArgument(executablePath.toString());

        CommandLine commandLine;
        // On Linux we want the program to replace the supervisor shell started to execute us.
        if (Platform.isLinux())
        {
            commandLine = (new CommandLine("exec")).addArgument(quotedRedisPath);
        }
        else
            commandLine = new CommandLine(quotedRedisPath);
        List<String> args = createRunArguments();
        // The run arguments always follow the executable, in both the exec and the direct form.
        commandLine.addArguments(args.toArray(new String[args.size()]));
        return commandLine;
    }

    private Path createRunScriptPath()
    {
        String scriptName = String.format("run-%s%s", m_tabServiceEnvironment.getInstanceName(),
            Services.getCmdFileExtension());
        Path runScriptPath = m_tabServiceEnvironment.getDataDir().resolve(scriptName);
        return runScriptPath;
    }

    private List<String> createRunArguments()
    {
        IConfigurationSettings workgroupSettings;
        try
        {
            workgroupSettings = CryptoWorkgroupFile.load(
                m_tabServiceEnvironment.getConfigTargetDir().resolve("workgroup.yml"));
        }
        catch (IOException e)
        {
            // The exception is wrapped as unchecked because createRunCommand declares no checked
            // exceptions, so a missing or unreadable workgroup.yml aborts script generation.
            throw new RuntimeException(e);
        }
        ServiceEnvironment serviceEnvironment = m_tabServiceEnvironment;
        int instanceId = serviceEnvironment.getInstanceId();
        // For example, instance 2 logs to redis_2.log and dumps to redisdb_2.rdb, a name that the
        // stop command in CacheServerApp matches with redisdb_(.*).rdb when it cleans the service
        // directory.
        String logFileName = String.format("redis_%d.log", instanceId);
        Path logFilePath = serviceEnvironment.getLogDir().resolve(logFileName);

        String dbFileName = String.format("redisdb_%d.rdb", instanceId);

        int port = getAssignedPort(serviceEnvironment, workgroupSettings);

        // The config file path must come first, because redis-server reads a leading non-option
        // argument as its config file and lets the later -- options override the settings in it.
        List<String> arguments = Lists.newArrayList(
            StringUtils.quoteArgument(m_tabServiceEnvironment.getConfigTargetDir().resolve("redis.conf").toString()),
            "--logfile",
            StringUtils.quoteArgument(logFilePath.toString()),
            "--dir",
            StringUtils.quoteArgument(serviceEnvironment.getServiceDir().toString()),
            "--dbfilename",
            dbFileName,
            "--port",
            Long.toString(port)
        );

        return arguments;
    }
}
