package com.elverel.tabadmin.agent.services;

import com.google.common.collect.Maps;
import com.elverel.service.Package;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Component responsible for calculating package definition paths.
 */
@Component
public class PackageLocator {
    private static Logger s_logger = LoggerFactory.getLogger(PackageLocator.class);

    private IConfiguration m_config;

    @Autowired
    public PackageLocator(IConfiguration config) {
        m_config = config;
    }

    /**
     * Returns the root directory where the package manifests will be found.
     * <p>
     * Example Package:
     *   zookeeper 5.0.0.0
     * The path may be:
     *   C:\Tableau\TableauServer\packages\zookeeper-5.0.0.0\
     */
    public Path getPackagesRoot() {
        // Reads install.dir from configuration on every call rather than caching the root.
        return Paths.get(m_config.getProperty("install.dir"), "packages");
    }

    /**
     * Searches for and returns the path for each package manifest path definition.
     */
    public Map<Package, Path> findPackages(List<Package> packages) {
        Map<Package, Path> packagePaths = Maps.newHashMap();

        for (Package pkg : packages) {
            // Each package is expected in a directory named by getNameAndVersion directly under
            // the packages root.
            Path pkgDir = getPackagesRoot().resolve(pkg.getNameAndVersion());
            s_logger.debug("Package {} Version {} resolved to directory {}.",
                    pkg.getName(), pkg.getVersion(), pkgDir.toAbsolutePath());
            // The first missing directory aborts the whole lookup, so a partial map is never
            // returned. An empty list gives an empty map.
            if (!Files.exists(pkgDir)) {
                throw new IllegalStateException(String.format("Unable to find the package %s version %s. The directory %s does not exist.",
                        pkg.getName(), pkg.getVersion(), pkgDir.toAbsolutePath()));
            }

            packagePaths.put(pkg, pkgDir);
        }

        return packagePaths;
    }
}
