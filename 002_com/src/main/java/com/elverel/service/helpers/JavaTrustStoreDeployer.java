/*
 * Keeps one password-less PKCS12 trust store per service and changes it by two routes:
 * deployJavaTrustStore merges the running JDK's trusted certificates into it, and importCert puts
 * in or replaces one certificate. Both go through load, which yields an empty store when the file
 * is absent, and save, which writes a temporary file beside the store and moves it over the old
 * one. Merging skips any alias the store already holds, so certificates imported earlier survive
 * every redeploy.
 */
package com.elverel.service.helpers;

import com.elverel.service.IServiceEnvironment;
import com.elverel.tabadmin.certmanager.CertSecurityHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Java trust store of a service (java_truststore.p12 in its config directory, PKCS12, which
 * holds public certificates only and so has no password): the certificates the JDK trusts, and
 * the certificates of the internal TLS endpoints imported into it. Deploying keeps what was
 * imported before and adds the JDK's trusted certificates that are missing.
 */
public class JavaTrustStoreDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(JavaTrustStoreDeployer.class);
    /**
     * Also the prefix of the temporary file that save writes before the move.
     */
    static final String TRUSTSTORE_FILE_NAME = "java_truststore.p12";
    /**
     * The same empty array is used to load and to store, so each saved file loads again with it.
     */
    private static final char[] NO_PASSWORD = new char[0];

    private final IServiceEnvironment m_serviceEnvironment;

    /** The settings are those of the service; the trust store depends on its environment alone. */
    public JavaTrustStoreDeployer(IServiceEnvironment serviceEnvironment, IConfigurationSettings bootstrapConfig,
                                  IConfigurationSettings config) {
        m_serviceEnvironment = serviceEnvironment;
    }

    /**
     * Static so importCert and other callers can find the store without building a deployer.
     */
    public static Path getTrustStorePath(IServiceEnvironment serviceEnvironment) {
        return serviceEnvironment.getConfigDir().resolve(TRUSTSTORE_FILE_NAME);
    }

    public void deployJavaTrustStore() throws IOException, GeneralSecurityException {
        Path truststore = getTrustStorePath(m_serviceEnvironment);
        KeyStore store = load(truststore);
        KeyStore jdkTrusted = loadJdkTrustedCertificates();
        int added = 0;
        // Only trusted-certificate entries are copied; an alias already in the store is kept even
        // if the JDK holds a different certificate under it. For example, a store with 2 imports
        // and a cacerts of 100 unrelated aliases gains 100 on the first deploy and 0 on the next.
        for (String alias : Collections.list(jdkTrusted.aliases())) {
            if (jdkTrusted.isCertificateEntry(alias) && !store.containsAlias(alias)) {
                store.setCertificateEntry(alias, jdkTrusted.getCertificate(alias));
                added++;
            }
        }
        // Saved even when nothing was added, so the file exists after the first deploy.
        save(store, truststore);
        LOGGER.info("Deployed the Java trust store {} of {} ({} certificates added)", truststore,
            m_serviceEnvironment.getUniqueName(), added);
    }

    /** Puts the certificate (PEM or DER) into the service's trust store under the helper's alias. */
    public static void importCert(IServiceEnvironment serviceEnvironment, CertSecurityHelper helper, byte[] certBytes)
        throws IOException, GeneralSecurityException {
        Certificate certificate;
        try (InputStream in = new ByteArrayInputStream(certBytes)) {
            // Reads a single X.509 certificate, DER or PEM-encoded.
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        Path truststore = getTrustStorePath(serviceEnvironment);
        KeyStore store = load(truststore);
        // Replaces any certificate already stored under this alias, so importing again updates it.
        store.setCertificateEntry(helper.getCertAlias(), certificate);
        save(store, truststore);
        LOGGER.info("Imported the {} certificate into {}", helper.getCertAlias(), truststore);
    }

    private static KeyStore load(Path truststore) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        if (Files.exists(truststore)) {
            try (InputStream in = Files.newInputStream(truststore)) {
                store.load(in, NO_PASSWORD);
            }
        } else {
            // A keystore must be loaded before entries can be set; loading null starts it empty.
            store.load(null, NO_PASSWORD);
        }
        return store;
    }

    private static KeyStore loadJdkTrustedCertificates() throws IOException, GeneralSecurityException {
        // The cacerts of the JVM running this code, located through java.home.
        Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(cacerts)) {
            // With a null password the certificates are read without checking the file's
            // integrity.
            store.load(in, null);
        }
        return store;
    }

    private static void save(KeyStore store, Path truststore) throws IOException, GeneralSecurityException {
        // The absolute path is taken because a bare file name has no parent.
        Files.createDirectories(truststore.toAbsolutePath().getParent());
        // The temporary file sits in the same directory so the move stays on one file system and
        // no reader ever sees a half-written store.
        Path temp = Files.createTempFile(truststore.toAbsolutePath().getParent(), TRUSTSTORE_FILE_NAME, ".tmp");
        try (OutputStream out = Files.newOutputStream(temp)) {
            store.store(out, NO_PASSWORD);
        }
        Files.move(temp, truststore, StandardCopyOption.REPLACE_EXISTING);
    }
}
