/*
 * Uninstalls each service found directly under the environment root, using the injected
 * ServiceDestructor. Directories are selected with the same prefix filter used for stopping.
 * Per-directory failures and an unreadable root are logged, not thrown, so every other matching
 * service is still attempted.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.deploy.ServiceDestructor;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This installer operation invokes the ServiceDestructor to uninstall the services found under the environment root.
 */
public class UninstallServiceOperation extends Operation {

    private static Logger s_logger = LoggerFactory.getLogger(UninstallServiceOperation.class);
    private final ServiceDestructor m_destructor;

    public UninstallServiceOperation(
        IConfiguration configuration,
        ServiceDestructor destructor) {
        super(configuration);
        m_destructor = destructor;
    }

    @Override
    public void perform() {
        Path envRoot = getEnvironmentRoot();
        // Only directories whose lowercased names begin with one of the deployed service names are
        // listed.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(envRoot, new OSServiceDirectoryFilter())) {
            for (Path entry: stream) {
                // A failure for one directory is logged, and the loop moves on to the next.
                try {
                    ServiceEnvironment env = ServiceEnvironment.newEnvironmentFromDirectory(entry);
                    m_destructor.uninstallService(env);
                } catch (Exception ex) {
                    s_logger.error("Unable to uninstall service from directory " + entry.toString(), ex);
                }
            }
        } catch (IOException ioexc) {
            // Listing failure ends the operation after logging, and no exception reaches the
            // caller.
            s_logger.error("Unable to read environment root " + envRoot.toString(), ioexc);
        }
    }
}
