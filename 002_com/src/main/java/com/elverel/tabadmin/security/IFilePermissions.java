package com.elverel.tabadmin.security;

import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;

/**
 * Gives accounts their access to the files of the installation.
 */
public interface IFilePermissions {
    /**
     * Gives the run-as account full access to the service's own directories (config, data, logs,
     * temp, cache, crash dumps) and read access to the service directory.
     */
    void applyFilePermissions(ServiceEnvironment serviceEnvironment, String runAsUsername) throws IOException;

    /**
     * Gives the run-as account full access to each of the paths, which lie under root, and read
     * access to root.
     */
    void applyFilePermissions(Collection<Path> paths, Path root, String runAsUsername) throws IOException;

    /** Leaves the files readable but not changeable by any account but their owner. */
    void secureServiceDirectory(Set<Path> lockedDownFiles) throws IOException;

    /** Windows: gives the NetworkService account full control of the paths. */
    void grantNetworkServiceFullPermissions(Set<Path> paths);

    /** Windows: gives the NetworkService account read and execute access to the paths. */
    void setNetworkServiceReadExecute(Set<Path> paths);

    /** Takes every right but read and execute away from the paths' other accounts. */
    void reducePermissionsToReadExecute(Set<Path> paths);

    /**
     * Gives a file that was moved here the permissions it would have had if it had been made
     * here: those its directory hands down.
     */
    void resetPermissions(Path path) throws IOException;
}
