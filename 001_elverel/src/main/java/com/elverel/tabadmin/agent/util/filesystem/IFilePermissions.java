package com.elverel.tabadmin.agent.util.filesystem;

import com.elverel.service.ServiceEnvironment;

import java.io.IOException;

/**
 * This interface is used to apply the correct file system permissions to service directories.
 */
public interface IFilePermissions {
    /**
     * Grants the configured access for both accounts on each directory of the given service.
     */
    void applyFilePermissions(ServiceEnvironment service, String installationUsername, String runasUsername) throws IOException;
}
