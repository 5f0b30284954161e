/*
 * Maps a service name and version to its JSON manifest under the configured install directory, and
 * throws when that file is absent.
 */
package com.elverel.tabadmin.agent.services;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resolves service manifest JSON files.
 */
@Component
public class ServiceManifestLocator {
    private IConfiguration m_config;

    @Autowired
    public ServiceManifestLocator(IConfiguration config) {
        m_config = config;
    }

    /**
     * Finds the service manifest path for the service name and version.
     */
    public Path findManifestForService(String serviceName, String version) {
        Path manifestDir = Paths.get(m_config.getProperty("install.dir"), "manifests", String.format("%s.%s.json", serviceName, version));
        if (!Files.exists(manifestDir)) {
            // This exception is unchecked and ServiceDeployer does not catch it, so a missing
            // manifest stops deployment before any service directory is created.
            throw new IllegalStateException(String.format("Unable to find the manifest for service %s version %s. The file %s does not exist.",
                    serviceName,
                    version,
                    manifestDir.toAbsolutePath()));
        }

        return manifestDir;
    }
}
