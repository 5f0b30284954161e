/*
 * Builds versioned package links in the install directory's "packages" folder, one for each
 * top-level install subdirectory whose name a manifest lists as a package. perform first gathers
 * package names from every file in "manifests". It then walks the install directory's direct child
 * directories and hands each one to buildPackageFromPath, together with a shared set that records
 * each newly created link. On Windows, only the links in that set then have their permissions
 * reduced to read/execute. Any failure is rethrown wrapped in a RuntimeException.
 */
package com.elverel.installer.operations;

import com.sun.jna.Platform;
import com.elverel.files.FileUtils;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.service.ServiceManifest;
import com.elverel.service.deploy.IFileSystemDirectoryLinker;
import com.elverel.tabadmin.security.IFilePermissions;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation to create package links based on the current files and then update permissions due to Windows
 * filesystem links.
 */
public class CreatePackagesOperation extends Operation<Void> {
    private static Logger s_logger = LoggerFactory.getLogger(CreatePackagesOperation.class);

    private final IFileSystemDirectoryLinker m_linker;

    public CreatePackagesOperation(InstallerConfiguration configuration, IFileSystemDirectoryLinker linker) {
        super(configuration);
        m_linker = linker;
    }

    @Override
    public void perform() {
        // Names must be gathered before the walk, because each directory is matched against this
        // set.
        HashSet<String> packages = getListOfPackageNamesFromManifests();
        Set<Path> reducedPermissions = new HashSet<Path>();

        // Only directories pass the filter, so plain files in the install directory are never
        // linked.
        DirectoryStream.Filter<Path> filter = file -> Files.isDirectory(file);
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(getInstallDirectory(), filter)) {
            for (Path path : directoryStream) {
                buildPackageFromPath(packages, path, reducedPermissions);
            }
            // Reduction runs after every link exists and covers only links made in this run;
            // destinations that already existed are never added to the set.
            if (Platform.isWindows()) {
                IFilePermissions filePermissions = PermissionsAdministratorFactory.newFilePermissions();
                filePermissions.reducePermissionsToReadExecute(reducedPermissions);
            }
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }
    }

    /*
     * If necessary create a package link from the given path, and record the destination link so that its
     * permissions can be reduced.
     */
    void buildPackageFromPath(HashSet<String> packages, Path directory, Set<Path> reducedPermissions)
            throws Exception {
        // Matching uses only the directory's last name component; for example, <install>/foo
        // matches a manifest package named "foo".
        if (!packages.contains(directory.getFileName().toString())) {
            s_logger.info("Skipping directory not in listed in manifests: {}.", directory.toString());
            return;
        }

        Path linkDestination = getInstallDirectory().resolve("packages");
        // For directory "foo" at version 2.1, the destination is <install>/packages/foo.2.1.
        linkDestination = linkDestination.resolve(directory.getFileName().toString() + "." + this.getVersion());

        if (Files.exists(linkDestination)) {
            s_logger.info("Skipping. Package {} already exists.", linkDestination);
        } else if (FileUtils.isChildPath(linkDestination, directory)) {
            s_logger.info("Skipping recursive link from {} to {}.", linkDestination.toString(),
                    directory.toString());
        } else {
            s_logger.debug("Building link from {} to {}.", linkDestination.toString(), directory.toString());

            m_linker.createLink(directory, linkDestination);
            // A path is recorded only when a link was actually created.
            reducedPermissions.add(linkDestination);
        }
    }

    HashSet<String> getListOfPackageNamesFromManifests() {
        HashSet<String> packages = new HashSet<String>();
        Path manifestsDir = this.getInstallDirectory().resolve("manifests");

        // Every entry in "manifests" is loaded as JSON, so one unreadable entry aborts the whole
        // operation; names repeated across manifests collapse into one set entry.
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(manifestsDir)) {
            for (Path path : directoryStream) {
                ServiceManifest service = ServiceManifest.loadJson(path);
                packages.addAll(service.getPackages()
                        .stream()
                        .map(pkg -> pkg.getName())
                        .collect(Collectors.toList()));
            }
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }

        return packages;
    }

}
