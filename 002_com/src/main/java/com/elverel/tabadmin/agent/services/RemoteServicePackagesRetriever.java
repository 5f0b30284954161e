package com.elverel.tabadmin.agent.services;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.sun.jna.Platform;
import com.elverel.service.Package;
import com.elverel.tabadmin.agent.interfaces.IArtifactRepository;
import com.elverel.tabadmin.agent.interfaces.IPackageRetriever;
import com.elverel.tabadmin.agent.util.artifact.TarBz2FileDecompressor;
import com.elverel.tabadmin.exceptions.BootstrapperException;
import com.elverel.tabadmin.exceptions.BootstrapperExitCode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote service package retriever
 */
public class RemoteServicePackagesRetriever implements IPackageRetriever
{
    private static Logger s_logger;

    private final IArtifactRepository m_repository;
    private final Path m_packageFolder;
    /**
     * Service package repository name this instance downloads from.
     */
    private final String m_servicePackageRepositoryName;

    /**
     * Creates a new RemoteServicePackageRetriever using the repository's default package repository
     * @param repository ArtifactRepository representing the artifact repo
     * @param packageFolder Path to local package folder
     */
    public RemoteServicePackagesRetriever(
            final IArtifactRepository repository,
            final Path packageFolder)
    {
        // The repository is dereferenced here before the null check in the other constructor.
        this(repository, repository.getDefaultPackageRepositoryName(), packageFolder);
    }

    /**
     * Creates a new RemoteServicePackageRetriever
     * @param repository ArtifactRepository representing the artifact repo
     * @param servicePackageRepositoryName Service package repository name string
     * @param packageFolder Path to local package folder
     *
     * @throws BootstrapperException If the service package folder could not be created
     */
    public RemoteServicePackagesRetriever(
            final IArtifactRepository repository,
            final String servicePackageRepositoryName,
            final Path packageFolder) throws BootstrapperException
    {
        Preconditions.checkNotNull(repository);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(servicePackageRepositoryName));
        Preconditions.checkNotNull(packageFolder);

        s_logger = LoggerFactory.getLogger(RemoteServicePackagesRetriever.class);

        m_servicePackageRepositoryName = servicePackageRepositoryName;
        s_logger.info("Artifactory service package repo set to: {}", m_servicePackageRepositoryName);

        m_packageFolder = packageFolder;
        s_logger.info("Service package folder set to: {}", m_packageFolder.toString());

        try
        {
            // The folder must exist because archives are decompressed into it.
            if (!Files.exists(m_packageFolder))
            {
                s_logger.debug("Service package folder does not exist. Creating it now.");
                Files.createDirectories(m_packageFolder);
            }
        }
        catch (IOException exception)
        {
            throw new BootstrapperException("The service package folder could not be created", BootstrapperExitCode.InternalError, exception);
        }

        m_repository = repository;
    }

    @Override
    public Path retrieve(Package params) throws IOException
    {
        // first build the local path of the package file as well
        // as its expected name in the artifact repo
        final ArtifactProperties properties = ArtifactProperties.builder().
                withName(params.getName()).
                withVersion(params.getVersion()).
                withOS(Platform.isWindows() ? "windows" : "linux").build();

        final String packageName = properties.getPackageArtifactName();
        s_logger.info("Retrieving service package: {}", packageName);

        // Format is <name>.<version>_<os>, e.g. name Qt, version 4.8.5 on Windows gives
        // "Qt.4.8.5_windows". Its existence alone decides whether to download.
        final Path destinationPackagePath = Paths.get(
                m_packageFolder.toString(),
                String.format("%s.%s_%s", properties.getName(), properties.getVersion(), properties.getOS()));

        if (Files.exists(destinationPackagePath))
        {
            s_logger.debug("Service Package {} found locally: {}", packageName, destinationPackagePath);
        }
        else
        {
            s_logger.debug("Service Package not found locally. Will attempt to download it from the repository");
            // createTempFile needs a prefix of at least three characters, so a shorter artifact
            // name throws IllegalArgumentException.
            final Path tarBz2Path = Files.createTempFile(packageName, "temp");
            // create a temp file, then delete it so the download target doesn't exist yet
            Files.deleteIfExists(tarBz2Path);

            try
            {
                s_logger.debug("Downloading service package: {}", packageName);
                m_repository.downloadPackage(tarBz2Path, m_servicePackageRepositoryName, properties);
                s_logger.debug("Decompressing service package: {}", packageName);

                // Extracts into the packages folder itself, not into destinationPackagePath.
                TarBz2FileDecompressor.decompressTarBZ2File(tarBz2Path, m_packageFolder);
                s_logger.debug("Package decompression completed: {}", packageName);
            }
            finally
            {
                // once the tarbz2 is decompressed, no need to keep it around
                Files.deleteIfExists(tarBz2Path);
            }
            s_logger.debug("Done retrieving service package: {}", packageName);
        }

        return destinationPackagePath;
    }

    @Override
    public void setSuccessor(IPackageRetriever successor)
    {
        // Always throws; this retriever takes no successor.
        throw new NotImplementedException();
    }

}
