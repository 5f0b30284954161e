package com.elverel.tabadmin.agent.interfaces;

import com.elverel.tabadmin.agent.services.ArtifactProperties;

import java.io.IOException;
import java.nio.file.Path;

/**
 * An IArtifactRepository is used by the agent to download the assets needed to set up a service, at deploy or runtime.
 * The agent may use a different repository for downloading packages, manifests, or configurations, which means
 * that the three getDefault*RepositoryName methods can return different values.
 */
public interface IArtifactRepository {

    /**
     * Downloads a specified package from a given repository into the provided location.
     * @param destination The directory to place the package into.
     * @param relativePackagePath The relative path to the package from the root of the repository.
     * @param properties Properties used to specify access API version, repository name, and package version.
     */
    void downloadPackage(Path destination, String relativePackagePath, ArtifactProperties properties);

    /**
     * Downloads a service manifest from a given repository into the provided location.
     * @param destination The directory to place the package into.
     * @param manifestPath The relative path to the manifest from the root of the repository.
     * @param properties Properties used to specify access API version, repository name, and package version.
     */
    void downloadManifest(Path destination, String manifestPath, ArtifactProperties properties);

    /**
     * Downloads a specified environment configuration from a given repository into the provided location.
     * @param destination The directory to place the package into.
     * @param version Defines repository access API version.
     * @param environmentPath The path of the target environment to download the configuration for.
     * @param baseConfigVersion The configuration version to download.
     */
    void downloadEnvironmentConfiguration(Path destination, String version, String environmentPath, String baseConfigVersion);

    /**
     * Downloads a specified network topology from a given repository into the provided location.
     * @param destination The directory to place the package into.
     * @param version Defines repository access API version.
     * @param environmentPath The path of the target environment to download the configuration for.
     * @param baseTopologyVersion The topology version to download.
     */
    void downloadEnvironmentTopology(Path destination, String version, String environmentPath, String baseTopologyVersion);

    /**
     * Reads the contents of a file stored in a repository.  Should be used with caution, as the
     * repository may not have been provided locally.
     * @param repositoryPath The path to the file relative to the root of the repository.
     * @return The contents of a file as a String, or null if the file does not exist or cannot be read.
     */
    String readArtifactContents(String repositoryPath);

    /**
     * Reads the properties of a file stored in a repository. Should be used with caution, as the
     * repository may not have been provided locally.
     * @param repositoryPath The path to the file relative to the root of the repository.
     * @return The properties of a file as a String (in JSON format), or null if the properties
     * of the file cannot be determined.
     */
    String readArtifactProperties(String repositoryPath);

    /**
     * Lists the contents of the specified path in a repository.
     * @param repositoryName The name of the repository (artifactory).
     * @param path The repository path for which contents should be listed.
     * @param nameFilter The filter that the names of the listed entries must match.
     * @return The raw text listing of the repository path (JSON formatted).
     * @throws IOException Could not communicate with environment config repository.
     */
    String listPathContents(String repositoryName, String path, String nameFilter) throws IOException;

    /**
     * Gets the relative path to a version-specified package from a repository.
     * @param version The requested version of the package.
     * @param packageName The name of the package.
     * @return The relative path of the package from the root of the repository.
     */
    String getVersionedPackageArtifactPath(String version, String packageName);

    /**
     * Gets the default package repository name.
     * @return The name of the default package repository.
     */
    String getDefaultPackageRepositoryName();

    /**
     * Gets the default manifest repository name.
     * @return The name of the default manifest repository.
     */
    String getDefaultManifestRepositoryName();

    /**
     * Gets the default environment configuration repository name.
     * @return The name of the default environment configuration repository.
     */
    String getDefaultConfigurationRepositoryName();

    /**
     * Attempts to gracefully shut down the repository.
     */
    void shutDown();
}
