package com.elverel.cluster.crashupload;

import com.vallalor.core.config.IAppConfig;
import com.elverel.process.ISystemProcess;
import com.elverel.process.SystemProcessFactoryFactory;
import com.elverel.productversion.ProductVersion;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * This is a light-weight wrapper around an invocation of the tabCrashReporter.exe tool to send crash dumps.
 * The tool is started on a schedule as an ISystemProcess with its own spawn log, and is terminated by a second
 * schedule if it is still running.
 */
public class CrashUploader
{
    private final IAppConfig m_app;
    private static Logger s_logger = LoggerFactory.getLogger(CrashUploader.class);
    private final String m_serverCrashDeployDir;
    private final String m_serverCrashLogDir;
    private final String m_serverCrashApp;
    private final String m_configDir;
    private final String m_crashDumpsTempDir;
    private final String m_crashDumpsFinalDir;
    private ISystemProcess m_process;

    // Name of the reporter's config file inside the config directory
    final String m_configName = "tabcrashreporter.yml";

    @Autowired
    public CrashUploader(IAppConfig app)
    {
        m_app = app;
        m_serverCrashDeployDir = app.getString("servercrashupload.work.dir");
        m_serverCrashLogDir = app.getString("servercrashupload.log.dir");
        m_serverCrashApp = app.getString("servercrashupload.app");
        m_configDir = app.getString("servercrashupload.config.dir");

        // A missing property becomes "", which below means the matching option is left off the
        // command line.
        m_crashDumpsFinalDir = app.getProperty("service.crashdump.dir", String.class).orElse("");
        m_crashDumpsTempDir = app.getProperty("service.crashdump.temp.dir", String.class).orElse("");
    }

    @Scheduled(cron = "${servercrashupload.schedule}")
    public void run()
    {
        // Only a warning: a new instance is still started below, and m_process is replaced by it.
        if (m_process != null && m_process.isRunning())
        {
            s_logger.warn("When starting tabCrashReporter.exe the previous instance was still running.");
        }

        // Paths are quoted so directories containing spaces stay one argument. The config file
        // path is joined with "/".
        String commandLine = String.format("\"%s\" --command send-crashes --source Server --config-file \"%s\"",
                                            m_serverCrashApp, m_configDir + "/" + m_configName);
        // Tell the reporter whether this is a beta build
        commandLine += String.format(" --client-product-beta \"%s\"",
                                     ProductVersion.getIsBeta());

        // Pass the feature flag through to the crash uploader when it is enabled
        if (m_app.getBool("features.CrashDumpingConsolidation"))
        {
            commandLine += " --enable-features CrashDumpingConsolidation ";
        }

        // Pass custom crash dump directories through to the uploader
        if (!m_crashDumpsTempDir.isEmpty())
        {
            commandLine += String.format(" --crashdumps-temp-dir \"%s\"", m_crashDumpsTempDir);
        }

        if (!m_crashDumpsFinalDir.isEmpty())
        {
            commandLine += String.format(" --crashdumps-dir \"%s\"", m_crashDumpsFinalDir);
        }

        try
        {
            // Ensure the working directory exists
            File workingDir = new File(m_serverCrashDeployDir);
            if (!workingDir.exists())
            {
                workingDir.mkdirs();
            }

            // Separate log file for spawning this process
            DateTimeFormatter spawnFilename = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss.SSSZ");
            // Each launch gets its own spawn log. The pattern is a compact date-time with
            // milliseconds and zone offset, so names sort by launch time.
            Path logFile = Paths.get(m_serverCrashLogDir).resolve("spawn." + spawnFilename.format(ZonedDateTime.now()) + ".log");

            // A FileNotFoundException from the factory is reported as a bad working directory and
            // aborts this run.
            m_process = SystemProcessFactoryFactory.newInstance().newInstance(m_serverCrashApp, commandLine, m_serverCrashDeployDir, logFile.toString());
        }
        catch (FileNotFoundException ex)
        {
            s_logger.error("Invalid working directory path: " + m_serverCrashDeployDir + ". Aborting.", ex);
            throw new TableauRuntimeException( new ServerStatusInfo(new TableauErrorCode(447499394), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
        }

        try
        {
            // If start fails, terminate is attempted so a partly started process is not left
            // behind. A failure there is attached to the original exception as suppressed, so the
            // start error is what propagates.
            m_process.start();
        }
        catch (Exception e)
        {
            s_logger.error("Failed trying to start the process. Will now stop the new process.", e);
            try
            {
                m_process.terminate();
            }
            catch (Exception ee)
            {
                e.addSuppressed(ee);
            }
            throw e;
        }

        return;
    }

    // Terminates the reporter if it is still running when this schedule fires
    @Scheduled(cron = "${servercrashupload.live_minutes}")
    public void stop()
    {
        // m_process is reset to null once the reporter has exited or was terminated, so the next
        // run does not warn about it. If terminate fails, the reference is kept for a later
        // attempt.
        if (m_process != null)
        {
            if (m_process.isRunning())
            {
                try
                {
                    m_process.terminate();
                    m_process = null;
                }
                catch (Exception e)
                {
                    // The process is kept so a future invocation can handle it
                    s_logger.warn("Exception while attempting to stop long-running TabCrashReporter process", e);
                }
            }
            else
            {
                m_process = null;   // Already exited
            }
        }
    }
}
