/*
 * Forwards permission requests to a WindowsFilePermissions delegate that the constructor picks
 * once. On any other OS the constructor throws a RuntimeException, so no instance exists there and
 * the delegate field is never null.
 */
package com.elverel.tabadmin.agent.util.filesystem;

import com.elverel.service.ServiceEnvironment;

import java.io.IOException;

import org.apache.commons.lang.SystemUtils;
import org.springframework.stereotype.Component;

// No @Component: nothing injects it, and the agent (which scans this package) sets permissions through security.PermissionsAdministratorFactory.
public class FilePermissions implements IFilePermissions {

    private final IFilePermissions m_implementation;

    public FilePermissions() {
        if (SystemUtils.IS_OS_WINDOWS) {
            m_implementation = new WindowsFilePermissions();
        } else {
            throw new RuntimeException("Unable to apply file permissions on non-windows OS.");
        }
    }

    @Override
    public void applyFilePermissions(ServiceEnvironment service, String installationUsername, String runasUsername)
            throws IOException {
        // Arguments pass through unchanged. The delegate reads its rules from a properties
        // resource and rewrites each service directory's ACL.
        m_implementation.applyFilePermissions(service, installationUsername, runasUsername);
    }
}
