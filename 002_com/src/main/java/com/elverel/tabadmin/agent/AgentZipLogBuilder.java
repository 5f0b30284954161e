/*
 * Extends the base ziplog input list with agent-specific diagnostics. On Linux it adds stack
 * traces, freshly captured system command output and, in on-prem containers, supervisord data. On
 * Windows it adds netstat and msinfo output when the job asks for them. It can also add the newest
 * crash package, and it always ends with the service state file, the connections file and the node
 * logs. Each optional diagnostic sits in its own try block, so a failure is logged and that item
 * is simply left out of the archive.
 */
package com.elverel.tabadmin.agent;

import com.sun.jna.Platform;
import com.elverel.environment.ContainerEnvironmentInfo;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.webapp.asyncjobs.AugmentedZiplogsJobParam;
import com.elverel.tabadmin.ziplogs.ServiceInstanceZipLogBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentZipLogBuilder extends ServiceInstanceZipLogBuilder
{
    private final static Logger S_LOGGER = LoggerFactory.getLogger(AgentZipLogBuilder.class);
    /**
     * Used only to read data.dir, which locates the node log directory.
     */
    private final IConfigurationSettings m_config;

    public AgentZipLogBuilder(ServiceEnvironment serviceEnvironment, IConfigurationSettings config)
    {
        super(serviceEnvironment);
        m_config = config;
    }

    @Override
    protected Collection<ZipTarget> gatherZiplogLogFileInputs(AugmentedZiplogsJobParam params)
    {
        // Targets are added to the collection the base class returns, so that collection must be
        // mutable.
        Collection<ZipTarget> rval = super.gatherZiplogLogFileInputs(params);
        Path tempDir = m_serviceEnvironment.getTempDir();

        // Add Linux stack traces and system info to ZipLogs file
        if (Platform.isLinux())
        {
            // Enumerate crash packages from stacktraces dir
            Path stackTracesDir =
                    Paths.get(m_serviceEnvironment.getEnvironmentManifest().getRoots().getCrashDump())
                    .resolve("stacktraces");
            rval.add(new ZipTarget
                             .Builder(stackTracesDir, stackTracesDir.getParent())
                    .withRecurse(true)
                    .withFilter(false)
                    .build());

            try
            {
                // Capture command outputs to sysinfo folder
                Path outputDir = tempDir.resolve("sysinfo");
                // Any sysinfo output left over from an earlier run is deleted first, so the
                // archive holds only this run's command results.
                if (Files.exists(outputDir))
                {
                    FileUtils.forceDelete(outputDir.toFile());
                }
                Files.createDirectories(outputDir);

                LinuxSysInfoRunner.runCommands(outputDir);
                rval.add(new ZipTarget
                                 .Builder(outputDir, outputDir.getParent())
                        .withRecurse(true)
                        .withFilter(false)
                        .build()
                );
            }
            catch (Exception ex)
            {
                // Only the exception message is logged here. The sysinfo target is skipped, but
                // the stack traces target added above stays.
                S_LOGGER.warn("Error creating sysinfo directory: " + ex.getMessage());
            }

            // If on-prem container
            if (ContainerEnvironmentInfo.isOnPremContainerEnabled())
            {
                // Capture supervisord config/logs
                Path supervisordDataDir = Paths.get(System.getenv("DATA_DIR"), "supervisord");
                // Supervisord data is included only when the directory exists under DATA_DIR.
                if (Files.exists(supervisordDataDir))
                {
                    rval.add(new ZipTarget
                                     .Builder(supervisordDataDir, supervisordDataDir.getParent())
                            .withRecurse(true)
                            .withFilter(true)
                            .build()
                    );
                }
            }
        }

        // Add netstat output to ZipLogs file
        if (Platform.isWindows())
        {
            // Netstat and msinfo each run only when the job parameters request them.
            if (params.isWithNetstatInfo())
            {
                try
                {
                    // The runner is given the temp directory and a 30-second limit, and it returns
                    // the path of the output it wrote.
                    Path output = new NetstatRunner().runNetstat(tempDir, Duration.ofSeconds(30));

                    rval.add(new ZipTarget(output, tempDir));
                }
                catch (Exception ex)
                {
                    S_LOGGER.warn("Error running netstat.  Not including it in the ziplogs file", ex);
                }
            }

            // Add msinfo output to ZipLogs file
            if (params.isWithMSInfo())
            {
                try
                {
                    Path output = new MSInfoRunner().runMSInfo(tempDir);

                    rval.add(new ZipTarget(output, tempDir));
                }
                catch (Exception ex)
                {
                    S_LOGGER.warn("Error running msinfo.  Not including it in the ziplogs file", ex);
                }
            }
        }

        // Adding the latest crash dump data
        if (params.isWithLatestDump())
        {
            try
            {
                Path crashDumpDir = Paths.get(m_serviceEnvironment.getEnvironmentManifest().getRoots().getCrashDump());
                S_LOGGER.info("Looking for latest crash dump package under {}", crashDumpDir);
                // A limit of 1 keeps only the most recently modified crash package.
                // try-with-resources closes the directory walk the finder holds open.
                try (CrashDumpsFinder crashDumpsFinder =
                             new CrashDumpsFinder(crashDumpDir, 1))
                {
                    // The no-argument getCrashArtifacts includes full dumps. Paths are made
                    // relative to the parent of the crash dump root.
                    rval.addAll(crashDumpsFinder.getCrashArtifacts()
                            .stream()
                            .map(p -> new ZipTarget(p, crashDumpDir.getParent()))
                            .collect(Collectors.toList()));
                }
            }
            catch (Exception ex)
            {
                S_LOGGER.warn("Error occurred searching for crash dumps. " +
                                      "Latest dump will not be included in the ziplogs file", ex);
            }
        }

        // The last three targets are added whatever the platform or job parameters.
        Path dataPath = m_serviceEnvironment.getDataDir();
        // Add service state file
        Path serviceStateFilePath = dataPath.resolve("servicestate.json");
        rval.add(new ZipTarget(serviceStateFilePath, dataPath));

        // Add connections file
        Path servicesPath = m_serviceEnvironment.getServiceDir().getParent();
        Path connectionsFilePath = servicesPath.resolve("connections.properties");
        rval.add(new ZipTarget(connectionsFilePath, servicesPath));

        // add additional log files
        Path logDir = Paths.get(m_config.getString("data.dir")).resolve("logs");
        // Unlike the other targets, the base here is the log directory itself, with node_logs
        // given as the relative path override.
        rval.add(
                new ZipTarget
                        .Builder(logDir, logDir)
                        .withRelativePathOverride(Paths.get("node_logs"))
                        .withRecurse(true)
                        .withFilter(true)
                        .build());

        return rval;
    }
}
