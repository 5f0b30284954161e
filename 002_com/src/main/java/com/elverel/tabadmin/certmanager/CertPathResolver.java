package com.elverel.tabadmin.certmanager;

import com.sun.jna.Platform;
import com.elverel.service.ServiceEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Finds the certificate tools a service uses: keytool of the Java runtime it runs on, and the
 * openssl it ships in its bin folder (else the one on the PATH).
 */
public final class CertPathResolver {

    private CertPathResolver() {
    }

    public static Path getKeytoolPath(ServiceEnvironment env) {
        return Paths.get(System.getProperty("java.home"), "bin", "keytool" + executableExtension());
    }

    public static Path getOpenSSLPath(ServiceEnvironment env) {
        Path bundled = env.getServiceDir().resolve("bin").resolve("openssl" + executableExtension());
        return Files.isExecutable(bundled) ? bundled : Paths.get("openssl" + executableExtension());
    }

    private static String executableExtension() {
        return Platform.isWindows() ? ".exe" : "";
    }
}
