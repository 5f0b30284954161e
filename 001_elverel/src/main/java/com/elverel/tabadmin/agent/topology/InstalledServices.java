package com.elverel.tabadmin.agent.topology;

import com.google.common.base.Preconditions;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple class that manages the iteration of directories in the agent installation.
 */
final class InstalledServices implements Iterable<ControllerRequestedService>, Closeable, AutoCloseable
{
    private static Logger s_logger = LoggerFactory.getLogger(InstalledServices.class);

    private final DirectoryStream<Path> m_dirStream;

    /**
     * Opens the directory stream. Entries are only read once the iterator is used.
     */
    InstalledServices(IConfiguration configuration)
    {
        // This call is outside the try below, so a missing services directory makes the
        // constructor throw instead of leaving a null stream.
        Path envRoot = getEnvironmentRoot(configuration);
        s_logger.debug("Looking for installed services in {}.", envRoot.toString());

        DirectoryStream<Path> dirStream = null;
        // Any other failure to open the stream is logged and rethrown with its cause, so no
        // instance is returned with a null stream. The finally assigns the final field on both
        // paths.
        try {
            dirStream =  Files.newDirectoryStream(
                    envRoot,
                    new ServiceDirectoryFilter());
        } catch (Exception exc) {
            s_logger.error("Failed to create directory stream for " + envRoot.toString(), exc);
            throw new IllegalStateException("Failed to create directory stream for " + envRoot.toString(), exc);
        } finally {
            m_dirStream = dirStream;
        }
    }

    @Override
    public Iterator<ControllerRequestedService> iterator()
    {
        // A DirectoryStream hands out one iterator only, so a second call throws
        // IllegalStateException. Entries are read as the returned iterator advances.
        Preconditions.checkNotNull(m_dirStream);

        // Lazily use the directory stream
        return new InstalledServicesIterator(m_dirStream.iterator());
    }

    @Override
    public void close() throws IOException
    {
        Preconditions.checkNotNull(m_dirStream);

        m_dirStream.close();
    }

    /**
     * Gets the root directory of the installed services.
     */
    private Path getEnvironmentRoot(IConfiguration config)
    {
        // For example, data.dir "/srv/agent" and cluster.id "c1" give
        // "/srv/agent/data/c1/services".
        final Path dataDir = Paths.get(config.getProperty("data.dir"), "data");
        final Path clusterDir = dataDir.resolve(config.getProperty("cluster.id"));
        final Path envRoot = clusterDir.resolve("services");

        s_logger.info("Environment root : " + envRoot.toString());
        // Throws IllegalArgumentException when the path is missing or is not a directory.
        Preconditions.checkArgument(Files.isDirectory(envRoot));

        return envRoot;
    }

    /**
     * Simple Iterator wrapper for a list of Files, all of which are deemed to be Files within the
     * service directory.
     */
    static class InstalledServicesIterator implements Iterator<ControllerRequestedService>
    {
        private Iterator<Path> m_servicePathsIterator;

        InstalledServicesIterator(Iterator<Path> servicePathIterator)
        {
            m_servicePathsIterator = servicePathIterator;
        }

        @Override
        public boolean hasNext()
        {
            return m_servicePathsIterator.hasNext();
        }

        @Override
        public ControllerRequestedService next()
        {
            // Only names that passed ServiceDirectoryFilter get here, so valueOf is not expected
            // to fail. Every entry is reported as DEPLOYED whatever its actual state.
            final ServiceIdentity identity = ServiceIdentity.valueOf(
                    m_servicePathsIterator.next().getFileName().toString());

            return new ControllerRequestedService.Builder()
                .withName(identity.getBaseName())
                .withInstanceId(identity.getInstanceId())
                .withVersion(identity.getVersion())
                .withState(ControllerRequestedService.ControllerRequestedServiceState.DEPLOYED)
                .build();
        }
    }

    static class ServiceDirectoryFilter implements DirectoryStream.Filter<Path>
    {
        @Override
        public boolean accept(final Path entry)
        {
            // Plain files and directories whose names ServiceIdentity cannot parse are skipped, so
            // neither reaches the iterator.
            if (!Files.isDirectory(entry)) {
                return false;
            }

            try {
                ServiceIdentity.valueOf(entry.getFileName().toString());
                return true;
            } catch (Exception exc) {
                return false;
            }
        }
    }
}
