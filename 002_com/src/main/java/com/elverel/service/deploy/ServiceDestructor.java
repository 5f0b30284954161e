package com.elverel.service.deploy;

import com.elverel.service.ServiceActions;
import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a service instance's disable and uninstall actions and removes its directory.
 */
public class ServiceDestructor
{
    private static final Logger s_logger = LoggerFactory.getLogger(ServiceDestructor.class);

    public void disableService(ServiceEnvironment environment)
    {
        ServiceActionRunner.run(environment, ServiceActions.Enum.DISABLE);
    }

    public void uninstallService(ServiceEnvironment environment)
    {
        ServiceActionRunner.run(environment, ServiceActions.Enum.UNINSTALL);
    }

    /**
     * Deletes the service directory. Package links in it are removed as links; what they point
     * at stays. A missing directory is nothing to do.
     */
    public void destroyInstance(Path serviceDirectory)
    {
        if (!Files.exists(serviceDirectory))
        {
            s_logger.info("Service directory {} does not exist. Nothing to remove.", serviceDirectory);
            return;
        }
        s_logger.info("Removing service directory {}.", serviceDirectory);
        try
        {
            Files.walkFileTree(serviceDirectory, new SimpleFileVisitor<Path>()
            {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
                {
                    // Symbolic links to directories arrive here too, since links are not followed.
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
                {
                    if (exc != null)
                    {
                        throw exc;
                    }
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Unable to remove service directory " + serviceDirectory, e);
        }
    }
}
