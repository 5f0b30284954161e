package com.elverel.certificates;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Helpers for the server's TLS set-up.
 */
public final class SSLUtils {
    private SSLUtils() {
    }

    /**
     * The scheme of the administration controller's pages, which are only served over TLS.
     */
    public static String getScheme() {
        return "https";
    }

    /**
     * Loads a key store of the JVM's default type; PKCS12 and JKS files are both read.
     */
    public static KeyStore loadKeystore(InputStream in, char[] password) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(in, password);
        return keyStore;
    }
}
