package com.vallalor.crypto.config;

import java.nio.file.Path;

/**
 * Where the crypto keystore of a cluster or service lives: the file "tableauserver.jks" in the
 * keystores directory.
 */
public class KeystoresConfig {
    public static final String KEYSTORE_FILE_NAME = "tableauserver.jks";

    private final Path m_keystoresDirectory;

    public KeystoresConfig(Path keystoresDirectory) {
        m_keystoresDirectory = keystoresDirectory;
    }

    public Path getKeystoresDirectory() {
        return m_keystoresDirectory;
    }

    public Path getKeystoreFile() {
        return m_keystoresDirectory.resolve(KEYSTORE_FILE_NAME);
    }
}
