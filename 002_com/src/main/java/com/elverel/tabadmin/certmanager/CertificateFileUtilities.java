package com.elverel.tabadmin.certmanager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Writes certificate and key files.
 */
public final class CertificateFileUtilities {

    private CertificateFileUtilities() {
    }

    /**
     * Writes the text (a PEM certificate or key) to the file, replacing it, readable and writable
     * by its owner only where the file system allows. Missing folders are created.
     */
    public static void writeFile(Path file, String content) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        Files.write(file, content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
        try {
            Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException e) {
            // Not a POSIX file system; the file keeps its default permissions.
        }
    }
}
