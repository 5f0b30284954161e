package com.vallalor.crypto.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Reads and writes the crypto keystore files (PKCS12, which holds secret keys). A file that does
 * not exist reads as an empty keystore.
 */
public final class KeystoreUtility {
    public static final String KEYSTORE_TYPE = "PKCS12";

    public static KeyStore loadKeystore(Path file, String password) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    keyStore.load(in, password.toCharArray());
                }
            } else {
                keyStore.load(null, password.toCharArray());
            }
            return keyStore;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot read keystore " + file, e);
        }
    }

    /** Writes the keystore through a temporary file, so a reader never sees half a keystore. */
    public static void saveKeystore(KeyStore keyStore, Path file, String password) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Path temp = Files.createTempFile(file.toAbsolutePath().getParent(), file.getFileName().toString(), ".tmp");
            try (OutputStream out = Files.newOutputStream(temp)) {
                keyStore.store(out, password.toCharArray());
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot write keystore " + file, e);
        }
    }

    private KeystoreUtility() {
    }
}
