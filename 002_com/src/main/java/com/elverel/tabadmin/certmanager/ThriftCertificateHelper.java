package com.elverel.tabadmin.certmanager;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Makes the key pair of the mutual TLS between the services' Thrift endpoints.
 */
public final class ThriftCertificateHelper {
    private static final String COMMON_NAME = "tsm-thrift-mtls";

    private ThriftCertificateHelper() {
    }

    /**
     * A new key pair. The key and certificate are made in process; the tool paths name the
     * installed keytool and openssl, which are not needed for that, and the temporary directory is
     * created where it is missing, for the callers that keep files there.
     */
    public static CertificateKeyPair generateKeyPair(Path keytool, Path openssl, Path opensslConf, Path tempDir) {
        try {
            if (tempDir != null) {
                Files.createDirectories(tempDir);
            }
            return SelfSignedCertificates.generate(COMMON_NAME);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot generate the Thrift mTLS key pair", e);
        }
    }
}
