/*
 * Exposes each top-level directory of the installation directory as a versioned package by linking
 * it to packages/<name>.<version> under the install directory, using the injected linker. perform
 * lists only directories and hands each one to buildPackageFromPath. That method computes the
 * destination and then either logs a skip or creates the link. The first failure ends the loop and
 * is rethrown wrapped in a RuntimeException.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.service.CrossPlatformUtils;
import com.elverel.service.deploy.IFileSystemDirectoryLinker;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreatePackagesOperation extends Operation {

    private static Logger s_logger = LoggerFactory.getLogger(CreatePackagesOperation.class);

    private final IFileSystemDirectoryLinker m_linker;

    public CreatePackagesOperation(IConfiguration configuration, IFileSystemDirectoryLinker linker) {
        super(configuration);

        m_linker = linker;
    }

    @Override
    public void perform() {
        // Links each directory of the installation directory into the packages directory.
        DirectoryStream.Filter<Path> excludeFiles = new DirectoryStream.Filter<Path>() {
            @Override
            public boolean accept(Path entry) throws IOException {
                return Files.isDirectory(entry);
            }
        };


        // Plain files are dropped by the filter, and the remaining directories arrive in no
        // guaranteed order.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(getInstallDirectory(), excludeFiles)) {
            for (Path entry: stream) {
                buildPackageFromPath(entry);
            }
        } catch (Exception exc) {
            // Links created for earlier entries are left in place when a later entry fails.
            throw new RuntimeException(exc);
        }
    }

    void buildPackageFromPath(Path linkSource) throws Exception {
        Path linkDestination = getInstallDirectory().resolve("packages");
        // For example, install dir /opt/x, entry /opt/x/bin and version 2.1 give
        // /opt/x/packages/bin.2.1.
        linkDestination = linkDestination.resolve(linkSource.getFileName().toString() + "." + getVersion());

        // The packages directory is itself a directory of the install dir, so it is listed too,
        // and its destination packages/packages.<version> lies inside that same source.
        if (CrossPlatformUtils.isChildPath(linkDestination, linkSource)) {
            // Skip links that would be recursive.
            s_logger.info("Skipping recursive link from {} to {}.",
                linkSource.toString(),
                linkDestination.toString());

        } else {
            s_logger.debug("Building link from {} to {}.",
                linkSource.toString(),
                linkDestination.toString());

            // Only entries that pass the recursion check reach the linker.
            m_linker.createLink(linkSource, linkDestination);
        }
    }
}
