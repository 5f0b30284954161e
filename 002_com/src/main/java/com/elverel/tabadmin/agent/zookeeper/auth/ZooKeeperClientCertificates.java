/*
 * Reads the client key store and trust store paths and passwords for ZooKeeper TLS from the
 * application configuration and turns them into an SSLContext. Instances are built only through
 * create, and all fields are final. Nothing is read from disk until createSslContext, which loads
 * each configured store again on every call.
 */
package com.elverel.tabadmin.agent.zookeeper.auth;

import com.vallalor.core.config.IAppConfig;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The client key store and trust store a process uses to reach ZooKeeper over TLS, read from the
 * same settings the agent's ZooKeeper connection uses. Without features.ZkMTLS there are none and
 * connections are plain.
 */
public final class ZooKeeperClientCertificates {

    private final Path m_keyStorePath;
    private final String m_keyStorePassword;
    private final Path m_trustStorePath;
    private final String m_trustStorePassword;

    private ZooKeeperClientCertificates(Path keyStorePath, String keyStorePassword,
                                        Path trustStorePath, String trustStorePassword) {
        m_keyStorePath = keyStorePath;
        m_keyStorePassword = keyStorePassword;
        m_trustStorePath = trustStorePath;
        m_trustStorePassword = trustStorePassword;
    }

    public static ZooKeeperClientCertificates create(IAppConfig app) {
        // A missing feature flag counts as false, and then no store setting is read at all.
        boolean secure = app.getProperty("features.ZkMTLS", Boolean.class).orElse(false);
        if (!secure) {
            return new ZooKeeperClientCertificates(null, null, null, null);
        }
        return new ZooKeeperClientCertificates(
            app.getProperty("zookeeper.client.keystore.filepath", String.class).map(Paths::get).orElse(null),
            app.getProperty("zookeeper.client.keystore.password", String.class).orElse(null),
            app.getProperty("zookeeper.truststore.filepath", String.class).map(Paths::get).orElse(null),
            app.getProperty("zookeeper.truststore.password", String.class).orElse(null));
    }

    /** Whether connections to ZooKeeper use TLS with these stores. */
    public boolean isSecure() {
        // Either store is enough: a trust store with no key store still counts as secure, and
        // gives a context that checks the server but presents no client key.
        return m_keyStorePath != null || m_trustStorePath != null;
    }

    /** A TLS context that presents the client key and trusts the trust store's certificates. */
    public SSLContext createSslContext() throws Exception {
        KeyManagerFactory keyManagers = null;
        if (m_keyStorePath != null) {
            keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The key store's password both opens the store and unlocks its keys, so the keys must
            // share that password.
            keyManagers.init(load(m_keyStorePath, m_keyStorePassword), password(m_keyStorePassword));
        }
        TrustManagerFactory trustManagers = null;
        if (m_trustStorePath != null) {
            trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(load(m_trustStorePath, m_trustStorePassword));
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // A null manager array makes SSLContext use the platform's default for that side, for
        // example the default trust managers when no trust store is set; the null random source
        // selects the default one.
        context.init(keyManagers == null ? null : keyManagers.getKeyManagers(),
            trustManagers == null ? null : trustManagers.getTrustManagers(), null);
        return context;
    }

    private static KeyStore load(Path path, String password) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // The stream is closed even when load fails; a missing file makes newInputStream throw
        // before load is reached.
        try (InputStream in = Files.newInputStream(path)) {
            store.load(in, password(password));
        }
        return store;
    }

    private static char[] password(String password) {
        // Null stays null, which KeyStore.load accepts, and it then opens the store without
        // checking its integrity.
        return password == null ? null : password.toCharArray();
    }
}
