package com.elverel.service.deploy;

import com.elverel.service.EnvironmentManifest;
import com.elverel.service.Services;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the root folder that the services of a node live in, with its environment manifest.
 */
public class EnvironmentConstructor
{
    private static final Logger s_logger = LoggerFactory.getLogger(EnvironmentConstructor.class);

    public Path getEnvironmentManifestPath(Path environmentRoot)
    {
        return Services.getEnvironmentManifestPath(environmentRoot);
    }

    /**
     * Creates the environment root and writes the manifest into it, replacing an older one.
     */
    public void create(Path environmentRoot, EnvironmentManifest manifest)
    {
        try
        {
            Files.createDirectories(environmentRoot);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Unable to create the environment root " + environmentRoot, e);
        }
        Path manifestPath = getEnvironmentManifestPath(environmentRoot);
        s_logger.info("Writing environment manifest {}.", manifestPath);
        manifest.saveJson(manifestPath);
    }
}
