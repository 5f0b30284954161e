/*
 * Stores the certificates trusted for each cluster in a PKCS12 keystore file and exposes the
 * operating system's root store beside it. Each change reloads the whole store from disk with
 * load, edits it in memory and writes it back with save, so nothing is cached between calls and
 * the file is the only shared state. Entries are keyed by aliasFor, which lowercases "cluster-"
 * plus the cluster id. decodeCertificate is a static helper that turns PEM or Base64 DER text into
 * a Certificate to pass to the add and remove calls.
 */
package com.vallalor.certificates;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Collections;
import java.util.Locale;

/**
 * Keeps the certificates trusted for clusters in a private truststore of the user (PKCS12 with an
 * empty password, in "~/.tsm/trusted-certificates.p12"), one entry per cluster under the alias
 * "cluster-&lt;cluster id&gt;".
 */
public class CertManager implements ICertManagerDelegate {
    static final String STORE_FILE_NAME = "trusted-certificates.p12";
    private static final String STORE_TYPE = "PKCS12";
    /**
     * The empty password is used both to read and to write the store, so files created here open
     * without a prompt; a store written with another password would fail to load.
     */
    private static final char[] STORE_PASSWORD = new char[0];
    private static final String ALIAS_PREFIX = "cluster-";

    /**
     * The default constructor puts this under the user's home; the protected one lets a subclass
     * choose another location.
     */
    private final Path m_storeFile;

    public CertManager() {
        this(Paths.get(System.getProperty("user.home"), ".tsm", STORE_FILE_NAME));
    }

    protected CertManager(Path storeFile) {
        m_storeFile = storeFile;
    }

    /** Reads a certificate given as PEM text or as Base64 of its DER encoding. */
    public static Certificate decodeCertificate(String encoded) {
        if (encoded == null || encoded.trim().isEmpty()) {
            throw new IllegalArgumentException("No certificate");
        }
        String text = encoded.trim();
        // Text starting with the PEM armour goes to the factory as is; anything else is
        // MIME-Base64 decoded, which tolerates line breaks, and invalid Base64 makes the decoder
        // throw IllegalArgumentException.
        byte[] data = text.startsWith("-----BEGIN")
            ? text.getBytes(StandardCharsets.US_ASCII)
            : Base64.getMimeDecoder().decode(text);
        try (InputStream in = new ByteArrayInputStream(data)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (CertificateException | IOException e) {
            // Parse and stream errors become IllegalArgumentException, so callers see one
            // unchecked error for any unreadable input.
            throw new IllegalArgumentException("Cannot read the certificate", e);
        }
    }

    @Override
    public KeyStore getOsTrustedKeyStore() {
        try {
            // On Windows the JVM's Windows-ROOT store is loaded from the system with a null stream
            // and password; on any other OS the JVM's own cacerts file is read.
            if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows")) {
                KeyStore root = KeyStore.getInstance("Windows-ROOT");
                root.load(null, null);
                return root;
            }
            Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = Files.newInputStream(cacerts)) {
                // A null password loads the certificates without checking the store's integrity.
                store.load(in, null);
            }
            return store;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Cannot read the trusted certificates of the system", e);
        }
    }

    @Override
    public void addCertificateToTrustedStore(Certificate certificate, String clusterId, boolean replaceExisting)
        throws GeneralSecurityException, IOException {
        KeyStore store = load();
        String alias = aliasFor(clusterId);
        // With replaceExisting false an existing entry wins and the file is not rewritten;
        // otherwise setCertificateEntry overwrites the alias.
        if (store.containsAlias(alias) && !replaceExisting) {
            return;
        }
        store.setCertificateEntry(alias, certificate);
        save(store);
    }

    @Override
    public void removeCertificateFromTrustedStore(Certificate certificate, String clusterId)
        throws GeneralSecurityException, IOException {
        KeyStore store = load();
        boolean changed = false;
        // Collections.list copies the aliases into a list first, so deleting entries inside the
        // loop does not disturb the iteration.
        for (String alias : Collections.list(store.aliases())) {
            // An entry is deleted if it has the cluster's alias or holds an equal certificate
            // under any alias, so one certificate trusted for several clusters is removed for all
            // of them.
            if (alias.equals(aliasFor(clusterId)) || certificate.equals(store.getCertificate(alias))) {
                store.deleteEntry(alias);
                changed = true;
            }
        }
        // The file is written only when something was deleted, so removing a certificate that was
        // not trusted leaves it untouched.
        if (changed) {
            save(store);
        }
    }

    /** The private truststore file. */
    public Path getStoreFile() {
        return m_storeFile;
    }

    private static String aliasFor(String clusterId) {
        // Example: cluster id "ABC" gives alias "cluster-abc", so ids that differ only in case
        // share one entry.
        return (ALIAS_PREFIX + clusterId).toLowerCase(Locale.ROOT);
    }

    private KeyStore load() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(STORE_TYPE);
        // A missing file gives an empty in-memory store; the file itself is created only by save.
        if (Files.exists(m_storeFile)) {
            try (InputStream in = Files.newInputStream(m_storeFile)) {
                store.load(in, STORE_PASSWORD);
            }
        } else {
            store.load(null, STORE_PASSWORD);
        }
        return store;
    }

    private void save(KeyStore store) throws GeneralSecurityException, IOException {
        // The parent folder is created first so the first save works on a fresh profile;
        // newOutputStream truncates the file, so the whole store is rewritten each time.
        Files.createDirectories(m_storeFile.toAbsolutePath().getParent());
        try (OutputStream out = Files.newOutputStream(m_storeFile)) {
            store.store(out, STORE_PASSWORD);
        }
    }
}
