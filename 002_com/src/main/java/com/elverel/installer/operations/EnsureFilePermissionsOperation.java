/*
 * On Windows, and only when not hosted, sets file permissions for the network service. The parent
 * of the cluster directory gets read/execute, "crashdumps" gets full access if it exists, and
 * "crypto" is created if needed and then gets full access. The install directory's "packages"
 * folder is reduced to read/execute. On other platforms, or when hosted, nothing is changed.
 */
package com.elverel.installer.operations;

import com.google.common.collect.ImmutableSet;
import com.sun.jna.Platform;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.tabadmin.security.IFilePermissions;

import java.nio.file.Path;

/**
 * Operation to make sure files used in the install directory have appropriate permissions set. This only
 * applies on Windows.
 */
public class EnsureFilePermissionsOperation extends Operation<Void> {
    private boolean m_isHosted;

    public EnsureFilePermissionsOperation(InstallerConfiguration configuration, boolean isHosted) {
        super(configuration);
        m_isHosted = isHosted;
    }

    @Override
    public void perform() {
        if (Platform.isWindows() && !m_isHosted) {
            IFilePermissions filePermissions = PermissionsAdministratorFactory.newFilePermissions();
            // This grabs the parent of the cluster dir.
            Path serviceDataDir = getClusterDirectory().getParent();

            // The crash-dump and crypto steps are nested in this check, so neither runs if the
            // parent directory is missing; the packages step below still runs.
            if (serviceDataDir.toFile()
                    .exists()) {
                filePermissions.setNetworkServiceReadExecute(ImmutableSet.of(serviceDataDir));

                Path crashDumpsDir = getClusterDirectory().resolve("crashdumps");

                if (crashDumpsDir.toFile()
                        .exists()) {
                    filePermissions.grantNetworkServiceFullPermissions(ImmutableSet.of(crashDumpsDir));
                }

                Path cryptoDir = getClusterDirectory().resolve("crypto");
                // mkdirs also creates any missing parents, and its result is ignored, so the grant
                // is attempted even if creation failed.
                cryptoDir.toFile().mkdirs();
                filePermissions.grantNetworkServiceFullPermissions(ImmutableSet.of(cryptoDir));
            }

            // This step does not depend on the service data directory existing.
            Path packagesDir = getInstallDirectory().resolve("packages");

            if (packagesDir.toFile()
                    .exists()) {
                filePermissions.reducePermissionsToReadExecute(ImmutableSet.of(packagesDir));
            }
        }
    }
}
