package com.elverel.installer.operations;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Accepts directories whose lowercased name starts with a listed service name. Any longer name
 * with that prefix also matches.
 */
class OSServiceDirectoryFilter implements DirectoryStream.Filter<Path> {
    @Override
    public boolean accept(Path entry) {
        // Verify it is a directory.
        if (!Files.isDirectory(entry)) {
            return false;
        }

        // Verify it starts with one of the needed services.
        for (String service : DeployServiceOperation.s_osServicesToInstall) {
            if (entry.getFileName().toString().toLowerCase().startsWith(service)) {
                return true;
            }
        }

        return false;
    }
}
