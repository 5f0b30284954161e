package com.elverel.service.helpers;

import com.google.common.base.Preconditions;
import com.sun.jna.Platform;
import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;

import org.apache.commons.exec.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the run configurations of services that run a native executable rather than a JVM: it
 * writes the scripts (run, stop, ...) that start them.
 */
public abstract class ExecutableServiceRunConfiguration
{
    private static final Logger s_logger = LoggerFactory.getLogger(ExecutableServiceRunConfiguration.class);

    private final ServiceEnvironment m_serviceEnvironment;

    protected ExecutableServiceRunConfiguration(ServiceEnvironment serviceEnvironment)
    {
        Preconditions.checkNotNull(serviceEnvironment, "serviceEnvironment cannot be null");
        m_serviceEnvironment = serviceEnvironment;
    }

    public ServiceEnvironment getServiceEnvironment()
    {
        return m_serviceEnvironment;
    }

    /**
     * Writes a script of one line: the command's words joined by spaces.
     */
    protected void saveRunCommandScript(Path scriptPath, CommandLine command)
    {
        saveRunCommandScript(scriptPath, String.join(" ", command.toStrings()) + System.lineSeparator());
    }

    /**
     * Writes the script, replacing an older one, and on POSIX systems makes it readable, writable
     * and executable by its owner only. Folders on the way are created.
     */
    protected void saveRunCommandScript(Path scriptPath, String scriptContents)
    {
        try
        {
            if (scriptPath.getParent() != null)
            {
                Files.createDirectories(scriptPath.getParent());
            }
            Files.write(scriptPath, scriptContents.getBytes(StandardCharsets.UTF_8));
            if (!Platform.isWindows())
            {
                Files.setPosixFilePermissions(scriptPath, EnumSet.of(PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE));
            }
            s_logger.info("Wrote script {} for {}.", scriptPath, m_serviceEnvironment);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Unable to write script " + scriptPath, e);
        }
    }
}
