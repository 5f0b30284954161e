/*
 * Resolves a service manifest to a file in a local folder, downloading it from the artifact
 * repository when it is not already there. The constructor validates its arguments and creates the
 * folder if it is missing. retrieve treats an existing file with the requested name as a hit. On a
 * miss it describes the artifact by service name, version and OS, and asks the repository to
 * download it to that path. Chaining to another retriever is not supported.
 */
package com.elverel.tabadmin.agent.services;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.sun.jna.Platform;
import com.elverel.tabadmin.agent.interfaces.IArtifactRepository;
import com.elverel.tabadmin.agent.interfaces.IServiceManifestRetriever;
import com.elverel.tabadmin.exceptions.BootstrapperException;
import com.elverel.tabadmin.exceptions.BootstrapperExitCode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote service manifest retriever
 */
public class RemoteServiceManifestRetriever implements IServiceManifestRetriever
{
    /**
     * Static, yet each constructor reassigns it using the repository's class as the logger name.
     * All instances therefore log through the logger set by the most recent construction.
     */
    private static Logger s_logger;

    private final IArtifactRepository m_repository;
    private final Path m_manifestsFolder;
    private final String m_serviceManifestRespositoryName;

    /**
     * Creates a new RemoteServiceManifestRetriever using the repository's default manifest repository
     * @param repository ArtifactRepository representing the artifact repo
     * @param manifestsFolder path to the manifests folder
     */
    public RemoteServiceManifestRetriever(
            final IArtifactRepository repository,
            final Path manifestsFolder)
    {
        // The default name is read before the other constructor's checks run, so a null repository
        // fails here with a NullPointerException.
        this(repository, repository.getDefaultManifestRepositoryName(), manifestsFolder);
    }

    /**
     * Creates a new RemoteServiceManifestRetriever
     * @param repository ArtifactRepository representing the artifact repo
     * @param serviceManifestRepositoryName Service manifest repository name string
     * @param manifestsFolder path to the manifests folder
     */
    public RemoteServiceManifestRetriever(
            final IArtifactRepository repository,
            final String serviceManifestRepositoryName,
            final Path manifestsFolder)
    {
        Preconditions.checkNotNull(repository);
        Preconditions.checkNotNull(manifestsFolder);
        // A null or empty repository name is rejected with IllegalArgumentException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(serviceManifestRepositoryName));

        s_logger = LoggerFactory.getLogger(repository.getClass());

        m_manifestsFolder = manifestsFolder;
        s_logger.info("Service manifest folder set to: {}", m_manifestsFolder.toString());
        if (!Files.exists(m_manifestsFolder))
        {
            s_logger.debug("Service manifest folder does not exist. Creating it now.");
            try
            {
                Files.createDirectories(m_manifestsFolder);
            }
            catch (IOException e)
            {
                // A folder that cannot be created aborts construction with a BootstrapperException
                // marked InternalError, keeping the IOException as its cause.
                throw new BootstrapperException("Could not create the service manifests folder", BootstrapperExitCode.InternalError, e);
            }
        }

        m_serviceManifestRespositoryName = serviceManifestRepositoryName;
        s_logger.info("Artifactory service manifest repo set to: {}", m_serviceManifestRespositoryName);

        m_repository = repository;
    }

    @Override
    public Path retrieve(ServiceManifestParams params)
    {
        // first build the local path of the manifest file as well
        // as its expected name in the artifact repo
        final Path localManifestPath = Paths.get(m_manifestsFolder.toString(), params.getFilename());

        s_logger.info("Retrieving service manifest: {}", params.getFilename());

        // Only the file name is compared, so any existing file at this path is returned without
        // contacting the repository.
        if (Files.exists(localManifestPath))
        {
            s_logger.debug("Service manifest found locally at: {}", localManifestPath);
        }
        else
        {
            s_logger.debug("Service manifest not found locally. Will attempt to download from Artifactory");

            // Only two OS tags exist: every platform other than Windows is requested as "linux".
            final String os = Platform.isWindows() ? "windows" : "linux";
            final ArtifactProperties properties = ArtifactProperties.builder().
                    withName(params.getServiceName()).
                    withVersion(params.getVersion()).
                    withOS(os).build();

            // Failures in the download propagate to the caller unchanged. The method returns the
            // path without checking that a file now exists there.
            m_repository.downloadManifest(localManifestPath, m_serviceManifestRespositoryName, properties);
        }

        return localManifestPath;
    }

    @Override
    public void setSuccessor(IServiceManifestRetriever successor)
    {
        // Every call throws, so this retriever must be the last in any chain.
        throw new BootstrapperException("Successors are not yet implemented for the class.", BootstrapperExitCode.InternalError);
    }

}
