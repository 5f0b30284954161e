/*
 * Deletes files older than a per-directory age from the directories listed in the application
 * configuration, then from the TMPDIR directory with the one-day age. Each configured entry is
 * split into a path and an expiry and handed to purgeDirectory. purgeDirectory turns the expiry
 * into a modification-time cutoff, walks the tree with a FileDeleteVisitor and logs the visitor's
 * results. I/O failures are logged, not thrown, so the purge never fails its caller on them.
 */
package com.elverel.core.service;

import com.elverel.utils.file.FileDeleteVisitor;
import com.vallalor.core.config.IAppConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * {@link IPurgeDirectoryService}: "purge_directories.directories" lists the directories, separated
 * by commas, each optionally followed by "|{seconds}" (default one day); the temporary directory
 * is the one the service manager gives this process in TMPDIR, if any.
 */
@Service
public class PurgeDirectoryService implements IPurgeDirectoryService
{
    static final String DIRECTORIES_KEY = "purge_directories.directories";
    /**
     * One day in seconds: 24 * 60 * 60 = 86400.
     */
    static final int DEFAULT_EXPIRATION_SECONDS = 24 * 60 * 60;

    private static final Logger s_logger = LoggerFactory.getLogger(PurgeDirectoryService.class);

    private final IAppConfig m_app;

    @Autowired
    public PurgeDirectoryService(IAppConfig app)
    {
        m_app = app;
    }

    @Override
    public void purgeConfiguredAndTempDirectories()
    {
        // A missing key gives "", which splits into a single empty entry that the loop skips.
        String directories = m_app.getProperty(DIRECTORIES_KEY, String.class).orElse("");
        for (String entry : directories.split(","))
        {
            String trimmed = entry.trim();
            if (trimmed.isEmpty())
            {
                continue;
            }
            // lastIndexOf means only the text after the last bar is the expiry: "/data/a|b|3600"
            // purges "/data/a|b" for 3600 seconds. An entry without a bar keeps the default.
            int bar = trimmed.lastIndexOf('|');
            int expiration = DEFAULT_EXPIRATION_SECONDS;
            if (bar >= 0)
            {
                try
                {
                    expiration = Integer.parseInt(trimmed.substring(bar + 1).trim());
                }
                catch (NumberFormatException e)
                {
                    // An unreadable expiry keeps the one-day default, but the bar and what follows
                    // are still cut off the path below. For example, "/tmp/x|abc" purges "/tmp/x"
                    // for 86400 seconds.
                    s_logger.warn("Ignoring bad expiry in {} entry {}", DIRECTORIES_KEY, trimmed);
                }
                trimmed = trimmed.substring(0, bar).trim();
            }
            purgeDirectory(trimmed, expiration);
        }
        String tempDir = System.getenv("TMPDIR");
        if (tempDir != null && !tempDir.isEmpty())
        {
            purgeDirectory(tempDir, DEFAULT_EXPIRATION_SECONDS);
        }
    }

    @Override
    public void purgeDirectory(String directory, int expirationInSeconds)
    {
        Path root = Paths.get(directory);
        // A missing path, or one that is a plain file, is skipped without a log line.
        if (!Files.isDirectory(root))
        {
            return;
        }
        // The 1000L makes the multiplication long, so large second counts do not overflow int.
        // 86400 seconds gives a cutoff 86,400,000 ms before now.
        FileTime cutoff = FileTime.fromMillis(System.currentTimeMillis() - expirationInSeconds * 1000L);
        FileDeleteVisitor visitor = new FileDeleteVisitor(root, cutoff);
        try
        {
            Files.walkFileTree(root, visitor);
            s_logger.info(visitor.results());
        }
        catch (IOException e)
        {
            // Logged rather than thrown, so one failing directory does not stop the remaining
            // entries or the temporary directory.
            s_logger.warn("Failed to purge {}", root, e);
        }
    }
}
