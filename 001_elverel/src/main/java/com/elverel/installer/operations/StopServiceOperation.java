/*
 * Stops each service whose directory sits directly under the environment root, using the injected
 * ServiceDestructor. A directory qualifies when its lowercase name starts with one of the deployed
 * service names. Failures are logged rather than rethrown, so a bad directory or an unreadable
 * root does not end the caller's flow.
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
 * This installer operation invokes the ServiceDestructor to stop the services found under the environment root.
 */
public class StopServiceOperation extends Operation {

    private static Logger s_logger = LoggerFactory.getLogger(StopServiceOperation.class);
    private final ServiceDestructor m_destructor;

    public StopServiceOperation(
        IConfiguration configuration,
        ServiceDestructor destructor) {
        super(configuration);
        m_destructor = destructor;
    }

    @Override
    public void perform() {
        Path envRoot = getEnvironmentRoot();
        // OSServiceDirectoryFilter admits only directories and compares their lowercased names by
        // prefix against DeployServiceOperation's list.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(envRoot, new OSServiceDirectoryFilter())) {
            for (Path entry: stream) {
                // The per-entry catch lets the remaining directories be stopped even when one of
                // them fails.
                try {
                    ServiceEnvironment env = ServiceEnvironment.newEnvironmentFromDirectory(entry);
                    m_destructor.stopService(env);
                } catch (Exception ex) {
                    s_logger.error("Unable to stop service from directory " + entry.toString()
                        + ". A running service will interfere with uninstall.", ex);
                }
            }
        } catch (IOException ioexc) {
            // If the root cannot be listed, nothing is stopped and perform returns normally after
            // logging.
            s_logger.error("Unable to read environment root " + envRoot.toString(), ioexc);
        }
    }
}
