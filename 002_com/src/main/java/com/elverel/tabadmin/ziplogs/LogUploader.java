/*
 * Runs an external uploader program on one archive and reports its failures as IOException; when
 * sharing is off it returns quietly. The configuration flag is checked first, then that the
 * program is executable, then that the archive is a regular file. Only after all three pass is the
 * process started and waited on, so an opted-out installation never touches the file system.
 */
package com.elverel.tabadmin.ziplogs;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a log archive of a failed upgrade with the crash uploader program the installation ships
 * ("servercrashupload.app", configured from "servercrashupload.config.dir"); only when the
 * administrator allows sharing usage data.
 */
public class LogUploader {
    private static final Logger s_logger = LoggerFactory.getLogger(LogUploader.class);
    /**
     * The upper bound for waitFor; a run longer than 30 minutes is killed and reported as a
     * failure.
     */
    private static final long UPLOAD_TIMEOUT_MINUTES = 30L;

    private final Path m_archive;
    private final String m_uploaderApp;
    private final String m_configDir;
    private final IConfiguration m_configuration;

    public LogUploader(String archive, String uploaderApp, String configDir, IConfiguration configuration) {
        // Paths.get runs here, so a malformed archive path fails at construction with
        // InvalidPathException rather than during upload.
        m_archive = Paths.get(archive);
        m_uploaderApp = uploaderApp;
        m_configDir = configDir;
        m_configuration = configuration;
    }

    /** Uploads the archive; fails when the uploader is missing, fails or takes too long. */
    public void uploadUpgradeErrorLogs() throws IOException, InterruptedException {
        // Boolean.TRUE.equals also treats a null result as off, so the upload runs only when the
        // property is explicitly true.
        if (!Boolean.TRUE.equals(m_configuration.getProperty("shareproductusagedata.enabled", Boolean.class, Boolean.FALSE))) {
            s_logger.info("Sharing usage data is off; the upgrade logs are not uploaded.");
            return;
        }
        // The null check comes first so that Paths.get is never called with null.
        if (m_uploaderApp == null || !Files.isExecutable(Paths.get(m_uploaderApp))) {
            throw new IOException("The crash uploader " + m_uploaderApp + " cannot be run");
        }
        if (!Files.isRegularFile(m_archive)) {
            throw new IOException("No log archive " + m_archive);
        }
        // The arguments are separate list items, not a shell command line, so spaces in paths need
        // no quoting; stderr is merged into stdout and discarded, so the child cannot block on a
        // full pipe, and its output is not logged.
        ProcessBuilder builder = new ProcessBuilder(m_uploaderApp, "--config-dir", m_configDir, m_archive.toString())
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD);
        Process process = builder.start();
        if (!process.waitFor(UPLOAD_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
            // destroyForcibly keeps a hung uploader from outliving the call, and the exception is
            // thrown without waiting for the process to exit.
            process.destroyForcibly();
            throw new IOException("The crash uploader did not finish in " + UPLOAD_TIMEOUT_MINUTES + " minutes");
        }
        // Any nonzero exit value, for example 1, counts as failure; exitValue does not throw here
        // because waitFor returned true, which means the process has ended.
        if (process.exitValue() != 0) {
            throw new IOException("The crash uploader failed with exit code " + process.exitValue());
        }
        s_logger.info("Uploaded the upgrade logs {}.", m_archive);
    }
}
